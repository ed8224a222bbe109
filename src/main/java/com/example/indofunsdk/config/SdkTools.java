/*
 * Static helpers for the SDK that share no state beyond one private file and the session results
 * held on INDOPlatformService. Package lookups give the app's version, name and icon, and
 * generateSign turns a parameter map into an MD5 hex signature by sorting keys, URL-encoding
 * values through urlEncodeStr and formatting bytes with bytesToHexString. The order methods keep a
 * Java-serialized list of order maps in OrderInfor.plist: saveOrderDataToFile reads it through
 * arrayDataFile, prepends one entry and rewrites the whole file, while clearOrderDataToFile
 * replaces it with an empty map. The rest hide the keyboard, test JSON text and assemble common
 * request fields.
 */
package com.example.indofunsdk.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.example.indofunsdk.base.INDOPlatformService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkTools {

    /**
     * Falls back to "0" only when the package lookup throws; otherwise the versionName from the
     * lookup is returned as is.
     */
    public static String getVersionName(Context context){
        PackageManager packageManager = context.getPackageManager();
        String versionName="0";
        try {
            versionName =packageManager.getPackageInfo(context.getPackageName(),0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Creates a new WebView on each call just to read its default user-agent string, which it also
     * logs under the "UserAgent" tag.
     */
    public static String getUserAgent(Context context) {
        WebView webView = new WebView(context);
        String userAgent = webView.getSettings().getUserAgentString();
        Log.d("UserAgent", userAgent);
        return userAgent;
    }

    /**
     * Returns "Unknown App" when this package cannot be found, otherwise the label PackageManager
     * resolves for it, cast to String.
     */
    @SuppressLint("QueryPermissionsNeeded")
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown App";
        }

        return (String) packageManager.getApplicationLabel(applicationInfo);
    }


    /**
     * Returns null instead of throwing when this package's info cannot be found, so callers must
     * check for null.
     */
    @SuppressLint("QueryPermissionsNeeded")
    public static Drawable getAppIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // 获取当前应用的图标
            return packageManager.getApplicationIcon(packageManager.getApplicationInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static int getAppIconResId(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // 获取当前应用的图标资源ID
            return packageManager.getApplicationInfo(context.getPackageName(), 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0; // 返回0表示未找到图标资源
        }
    }

    // sign=md5(key1=value1key2=value2...securityKey)
    // 对参数进行排序，判断值是否为空并对其进行urlEncode
    public static String generateSign(Map<String, Object> paramMap, String securityKey) {
        // 对参数key进行排序
        List<String> keys = new ArrayList<>(paramMap.keySet());
        // Keys sort by String natural order, which compares character codes, so uppercase keys
        // come first: "Z" sorts ahead of "a".
        Collections.sort(keys);

        StringBuilder sb = new StringBuilder();

        for (String key : keys) {
            // Every value must be a String or null, since the cast throws ClassCastException for
            // any other type; a null value encodes to an empty string, so the pair still appears
            // as "key=".
            String value = (String) paramMap.get(key);

            // 对参数值进行URL编码
            value = SdkTools.urlEncodeStr(value);

            // Pairs are joined with no separator, so {b="2", a="x y"} with security key K hashes
            // the text "a=x%20yb=2K".
            sb.append(key).append("=").append(value);
        }

        sb.append(securityKey);

        // 计算MD5签名
        String sign = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(sb.toString().getBytes("UTF-8"));
            sign = SdkTools.bytesToHexString(digest);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A successful sign is 32 lowercase hex characters, since MD5 gives 16 bytes; it stays
        // null if MD5 or UTF-8 is unavailable, so callers get null rather than an exception.
        return sign;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps a signed byte to 0 to 255, so -1 becomes "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(b & 0xFF);
            // Single-digit values get a leading zero so every byte takes two characters: 10 gives
            // "a", written as "0a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Encodes a value in UTF-8 for the signature string, returning an empty string for null or
     * when encoding fails.
     */
    private static String urlEncodeStr(String value) {
        if (value == null) {
            return "";
        }

        try {
            // URLEncoder uses form encoding, where a space becomes "+"; the replace turns that
            // into "%20", so "x y" becomes "x%20y", while a literal plus was already encoded as
            // "%2B" and is unaffected.
            return URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.d("indofunSDK", "urlEncodeStr: " + e.getMessage());
            return "";
        }
    }


    public static void hideKeyboard(@NonNull Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        //没有焦点视图时传入 null
        IBinder windowToken = (view == null) ? null : view.getWindowToken();
        // Without a focused view the token is null; HIDE_NOT_ALWAYS leaves the keyboard up if it
        // was opened with SHOW_FORCED.
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 保存数组数据到文件
    public static void saveArrayDataToFile (ArrayList<HashMap<String, Object>> array,Activity activity){
        // 创建字节数组输出流
        byte[] data = null;
        // The list is serialized in memory before the file is opened, and every element and nested
        // value must be Serializable or writeObject throws an IOException that is only printed.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            // 将 ArrayList 对象写入字节数组输出流
            oos.writeObject(array);
            // 获取字节数组
            data = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // MODE_PRIVATE replaces the file's previous contents, so the given list becomes the whole
        // stored order history.
        try (FileOutputStream fos = activity.openFileOutput("OrderInfor.plist", Context.MODE_PRIVATE)) {
            // 将字节数组内容写入文件
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records one order as a map from orderSn to an inner map holding the payload under
     * "paloadData" and the URL under "tranURL", then stores it at the front of the saved list.
     */
    public static void saveOrderDataToFile(String orderSn, String tranURL, HashMap<String, Object> param, Activity activity) {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put(orderSn, new HashMap<String, Object>() {{
            put("paloadData", param);
            put("tranURL", tranURL);
        }});
        // 从文件读取已有的数组
        ArrayList<HashMap<String, Object>> array = SdkTools.arrayDataFile(activity);
        if (array != null && array.size() != 0) {
            // Index 0 keeps the list newest-first, and earlier entries, even ones with the same
            // orderSn, are kept alongside it.
            array.add(0, dict);
        } else {
            // 向 ArrayList 中添加 HashMap 对象
            array.add(dict);
        }
        // 创建字节数组输出流
        byte[] data = null;
        // The whole list, old entries plus the new one, is reserialized and written back on each
        // save.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            // 将 ArrayList 对象写入字节数组输出流
            oos.writeObject(array);
            // 获取字节数组
            data = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try (FileOutputStream fos = activity.openFileOutput("OrderInfor.plist", Context.MODE_PRIVATE)) {
            // 将字节数组内容写入文件
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 获取文件数据
    public static HashMap<String, Object> getDataFromFile(Activity activity) {
        // Stays null when the file is missing or unreadable, or holds the order list instead of a map.
        HashMap<String, Object> dict = null;
        // Each call reopens and deserializes the whole file; after clearOrderDataToFile this
        // returns an empty map rather than null.
        try (FileInputStream fis = activity.openFileInput("OrderInfor.plist");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            // 从文件中读取对象并转换为 HashMap
            dict = (HashMap<String, Object>) ois.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }
        return dict;
    }

    /**
     * The cast checks only the outer ArrayList type at runtime, so the element types inside are
     * not verified here.
     */
    public static ArrayList<HashMap<String, Object>> arrayDataFile(Activity activity) {
        // Starts empty, so a missing file (FileNotFoundException is an IOException) yields an
        // empty list instead of null, and so does the map that clearOrderDataToFile writes.
        ArrayList<HashMap<String, Object>> dataArray = new ArrayList<>();
        try (FileInputStream fis = activity.openFileInput("OrderInfor.plist");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            // 从文件中读取对象并转换为 ArrayList
            dataArray = (ArrayList<HashMap<String, Object>>) ois.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }
        return dataArray;
    }

    //清除文件数据
    public static void clearOrderDataToFile(Activity activity) {
        // 创建一个空的 HashMap 对象
        HashMap<String, Object> emptyMap = new HashMap<>();
        // 创建字节数组输出流
        byte[] emptyData = null;
        // Clearing writes an empty HashMap rather than deleting the file, and MODE_PRIVATE then
        // discards every stored order.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            // 将空 HashMap 对象写入字节数组输出流
            oos.writeObject(emptyMap);
            // 获取字节数组
            emptyData = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try (FileOutputStream fos = activity.openFileOutput("OrderInfor.plist", Context.MODE_PRIVATE)) {
            // 将空 HashMap 的序列化数据写入文件，覆盖原有数据
            fos.write(emptyData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the device id from the init response kept statically on INDOPlatformService, returning
     * an empty string until that response and its data are present.
     */
    public static String getInitDevice_id() {
        String device_id = "";
        try {
            if (INDOPlatformService.initResult != null && INDOPlatformService.initResult.getData() != null) {
                device_id = INDOPlatformService.initResult.getData().getDevice_id();
            }
        } catch (SecurityException e) {
        }
        return device_id;
    }

    /**
     * Same pattern as getInitDevice_id, but reads the user id from the login response, so it is
     * empty before a login result is stored.
     */
    public static String getLoginUser_id() {
        String user_id = "";
        try {
            if (INDOPlatformService.loginResult != null && INDOPlatformService.loginResult.getData() != null) {
                user_id = INDOPlatformService.loginResult.getData().getUser_id();
            }
        } catch (SecurityException e) {
        }
        return user_id;
    }

    /**
     * Returns the login access token, or an empty string while loginResult or its data is null.
     */
    public static String getLoginAccess_token() {
        String access_token = "";
        try {
            if (INDOPlatformService.loginResult != null && INDOPlatformService.loginResult.getData() != null) {
                access_token = INDOPlatformService.loginResult.getData().getAccess_token();
            }
        } catch (SecurityException e) {
        }
        return access_token;
    }

    /**
     * Reports whether Gson parses the text into a generic Object; only a JsonParseException, which
     * Gson's syntax errors extend, counts as failure.
     */
    public static boolean isJson(String jsonString) {
        try {
            new Gson().fromJson(jsonString, Object.class);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * Builds a new map on every call, so a request can add or change its own fields without
     * affecting others; values are read from SdkDeviceInfoUtil and SdkConstants at call time.
     */
    public static HashMap<String, Object> getCommonParams() {
        HashMap<String, Object> commonParams = new HashMap<>();
        commonParams.put("device_brand", SdkDeviceInfoUtil.getDeviceBrand());
        commonParams.put("device_model", SdkDeviceInfoUtil.getDeviceModel());
        commonParams.put("os_version", SdkDeviceInfoUtil.getOsVersion());
        commonParams.put("adjust_adid", SdkDeviceInfoUtil.getAdjustAdid());
        commonParams.put("install_referrer", SdkDeviceInfoUtil.getInstallReferrer());
        commonParams.put("android_id", SdkDeviceInfoUtil.getDeviceID());
        commonParams.put("imei", SdkDeviceInfoUtil.getIMEI());
        commonParams.put("oaid", SdkDeviceInfoUtil.getOAID());
        commonParams.put("google_adid", SdkDeviceInfoUtil.getGoogleAdid());
        commonParams.put("device_screen_w", SdkDeviceInfoUtil.getScreenWidth());
        commonParams.put("device_screen_h", SdkDeviceInfoUtil.getScreenHeight());
        commonParams.put("net_work", SdkDeviceInfoUtil.getNetWorkType());
        commonParams.put("mac", SdkDeviceInfoUtil.getMacAddress());
        commonParams.put("sdk_version", SdkConstants.SDK_VERSION);
        commonParams.put("package_name", SdkDeviceInfoUtil.getPackageName());
        commonParams.put("game_version", SdkConstants.GAME_VERSION);
        commonParams.put("language", SdkDeviceInfoUtil.getLanguage());
        return commonParams;
    }

}
