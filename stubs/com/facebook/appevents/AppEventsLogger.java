// Stand-in for the Facebook SDK's AppEventsLogger (no sign-in service here).
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /**
     * Does nothing here, unlike the SDK, which logs an app activation.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
