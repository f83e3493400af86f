// Stand-in for the Facebook SDK's AppEventsLogger (no sign-in service here), under the names the code uses.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /** Marks the app active. */
    public static void a(Context context) {
    }

    /** Marks the app inactive. */
    public static void b(Context context) {
    }
}
