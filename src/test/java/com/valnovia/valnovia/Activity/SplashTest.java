/*
 * Drives Splash_Activity under Robolectric against the stub server of ServerTestBase, then checks
 * where it navigates and what it leaves in AppPreferences. Each test first changes server.data or
 * the stored preferences, builds a new splash with splash(), then polls with waitFor because the
 * splash's server calls finish asynchronously. The shared prefs object reads the same Application
 * the activities write to, so its getters see what they stored.
 */
package com.valnovia.valnovia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import col.tvpatodos.tvpatodos.R;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valnovia.valnovia.MainActivity;
import com.valnovia.valnovia.ServerTestBase;
import com.valnovia.valnovia.Utilidades.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class SplashTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);

    /**
     * Builds, creates, starts and resumes a new splash on each call, so every call repeats the
     * launch logic on the current server data and preferences.
     */
    private Splash_Activity splash() {
        return Robolectric.buildActivity(Splash_Activity.class).setup().get();
    }

    @Test
    public void storesTheServiceAndGoesToLoginWithoutUserAndToMainWithOne() throws Exception {
        server.data.put("ServiceUrl", "http://service-host.example/Movil/");
        splash();
        // getNextStartedActivity removes the intent it returns, so the second wait below passes
        // only once the second splash starts its own activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Login_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://service-host.example/Movil/", prefs.getServiceUrl());
        assertEquals(1, prefs.getShowAds());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getToken());

        prefs.setId("someone");
        splash();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherVersionShowsTheUpdatePanelAndItsButtonsWork() throws Exception {
        // Changing the application version the server reports makes the splash stop on the update
        // panel instead of navigating, which the null check below confirms.
        server.data.getJSONObject("Aplicacion").put("Vercion", 20);
        Splash_Activity splash = splash();
        View panel = splash.findViewById(R.id.lytInformacionVercion);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        splash.findViewById(R.id.btnSoloDescargar).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://service-host.example/Archivos/tvpatodos.apk", browser.getDataString());

        // Kept to prove that the query button leaves the process-wide default hostname verifier as
        // it was.
        HostnameVerifier hostCheck = HttpsURLConnection.getDefaultHostnameVerifier();
        splash.findViewById(R.id.btnConsultar).performClick();
        waitFor(() -> "http://cdn-host.example/live/uno.m3u8".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(hostCheck, HttpsURLConnection.getDefaultHostnameVerifier());

        // The permission is granted so the download button gets past its storage check; against
        // the stub server the test expects the attempt to end in the error toast.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.findViewById(R.id.btnAceptarDescarga).performClick();
        waitFor(() -> "Error al Actualizar".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewDayResetsTheClicksAndSetsTheInfoFlagOnlyAfterFewClicks() {
        int today = Calendar.getInstance().get(Calendar.DATE);
        // Any day other than today makes the splash treat this launch as a new day; on the 1st it
        // uses 2, otherwise yesterday, so 15 gives 14.
        prefs.setDay(today == 1 ? 2 : today - 1);
        prefs.setClicks(1);
        splash();
        assertEquals(0, prefs.getClicks());
        assertEquals(today, prefs.getDay());
        assertTrue(prefs.getShowInfo());

        prefs.setShowInfo(false);
        prefs.setDay(today == 1 ? 2 : today - 1);
        prefs.setClicks(2);
        splash();
        assertEquals(0, prefs.getClicks());
        assertFalse(prefs.getShowInfo());

        // The day is now today, so the stored clicks are kept and the flag stays off.
        prefs.setClicks(1);
        splash();
        assertEquals(1, prefs.getClicks());
        assertFalse(prefs.getShowInfo());
    }
}
