/*
 * Checks that each activity can be created, started and resumed without any stub server or proxy,
 * and finds one view of its layout as proof that its content view was set.
 */
package com.valnovia.valnovia;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import col.tvpatodos.tvpatodos.R;

import com.valnovia.valnovia.Activity.CategoriaBloqueadaActivity;
import com.valnovia.valnovia.Activity.Login_Activity;
import com.valnovia.valnovia.Activity.ReproductorActivity;
import com.valnovia.valnovia.Activity.ReproductorDefault;
import com.valnovia.valnovia.Activity.SeriesActivity;
import com.valnovia.valnovia.Activity.Splash_Activity;
import com.valnovia.valnovia.Utilidades.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Starts the activity and finds a view of its own layout. */
    private void start(Class<? extends Activity> type, Intent intent, int viewId) {
        // setup runs create, start, post-create, resume and visible, in that order.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        assertNotNull(activity.findViewById(viewId));
    }

    @Test
    public void everyActivityStarts() {
        start(Splash_Activity.class, null, R.id.lytInformacionVercion);
        start(Login_Activity.class, null, R.id.btnAccesoRapido);
        // An id is stored first so MainActivity starts as it does for a logged-in user, the case
        // where the splash sends the user there.
        new AppPreferences(RuntimeEnvironment.getApplication()).setId("1");
        start(MainActivity.class, null, R.id.lstcanales);
        start(CategoriaBloqueadaActivity.class, null, R.id.lstCategorias);
        start(ReproductorDefault.class, null, R.id.lstReproductores);
        // Each intent carries the extras that the app's own intents for these screens use; Numero
        // for the series screen and Number for the player are the keys MainActivityTest checks.
        Intent series = new Intent().putExtra("UrlCanal", "").putExtra("CategoriaLiveID", 1).putExtra("CodCanal", 1)
                .putExtra("Tipo", 3).putExtra("Numero", 1).putExtra("Logo", "").putExtra("Titulo", "Serie");
        start(SeriesActivity.class, series, R.id.lstTemporadaSerie);
        Intent channel = new Intent().putExtra("UrlCanal", "x").putExtra("CategoriaLiveID", 1).putExtra("CodCanal", 1)
                .putExtra("Tipo", 1).putExtra("Number", 1);
        start(ReproductorActivity.class, channel, R.id.vvReproductor);
    }
}
