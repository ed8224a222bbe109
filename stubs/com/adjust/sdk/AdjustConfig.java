// Stand-in for the Adjust SDK's configuration, as set before Adjust.initSdk.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public final Context context;
    public final String appToken;
    public final String environment;
    public boolean sendInBackground;
    public LogLevel logLevel;
    public String fbAppId;
    public OnAttributionChangedListener onAttributionChangedListener;

    /**
     * Token and environment are not checked here, whereas Adjust's config marks itself invalid on
     * a bad app token or environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void enableSendingInBackground() {
        sendInBackground = true;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }
}
