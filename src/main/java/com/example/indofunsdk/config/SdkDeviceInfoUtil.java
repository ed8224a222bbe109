/*
 * Collects device, screen, network and app identifiers as strings for reporting. Most getters
 * catch their own failures and fall back to an empty string, or to "0" for screen size and "none"
 * for network type. The context comes from init, or else from INDOPlatformService.mActivity, and
 * several getters use that activity directly and return empty while it is null. Both advertising
 * IDs are read only from caches that are filled asynchronously, so they stay empty until those
 * fetches finish.
 */
package com.example.indofunsdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.example.indofunsdk.base.INDOPlatformService;

import java.util.Locale;

/**
 * 设备信息工具类
 * 收集设备、屏幕、网络等相关信息
 */
public class SdkDeviceInfoUtil {

    /**
     * Holds only the application context, so keeping it in a static field does not keep an
     * activity alive.
     */
    private static Context ctx;

    /**
     * A null argument is ignored, which leaves any context stored earlier in place.
     */
    public static void init(Context c) {
        if (c != null) {
            ctx = c.getApplicationContext();
        }
    }

    /**
     * Prefers the context stored by init, then the application context of
     * INDOPlatformService.mActivity. It returns null when neither is available, and its callers
     * turn that into an empty result.
     */
    private static Context safeContext() {
        if (ctx != null) return ctx;
        if (INDOPlatformService.mActivity != null) return INDOPlatformService.mActivity.getApplicationContext();
        return null;
    }

    /**
     * 获取设备品牌
     */
    public static String getDeviceBrand() {
        String s = "";
        try {
            if (Build.BRAND != null) s = Build.BRAND;
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        String s = "";
        try {
            if (Build.MODEL != null) s = Build.MODEL;
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获取操作系统版本
     */
    public static String getOsVersion() {
        String s = "";
        try {
            if (Build.VERSION.RELEASE != null) s = Build.VERSION.RELEASE;
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Get Google Advertising ID (GAID) - from cache only
     */
    public static String getGoogleAdid() {
        String s = "";
        try {
            // Reads the cached value only and never starts a fetch; a null cache gives an empty
            // string.
            String adid = SdkGoogleHelper.getCachedGoogleAdId();
            if (adid != null) s = adid;
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Get Adjust Attribution ID (ADID) - from cache only
     * Use SdkAdjustHelper.getAdidWithTimeout() for async fetch
     */
    public static String getAdjustAdid() {
        String s = "";
        try {
            // SdkAdjustHelper returns an empty string before any fetch has finished. It returns
            // the string "null" once its 3000 ms wait ran out or Adjust reported no ADID. Callers
            // can therefore see three kinds of value: empty, "null", or a real ADID.
            String adid = SdkAdjustHelper.getCachedAdid();
            if (adid != null) s = adid;
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获取设备ID (Android ID)
     */
    public static String getDeviceID() {
        String s = "";
        try {
            // Reads the Android ID through the activity's content resolver rather than through
            // safeContext. As a result it is empty whenever mActivity is null, even after init has
            // been called.
            if (INDOPlatformService.mActivity == null) return "";
            String android_id = Settings.Secure.getString(INDOPlatformService.mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (android_id != null) s = android_id;
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获取IMEI（需要READ_PHONE_STATE权限）
     */
    public static String getIMEI() {
        String s = "";
        try {
            Context c = safeContext();
            if (c == null) return "";

            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return "";

            // From API 26 getImei is used, and getDeviceId before that. Both need
            // READ_PHONE_STATE, and from API 29 ordinary apps are refused even with it. The
            // resulting SecurityException is caught, giving an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (tm.getImei() != null) s = tm.getImei();
            } else {
                String deviceId = tm.getDeviceId();
                if (deviceId != null) s = deviceId;
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获取屏幕宽度
     */
    public static String getScreenWidth() {
        try {
            // Reads system-wide display metrics, so no context is needed. The width is in pixels,
            // e.g. "1080".
            return String.valueOf(Resources.getSystem().getDisplayMetrics().widthPixels);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 获取屏幕高度
     */
    public static String getScreenHeight() {
        try {
            return String.valueOf(Resources.getSystem().getDisplayMetrics().heightPixels);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 获取网络类型
     */
    public static String getNetWorkType() {
        try {
            // Passes mActivity straight through. Any exception from SdkNetworkUtils makes the
            // result "none".
            return SdkNetworkUtils.getNetworkType(INDOPlatformService.mActivity);
        } catch (Exception e) {
            return "none";
        }
    }

    /**
     * 获取MAC地址
     */
    public static String getMacAddress() {
        String s = "";
        try {
            Context c = safeContext();
            if (c == null) return "";

            // Each step that can yield null returns an empty string before the MAC address is
            // read.
            WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return "";
            if (wifiManager.getConnectionInfo() == null) return "";

            String mac = wifiManager.getConnectionInfo().getMacAddress();
            if (mac != null) s = mac;
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获取系统语言
     */
    public static String getLanguage() {
        try {
            // Returns only the language code of the default locale, without the region; for
            // example "en" for en_US.
            return Locale.getDefault().getLanguage();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取应用包名
     */
    public static String getPackageName() {
        try {
            if (INDOPlatformService.mActivity == null) return "";
            PackageManager pm = INDOPlatformService.mActivity.getPackageManager();
            // Looks up the ApplicationInfo for the activity's own package and returns its
            // packageName. A failed lookup is logged and gives an empty string.
            ApplicationInfo ai = pm.getApplicationInfo(INDOPlatformService.mActivity.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai != null && ai.packageName != null) return ai.packageName;
        } catch (Exception e) {
            Log.e("MyTag", "getPackageName", e);
        }
        return "";
    }

    /**
     * 获取安装来源渠道
     * 通过 ApplicationInfo.metaData 读取自定义键
     */
    public static String getInstallReferrer() {
        try {
            if (INDOPlatformService.mActivity == null) return "";

            PackageManager pm = INDOPlatformService.mActivity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    INDOPlatformService.mActivity.getPackageName(),
                    PackageManager.GET_META_DATA
            );

            Bundle meta = appInfo.metaData;
            if (meta != null) {
                // Reads the manifest meta-data entry under this key. When there is no meta-data
                // bundle at all, the method returns an empty string.
                return meta.getString("com.indomobi.installReferrer");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MyTag", "Failed to read install referrer", e);
        }
        return "";
    }

    /**
     * 获取 OAID（移动设备标识符），当前返回空字符串
     */
    public static String getOAID() {
        return "";
    }
}
