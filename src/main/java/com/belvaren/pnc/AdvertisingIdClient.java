/*
 * Reads the device's ANDROID_ID from secure settings through one static call that never returns
 * null, so callers can concatenate or compare the result directly.
 */
package com.belvaren.pnc;

import android.content.Context;
import android.provider.Settings;

public class AdvertisingIdClient {

    /**
     * The device's ANDROID_ID, or "" when it cannot be read.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
