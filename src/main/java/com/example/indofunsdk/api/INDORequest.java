/*
 * Builds signed HTTP requests to the SDK backend for several jobs: consent checks and uploads,
 * event tracking, SDK initialization, login and account management, role and server reports, and
 * payment notifications. Every static method follows the same sequence. It starts from
 * SdkTools.getCommonParams() and adds app_key plus the fields for that call. It then computes a
 * sign over the map as it stands, using SdkConstants.SECRET_KEY, and stores it under "sign".
 * Finally it passes the map to INDOClient.requestConfig and issues a GET, POST or DELETE.
 * Responses are not parsed here: the raw result string or exception is passed straight to the
 * caller's ResultCallBack, except for event tracking, which only logs.
 */
package com.example.indofunsdk.api;

import android.os.Build;
import android.util.Log;

import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.config.SdkAdjustHelper;
import com.example.indofunsdk.config.SdkConstants;
import com.example.indofunsdk.config.SdkDeviceInfoUtil;
import com.example.indofunsdk.config.SdkEventsUtil;
import com.example.indofunsdk.config.SdkGoogleHelper;
import com.example.indofunsdk.config.SdkTools;

import java.util.HashMap;

/**
 * The class holds no fields of its own. Shared state is read through SdkTools, SdkConstants, the
 * device and ad-id helpers, and INDOPlatformService. Because the sign is computed from the map's
 * contents at one moment, any key put after the sign call is sent but is not part of the signed
 * data.
 */
public class INDORequest {
    /**
     * This is the caller's receiver for one request's outcome. Each method here forwards
     * INDOClient's onSuccess or onFailure to it unchanged, on whatever thread INDOClient invokes
     * its own callback.
     */
    public interface ResultCallBack {
        void onSuccess(String result);
        void onFailure(Exception e);
    }

    /**
     * Asks the server whether the device falls in the EU region. This call is sent as a GET, so
     * the signed map goes to getRequest instead of postRequest. device_id here comes from
     * SdkDeviceInfoUtil.getDeviceID().
     */
    public static void indofunIsEURegion(String url, ResultCallBack callBack) {
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkDeviceInfoUtil.getDeviceID());
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        // The anonymous resCallback only relays to callBack. If callBack is null, the failure
        // appears when INDOClient calls back, not at this point.
        INDOClient.requestConfig(url, requestBody)
                .getRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callBack.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callBack.onFailure(e);
                    }
                });
    }

    /**
     * Uploads the user's consent choice. result is a boxed Boolean, so a null value throws
     * NullPointerException when the first ternary unboxes it, before any request is built or sent.
     */
    public static void indofunUploadEURegionResult(String url, Boolean result, ResultCallBack callBack) {
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkDeviceInfoUtil.getDeviceID());
        // The server receives consent as the string flags "1" or "0", not as a boolean. For
        // example, true becomes "1".
        requestBody.put("consent_given",result?"1":"0");
        requestBody.put("consent_version","");
        // The sign covers app_key, device_id, consent_given and consent_version together with the
        // common params. It does not cover consent_detail, which is added below.
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        // 同意详情（在签名之后加入）
        HashMap<String,Object> consent_detail=new HashMap<>();
        // "eea" is always "1"; ad_personalization and ad_user_data mirror result, and npa
        // (non-personalized ads) is its inverse. For example, result false gives "0", "0" and "1".
        consent_detail.put("eea","1");
        consent_detail.put("ad_personalization",result?"1":"0");
        consent_detail.put("ad_user_data",result?"1":"0");
        consent_detail.put("npa",result?"0":"1");
        // consent_detail is a nested map, so this body carries an object value beside the plain
        // strings. How it is encoded on the wire is left to INDOClient.
        requestBody.put("consent_detail",consent_detail);

        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callBack.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callBack.onFailure(e);
                    }
                });
    }

    /**
     * Reports a single named event. The path is fixed to "events" instead of being passed in, and
     * there is no caller callback, so success or failure shows up only in debug logs tagged with
     * eventName.
     */
    public static void indofunBuriedEvents(String eventName) {
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkDeviceInfoUtil.getDeviceID());
        requestBody.put("name",eventName);
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);

        // Failure is logged with the exception appended to the message. It does not propagate to
        // the caller.
        INDOClient.requestConfig("events", requestBody).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("事件埋点","事件："+eventName+"埋点成功");
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("事件埋点","事件："+eventName+"埋点失败"+e);

            }
        });
    }

    /**
     * Sends the device profile at startup: ad id, brand, model, OS version, install referrer and
     * mmp_id. The ad id and mmp_id are read from their helpers' caches, so they hold whatever was
     * cached when this is called.
     */
    public static void indofunSDKInit(String url,ResultCallBack callBack) {
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkDeviceInfoUtil.getDeviceID());
        requestBody.put("advertise_id", SdkGoogleHelper.getCachedGoogleAdId());
        // When a Build field is null it is replaced with the literal string "null", so these keys
        // always carry a non-null value into the sign and the body.
        requestBody.put("device_brand", Build.BRAND == null ? "null" : Build.BRAND);
        requestBody.put("device_model", Build.MODEL == null ? "null" : Build.MODEL);
        requestBody.put("os_version", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "null");
        requestBody.put("install_referrer",SdkDeviceInfoUtil.getInstallReferrer());
        requestBody.put("mmp_id",SdkAdjustHelper.getCachedAdid());

        // 生成签名
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);

        // The init-start event is recorded before the request is queued. The callbacks below then
        // record either the complete or the failed event, so the events bracket the init request.
        SdkEventsUtil.eventInitStart();

        INDOClient.requestConfig(url, requestBody).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                // The completion event is recorded before the caller is notified, so it is logged
                // even if the caller's onSuccess throws.
                SdkEventsUtil.eventInitSdkComplete();
                callBack.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {
                // Failure is tracked the same way: the failed event is recorded first, then the
                // exception is forwarded.
                SdkEventsUtil.eventInitSdkFailed();
                callBack.onFailure(e);
            }
        });
    }

    /**
     * Uploads the push token along with the same device fields as init, minus install_referrer. A
     * null token and a null APP_KEY are each sent as the string "null".
     */
    public static void indofunUploadFCMtoken(String url,String token,ResultCallBack callBack) {
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY == null ? "null" : SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkDeviceInfoUtil.getDeviceID());
        requestBody.put("advertise_id", SdkGoogleHelper.getCachedGoogleAdId());
        requestBody.put("device_brand", Build.BRAND == null ? "null" : Build.BRAND);
        requestBody.put("device_model", Build.MODEL == null ? "null" : Build.MODEL);
        requestBody.put("os_version", Build.VERSION.RELEASE == null ? "null" : Build.VERSION.RELEASE);
        requestBody.put("fcm_token", token == null ? "null" : token);
        requestBody.put("mmp_id",SdkAdjustHelper.getCachedAdid());
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);

        // Records the same init-start event as indofunSDKInit. No completion or failure event
        // follows in this method's callbacks.
        SdkEventsUtil.eventInitStart();

        INDOClient.requestConfig(url, requestBody).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {
                callBack.onFailure(e);
            }
        });
    }



    // SDK 二次初始化
    public static void indofunSDKReInit(String url,String mmp_id,ResultCallBack callBack) {
        // Repeats the init device fields, but mmp_id is supplied by the caller instead of being
        // read from SdkAdjustHelper's cache, and install_referrer is not sent.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkDeviceInfoUtil.getDeviceID());
        requestBody.put("mmp_id", mmp_id);
        requestBody.put("advertise_id", SdkGoogleHelper.getCachedGoogleAdId());
        requestBody.put("device_brand", Build.BRAND == null ? "null" : Build.BRAND);
        requestBody.put("device_model", Build.MODEL == null ? "null" : Build.MODEL);
        requestBody.put("os_version", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "null");
        // 生成签名
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {
                callBack.onFailure(e);
            }
        });
    }

    // 游客登录
    public static void guestLoginWithURL(String url, ResultCallBack callback) {
        // This call and the login and account calls that follow take device_id from
        // SdkTools.getInitDevice_id(). The init and consent calls above use
        // SdkDeviceInfoUtil.getDeviceID() instead.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkTools.getInitDevice_id());

        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        // Only the common params, app_key and device_id are signed. The server decides which guest
        // account to return.
        INDOClient.requestConfig(url, requestBody)

                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }

    // 账号登录
    public static void accountLoginWithURL(String url, String account, String password, ResultCallBack callback) {
        // The account name and password are put in the map before signing, so the sign covers the
        // credentials as sent.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("name", account);
        requestBody.put("password", password);
        requestBody.put("device_id",SdkTools.getInitDevice_id());

        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);

        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }
    //账号注册
    public static void accountRegisterWithURL(String url,String username, String email, String password, ResultCallBack callback) {

        // The registration fields name, email and password are all added before the sign is
        // computed. A null value is stored as a null entry rather than being skipped.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkTools.getInitDevice_id());
        requestBody.put("name", username);
        requestBody.put("email", email);
        requestBody.put("password", password);

        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });

    }
    //第三方登录
    public static void login3rdWithURL(String url,String type, String token, String openId,ResultCallBack callback) {
        // Maps the caller's arguments onto server keys: type goes to provider, openId to open_id,
        // and token to access_token.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkTools.getInitDevice_id());
        requestBody.put("provider", type);
        requestBody.put("open_id",openId);
        requestBody.put("access_token",token);
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }
    // access_token 登录
    public static void tokenLoginWithURL(String url,String token, ResultCallBack callback) {
        // Logs in with a token already held by the caller. Apart from the common params, only
        // app_key, device_id and access_token are sent.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkTools.getInitDevice_id());
        requestBody.put("access_token",token);
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }
    // 心跳
    public static void heartbeatWithURL(String url,String token, ResultCallBack callback) {
        // The caller passes the token explicitly. The profile and linking calls below read it from
        // SdkTools.getLoginAccess_token() instead.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("access_token",token);
        requestBody.put("device_id",SdkTools.getInitDevice_id());
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }
    // 忘记密码
    public static void forgetPasswordWithURL(String url,String email, ResultCallBack callback) {
        // No device_id or token is sent. The signed body is just the common params, app_key and
        // email.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("email",email);
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }
    // 上报角色选择区服
    public static void uploadSelectServerWithURL(String url,String roleId,String roleName,String level,String serverId,String serverName,String additionalParameter , ResultCallBack callback) {
        // user_id is not a parameter. It is read from SdkTools.getLoginUser_id(), so it reflects
        // whatever login state SdkTools holds when this is called.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkTools.getInitDevice_id());
        requestBody.put("role_id",roleId);
        requestBody.put("role_name",roleName);
        requestBody.put("level",level);
        requestBody.put("server_id",serverId);
        requestBody.put("server_name",serverName);
        requestBody.put("user_id",SdkTools.getLoginUser_id());
        // additional_parameter is the only field that distinguishes this body from
        // uploadCreateRoleWithURL.
        requestBody.put("additional_parameter",additionalParameter);
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }
    // 上报用户创建角色
    public static void uploadCreateRoleWithURL(String url,String roleId,String roleName,String level,String serverId,String serverName , ResultCallBack callback) {
        // Sends the same role and server fields as uploadSelectServerWithURL, without
        // additional_parameter. level is passed through as a string.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkTools.getInitDevice_id());
        requestBody.put("role_id",roleId);
        requestBody.put("role_name",roleName);
        requestBody.put("level",level);
        requestBody.put("server_id",serverId);
        requestBody.put("server_name",serverName);
        requestBody.put("user_id",SdkTools.getLoginUser_id());
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }

    // 修改密码
    public static void updatePasswordWithURL(String url,String originPassword,String newPassword, ResultCallBack callback) {
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();

        // Every identity field defaults to an empty string. Without a stored login result, the
        // request still goes out with empty name, username, email and access_token.
        String name = "",username = "",email = "", access_token="";
        try {
            // Both loginResult and its data are null-checked before any getter runs. Any single
            // getter may still return null, and that null is stored as is.
            if (INDOPlatformService.loginResult!= null && INDOPlatformService.loginResult.getData() != null) {
                name = INDOPlatformService.loginResult.getData().getName();
                username = INDOPlatformService.loginResult.getData().getUsername();
                email = INDOPlatformService.loginResult.getData().getEmail();
                access_token = INDOPlatformService.loginResult.getData().getAccess_token();
            }
        } catch (SecurityException ignored) {
        }
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("name",name);
        requestBody.put("username",username);
        requestBody.put("email",email);
        // The new password goes under password and the old one under current_password. Both are
        // signed with the identity fields.
        requestBody.put("password",newPassword);
        requestBody.put("current_password",originPassword);
        requestBody.put("access_token",access_token);

        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }

    // 获取用户资料
    public static void getUserProfileWithURL(String url, ResultCallBack callBack) {
        // Fetches the profile with a GET. The access token comes from SdkTools instead of the
        // caller, and no device_id is sent.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("access_token",SdkTools.getLoginAccess_token());
        // 生成签名
        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody).getRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {
                callBack.onFailure(e);
            }
        });
    }
    // 关联三方账号
    public static void linkAccountWithURL(String url, String type, String token,String email, ResultCallBack callback) {
        // Maps the caller's arguments onto server keys: type is stored under open_id and token
        // under id_token. The current login's access token identifies the account being linked.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("access_token",SdkTools.getLoginAccess_token());
        requestBody.put("email", email);
        requestBody.put("open_id",type);
        requestBody.put("id_token",token);

        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);

        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }

    // 官方账户绑定
    public static void linkOfficialAccount(String url, String username, String password, ResultCallBack callback) {
        // Binds a username and password to the account identified by the stored access token. Both
        // credentials are signed.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("access_token",SdkTools.getLoginAccess_token());
        requestBody.put("username", username);
        requestBody.put("password",password);

        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);

        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {

                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {

                        callback.onFailure(e);
                    }
                });
    }

    //删除账户
    public static void deleteAccountWithURL(String url, ResultCallBack callback) {
        // Issued through deleteRequest, the only DELETE in this class. The signed map holds just
        // the common params, app_key and the stored access token.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("access_token",SdkTools.getLoginAccess_token());

        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);

        INDOClient.requestConfig(url, requestBody)
                .deleteRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });

    }

    //修改用户名，邮箱
    public static void updateProfileWithURL(String url, String name,String email, ResultCallBack callback) {
        // Sends the new name and email with the stored access token and the init device_id. A null
        // name or email is sent as a null entry.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("access_token",SdkTools.getLoginAccess_token());
        requestBody.put("name", name);
        requestBody.put("email",email);
        requestBody.put("device_id",SdkTools.getInitDevice_id());

        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);

        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);

                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);

                    }
                });
    }

    /**
     * Reports a purchase order built from the caller's data map. role_id is renamed to customer_id
     * and role_name to customer_name, while the other keys keep their names. A missing key yields
     * null from HashMap.get and is stored as null. A null data map throws NullPointerException at
     * the first get, before any request is sent.
     */
    public static void androidCPWithURL(String url, HashMap<String,String> data, ResultCallBack callback) {
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("device_id",SdkTools.getInitDevice_id());
        requestBody.put("user_id",SdkTools.getLoginUser_id());
        requestBody.put("server_id",data.get("server_id"));
        requestBody.put("customer_id",data.get("role_id"));
        requestBody.put("customer_name",data.get("role_name"));
        requestBody.put("game_order_id",data.get("game_order_id"));
        requestBody.put("extra_param",data.get("extra_param"));
        // user_id comes from SdkTools.getLoginUser_id() and device_id from getInitDevice_id(). The
        // caller's map supplies only the order fields.
        requestBody.put("product_id",data.get("product_id"));

        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }

    // IOS code
    public static void iosNotificationWithURL(String url, HashMap<String,Object> data, ResultCallBack callback) {
        // Reports a payment status. Values are copied from data as Objects, so amount and the
        // other fields keep whatever type the caller stored. No device_id or user_id is added,
        // unlike the order call above.
        HashMap<String, Object> requestBody = SdkTools.getCommonParams();
        requestBody.put("app_key", SdkConstants.APP_KEY);
        requestBody.put("status",data.get("status"));
        requestBody.put("order_id",data.get("order_id"));
        requestBody.put("amount", data.get("amount"));
        requestBody.put("currency", data.get("currency"));
        requestBody.put("purchase_token", data.get("purchase_token"));

        String sign = SdkTools.generateSign(requestBody,SdkConstants.SECRET_KEY);
        requestBody.put("sign", sign);
        // The signed body holds status, order_id, amount, currency and purchase_token together
        // with the common params and app_key.
        INDOClient.requestConfig(url, requestBody)
                .postRequest(new INDOClient.resCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }


}
