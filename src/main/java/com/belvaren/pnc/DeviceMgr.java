/*
 * Static device and app lookups: this app's own version name and code from PackageManager, two
 * separate emulator checks, and the IMEI. Every method catches its failure and returns an empty
 * value ("", 0 or false), so callers never see an exception but also cannot tell a failure from a
 * real empty value. getImei reads MainActivity.activityContext, so it returns "" until that static
 * field has been set.
 */
package com.belvaren.pnc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.File;

public class DeviceMgr {

    /**
     * versionName of this app, or "" when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Version code of this app, or 0 when the package lookup fails.
     */
    public static long getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // PackageInfoCompat yields one long version code on every API level, so this works on
            // devices where longVersionCode does not exist.
            return PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Checks the Build identity fields for the values emulator images report.
     */
    public static boolean isEmulator() {
        // Any single match returns true; only the brand and device test needs both fields to start
        // with "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Checks the emulated hardware name and the files the emulator's qemu pipe leaves behind.
     */
    public static boolean isEmulatorV2() {
        // Lowercased first so the substring tests ignore case; for example "Goldfish" or "RANCHU"
        // both match.
        String hardware = Build.HARDWARE.toLowerCase();
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")) {
            return true;
        }
        // These paths are checked only when the hardware name gave no match; the first path that
        // exists ends the loop with true.
        String[] qemuFiles = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace"};
        for (String path : qemuFiles) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * IMEI from the running activity's TelephonyManager. "" when the permission is refused, there
     * is no telephony, or the lookup fails.
     */
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) MainActivity.activityContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API 26 (O); older releases use getDeviceId instead.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
