package com.valnovia.valnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import col.tvpatodos.tvpatodos.R;

import com.valnovia.valnovia.Activity.Login_Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** Runs each test against the server replacement of stubs/, reached through the JVM's http proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * A new server starts for every test and stops after it.
     */
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
        // Only plain http goes through this proxy. An empty nonProxyHosts routes every host
        // through it, localhost included.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock too, until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // 1000 rounds of 10 ms give the ten seconds. idleFor moves the looper clock so delayed
        // posts run, and the sleep lets background threads such as network calls progress in real
        // time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Starts the activity that the app started last, which must be of the given type. */
    public static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started activity can be taken only
        // once. If nothing was started, intent is null and this throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Quick access from Login_Activity as the given device, and MainActivity once its channels are listed. */
    public static MainActivity quickAccess(String androidId) {
        setAndroidId(androidId);
        // The login activity is not kept. Only the MainActivity it starts is returned.
        Robolectric.buildActivity(Login_Activity.class).setup().get().findViewById(R.id.btnAccesoRapido).performClick();
        MainActivity main = next(MainActivity.class);
        ListView list = main.findViewById(R.id.lstcanales);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return main;
    }

    /** A tap on the list's row at that position, as the list's item click. */
    public static void pick(ListView list, int position) {
        // The position doubles as the item id passed to the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Lays the activity's window out on a 480x800 screen, as a phone shows it. */
    public static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measure must come before layout. 480x800 is a fixed size, so counts of visible rows stay
        // the same from run to run.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** Ends the finished activity as the system does, and tells whether its timer of that name stopped then. */
    public static boolean destroyStopsTimer(Activity activity, String timer) {
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so success here
        // means the timer is still alive. The field is read by name, and renaming it breaks this.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        try {
            ((Timer) ReflectionHelpers.getField(activity, timer)).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            return false;
        } catch (IllegalStateException cancelled) {
            return true;
        }
    }

    /** The device's ANDROID_ID, which quick access turns into the user's id. */
    public static void setAndroidId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }
}
