// Stand-in for the TikTok Business SDK: records its config, whether tracking started, and the events tracked.
package com.tiktok;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TikTokBusinessSdk {

    /** The config of the last initializeSdk call, null before any. */
    public static TTConfig config;
    public static boolean trackingStarted;
    /** Names of the events tracked after initializeSdk, oldest first. */
    public static final List<String> trackedEvents = new CopyOnWriteArrayList<>();

    private TikTokBusinessSdk() {
    }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static class TTConfig {
        public final Context context;
        public String appId;
        public String ttAppId;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }
    }

    public static void initializeSdk(TTConfig ttConfig) {
        config = ttConfig;
    }

    public static void initializeSdk(TTConfig ttConfig, TTInitCallback callback) {
        config = ttConfig;
        callback.success();
    }

    public static void startTrack() {
        trackingStarted = true;
    }

    /**
     * Dropped before initializeSdk.
     */
    public static void trackEvent(String eventName) {
        if (config != null) {
            trackedEvents.add(eventName);
        }
    }
}
