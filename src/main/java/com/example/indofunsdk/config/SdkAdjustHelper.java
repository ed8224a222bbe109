package com.example.indofunsdk.config;

import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnAdidReadListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class SdkAdjustHelper {

    /**
     * This field is volatile, so a value written by a main-thread callback is visible to readers
     * on other threads without locking. Once set it is never cleared. A real ADID or "null" then
     * lasts for the rest of the process.
     */
    private static volatile String sCachedAdjustAdid;

    public interface AdidCallback {
        void onResult(String adid);
    }

    /**
     * Get cached Adjust adid, or an empty string if not cached yet.
     */
    public static String getCachedAdid() {
        if (sCachedAdjustAdid != null) {
            return sCachedAdjustAdid;
        }
        return "";
    }

    /**
     * Async fetch of Adjust adid with timeout.
     * Will call callback with cached value if available, or wait for fetch to complete.
     *
     * @param timeoutMs Timeout in milliseconds (e.g., 3000 for 3 seconds)
     * @param callback Callback to receive adid result
     */
    public static void getAdidWithTimeout(long timeoutMs, AdidCallback callback) {
        // A null callback returns at once and starts no fetch.
        if (callback == null) return;

        // Return cached value immediately if available
        if (sCachedAdjustAdid != null) {
            callback.onResult(sCachedAdjustAdid);
            return;
        }

        // Ensure only first call initiates fetch
        synchronized (SdkAdjustHelper.class) {
            if (sCachedAdjustAdid != null) {
                callback.onResult(sCachedAdjustAdid);
                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            // This flag picks one winner between the timeout and Adjust's reply, so the callback
            // runs exactly once. For example, with 3000 ms, an ADID arriving at 3500 ms is ignored
            // and "null" stays cached.
            AtomicBoolean isCallbackExecuted = new AtomicBoolean(false);

            // Set timeout handler
            Runnable timeoutRunnable = () -> {
                if (isCallbackExecuted.compareAndSet(false, true)) {
                    // Timeout: use "null"
                    sCachedAdjustAdid = "null"; // Cache for future calls
                    callback.onResult(sCachedAdjustAdid);
                }
            };
            // The timeout runs on the main looper, so the callback runs on the main thread when
            // the timer wins.
            handler.postDelayed(timeoutRunnable, timeoutMs);

            // Fetch ADID from Adjust
            Adjust.getAdid(new OnAdidReadListener() {
                @Override
                public void onAdidRead(String adid) {
                    if (isCallbackExecuted.compareAndSet(false, true)) {
                        handler.removeCallbacks(timeoutRunnable); // Cancel timeout
                        // Report event when first successful callback is executed
                        SdkEventsUtil.eventDeviceAttributionComplete();

                        // Normal: use fetched value
                        sCachedAdjustAdid = (adid != null) ? adid : "null";
                        callback.onResult(sCachedAdjustAdid);
                    }
                }
            });
        }
    }
}
