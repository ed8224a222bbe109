/*
 * Implements the channel contract on top of INDOPlatformService. initSdk stores the activity,
 * creates the payment object and starts the platform SDK. Later calls post their work to the UI
 * thread and report outcomes to the Unity object "Msdk" as JSON built by LoginResultInfo. A login
 * that arrives before initialization has succeeded is deferred with delayLogin and replayed from
 * the init success callback. initSdk must run first, because most other methods use the activity
 * or currPayment that it sets.
 */
package com.belvaren.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.callback.InitcallBack;
import com.example.indofunsdk.callback.LogincallBack;
import com.example.indofunsdk.callback.LogoutcallBack;
import com.belvaren.pay.Payment;
import com.belvaren.pnc.DeviceMgr;
import com.belvaren.pnc.MainActivity;
import com.belvaren.pnc.R;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class ChannelSdkImpl extends ChannelSdk {
    private final static String TAG = "IFunSdk";
    private Activity activity;
    /**
     * Set in initSdk, and used by onActivityResult and by UACommunication's payment calls, so it
     * is null before initSdk runs.
     */
    public Payment currPayment;
    /**
     * Set when a login request arrives before the SDK reports a successful initialization. The
     * init success callback checks it to start the postponed login.
     */
    private boolean delayLogin;
    /**
     * Set only by the init success callback. After an init failure it stays false, so every login
     * request is deferred.
     */
    private boolean isInitSuccess;
    @Override
    public void initSdk() {
        activity = MainActivity.activityContext;
        // The payment object is created synchronously, before the platform init is posted, so
        // currPayment exists as soon as initSdk returns even though SDK initialization finishes
        // later.
        currPayment = new IFunPay();
        currPayment.doInit();
        /**
         * 初始化SDK
         */
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String appKey = activity.getString(R.string.app_key);
                String appBaseUrl = activity.getString(R.string.base_url);
                String appSecretKey = activity.getString(R.string.secret_key);
                String appId = activity.getString(R.string.facebook_app_id);
                String defaultWebClientId = activity.getString(R.string.default_web_client_id);
                String deviceId = "";
                // Version text is "name(code)": name "1.2.0" with code 15 gives "1.2.0(15)".
                String gameVersion = String.format("%s(%d)", DeviceMgr.getAppVersionName(activity), DeviceMgr.getAppVersionCode(activity));
                Log.d(TAG, "initSdk gameVersion:" + gameVersion);
                INDOPlatformService.indofunSDKInitCallBack(appKey, appBaseUrl, appSecretKey,appId,defaultWebClientId,deviceId, gameVersion, activity, new InitcallBack() {
                    @Override
                    /**
                     * 初始化SDK成功后返回
                     */
                    public void onSuccess(boolean success) {
                        Log.d("initOnSuccess", "onSuccess: 初始化成功");
                        // The flag is set before the replay, so the replayed loginSdk passes its
                        // check instead of deferring again. The replay always uses SdkTypeIFun,
                        // whatever type was first requested.
                        isInitSuccess = true;
                        // 如果延迟登录为true，则开始登录
                        if (delayLogin) {
                            loginSdk(SdkTypeIFun);
                        }
                    }

                    @Override
                    /**
                     * 初始化SDK失败后返回
                     */
                    public void onFailure(boolean failure) {
                        // Failure is only logged: the flag stays false, and any pending login
                        // stays deferred.
                        Log.d("initOnFailure", "onFailure: 初始化失败");
                    }

                });
            }
        });

    }

    /**
     * sdkType is not used to choose a login path here, and every result sent to Unity is tagged
     * SdkTypeIFun.
     */
    @Override
    public void loginSdk(int sdkType) {
        // 检查SDK初始化状态
        if (!isInitSuccess) {
            Log.d(TAG, "SDK初始化未成功，延迟登录");
            delayLogin = true;
            return;
        }
        Log.d(TAG, "开始登录");

        /**
         * 登录游戏
         */
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INDOPlatformService.indofunSDKLoginCallBack(activity, new LogincallBack() {
                    // Cancelling sends nothing to Unity, so no LoginSdkRt message arrives for a
                    // cancelled login.
                    @Override
                    public void onLoginCancel(Boolean cancelled) {
                    }

                    @Override
                    public void onLoginSuccess(String displayName, String thirdToken) {

                        // A non-empty display name counts as success and is also sent as userId.
                        // An empty name is reported as LoginFail, with only ret and sdkType.
                        if (displayName.length() > 0) {

                            Log.d("onLoginSuccess", "onLoginSuccess: ====" + displayName);

                            LoginResultInfo info = new LoginResultInfo();
                            info.ret = LoginSuccess;
                            info.sdkType = SdkTypeIFun;
                            info.displayName = displayName;
                            info.userId = displayName;
                            info.userToken = thirdToken;
                            Log.i(TAG, "LoginRt ret:" + info.ret);
                            UnityPlayer.UnitySendMessage("Msdk", "LoginSdkRt", info.getResultInfoStr());

                        } else {
                            Log.d("onLoginFail", "onLoginFail");

                            LoginResultInfo info = new LoginResultInfo();
                            info.ret = LoginFail;
                            info.sdkType = SdkTypeIFun;
                            Log.i(TAG, "LoginRt:" + info.getResultInfoStr());
                            UnityPlayer.UnitySendMessage("Msdk", "LoginSdkRt", info.getResultInfoStr());
                        }

                    }
                });
            }
        });
    }

    /**
     * Only a true result sends LogoutSdkRt, with ret LoginSuccess (reusing the login codes). A
     * false result sends nothing.
     */
    @Override
    public void logoutSdk(int sdkType) {
        /**
         * 登出游戏账号
         */

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INDOPlatformService.indofunPersonalCenterLogoutCallBack(activity, new LogoutcallBack() {
                    @Override
                    public void onLogoutSuccess(boolean success) {
                        if (success == true) {
                            Log.d("onLogoutSuccess", "登出成功");
                            LoginResultInfo info = new LoginResultInfo();
                            info.ret = LoginSuccess;
                            info.sdkType = SdkTypeIFun;
                            Log.i(TAG, "LoginRt:" + info.getResultInfoStr());
                            UnityPlayer.UnitySendMessage("Msdk", "LogoutSdkRt", info.getResultInfoStr());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the payment object, so initSdk must already have run.
        currPayment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up five keys, with any missing key becoming "". Type 1 reports a server selection and
     * type 2 reports role creation; any other type does the lookups and reports nothing.
     */
    @Override
    public void uploadUserInfo(final int type, final HashMap<String, String> param) {
        /**
         * 上报用户选择的服务器、创建角色
         *
         * @param playerId 角色ID
         * @param playerName 角色名
         * @param playerLevel 角色等级
         * @param serverId 区服ID
         * @param serverName 区服名
         */
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String playerId = "";
                if( param.containsKey("playerId")){
                    playerId = param.get("playerId");
                }
                String playerName ="";
                if( param.containsKey("playerName")){
                    playerName = param.get("playerName");
                }
                String playerLevel ="";
                // The level is read from the key "level", not "playerLevel", so callers must send
                // it under that name.
                if( param.containsKey("level")){
                    playerLevel = param.get("level");
                }
                String serverId ="";
                if( param.containsKey("serverId")){
                    serverId = param.get("serverId");
                }
                String serverName ="";
                if( param.containsKey("serverName")){
                    serverName = param.get("serverName");
                }

                if(type == 1) {
                    INDOPlatformService.indofunUploadSelectServer(playerId,playerName,playerLevel,serverId,serverName,"");
                }else if(type == 2) {
                    INDOPlatformService.indofunUploadCreateRole(playerId,playerName,playerLevel, serverId,serverName);
                }

            }
        });

    }

    @Override
    public void logEvent(String eventName, HashMap<String ,String > param) {
        // The runnable holds the caller's map by reference, so changes made to it before the UI
        // thread runs would be seen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INDOPlatformService.indofunLogEvent(eventName,param);
            }
        });
    }

    @Override
    public void openReview() {
        /**
         * 弹出评论窗
         */

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INDOPlatformService.indofunReview(activity);
            }
        });

    }

    @Override
    public void onResume() {
        // Called directly on the current thread, unlike the other platform calls here, which are
        // posted to the UI thread.
        INDOPlatformService.SdkOnResume();
    }
}
