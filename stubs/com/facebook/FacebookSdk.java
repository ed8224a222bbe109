// Stand-in for the Facebook SDK's setup: records the app id and init flags it was given.
package com.facebook;

public final class FacebookSdk {

    public static String applicationId;
    public static boolean autoInitEnabled;
    public static boolean fullyInitialized;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
    }
}
