/*
 * Static entry point of a game SDK that ties account login, payment, consent and analytics
 * together for a host app. The host calls initINDOApplication from its Application to pick the
 * environment and track foreground state, then indofunSDKInitCallBack from an Activity. That call
 * writes configuration into SdkConstants, routes Google Play purchase results to the pay callback,
 * asks the server for the EU consent state and then starts Facebook, TikTok and the device-init
 * request. Login, payment, role reporting, event logging and the member centre are static calls
 * sharing the mutable static fields, chiefly mActivity, the callbacks, initResult, eventMap and
 * loginResult. Login stops right after its start event until device init has succeeded, and
 * heartbeats start after login or on return to the foreground and stop when the last started
 * Activity stops.
 */
package com.example.indofunsdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.callback.Dialoglistener;
import com.example.indofunsdk.callback.InitcallBack;
import com.example.indofunsdk.callback.LogincallBack;
import com.example.indofunsdk.callback.LogoutcallBack;
import com.example.indofunsdk.callback.PaycallBack;
import com.example.indofunsdk.config.SdkConstants;
import com.example.indofunsdk.config.SdkDeviceInfoUtil;
import com.example.indofunsdk.config.SdkDialogConsentUtils;
import com.example.indofunsdk.config.SdkEventsUtil;
import com.example.indofunsdk.config.SdkGoogleHelper;
import com.example.indofunsdk.config.SdkGooglePlayUtil;
import com.example.indofunsdk.config.SdkGooglePlayUtil2;
import com.example.indofunsdk.config.SdkHeartbeatUtil;
import com.example.indofunsdk.config.SdkLoadingDialog;
import com.example.indofunsdk.config.SdkNetworkUtils;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkTiktokEventUtil;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.config.SdkTools;
import com.example.indofunsdk.model.SdkConsent;
import com.example.indofunsdk.model.SdkInitResult;
import com.example.indofunsdk.model.SdkLoginResult;
import com.example.indofunsdk.model.SdkOrDerData;
import com.example.indofunsdk.model.SdkPyResult;
import com.example.indofunsdk.ui.SdkCenterActivity;
import com.example.indofunsdk.ui.SdkLoginActivity;
import com.example.indofunsdk.ui.SdkSelectPaay;
import com.example.indofunsdk.ui.SdkWebviewActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tiktok.TikTokBusinessSdk;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class INDOPlatformService {
    static {
        // The three fields assigned here are declared further down without initializers, so they
        // hold empty strings until initINDOApplication overwrites them.
        environment = "";
        adjust_token_Indo = "";
        fb_Appid_Indo = "";
    }

    /**
     * Maps an event name to its Adjust event token, built from the in_app_events list of the
     * device-init response; it stays null until a JSON init response is parsed, and
     * indofunLogEvent skips Adjust while it is null or empty.
     */
    private static Map<String, String> eventMap;

    /**
     * Created in startSDKInitAction; the purchase flow in this class goes through
     * SdkGooglePlayUtil2 instead.
     */
    public static SdkGooglePlayUtil sdkGooglePlayUtil;
    /**
     * Last Activity handed to a public entry point; init, login, pay and member-centre calls each
     * overwrite it, and the asynchronous callbacks later use it for strings, preferences and
     * starting activities.
     */
    public static Activity mActivity;
    public static String adjust_token_Indo;
    public static String fb_Appid_Indo;
    public static String environment;

    /**
     * Set to true only when a device-init response parses with status 1, and it is never reset
     * here; indofunSDKLoginCallBack returns early while it is false.
     */
    private static boolean checkInit = false;

    public static ReviewManager manager;
    public static ReviewInfo reviewInfo;


    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Kept up to date by the lifecycle callbacks registered in initINDOApplication; it is cleared
     * on pause only when the pausing Activity is the same instance, so a late pause of an older
     * Activity does not clear a newer one.
     */
    public static Activity currentActivity;
    public static SdkInitResult initResult;
    public static SdkLoginResult loginResult;
    public static SdkPyResult pyResult;
    public static SdkOrDerData orDerData;
    public static SdkConsent consent;
    /**
     * These callbacks are stored by the public entry points and read later from network or billing
     * callbacks, so a newer call replaces the listener of any call still in flight.
     */
    public static LogincallBack mlogincallBack;
    public static LogoutcallBack mlogoutcallBack;
    public static PaycallBack mpaycallBack;
    public static InitcallBack minitcallBack;

    // 心跳所需的变量
    public static int activityCount = 0;
    // isAppForeground = true -> App 正在前台
    // isAppForeground = false -> App 切换到后台 应该停止心跳
    public static boolean isAppForeground = false;

    /// 旧的SDK token key, 用于判断是否需要转移token
    private static String oldTokenKey = "sdkidfn1122La2423ecurityToken";

    /**
     * Shared by every retry of the devices request in startSDKInitAction; it is reset to 0 only
     * when the retry limit is reached.
     */
    private static int initRetryCount = 0; // 初始化重试计数器
    /// pay 连续点击的问题
    private static long lastMethodCallTime = 0;

    /**
     * Every member is static, so all callers share one copy of the state above.
     */
    private INDOPlatformService() {

    }

    //初始化
    public static void initINDOApplication(Application application, String adjust_token, String fb_app_id, boolean debug) {
        // The chosen string stays in the public static environment field for other SDK code to
        // read.
        if (debug) {
            environment = "sandbox";
        } else {
            environment = "production";
        }

        // Assigned before the Adjust initialisation call below, so anything that call reads from
        // these fields already sees the new values.
        adjust_token_Indo = adjust_token;
        fb_Appid_Indo = fb_app_id;

        // 初始化 Adjust
        SdkAnalyzeService.getInstance().initAdjustSDK(application);

        // 给应用注册生命周期回调
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // 每次有新的 Activity 创建时，都会被调用
            }

            // activityCount counts Activities that are started but not yet stopped. Only the step
            // from 0 to 1 while flagged as background counts as a return to the foreground: when
            // Activity B starts before Activity A stops, the count goes 1, 2, 1 and nothing fires.
            // On the very first launch SdkOnResume returns early because mActivity is still null.
            @Override
            public void onActivityStarted(Activity activity) {
                // 当 Activity 从不可见/已停止状态准备进入可见状态时，会回调 onActivityStarted
                activityCount++;

                // 核心逻辑：如果这是第一个被启动的 Activity ，说明 App 从后台切换到前台了。
                if (activityCount == 1 && !isAppForeground) {
                    isAppForeground = true; // 标记 App 在前台

                    /// 执行心跳操作
                    SdkOnResume();
                }
            }

            // Both onActivityResumed and onActivityPaused only maintain currentActivity; they do
            // not affect the heartbeat.
            @Override
            public void onActivityResumed(Activity activity) {
                // currentActivity 被更新为当前最前端可见的 Activity
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            // Reaching 0 while flagged as foreground stops the heartbeat; the isAppForeground
            // check keeps a second stop from firing when the app is already marked as in the
            // background.
            @Override
            public void onActivityStopped(Activity activity) {
                // 当一个 Activity 完全不可见时，会回调 onActivityStopped
                activityCount--;

                // 如果 activityCount 减到 0，说明 App 可能切换到了后台
                if (activityCount == 0 && isAppForeground) {
                    isAppForeground = false; // 标记 App 已切换到后台

                    // 执行停止心跳操作
                    SdkOnPause();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

    }

    // 初始化 Adjust
    private static void initAdjustAction(Application application, Boolean isEUuser, boolean consentGranted) {
        // The Adjust resume and pause forwarding is registered only on API 29 and above, and it is
        // registered again on each call to this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }

        // For non-EU users nothing is sent to Adjust here; every path in showIsEURegion other than
        // the consent dialog passes false.
        if (isEUuser) {
            // Granted consent sends "1" for eea, ad_personalization and ad_user_data and "0" for npa
            // (non-personalized ads). Denied consent keeps eea at "1" and turns the other three.
            if (consentGranted) {
                AdjustThirdPartySharing adjustThirdPartySharingTrue = new AdjustThirdPartySharing(null);

                adjustThirdPartySharingTrue.addGranularOption("google_dma", "eea", "1");
                adjustThirdPartySharingTrue.addGranularOption("google_dma", "ad_personalization", "1");
                adjustThirdPartySharingTrue.addGranularOption("google_dma", "ad_user_data", "1");
                adjustThirdPartySharingTrue.addGranularOption("google_dma", "npa", "0");
                Adjust.trackThirdPartySharing(adjustThirdPartySharingTrue);
            } else {
                AdjustThirdPartySharing adjustThirdPartySharingFalse = new AdjustThirdPartySharing(null);

                adjustThirdPartySharingFalse.addGranularOption("google_dma", "eea", "1");
                adjustThirdPartySharingFalse.addGranularOption("google_dma", "ad_personalization", "0");
                adjustThirdPartySharingFalse.addGranularOption("google_dma", "ad_user_data", "0");
                adjustThirdPartySharingFalse.addGranularOption("google_dma", "npa", "1");
                Adjust.trackThirdPartySharing(adjustThirdPartySharingFalse);
            }
        }

    }

    /**
     * The configuration is written into SdkConstants before any network call starts, and
     * startSDKInitAction later reads FB_APPID and TT_APP_ID from there. The init callback is
     * reached only through startSDKInitAction, so when there is no network it is never invoked and
     * the caller must call this method again.
     */
    public static void indofunSDKInitCallBack(String indofunAppKey, String indofunBaseURLString, String indofunSDKSecret, String indofunFacebookAppID, String default_web_client_id, String indofunTiKTokAppID, String gameVersion, Activity activity, InitcallBack initcallBack) {

        mActivity = activity;
        minitcallBack = initcallBack;
        SdkConstants.APP_KEY = indofunAppKey;
        SdkConstants.BASE_URL = indofunBaseURLString;
        SdkConstants.SECRET_KEY = indofunSDKSecret;
        SdkConstants.FB_APPID = indofunFacebookAppID;
        SdkConstants.TT_APP_ID = indofunTiKTokAppID;
        SdkConstants.DEFAULT_WEB_CLIENT_ID = default_web_client_id;
        SdkConstants.GAME_VERSION = gameVersion;

        // Starts an advertising-id lookup capped at 3000 ms; the result callback ignores the
        // value.
        SdkGoogleHelper.getAdidWithTimeout(3000L, result -> {
        });

        // init must run before getInstance() below, and before placeAnOr_derAction, which logs an
        // error and does nothing when getInstance() returns null.
        SdkGooglePlayUtil2.init(mActivity);

        //设置支付监听器
        SdkGooglePlayUtil2.OnPurchaseListener purchaseListener = new SdkGooglePlayUtil2.OnPurchaseListener() {

            @Override
            public void onPurchaseSuccess(String orderId, String productId, String purchaseToken, HashMap<String, Object> SdkOrderState, boolean status) {
                // The success toast is shown even when no pay callback is registered; the orderId,
                // state map and status arguments are not used here.
                SdkToastUtil.showToastSync(mActivity.getString(R.string.PybinSuccess));

                if (mpaycallBack != null) {
                    mpaycallBack.onSuccess(true);
                }

                Log.d("PAY_RESULT", "购买/补单成功。");
            }

            @Override
            public void onPurchaseCancel() {

                Log.d("PAY_RESULT", "用户取消购买。");

                if (mpaycallBack != null) {
                    mpaycallBack.onSuccess(false);
                }
            }

            @Override
            public void onPurchaseError(int responseCode) {

                if (mpaycallBack != null) {
                    mpaycallBack.onSuccess(false);
                }

                Log.e("PAY_RESULT", "购买/结算服务错误。Response Code: " + responseCode);
            }
        };

        SdkGooglePlayUtil2.getInstance().setOnPurchaseListener(purchaseListener);

        //判断网络
        if (SdkNetworkUtils.isConnected(mActivity)) {
            showIsEURegion(activity);
        } else {
            Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks the server for the stored consent record. The consent dialog appears only when the
     * response is JSON with status 1, is_eea true and no stored id. Every other outcome, including
     * a non-JSON reply or a failed request, starts SDK init at once and treats the user as non-EU
     * for Adjust. For example, status 1, is_eea true and an existing id means the user has already
     * answered, so init starts and no DMA options are sent again.
     */
    public static void showIsEURegion(Activity activity) {
        INDORequest.indofunIsEURegion("consents", new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                if (SdkTools.isJson(result)) {
                    consent = new Gson().fromJson(result, SdkConsent.class);
                    if (consent.getStatus() == 1) {
                        if (consent.getData().isIs_eea()) {
                            if (consent.getData().getId() == null) {
                                // The dialog is posted to the UI thread because this response
                                // callback may arrive on another thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showConsentDialog(activity);
                                    }
                                });
                            } else {
                                startSDKInitAction();
                                initAdjustAction(activity.getApplication(), false, false);
                            }
                        } else {
                            startSDKInitAction();
                            initAdjustAction(activity.getApplication(), false, false);
                        }
                    } else {
                        startSDKInitAction();
                        initAdjustAction(activity.getApplication(), false, false);
                    }
                } else {
                    //接口错误没有办法处理 无数据如何展示
                    startSDKInitAction();
                    initAdjustAction(activity.getApplication(), false, false);
                }
            }

            @Override
            public void onFailure(Exception e) {

                //接口错误没有办法处理 无数据如何展示
                startSDKInitAction();
                initAdjustAction(activity.getApplication(), false, false);
            }
        });
    }

    // 弹出同意框
    private static void showConsentDialog(Activity activity) {

        // If the Activity is already gone, the method returns without starting init, so the init
        // callback never fires on this path.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        String title = SdkTools.getAppName(activity) + " asks for your consent to use your personal data to:";
        String content = "Your personal data will be processed and information from your device (cookies, unique identifiers, and other device data) may be stored by, accessed by and shared with 0 TCF vendor(s), or used specifically by this site or app. \n\nSome vendors may process your personal data on the basis of legitimate interest, which you can object to by managing your options below. Look for a link at the bottom of this page to manage or withdraw consent in privacy and cookie settings.";

        // Both buttons follow the same order: start SDK init, set all four Firebase consent types
        // (all granted or all denied), send the matching Adjust DMA options, then upload the
        // choice to the server. The upload result is ignored.
        SdkDialogConsentUtils dialogUtils = new SdkDialogConsentUtils(activity, title, content, new Dialoglistener() {
            @Override
            public void sureBtnClick() {
                startSDKInitAction();
                Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
                mFirebaseAnalytics.setConsent(consentMap);
                initAdjustAction(activity.getApplication(), true, true);
                INDORequest.indofunUploadEURegionResult("consents", true, new INDORequest.ResultCallBack() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }

            @Override
            public void cancelBtnClick() {
                startSDKInitAction();
                Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
                mFirebaseAnalytics.setConsent(consentMap);
                initAdjustAction(activity.getApplication(), true, false);
                INDORequest.indofunUploadEURegionResult("consents", false, new INDORequest.ResultCallBack() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        });

        dialogUtils.show();
    }

    // 初始化 FB，TikTok
    private static void startSDKInitAction() {

        // The start-app event is sent before the TikTok and Facebook SDKs are set up and before
        // the devices request goes out.
        SdkEventsUtil.eventStartApp();

        // TikTok is initialised on the UI thread through mActivity, because startSDKInitAction can
        // be reached from a network callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 初始化 Tiktok
                initTikTokSDK(SdkDeviceInfoUtil.getPackageName(), SdkConstants.TT_APP_ID);
            }
        });

        // 初始化 FB
        FacebookSdk.setApplicationId(SdkConstants.FB_APPID);
        // Facebook is given the app id from SdkConstants and fully initialised here, after consent
        // has been handled, rather than at Application start.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        AppEventsLogger.activateApp(mActivity.getApplication());
        sdkGooglePlayUtil = new SdkGooglePlayUtil(mActivity);

        // The devices request decides the init result. Up to 10 retries follow the first attempt,
        // so there are at most 11 requests. Each retry passes this same callback object and is
        // sent at once, with no delay. A reply that is not JSON, fails to parse or fails outright
        // counts as one attempt; a parsed reply whose status is not 1 fails at once, without
        // retrying.
        INDORequest.indofunSDKInit("devices", new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("init", "onSuccess: ===" + result);
                if (SdkTools.isJson(result)) {

                    try {
                        initResult = new Gson().fromJson(result, SdkInitResult.class);
                        // A fresh map replaces the old one on every parsed response, so an empty
                        // event list leaves eventMap empty and Adjust logging is skipped.
                        eventMap = new HashMap<>();
                        if (initResult.getData() != null && initResult.getData().getIn_app_events() != null && !initResult.getData().getIn_app_events().isEmpty()) {

                            for (SdkInitResult.DataBean.InAppEventsBean item : initResult.getData().getIn_app_events()) {

                                // Entries with a null name or token are skipped, and a later entry
                                // with the same name overwrites the earlier token.
                                if (item.getName() != null && item.getToken() != null) {
                                    eventMap.put(item.getName(), item.getToken());
                                }

                                // The activate entry is tracked straight away as an Adjust event
                                // carrying the server device id as a callback parameter.
                                if ("activate".equals(item.getName())) {
                                    AdjustEvent event = new AdjustEvent(item.getToken());
                                    event.addCallbackParameter("plt_device_id", initResult.getData().getDevice_id());
                                    Adjust.trackEvent(event);
                                }
                            }
                        } else {
                            Log.d("INDOPlatformService", "In_app_events list is null");
                        }

                        // checkInit is set before the success callback, so a login call made from
                        // inside onSuccess already passes the gate.
                        if (initResult.getStatus() == 1) {
                            checkInit = true;
                            minitcallBack.onSuccess(true);
                        }else{
                            minitcallBack.onFailure(true);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e("INDOPlatformService", "收到的响应: " + result);

                        // Example with the limit of 10: retries run while the counter goes 0 to
                        // 10, and the failure that arrives with the counter at 10 resets it to 0
                        // and reports onFailure.
                        if (initRetryCount < 10) {
                            initRetryCount++;
                            INDORequest.indofunSDKInit("devices", this);
                        } else {
                            initRetryCount = 0;
                            minitcallBack.onFailure(true);
                        }
                    }
                } else {
                    if (initRetryCount < 10) {
                        initRetryCount++;
                        INDORequest.indofunSDKInit("devices", this);
                    } else {
                        initRetryCount = 0;
                        minitcallBack.onFailure(true);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

                if (initRetryCount < 10) {
                    initRetryCount++;
                    INDORequest.indofunSDKInit("devices", this);
                } else {
                    initRetryCount = 0;
                    minitcallBack.onFailure(true);
                }
            }
        });
    }

    /**
     * Sends the push token to the devices endpoint; success is only logged and failure is ignored.
     */
    public static void indofunUploadFCMToken(String fcmToken) {
        INDORequest.indofunUploadFCMtoken("devices", fcmToken, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("INDOPlatformService", "onSuccess: ==" + result);
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Reverses the encoding used for the old SDK token: it drops the last 7 characters, reverses
     * the rest, strips newlines, Base64-decodes with DEFAULT flags and strips newlines from the
     * text. For a 20-character input, characters 0 to 12 are kept and reversed before decoding. A
     * null or empty input returns "". Any exception, such as substring on a string shorter than 7
     * characters or invalid Base64, is swallowed and also yields "".
     */
    public static String spDe(String encoded) {
        String decoded = "";
        try {
            if (TextUtils.isEmpty(encoded)) {
                return "";
            }
            String withoutSuffix = encoded.substring(0, encoded.length() - 7);
            StringBuffer sb = new StringBuffer(withoutSuffix);
            sb = sb.reverse();
            byte[] decodedBytes = Base64.decode(sb.toString().replace("\n", "").getBytes(), Base64.DEFAULT);
            decoded = new String(decodedBytes).replace("\n", "");
        } catch (Exception e) {

        }

        return decoded;
    }

    // 登录接口
    public static void indofunSDKLoginCallBack(Activity activity, LogincallBack logincallBack) {

        mActivity = activity;
        mlogincallBack = logincallBack;

        SdkEventsUtil.eventLoginStart();

        // The login callback is stored but never invoked when init has not succeeded.
        if (!checkInit) {
            return;
        }

        // 先查询是否有旧的SDK token, 如果有就进行迁移，迁移成功后删除旧的token
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String token = preferences.getString(oldTokenKey, null);
        // spDe returns "" for a missing key, so decryptedKey is never null and only the empty
        // check decides here.
        String decryptedKey = spDe(token);

        if (decryptedKey != null && decryptedKey.isEmpty() == false) {
            // 先查询是否有旧的SDK token, 如果有就进行迁移，迁移成功后删除旧的token
            tokenLoginAction(decryptedKey, true);
        } else {
            // 获取第一次打开APP的标记
            int isFirstOpen = SdkPreferencesUtils.getIntValueWithKey("isFirstOpen", mActivity);

            // isFirstOpen is written as 1 before the guest or login-view decision below, so
            // automatic guest login can happen only on the first login call after install.
            if (isFirstOpen == 1) {
                // 之前已经打开过APP
                String tokenKey = SdkPreferencesUtils.getValueWithKey("loginToken", mActivity);

                if (tokenKey != null && tokenKey.isEmpty() == false) {
                    // token 登录
                    tokenLoginAction(tokenKey, false);
                } else {
                    showLoginView();
                }
            } else {
                // 第一次安装APP，不是第一次打开
                SdkPreferencesUtils.saveIntValueWithKey("isFirstOpen", 1, mActivity);

                // Each link of the chain is null-checked because initResult is null when no init
                // response parsed, and data or game may be absent from the JSON.
                if ((initResult != null && initResult.getData() != null && initResult.getData().getGame() != null) && initResult.getData().getGame().getDefault_login_playnow() == 1) {
                    // 初始化的时候，默认先开始游戏
                    autoGuestLoginAction();
                } else {
                    showLoginView();
                }
            }
        }
    }

    /**
     * Uses the same success and fallback handling as tokenLoginAction: the returned access token
     * is stored under loginToken, so the next login takes the stored-token path.
     */
    private static void autoGuestLoginAction() {
        INDORequest.guestLoginWithURL("auth/guest-login", new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String result) {

                if (SdkTools.isJson(result)) {

                    try {
                        loginResult = new Gson().fromJson(result, SdkLoginResult.class);

                        // The token is saved before the caller is notified, so a later token login
                        // can use it. A non-JSON or unparsable response is logged and opens the
                        // login view.
                        if (loginResult.getStatus() == 1) {
                            SdkPreferencesUtils.saveValueWithKey("loginToken", loginResult.getData().getAccess_token(), mActivity);

                            // 登录成功, 返回接入方user_id和token
                            mlogincallBack.onLoginSuccess(loginResult.getData().getUser_id(), loginResult.getData().getAccess_token());

                            // The heartbeat starts only after the caller has been told of the
                            // successful login.
                            SdkHeartbeatUtil.getInstance(mActivity).startHeartbeat();
                            // 提交登录事件
                            SdkEventsUtil.eventLoginComplete();
                            SdkTiktokEventUtil.ttLogin();

                        } else {
                            SdkToastUtil.showToastSync(loginResult.getMessage());
                            // 打开登录界面
                            showLoginView();
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e("INDOPlatformService", "解析 JSON 响应出错: " + e.getMessage());
                        Log.e("INDOPlatformService", "收到的响应: " + result);
                        showLoginView();
                    }
                } else {
                    Log.e("INDOPlatformService", "无效的响应格式: " + result);
                    showLoginView();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // 登录失败，打开登录界面
                showLoginView();
            }
        });
    }

    /**
     * Refreshes a session from a saved token. The old SDK key is removed only after a successful
     * refresh, so a failed migration leaves it in place and the next login tries again. Any
     * failure, bad status or unparsable reply falls back to the login view without calling the
     * login callback.
     */
    private static void tokenLoginAction(String tokenKey, boolean clearOldToken) {
        INDORequest.tokenLoginWithURL("auth/refresh-token", tokenKey, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String result) {

                if (SdkTools.isJson(result)) {

                    try {
                        loginResult = new Gson().fromJson(result, SdkLoginResult.class);

                        if (loginResult.getStatus() == 1) {
                            // The refreshed token replaces loginToken before the caller is
                            // notified.
                            SdkPreferencesUtils.saveValueWithKey("loginToken", loginResult.getData().getAccess_token(), mActivity);

                            // 登录成功, 返回接入方user_id和token
                            mlogincallBack.onLoginSuccess(loginResult.getData().getUser_id(), loginResult.getData().getAccess_token());

                            SdkHeartbeatUtil.getInstance(mActivity).startHeartbeat();
                            // 提交登录事件
                            SdkEventsUtil.eventLoginComplete();
                            SdkTiktokEventUtil.ttLogin();

                            // 旧token转换，删除旧token
                            if (clearOldToken) {
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.remove(oldTokenKey);
                                editor.apply();
                            }

                        } else {
                            SdkToastUtil.showToastSync(loginResult.getMessage());
                            // 打开登录界面
                            showLoginView();
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e("INDOPlatformService", "解析 JSON 响应出错: " + e.getMessage());
                        Log.e("INDOPlatformService", "收到的响应: " + result);
                        showLoginView();
                    }
                } else {
                    Log.e("INDOPlatformService", "无效的响应格式: " + result);
                    showLoginView();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // 登录失败，打开登录界面
                showLoginView();
            }
        });
    }

    /**
     * This method runs from network callbacks, so it starts the login screen from whichever
     * Activity mActivity holds at that moment.
     */
    private static void showLoginView() {
        Intent intent = new Intent(mActivity, SdkLoginActivity.class);
        mActivity.startActivity(intent);
    }


    /**
     * Reports the selected server and role; both outcomes are only logged, and nothing is returned
     * to the caller.
     */
    public static void indofunUploadSelectServer(String roleId, String roleName, String level, String serverId, String serverName, String additionalParameter) {
        // roleId appears in both the URL path and the body.
        INDORequest.uploadSelectServerWithURL("roles/" + roleId, roleId, roleName, level, serverId, serverName, additionalParameter, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("indofunUploadSelectServer", "indofunUploadSelectServeronSuccess: ===" + result);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("indofunUploadSelectServer", "indofunUploadSelectonFailure: ===" + e.getMessage());
            }
        });
    }


    public static void indofunUploadCreateRole(String roleId, String roleName, String level, String serverId, String serverName) {
        // Unlike server selection, the role id is sent only in the body, and the path is the fixed
        // roles collection.
        INDORequest.uploadCreateRoleWithURL("roles", roleId, roleName, level, serverId, serverName, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("indofunUploadCreateRole", "indofunUploadCreateRoleonSuccess: ===" + result);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("indofunUploadCreateRole", "indofunUploadCreateRoleonFailure: ===" + e.getMessage());
            }
        });
    }


    //调用支付
    public static void indofunPayCallBack(HashMap<String, String> params, Activity activity, PaycallBack paycallBack) {
        // mActivity and mpaycallBack are replaced before the 4000 ms check, so even a rejected
        // call changes where later purchase results go.
        mActivity = activity;
        mpaycallBack = paycallBack;

        long currentTime = System.currentTimeMillis();
        // Rejects calls less than 4000 ms after the last accepted one, and only accepted calls
        // move the timestamp. Example: accepted at t = 10000, a call at 13000 (3000 apart) is
        // rejected, and a call at 14000 is accepted.
        if (currentTime - lastMethodCallTime < 4000) {
            SdkToastUtil.showToastSync(mActivity.getString(R.string.pybinmenting));
            return;
        }
        lastMethodCallTime = currentTime;

        // The loading dialog is hidden in both callbacks, so every finished transactions request
        // dismisses it.
        SdkLoadingDialog.show(activity, mActivity.getString(R.string.wait_title));
        INDORequest.androidCPWithURL("transactions", params, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                SdkLoadingDialog.hideLoadingDialog();

                Gson gson = new Gson();

                if (orDerData != null) {
                    orDerData = null;
                }

                // An answer that is not an order (not JSON, or empty) ends here, as a failure does.
                orDerData = SdkTools.isJson(result) ? gson.fromJson(result, SdkOrDerData.class) : null;
                if (orDerData == null) {
                    return;
                }

                // A status other than 1 shows the server message and does not call the pay
                // callback.
                if (orDerData.getStatus() == 1) {
                    String cpUrl = orDerData.getData().getFeedback_url();
                    int feedback_type = orDerData.getData().getFeedback_type();

                    // An empty or missing feedback URL goes straight to Google Play billing.
                    if (!TextUtils.isEmpty(cpUrl)) {

                        Intent intent;

                        // Feedback type 1 opens the URL in the SDK WebView with a payment title;
                        // any other type opens SdkSelectPaay with the product id and URL.
                        if (feedback_type == 1) {
                            // WebView
                            intent = new Intent(mActivity, SdkWebviewActivity.class);
                            String title = mActivity.getString(R.string.pybinment);
                            intent.putExtra("url", cpUrl);
                            intent.putExtra("title", title);
                        } else {
                            // CP
                            intent = new Intent(mActivity, SdkSelectPaay.class);
                            intent.putExtra("product_id", params.get("product_id"));
                            intent.putExtra("feedback_url", cpUrl);
                        }

                        mActivity.startActivity(intent);
                    } else {
                        // product_id comes from the caller's params map, the same key that is
                        // passed to SdkSelectPaay.
                        String productId = params.get("product_id");
                        placeAnOr_derAction(productId);
                    }

                } else {
                    SdkToastUtil.showToastSync(orDerData.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                SdkLoadingDialog.hideLoadingDialog();
            }
        });
    }

    // 发起结算流程
    public static void placeAnOr_derAction(String productId) {

        // Uses mActivity, so the Activity from the latest entry-point call hosts the Google Play
        // step.
        if (SdkGooglePlayUtil2.getInstance() != null) {
            SdkGooglePlayUtil2.getInstance().querySkuDetailsAsync(productId, mActivity);
        } else {
            Log.e("PAY_FLOW", "支付工具未初始化，请检查 onCreate 中的 init(this) 是否执行。");
        }
    }

    //会员中心
    public static void indofunPersonalCenterLogoutCallBack(Activity activity, LogoutcallBack logoutcallBack) {

        // The logout callback is kept only in the static field; nothing in this class invokes it.
        mActivity = activity;
        mlogoutcallBack = logoutcallBack;
        Intent intent = new Intent(mActivity, SdkCenterActivity.class);
        mActivity.startActivity(intent);
    }


    /**
     * Sends one event to up to three sinks. Adjust receives it only when eventMap is non-empty,
     * using the token mapped to eventName. Firebase always receives it, and TikTok only for two
     * exact names. params must be non-null, because isEmpty is called on it. Example:
     * tutorial_complete with {level: 3} becomes an Adjust event with callback parameter level=3, a
     * Firebase event whose bundle has level="3", and the TikTok tutorial event.
     */
    public static void indofunLogEvent(String eventName, HashMap<String, String> params) {

        if(eventMap!=null){
            if (!eventMap.isEmpty()) {
                if (params.isEmpty()) {
                    AdjustEvent adjustEvent = new AdjustEvent(eventMap.get(eventName));
                    Adjust.trackEvent(adjustEvent);
                } else {
                    AdjustEvent adjustEvent = new AdjustEvent(eventMap.get(eventName));

                    // 添加事件参数
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
                    }
                    Adjust.trackEvent(adjustEvent);
                }
            }
        }

        if (params.isEmpty()) {
            // An empty map sends the Firebase event with a null bundle rather than an empty one.
            mFirebaseAnalytics.logEvent(eventName, null);
        } else {
            Bundle bundle = new Bundle();

            // 添加事件参数
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

            mFirebaseAnalytics.logEvent(eventName, bundle);
        }

        // The comparison is exact and case-sensitive; every other name reaches only Adjust and
        // Firebase.
        if (eventName.equals("tutorial_complete")) {
            ttCompleteTutorial();
        } else if (eventName.equals("AchieveLevel_40")) {
            ttAchieveLevel();
        }
    }

    /**
     * Uses the static manager and reviewInfo as they stand; the completion listener logs the same
     * message whatever the task outcome.
     */
    public static void indofunReview(Activity activity) {

        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
        flow.addOnCompleteListener(task -> {
            Log.e("review", "Successful");
        });
    }

    /**
     * The TikTok app id is set to the package name, and the separate TikTok app id comes from
     * SdkConstants; tracking is started after initialisation.
     */
    private static void initTikTokSDK(String packageName, String appId) {
        // 初始化 TikTok
        TikTokBusinessSdk.TTConfig config = new TikTokBusinessSdk.TTConfig(mActivity)
                .setAppId(packageName)
                .setTTAppId(appId);
        TikTokBusinessSdk.initializeSdk(config);

        TikTokBusinessSdk.initializeSdk(config, new TikTokBusinessSdk.TTInitCallback() {
            @Override
            public void success() {
                Log.d("Tiktok", "success: Tiktok初始化成功");
            }

            @Override
            public void fail(int i, String s) {
                Log.d("Tiktok", "success: Tiktok初始化失败");
            }
        });
        TikTokBusinessSdk.startTrack(); // 开始追踪
    }

    /**
     * Thin wrappers that indofunLogEvent uses to reach the TikTok event helper.
     */
    public static void ttCompleteTutorial() {
        SdkTiktokEventUtil.ttCompleteTutorial();
    }

    public static void ttAchieveLevel() {
        SdkTiktokEventUtil.ttAchieveLevel();
    }

    //-----------------------------------------------------------
    // SDK 回调
    // app 开始活跃 -> 定时发送心跳时间
    public static void SdkOnResume() {

        // Runs on every switch from background to foreground once mActivity is set, whether or not
        // a user has logged in; before indofunSDKInitCallBack it only logs and returns.
        if (mActivity == null) {
            Log.d("mActivity", "SdkOnResume: mActivity");
            return;
        }

        // Google Play resume handling runs before the heartbeat is restarted.
        SdkGooglePlayUtil2.payOnResume();
        SdkHeartbeatUtil.getInstance(mActivity).startHeartbeat();

    }

    // app 切换到后台
    public static void SdkOnPause() {
        // 停止发送心跳时间
        SdkHeartbeatUtil.getInstance(mActivity).stopHeartbeat();
    }

    //-----------------------------------------------------------
    // Adjust 生命周期
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Forwards each Activity's resume and pause to Adjust so its session tracking follows
            // the foreground Activity.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

}
