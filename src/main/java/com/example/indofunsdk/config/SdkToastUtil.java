/*
 * Short toasts shown on INDOPlatformService.mActivity. showToast displays the toast on the calling
 * thread. showToastSync posts that same call to the main looper, so network callbacks can use it.
 */
package com.example.indofunsdk.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.indofunsdk.base.INDOPlatformService;

/**
 * Toasts on the SDK's current activity (INDOPlatformService.mActivity). Nothing is shown while it
 * is null.
 */
public class SdkToastUtil {

    /**
     * Must be called on the main thread.
     */
    public static void showToast(String message) {
        Activity activity = INDOPlatformService.mActivity;
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Safe from any thread: the toast is posted to the main thread.
     */
    public static void showToastSync(String message) {
        // mActivity is read when the posted task runs, not when it is queued.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }
}
