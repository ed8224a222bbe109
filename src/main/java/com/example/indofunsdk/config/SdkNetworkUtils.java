/*
 * Reports the device's current connectivity from the active network's transports. isConnected
 * answers yes or no, and getNetworkType returns a short label such as wifi, 2g to 5g, mobile, none
 * or unknown. Both query ConnectivityManager on each call and keep no state, and only the cellular
 * branch also reads TelephonyManager.
 */
package com.example.indofunsdk.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

public class SdkNetworkUtils {

    /**
     * Counts as connected only when the active network has a Wi-Fi, cellular or Ethernet
     * transport; it checks the link type, not whether the network can reach the internet, and any
     * other transport gives false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        Network network = cm.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        return capabilities != null &&
               (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return "unknown";

        Network network = cm.getActiveNetwork();
        // No active network yields "none", while a missing ConnectivityManager or a transport
        // other than Wi-Fi or cellular, Ethernet included, falls to "unknown" at the end.
        if (network == null) return "none";

        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        if (capabilities == null) return "none";

        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            // getDataNetworkType needs READ_PHONE_STATE, so without it the method returns
            // "noPermission" rather than calling it.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "noPermission";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int type = tm.getDataNetworkType();
            switch (type) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                // Cellular types not listed above, such as HSDPA, CDMA or an unknown type, fall
                // through to "mobile".
                default:
                    return "mobile";
            }
        }
        return "unknown";
    }
}
