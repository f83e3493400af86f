/*
 * Exercises MainActivity end to end. Each test logs in through quickAccess with a device id, then
 * drives drawer items with pick, toolbar items, buttons and adapter views, and waits with waitFor
 * for the asynchronous server round trips. server.data is the shared state: seedUser and user()
 * write into it before or during a test, and assertions read back what the activity sent, while
 * prefs reads what the activity stored locally. A seeded user must be added before quickAccess so
 * that the login finds it.
 */
package com.valnovia.valnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import col.tvpatodos.tvpatodos.R;

import com.valnovia.valnovia.Activity.CategoriaBloqueadaActivity;
import com.valnovia.valnovia.Activity.Login_Activity;
import com.valnovia.valnovia.Activity.ReproductorActivity;
import com.valnovia.valnovia.Activity.SeriesActivity;
import com.valnovia.valnovia.Utilidades.AesCipher;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.fragment.PlayerFragment;
import com.valnovia.valnovia.fragment.ChannelsFragment;
import com.valnovia.valnovia.fragment.MoviesFragment;
import com.valnovia.valnovia.model.Category;
import com.valnovia.valnovia.model.Channel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTestBase {
    /**
     * Built on the same Application the activities use, so it reads the values they store.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    /**
     * Scans the server's Usuarios in order for the first entry whose Usuariofacebookid equals the
     * device, returning null if none matches. It returns the object held inside server.data, so a
     * put on it changes what the server answers next.
     */
    private JSONObject user(String device) throws Exception {
        JSONArray users = server.data.getJSONArray("Usuarios");
        for (int i = 0; i < users.length(); i++) {
            if (device.equals(users.getJSONObject(i).optString("Usuariofacebookid"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void startRegistersTheProfileAndListsCategoriesChannelsAndDevices() throws Exception {
        MainActivity main = quickAccess("demo-device");
        JSONObject user = user("demo-device");
        assertEquals(user.getInt("Usuarioid"), prefs.getUserId());
        // A profile created by quick access starts with an empty lock password and no premium.
        assertEquals("", prefs.getPassword());
        assertEquals(0, prefs.getPremium());

        ListView menu = main.findViewById(R.id.lstMenu);
        // The expected drawer order; the positions later tests pass to pick index into it, so 3 is
        // Favoritos, 5 Entretenimiento and 7 Deportes.
        String[] names = {"Contraseña Bloqueo", "Bloquear Categorias", "Reproductores", "Favoritos", "Premier", "Entretenimiento", "Series", "Deportes"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Category) menu.getAdapter().getItem(i)).getName());
        }
        // A ListView has child views only after measure and layout, so without this the child
        // count below would be 0.
        layOut(main);
        assertEquals(2, ((ListView) main.findViewById(R.id.lstcanales)).getChildCount());
        GridView grid = main.findViewById(R.id.grCanales);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Canal Portal", ((Channel) grid.getAdapter().getItem(1)).getName());
        assertEquals("Acceso Rapido", ((TextView) main.findViewById(R.id.txtNombre)).getText().toString());
        assertEquals(String.valueOf(prefs.getUserId()), ((TextView) main.findViewById(R.id.txtUsuarioID)).getText().toString());

        JSONArray devices = server.data.getJSONArray("Dispositivos");
        // The device statuses in the server's Dispositivos are changed by requests that finish
        // after start, so they are polled rather than asserted at once.
        waitFor(() -> devices.optJSONObject(0).optInt("Estatus") == 3 && devices.optJSONObject(1).optInt("Estatus") == 2);
    }

    /** A user of the given device as the server already holds it. */
    private void seedUser(String device, String password, int... blocked) throws Exception {
        // Bloqueadas holds the given blocked category ids and is empty when none are passed;
        // Usuarioid is always 7.
        JSONArray ids = new JSONArray();
        for (int id : blocked) {
            ids.put(id);
        }
        // The user is appended, so this must run before quickAccess for the login to find an
        // existing user with this password.
        server.data.getJSONArray("Usuarios").put(new JSONObject().put("Usuarioid", 7).put("Usuariofacebookid", device)
                .put("Contrasena", password).put("EsPremium", 0).put("Bloqueadas", ids));
    }

    private static String name(ListView list, int position) {
        return ((Channel) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void aCategoryFromTheDrawerLoadsAndAFailedOneEndsInItsToast() {
        MainActivity main = quickAccess("demo-device");
        ListView menu = main.findViewById(R.id.lstMenu);
        ListView list = main.findViewById(R.id.lstcanales);
        // Position 5, Entretenimiento, loads three channels from the server.
        pick(menu, 5);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Canal Pagina", name(list, 0));

        // With the server stopped the next category request fails, which must show the error toast
        // and hide the loading overlay.
        server.stop();
        pick(menu, 7);
        waitFor(() -> "Ocurrio un error al consultar los canales favor de recargar".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.lytCargando).getVisibility());
    }

    @Test
    public void aLockedCategoryAsksForThePassword() throws Exception {
        // Sets lock password 1234 with categories 1 and 2 blocked; this user's start list differs
        // from the default one and opens with Serie Uno.
        seedUser("demo-device", "1234", 1, 2);
        MainActivity main = quickAccess("demo-device");
        ListView menu = main.findViewById(R.id.lstMenu);
        ListView list = main.findViewById(R.id.lstcanales);
        assertEquals("Serie Uno", name(list, 0));
        View panel = main.findViewById(R.id.lytContrasenaCategoria);
        EditText password = main.findViewById(R.id.txtContrasenaCategoria);

        // Entretenimiento is locked for this user, so picking it opens the password panel instead
        // of loading.
        pick(menu, 5);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        password.setText("0000");
        main.findViewById(R.id.btnAceptarcontrasena).performClick();
        // The wrong-password toast appears at once, with no server round trip to wait for.
        assertEquals("La contraseña es incorrecta", ShadowToast.getTextOfLatestToast());
        password.setText("1234");
        main.findViewById(R.id.btnAceptarcontrasena).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3 && panel.getVisibility() == View.GONE);

        // Bloquear Categorias also asks for the password and, once it is given, starts
        // CategoriaBloqueadaActivity.
        pick(menu, 1);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        password.setText("1234");
        main.findViewById(R.id.btnAceptarcontrasena).performClick();
        next(CategoriaBloqueadaActivity.class);

        // Contraseña Bloqueo shows the old-password field because a password is set; a wrong old
        // password is reported as a field error, not a toast.
        pick(menu, 0);
        EditText old = main.findViewById(R.id.txtContrasenaAnterior);
        assertEquals(View.VISIBLE, old.getVisibility());
        old.setText("0000");
        main.findViewById(R.id.btnAceptarCambio).performClick();
        assertEquals("Contraseña Incorrecta", old.getError().toString());

        // Blocking 6 and 7 on the server and then refreshing marks the entry at position 7 as
        // blocked once the reload ends.
        user("demo-device").put("Bloqueadas", new JSONArray().put(1).put(2).put(6).put(7));
        shadowOf(main).clickMenuItem(R.id.action_update);
        waitFor(() -> ((Category) menu.getAdapter().getItem(7)).isBlocked());
        assertEquals(View.GONE, main.findViewById(R.id.lytCargando).getVisibility());
    }

    @Test
    public void theLockPasswordIsChangedAfterItsChecks() throws Exception {
        // There is no lock password but one category is blocked, so any entered password is
        // refused with the not-configured toast.
        seedUser("demo-device", "", 2);
        MainActivity main = quickAccess("demo-device");
        ListView menu = main.findViewById(R.id.lstMenu);
        pick(menu, 5);
        ((EditText) main.findViewById(R.id.txtContrasenaCategoria)).setText("x");
        main.findViewById(R.id.btnAceptarcontrasena).performClick();
        assertEquals("Aun no cuenta con una contraseña configurada", ShadowToast.getTextOfLatestToast());

        pick(menu, 0);
        View panel = main.findViewById(R.id.lytCambiarContrasena);
        EditText fresh = main.findViewById(R.id.txtContrasenaNueva);
        EditText confirm = main.findViewById(R.id.txtConfirmarContrasena);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Without a stored password the old-password field is hidden, and only the new password
        // and its confirmation are asked for.
        assertEquals(View.GONE, main.findViewById(R.id.txtContrasenaAnterior).getVisibility());
        View accept = main.findViewById(R.id.btnAceptarCambio);
        // The checks run in order: empty new, empty confirm, then mismatch, and each click stops
        // at the first failure, so 1234 against 4321 gives the mismatch toast.
        accept.performClick();
        assertEquals("Ingresar Contraseña", fresh.getError().toString());
        fresh.setText("1234");
        accept.performClick();
        assertEquals("Ingresar Contraseña", confirm.getError().toString());
        confirm.setText("4321");
        accept.performClick();
        assertEquals("Las contraseñas no coinciden", ShadowToast.getTextOfLatestToast());
        confirm.setText("1234");
        accept.performClick();
        // A matching pair is saved both locally and on the server, then the panel closes and the
        // fields are cleared.
        waitFor(() -> panel.getVisibility() == View.GONE);
        assertEquals("1234", prefs.getPassword());
        assertEquals("1234", user("demo-device").getString("Contrasena"));
        assertEquals("", fresh.getText().toString());
    }

    @Test
    public void theStarsInListAndGridFollowTheServersFavouritesWhichTheDrawerLists() throws Exception {
        MainActivity main = quickAccess("demo-device");
        ListView list = main.findViewById(R.id.lstcanales);
        GridView grid = main.findViewById(R.id.grCanales);
        // getView with a null convertView builds a new row, and its star click still reaches the
        // server.
        View row = list.getAdapter().getView(0, null, list);
        ImageView star = row.findViewById(R.id.imgFavorito);
        star.performClick();
        // The row's loading overlay hides when the request ends; after that the star shows stary
        // and the server lists channel 12 as a favourite.
        waitFor(() -> row.findViewById(R.id.lytCargandoCanalI).getVisibility() == View.GONE);
        assertEquals(R.drawable.stary, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals("[12]", user("demo-device").getJSONArray("Favoritos").toString());

        // Favoritos in the drawer lists just the server's favourites, which is now only Canal Uno.
        pick((ListView) main.findViewById(R.id.lstMenu), 3);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Canal Uno", name(list, 0));

        View cell = grid.getAdapter().getView(0, null, grid);
        // The grid cell's star for the same channel removes it: the server list empties and the
        // icon goes back to starg.
        cell.findViewById(R.id.imgFavorito).performClick();
        waitFor(() -> cell.findViewById(R.id.lytCargandoCanalI).getVisibility() == View.GONE);
        assertEquals("[]", user("demo-device").getJSONArray("Favoritos").toString());
        assertEquals(R.drawable.starg, shadowOf(((ImageView) cell.findViewById(R.id.imgFavorito)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchLooksInTheCategoryOrTheFavouritesAndAClearedQueryReloads() throws Exception {
        seedUser("demo-device", "", 1);
        MainActivity main = quickAccess("demo-device");
        ListView list = main.findViewById(R.id.lstcanales);
        // The search item is polled first because the toolbar menu is not necessarily inflated
        // when quickAccess returns.
        waitFor(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // setQuery without submit fires the text-change path; the match ignores case, since seguro
        // finds Canal Seguro.
        search.setQuery("seguro", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Canal Seguro", name(list, 0));
        // Clearing the query reloads the current category instead of leaving the filtered list.
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 3);

        user("demo-device").put("Favoritos", new JSONArray().put(12).put(13));
        // With Favoritos picked, the search filters the two favourites, 12 and 13, instead of a
        // category.
        pick((ListView) main.findViewById(R.id.lstMenu), 3);
        waitFor(() -> list.getAdapter().getCount() == 2);
        search.setQuery("uno", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Canal Uno", name(list, 0));
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void swapRefreshAndExit() throws Exception {
        MainActivity main = quickAccess("demo-device");
        ListView list = main.findViewById(R.id.lstcanales);
        GridView grid = main.findViewById(R.id.grCanales);
        // Swap toggles which of the list and the grid is visible, so two clicks return to the
        // list.
        shadowOf(main).clickMenuItem(R.id.action_swap);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_swap);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());

        // A ninth category added on the server shows up in the drawer only after the update item
        // reloads it.
        server.data.getJSONArray("Categorias").put(new JSONObject().put("CategoriaLiveID", 8).put("Categoria", "Noticias"));
        ListView menu = main.findViewById(R.id.lstMenu);
        shadowOf(main).clickMenuItem(R.id.action_update);
        waitFor(() -> menu.getAdapter().getCount() == 9);

        SecurityManager system = System.getSecurityManager();
        // The exit item is expected to call System.exit. This manager turns that call into a
        // SecurityException carrying the status, and it allows every other permission check so the
        // test keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            shadowOf(main).clickMenuItem(R.id.action_exit);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restores the previous manager even when the assertion fails, so later tests run
            // without it.
            System.setSecurityManager(system);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void theAddChannelPanelChecksSavesAndCancels() throws Exception {
        MainActivity main = quickAccess("demo-device");
        View panel = main.findViewById(R.id.lytAgregarCanal);
        EditText name = main.findViewById(R.id.txtNombreCanalC);
        EditText address = main.findViewById(R.id.txtCmdCanal);
        main.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.findViewById(R.id.btnAceptar).performClick();
        assertEquals("Favor de ingresar el nombre del canal", ShadowToast.getTextOfLatestToast());
        // Leading and trailing spaces are trimmed before saving, so the server stores Mi Canal.
        name.setText(" Mi Canal ");
        main.findViewById(R.id.btnAceptar).performClick();
        assertEquals("Favor de ingresar la url del canal", ShadowToast.getTextOfLatestToast());
        address.setText("http://cdn-host.example/mio.m3u8");
        main.findViewById(R.id.btnAceptar).performClick();
        waitFor(() -> panel.getVisibility() == View.GONE);
        JSONArray all = server.data.getJSONArray("Canales");
        // The new channel is the last entry in Canales, and its ChannelID becomes the user's first
        // favourite.
        JSONObject saved = all.getJSONObject(all.length() - 1);
        assertEquals("Mi Canal", saved.getString("Name"));
        assertEquals("http://cdn-host.example/mio.m3u8", saved.getString("Cmd"));
        assertEquals(saved.getInt("ChannelID"), user("demo-device").getJSONArray("Favoritos").getInt(0));

        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.btnCancelar).performClick();
        waitFor(() -> panel.getVisibility() == View.GONE);
    }

    @Test
    public void aTapOpensThePlayerOrTheSeriesAndALongPressTheDialog() {
        MainActivity main = quickAccess("demo-device");
        ListView list = main.findViewById(R.id.lstcanales);
        // A tap on row 0 starts the player with channel 12 and its stream URL encrypted with the
        // AES key string used here.
        list.getAdapter().getView(0, null, list).performClick();
        Intent player = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ReproductorActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(12, player.getIntExtra("CodCanal", 0));
        assertEquals("http://cdn-host.example/live/uno.m3u8", new AesCipher("STREAM_KEY_PLACEHOLDER").decrypt(player.getStringExtra("UrlCanal")));

        list.getAdapter().getView(1, null, list).performLongClick();
        // The dialog is added through a fragment transaction, so pending transactions are run
        // before its view is looked up by tag.
        main.getFragmentManager().executePendingTransactions();
        PlayerFragment dialog = (PlayerFragment) main.getFragmentManager().findFragmentByTag("simple dialog");
        assertEquals("Canal Portal", ((TextView) dialog.getView().findViewById(R.id.txtTitulo)).getText().toString());
        dialog.getView().findViewById(R.id.btnReproducir).performClick();
        Intent played = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ReproductorActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(11, played.getIntExtra("CodCanal", 0));
        // Playing from the dialog passes channel 11, Number 5 and an encrypted value that decrypts
        // to 1012 rather than a URL.
        assertEquals(5, played.getIntExtra("Number", 0));
        assertEquals("1012", new AesCipher("STREAM_KEY_PLACEHOLDER").decrypt(played.getStringExtra("UrlCanal")));

        // The Series category lists one item, and a tap on it opens SeriesActivity with Numero
        // 300.
        pick((ListView) main.findViewById(R.id.lstMenu), 6);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        Intent series = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(300, series.getIntExtra("Numero", 0));
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() {
        MainActivity main = quickAccess("demo-device");
        assertEquals(View.GONE, main.findViewById(R.id.btnSalir).getVisibility());
        // Logging out clears the stored id, so a later splash would go to login again.
        main.findViewById(R.id.btnSalirAR).performClick();
        assertEquals(Login_Activity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, prefs.getId());
        assertTrue(main.isFinishing());
        // destroyStopsTimer runs onDestroy and checks that the activity's timer field was
        // cancelled there.
        assertTrue(destroyStopsTimer(main, "timer"));
    }

    @Test
    public void theInfoPanelTheDrawerAndTheNavigationItems() {
        // Set before start so MainActivity opens with the info panel shown.
        prefs.setShowInfo(true);
        MainActivity main = quickAccess("demo-device");
        View info = main.findViewById(R.id.lytInformacionPublicdad);
        assertEquals(View.VISIBLE, info.getVisibility());
        main.findViewById(R.id.btnAceptarIA).performClick();
        waitFor(() -> info.getVisibility() == View.GONE);
        assertFalse(prefs.getShowInfo());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The first back press opens the closed drawer and the second closes it; computeScroll
        // advances the drawer's slide animation on each poll until the state is reached.
        main.onBackPressed();
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
        main.onBackPressed();
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(Gravity.START);
        });

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_Canales));
        // Navigation items replace the fragment in detail_fragment_container; pending transactions
        // are run so the lookup sees the new fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) instanceof ChannelsFragment);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_Peliculas));
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) instanceof MoviesFragment);
    }
}
