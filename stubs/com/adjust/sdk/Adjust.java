// Stand-in for the Adjust SDK: records the config, tracked events and sharing settings; the device id is made once per install.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {

    private static final String PREFS = "adjust_preferences";
    private static final String KEY_ADID = "adid";

    /** The config of the last initSdk call, null before any. */
    public static AdjustConfig config;
    /** Network of the attribution reported after initSdk; an install with no campaign is organic. */
    public static String attributionNetwork = "Organic";
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();
    public static final List<AdjustThirdPartySharing> thirdPartySharings = new CopyOnWriteArrayList<>();
    public static int resumeCount;
    public static int pauseCount;

    private static String adid;
    private static final List<OnAdidReadListener> pendingAdidListeners = new ArrayList<>();

    private Adjust() {
    }

    /**
     * Reports one attribution to the config's listener and answers waiting adid reads, all on the
     * main looper.
     */
    public static void initSdk(final AdjustConfig adjustConfig) {
        final List<OnAdidReadListener> waiting;
        synchronized (Adjust.class) {
            config = adjustConfig;
            SharedPreferences prefs = adjustConfig.context.getApplicationContext().getSharedPreferences(PREFS, 0);
            adid = prefs.getString(KEY_ADID, null);
            if (adid == null) {
                // This stub makes the adid locally from a random UUID, whereas the Adjust SDK
                // receives its adid from the Adjust servers.
                adid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ADID, adid).apply();
            }
            waiting = new ArrayList<>(pendingAdidListeners);
            pendingAdidListeners.clear();
        }
        final String id = adid;
        // Every initSdk here reports an attribution at once with the fixed attributionNetwork; the
        // Adjust SDK reports attribution it gets from its servers.
        final AdjustAttribution attribution = new AdjustAttribution(attributionNetwork);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adjustConfig.onAttributionChangedListener != null) {
                    adjustConfig.onAttributionChangedListener.onAttributionChanged(attribution);
                }
                for (OnAdidReadListener listener : waiting) {
                    listener.onAdidRead(id);
                }
            }
        });
    }

    /**
     * Events without a token are dropped.
     */
    public static void trackEvent(AdjustEvent event) {
        if (event == null || TextUtils.isEmpty(event.eventToken)) {
            return;
        }
        trackedEvents.add(event);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        thirdPartySharings.add(sharing);
    }

    /**
     * These calls are only counted in this stub; the Adjust SDK tracks sessions on resume and
     * pause.
     */
    public static void onResume() {
        resumeCount++;
    }

    public static void onPause() {
        pauseCount++;
    }

    /**
     * Answers on the main looper once initSdk has run.
     */
    public static void getAdid(final OnAdidReadListener listener) {
        final String id;
        synchronized (Adjust.class) {
            if (adid == null) {
                pendingAdidListeners.add(listener);
                return;
            }
            id = adid;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdidRead(id);
            }
        });
    }

    /**
     * Answers on the main looper; null if the advertising id cannot be read.
     */
    public static void getGoogleAdId(Context context, final OnGoogleAdIdReadListener listener) {
        String id;
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            id = null;
        }
        final String googleAdId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGoogleAdIdRead(googleAdId);
            }
        });
    }
}
