/*
 * Abstract contract for a channel SDK: setup, login and logout keyed by SDK type, forwarding of
 * resume and activity results, user-info upload, event logging and a review prompt. The static
 * ints are shared login result codes and SDK type ids.
 */
package com.belvaren.sdk;

import android.content.Intent;

import java.util.HashMap;

/**
 * sdk对外接口
 */

public abstract class ChannelSdk {
    /**
     * These are public, mutable and not final. LoginSuccess (0) and LoginFail (1) are sent as
     * "ret" in login and logout results.
     */
    public static int LoginSuccess = 0;
    public static int LoginFail = 1;

    /**
     * UACommunication compares against SdkTypeVK to decide whether the activity or the SDK object
     * handles a login.
     */
    public static int SdkTypeVK = 9;
    public static int SdkTypeHuawei = 10;

    public static int SdkTypeIFun = 11;


    /**
     * 初始化
     */
    abstract public void initSdk();

    /**
     * 登录
     */
    abstract public void loginSdk(int sdkType);

    /**
     * 登出
     */
    abstract public void logoutSdk(int sdkType);


    /**
     *同步activity生命周期
     */
    abstract public void onResume();

    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);


    /**
     * 上传数据
     *
     * @param type
     * @param param
     */
    abstract public void uploadUserInfo(int type, HashMap<String, String> param);

    /**
     * 上报打点
     * @param eventName
     * @param param
     */
    abstract public void logEvent(String eventName, HashMap<String ,String > param);

    /**
     * 评论
     */
    abstract public void openReview();

}
