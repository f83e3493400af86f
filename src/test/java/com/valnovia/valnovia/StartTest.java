package com.valnovia.valnovia;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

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
    private void start(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        assertNotNull(activity.getWindow().getDecorView());
    }

    @Test
    public void everyActivityStarts() {
        start(Splash_Activity.class, null);
        start(Login_Activity.class, null);
        new AppPreferences(RuntimeEnvironment.getApplication()).setId("1");
        start(MainActivity.class, null);
        start(CategoriaBloqueadaActivity.class, null);
        start(ReproductorDefault.class, null);
        Intent series = new Intent().putExtra("UrlCanal", "").putExtra("CategoriaLiveID", 1).putExtra("CodCanal", 1)
                .putExtra("Tipo", 3).putExtra("Numero", 1).putExtra("Logo", "").putExtra("Titulo", "Serie");
        start(SeriesActivity.class, series);
        Intent channel = new Intent().putExtra("UrlCanal", "x").putExtra("CategoriaLiveID", 1).putExtra("CodCanal", 1)
                .putExtra("Tipo", 1).putExtra("Number", 1);
        start(ReproductorActivity.class, channel);
    }
}
