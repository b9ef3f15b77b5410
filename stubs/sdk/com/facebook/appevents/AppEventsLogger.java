/*
 * Stand-in for the Facebook SDK's AppEventsLogger (app events). No events are sent; activating the
 * app only lets start-up run.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "app activated: " + application.getPackageName());
    }
}
