/*
 * Static helpers over the default SharedPreferences: plain string and int values by key, the
 * saved-accounts list serialized with Gson, and a logout reset. Writes use apply, so they return
 * before the data reaches disk, while later reads in the same process already see the new value.
 * logoutClearData also sets the in-memory INDOPlatformService.loginResult to null, so the stored
 * and the in-memory login are cleared together.
 */
package com.example.indofunsdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.model.SdkAccountInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK values in the app's default SharedPreferences, the same store the old SDK token is read
 * from.
 */
public class SdkPreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveValueWithKey(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * "" when nothing is stored under key.
     */
    public static String getValueWithKey(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void saveIntValueWithKey(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * 0 when nothing is stored under key.
     */
    public static int getIntValueWithKey(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * Stores the saved-accounts list as JSON; the first entry is the one the login screen fills in.
     */
    public static void saveSelectBean(Context context, List<SdkAccountInfo> list, String key) {
        // The whole list is rewritten on every save; an empty list is stored as "[]", which reads
        // back as an empty list.
        prefs(context).edit().putString(key, new Gson().toJson(list)).apply();
    }

    /**
     * The saved-accounts list, or an empty list when none is stored. The list is a fresh copy the
     * caller may change.
     */
    public static List<SdkAccountInfo> getSelectBean(Context context, String key) {
        String json = prefs(context).getString(key, null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the element type, so Gson builds SdkAccountInfo
        // objects rather than maps.
        List<SdkAccountInfo> list = new Gson().fromJson(json, new TypeToken<ArrayList<SdkAccountInfo>>() {
        }.getType());
        // Gson returns null for JSON that holds only null or whitespace, hence this fallback.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Forgets the login token and the login in memory, so the next login opens the login screen
     * and no heartbeat restarts for the old session. Saved accounts stay.
     */
    public static void logoutClearData(Context context) {
        prefs(context).edit().remove("loginToken").apply();
        INDOPlatformService.loginResult = null;
    }
}
