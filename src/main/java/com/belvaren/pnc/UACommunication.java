/*
 * Bridges the Unity game and Android: Unity calls its public methods, which forward to the
 * activity in MainActivity.activityContext, to DeviceMgr, or to the SDK object
 * MainActivity.SdkImpl and its currPayment. The loginSuccess, backToLogin, AntiAddiction and
 * onPayResult methods send results back to the Unity object "Msdk" through UnitySendMessage. Login
 * and logout are routed by SDK type, and user-info and event calls first flatten JSON text into
 * string maps. The methods use MainActivity.activityContext, and the SDK calls use
 * MainActivity.SdkImpl, without a null check, so both must be set before Unity calls in.
 */
package com.belvaren.pnc;

import static com.belvaren.pnc.GameConfigs.LOG_TAG;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebSettings;

import com.belvaren.browser.WebActivity;
import com.belvaren.pay.PayConsumeInfo;
import com.belvaren.pay.PayRequestInfo;
import com.belvaren.sdk.ChannelSdk;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UACommunication
{
	public final static String TAG = UACommunication.class.getSimpleName();
	/**
	 * Target object name for every UnitySendMessage in this class; it must match the receiving
	 * object's name on the Unity side.
	 */
	private static final String UNITY_OBJECT_NAME = "Msdk";

	public void Log(String log)
	{
		Log.i(LOG_TAG, log);
	}

	// 复制到粘贴板
	public void copyTextToClipboard(String textContent) {
		// Any failure, such as a null clipboard service, is printed and swallowed, so the caller
		// gets no sign that the copy did not happen.
		try {
			ClipboardManager cm = (ClipboardManager) MainActivity.activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("data", textContent);
			cm.setPrimaryClip(clip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads /proc/cpuinfo line by line and returns the first whole line whose lower-cased text
	 * contains "hardware", label included, not just its value; returns "" if no line matches or
	 * reading fails.
	 */
	public static String getCPU() {
		String cpuInfo = "";
        try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.toLowerCase().indexOf("hardware") != -1) {
					cpuInfo = line;
					break;
				}
			}
			br.close();
		} catch (Exception e) {
		}
        return cpuInfo;
	}

	/**
	 * Opens the in-app WebActivity with the address under the "url" extra, so the receiving
	 * activity must read that same key.
	 */
	public void openUrl(String url) {
		Intent intent = new Intent(MainActivity.activityContext, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
        intent.putExtras(bundle);
        MainActivity.activityContext.startActivity(intent);
	}

    public static boolean checkSelfPermission(String permName) {
        return false;
    }

	/**
	 * Any exception from the device check counts as an emulator, so being unable to decide returns
	 * true.
	 */
	public static boolean isEmulator() {
		try {
			return DeviceMgr.isEmulator();
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Same rule as isEmulator: an exception returns true.
	 */
	public static boolean isEmulatorV2() {
		try {
			return DeviceMgr.isEmulatorV2();
		} catch (Exception e) {
			return true;
		}
	}

	public static String getImei() {
		return DeviceMgr.getImei();
	}

	/**
	 * Returns "" instead of throwing if the system WebView settings cannot supply a user agent.
	 */
	public static String getUserAgent() {
		try {
			return WebSettings.getDefaultUserAgent(MainActivity.activityContext);
		} catch (Exception e) {
			return "";
		}
	}

	public static void intentUrl(String url) {
		MainActivity.activityContext.intentUrl(url);
	}

	// 获取push的token
	public static String GetPushToken(){
		return MainActivity.activityContext.getToken();
	}
	// 获取Google广告ID
	private static String GetGoogleAdId(){
		return MainActivity.activityContext.GetGoogleAdId();
	}
	// 获取Android ID
	private static String GetAndroidId(){
		return MainActivity.activityContext.GetAndroidId();
	}

	// 登录成功回调
	public static void loginSuccess( String token , String openid , String provider) {
		JSONObject msg = new JSONObject();
		try {
			msg.put( "loginRt" , 0 );
			msg.put( "token" , token );
			msg.put( "openId" , openid );
			msg.put( "provider" , provider );
		} catch ( JSONException e ) {
			Log.e( LOG_TAG , e.toString() );
		}
		Log.e( LOG_TAG , "loginSuccess openId:" + openid + " provider:" + provider );
		UnityPlayer.UnitySendMessage( UNITY_OBJECT_NAME , "LoginRt" , msg.toString() );
	}

	public static void backToLogin(String msg) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "BackToLogin", msg);
	}

	/**
	 * addType goes to Unity as its decimal text, for example 2 becomes "2".
	 */
	public  static void AntiAddiction(int addType)
	{
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "AntiAddiction", String.valueOf(addType));
	}

	// 支付结果返回
	public static void onPayResult(int code) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnPayResult", String.valueOf(code));
	}

	// 打开Google Play详细地址
	public static void launchAppDetail(String pkgName) {
		try {
			if (pkgName != null && !pkgName.equals("")) {
				Uri uri = Uri.parse("market://details?id=" + pkgName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setPackage("com.android.vending");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainActivity.activityContext.startActivity(intent);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
	}

	public static String getNetWorkState() {
		return "";
	}

	public static boolean isNoticationEnabled() {
		// Whether the app may post notifications, as the system's app settings show it.
		return MainActivity.activityContext.getSystemService(NotificationManager.class).areNotificationsEnabled();
	}

	/**
	 * Tries this app's own details page in system settings first. If that throws, it falls back to
	 * the general settings screen, and an exception from the fallback is not caught.
	 */
	public static void openAppSetting() {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", MainActivity.activityContext.getPackageName(), null));
			MainActivity.activityContext.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			MainActivity.activityContext.startActivity(intent);
		}
	}

	/**
	 * Unlike the private GetAndroidId above, it reads Settings.Secure.ANDROID_ID directly and
	 * returns "" on any exception.
	 */
	public static String getAndroidId() {
		try {
			return Settings.Secure.getString(MainActivity.activityContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (final Exception e) {
			return "";
		}
	}

	public static void ClearLocalNotifications()
	{
		 MainActivity.activityContext.ClearLocalNotifications();
	}

	public static void AddLocalNotification(String title, String content, long delayTime)
	{
		MainActivity.activityContext.AddLocalNotification(title, content, delayTime);
	}

	// firebase 上报事件
	public static void SendFireBaseEvent(String eventName) {
		MainActivity.activityContext.SendFirebaseAnalytics(eventName);
	}

	// Firebase 上报支付事件
	public static void SendFirePurchaseEvent(String itemId, String price, String quantity, String currencyCode) {
		MainActivity.activityContext.SendFirebaseAnalyticsForPurchase(itemId, price, quantity, currencyCode);
	}

	public static void DoVKLogin() {
		MainActivity.activityContext.DoVKLogin();
	}

	public static boolean nativeShare(String shareImg, String shareTitle, String shareMessage, byte[] imageBytes) {
		return false;
	}

	/**
	 * Type SdkTypeVK (9) is handled by the activity's own login, and every other type, including
	 * SdkTypeIFun (11), goes to the SDK object. The comparison reads ChannelSdk's mutable static
	 * field at call time.
	 */
	public static void LoginSdk(int sdkType) {
		android.util.Log.i(TAG, "LoginSdk sdkType:" + sdkType);
		if(sdkType == ChannelSdk.SdkTypeVK){
			MainActivity.activityContext.DoVKLogin();
		}else {
			MainActivity.SdkImpl.loginSdk(sdkType);
		}
	}

	/**
	 * Routed the same way as LoginSdk: VK logout goes to the activity, and any other type goes to
	 * the SDK object.
	 */
	public static void LogoutSdk(int sdkType) {
		android.util.Log.i(TAG, "LogoutSdk sdkType:" + sdkType);
		if(sdkType == ChannelSdk.SdkTypeVK){
			MainActivity.activityContext.DoVKLogout();
		}else {
			MainActivity.SdkImpl.logoutSdk(sdkType);
		}
	}

	/**
	 * Flattens the top level of a JSON object into strings with toString. Numbers become text,
	 * such as 12 to "12", nested objects or arrays become their JSON text, and JSON null becomes
	 * "null". Null, empty or unparsable input gives an empty map (a parse error is logged), and
	 * the upload still goes ahead.
	 */
	public static void UploadUserInfo(int uploadType, String userInfo) {
		HashMap<String, String> param = new HashMap<String, String>();

		if (userInfo != null && userInfo.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(userInfo);
				Iterator keys = jsonObj.keys();
				while(keys.hasNext()){
					String key = String.valueOf(keys.next());
					String value = jsonObj.get(key).toString();
					param.put(key, value);
				}
			} catch (JSONException e) {
				android.util.Log.e(TAG, e.toString());
			}
		}
		MainActivity.SdkImpl.uploadUserInfo(uploadType, param);
	}

	/**
	 * Converts the parameters exactly as UploadUserInfo does, then logs the event even when the
	 * map is empty.
	 */
	public static void LogEvent(String eventName, String eventParams) {
		HashMap<String, String> param = new HashMap<String, String>();

		if (eventParams != null && eventParams.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(eventParams);
				Iterator keys = jsonObj.keys();
				while(keys.hasNext()){
					String key = String.valueOf(keys.next());
					String value = jsonObj.get(key).toString();
					param.put(key, value);
				}
			} catch (JSONException e) {
				android.util.Log.e(TAG, e.toString());
			}
		}
		MainActivity.SdkImpl.logEvent(eventName, param);
	}


	public static void OpenReview() {
		MainActivity.SdkImpl.openReview();
	}


	/**
	 * The order text is turned into a PayRequestInfo and passed to currPayment.buyProduct, so the
	 * SDK object must already have created its payment object.
	 */
	public static void PaySdk(String orderInfo) {
		PayRequestInfo payRequestInfo = PayRequestInfo.parsePayInfo(orderInfo);
		MainActivity.SdkImpl.currPayment.buyProduct(payRequestInfo);
	}

	public static void QueryProductInfo(String[] productIds) {
		MainActivity.SdkImpl.currPayment.queryProductInfo(productIds);
	}

	public static void QueryPurchasedOrder() {
		MainActivity.SdkImpl.currPayment.queryPurchasedOrder();
	}

	/**
	 * Wraps the raw payment text in a PayConsumeInfo and hands it to the current payment object's
	 * consumeCallback.
	 */
	public static void FinishPay(String payInfo) {
		PayConsumeInfo consumeInfo = new PayConsumeInfo(payInfo);
		MainActivity.SdkImpl.currPayment.consumeCallback(consumeInfo);
	}
}
