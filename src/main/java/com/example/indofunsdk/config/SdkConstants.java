/*
 * Gathers SDK configuration values, the analytics event names and the relative paths of the
 * backend API. The configuration fields are non-final statics, so any code can reassign them at
 * runtime. The event names and endpoint paths are final compile-time constants. REGISTER_DEVICES
 * holds the same "devices" path that SdkAnalyzeService passes as a literal when attribution
 * changes.
 */
package com.example.indofunsdk.config;

/**
 * SDK Constants
 */
public class SdkConstants {

    // ============ Configuration Values ============
    /**
     * App Configuration
     */
    public static String APP_KEY = "";
    public static String SECRET_KEY = "";
    public static String GAME_VERSION = "";
    /**
     * This is the only configuration value with a non-empty default. Like the others it is not
     * final and can be overwritten.
     */
    public static String SDK_VERSION = "3.0.86";
    /**
     * Empty until it is assigned at runtime. The endpoint paths below are relative and carry no
     * leading slash.
     */
    public static String BASE_URL = "";

    /**
     * Third-party Services
     */
    public static String DEFAULT_WEB_CLIENT_ID = "";
    public static String FB_APPID = "";
    public static String TT_APP_ID = "";


    /**
     * Google Sign-In request code
     */
    public static final int RC_SIGN_IN = 9001;

    // ============ SDK Internal Keys ============
    public static final String SAVE_ACCOUNT_KEY = "INDO_ACCOUNT_INFO_LIST";

    // ============ Device Registration ============
    /**
     * 注册设备接口路径
     */
    public static final String REGISTER_DEVICES = "devices";
    
    // ============ Initialization Events ============
    /**
     * 初始化开始
     */
    public static final String EVENT_INIT_START = "init_start";
    
    /**
     * 初始化完成
     */
    public static final String EVENT_INIT_COMPLETE = "init_complete";
    
    /**
     * 初始化失败
     */
    public static final String EVENT_INIT_FAILED = "init_failed";
    
    /**
     * Adjust 归因完成
     */
    public static final String EVENT_DEVICE_ATTRIBUTION_COMPLETE = "device_attribution_complete";
    
    /**
     * 账号创建完成
     */
    public static final String EVENT_ACCOUNT_CREATION_COMPLETE = "account_creation_complete";
    
    // ============ Login Events ============
    /**
     * 开始登录
     */
    public static final String EVENT_LOGIN_START = "start_login";
    
    /**
     * 登录完成
     */
    public static final String EVENT_LOGIN_COMPLETE = "login_complete";
    
    /**
     * Google 账号登录
     */
    public static final String EVENT_GOOGLE_ACCOUNT_LOGIN = "google_account_login";
    
    /**
     * Facebook 账号登录
     */
    public static final String EVENT_FACEBOOK_ACCOUNT_LOGIN = "facebook_account_login";
    
    /**
     * 游客登录
     */
    public static final String EVENT_GUEST_LOGIN = "guest_login";
    
    /**
     * 官方账号登录
     */
    public static final String EVENT_OFFICIAL_ACCOUNT_LOGIN = "official_account_login";
    
    // ============ App Lifecycle Events ============
    /**
     * App 启动
     */
    public static final String EVENT_APP_LAUNCH = "app_launch";

    // ============ INDOAPI ENDPOINTS ============
    public static final String REGISTER_INDOFUN = "users";
    /**
     * Paths fall into three groups: those starting with auth/ cover sign-in and token calls, those
     * starting with users/ cover account calls, and those starting with users/me/ act on the
     * current account.
     */
    public static final String CHANGE_PROFILE = "users/me";
    public static final String GUEST_LOGIN = "auth/guest-login";
    public static final String ONLINE_STATUS = "users/me/online-statuses";
    public static final String FORGET_PASSWORD = "users/forgot-password";
    public static final String LINK_OFFICIAL_ACCOUNT = "users/me/bind-official";
    public static final String LINK_CONNECT = "users/me/connect";
    public static final String ACCOUNT_LOGIN = "auth/login";
    public static final String SOCIAL_LOGIN = "auth/social-login";
    public static final String REFRESH_TOKEN = "auth/refresh-token";
    public static final String UPLOAD_ROLEDATA = "roles";
    public static final String TRANSACTION = "transactions";
    public static final String BURIED_EVENTS = "events";
}
