/*
 * Fetches the Google advertising ID through Adjust and keeps it in a static cache, so that later
 * calls can answer at once. getAdidWithTimeout returns the cached value on the caller's thread if
 * there is one. Otherwise it starts the Adjust read and a main-thread timeout, and whichever
 * finishes first fills the cache and is the only one to reach the callback. getCachedGoogleAdId
 * reads that cache without waiting.
 */
package com.example.indofunsdk.config;

import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnGoogleAdIdReadListener;
import com.example.indofunsdk.base.INDOPlatformService;

import java.util.concurrent.atomic.AtomicBoolean;

public class SdkGoogleHelper {
    /**
     * Volatile so that the unlocked check at the top sees a value written by the listener or the
     * timeout; once set, even to the string "null", every later call skips the lookup.
     */
    private static volatile String sCachedGoogleAdId;

    public interface AdidCallback {
        void onResult(String adid);
    }
    
    public static void getAdidWithTimeout(long timeoutMillis, final AdidCallback callback) {
        if (callback == null) return;

        if (sCachedGoogleAdId != null) {
            callback.onResult(sCachedGoogleAdId);
            return;
        }

        // Checked again under the lock because another caller may have filled the cache after the
        // first check.
        synchronized (SdkAdjustHelper.class) {
            if (sCachedGoogleAdId != null) {
                callback.onResult(sCachedGoogleAdId);
                return;
            }
            final Handler handler = new Handler(Looper.getMainLooper());
            // Shared by the timeout and the listener; compareAndSet lets only the first of them
            // deliver a result.
            final AtomicBoolean isCallbackExecuted = new AtomicBoolean(false);
            final Runnable timeoutRunnable = () -> {
                if (isCallbackExecuted.compareAndSet(false, true)) {
                    sCachedGoogleAdId = "null";
                    callback.onResult(sCachedGoogleAdId);
                }
            };

            // For example, with timeoutMillis 3000 the callback gets "null" on the main thread
            // after 3 s if Adjust has not answered by then.
            handler.postDelayed(timeoutRunnable, timeoutMillis);

            Adjust.getGoogleAdId(
                    INDOPlatformService.mActivity.getApplication(),
                    new OnGoogleAdIdReadListener() {
                        @Override
                        public void onGoogleAdIdRead(String googleAdId) {
                            if (isCallbackExecuted.compareAndSet(false, true)) {
                                handler.removeCallbacks(timeoutRunnable);
                                // A null ID read from Adjust is stored as the string "null", the
                                // same value a timeout stores.
                                sCachedGoogleAdId = (googleAdId == null) ? "null" : googleAdId;
                                callback.onResult(sCachedGoogleAdId);
                            }
                        }
                    }
            );
        }
    }

    public static String getCachedGoogleAdId() {
        // Returns "" only before any result, which keeps it apart from the "null" stored after a
        // timeout.
        return sCachedGoogleAdId == null ? "" : sCachedGoogleAdId;
    }
}
