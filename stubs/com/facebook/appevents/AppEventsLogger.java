// Stand-in for Facebook app events: records each app activation.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static int activateCount;
    public static String activatedPackage;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activateCount++;
        activatedPackage = application.getPackageName();
    }
}
