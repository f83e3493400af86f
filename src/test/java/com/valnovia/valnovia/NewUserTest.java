/*
 * Follows a first launch end to end. The splash, with no stored id, sends the device to login,
 * quick access registers it on the stub server, and MainActivity then lists the server's
 * categories and channels.
 */
package com.valnovia.valnovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.valnovia.valnovia.Activity.Login_Activity;
import com.valnovia.valnovia.Activity.Splash_Activity;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.model.Category;
import com.valnovia.valnovia.model.Channel;

import col.tvpatodos.tvpatodos.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NewUserTest extends ServerTestBase {

    @Test
    public void splashThenQuickAccessThenTheServersCategoriesAndChannels() throws Exception {
        // The ANDROID_ID that quick access registers as the user's Usuariofacebookid.
        setAndroidId("demo-device");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Splash_Activity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        // next starts the activity the splash started, so login runs with the splash's intent.
        Login_Activity login = next(Login_Activity.class);
        login.findViewById(R.id.btnAccesoRapido).performClick();

        MainActivity main = next(MainActivity.class);
        ListView menu = main.findViewById(R.id.lstMenu);
        ListView list = main.findViewById(R.id.lstcanales);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(8, menu.getAdapter().getCount());
        assertEquals("Premier", ((Category) menu.getAdapter().getItem(4)).getName());
        assertEquals("Deportes", ((Category) menu.getAdapter().getItem(7)).getName());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Canal Uno", ((Channel) list.getAdapter().getItem(0)).getName());
        // Index 1, because the new user is appended after the entry the stub server already holds
        // at index 0.
        JSONObject user = server.data.getJSONArray("Usuarios").getJSONObject(1);
        assertEquals("demo-device", user.getString("Usuariofacebookid"));
        // The token the splash stored is the one quick access sends when registering.
        assertEquals(new AppPreferences(app).getToken(), user.getString("Token"));
    }
}
