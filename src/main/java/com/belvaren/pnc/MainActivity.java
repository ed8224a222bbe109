/*
 * Hosts the Unity player and, on creation, sets up the push token, analytics, billing, the
 * notification permission and channel, VK sign-in and a channel SDK. Its public methods give
 * callers device identifiers and the push token, schedule and cancel local notifications, log
 * analytics events, open URLs and start VK login. onCreate sets the static activityContext and
 * SdkImpl, which other classes and later lifecycle callbacks rely on, so it must run before those
 * are used. Local notifications follow two paths: the three-argument AddLocalNotification records
 * ids in nfIds for CancelALARM, while the four-argument overload and DeleteLocalNotificationById
 * share the TIMER_ACTION action with ids the caller chooses. VK login results arrive through
 * onActivityResult and are passed to Unity as a login result string.
 */
package com.belvaren.pnc;

import static com.belvaren.pnc.GameConfigs.LOG_TAG;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belvaren.googlepay.GoogleBillingManager;
import com.belvaren.sdk.ChannelSdk;
import com.belvaren.sdk.ChannelSdkImpl;
import com.belvaren.sdk.LoginResultInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {

    private static final String TAG = "MainActivity";

    /**
     * Null until onCreate runs; MyFirebaseMessagingService checks it for null before handing over
     * a refreshed token, and OpenPermission and intentUrl use it as their context.
     */
    public static MainActivity activityContext;

    /**
     * Empty until either the Firebase token request completes or the messaging service delivers a
     * refreshed token through SetToken, so getToken can return an empty string early in a session.
     */
    private String PushToken = "";
    public List<Purchase> purchaseList = new ArrayList<>();

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Filled by the advertising-id callback in GetAnalytics, so GetGoogleAdId returns an empty
     * string if it is asked before that callback fires.
     */
    private String GoogleAdId = "";
    private String AndroidId = "";
    public Map<String, Map<String, String>> mapQuery = new HashMap<>();

    public boolean IsNewGooglePayVersion = true;

    /**
     * The next id the three-argument AddLocalNotification hands out; it only grows, even after
     * ClearLocalNotifications empties nfIds.
     */
    private int notificationId = 1;
    /**
     * Ids scheduled through NotificationScheduler, kept so CancelALARM can rebuild the same
     * PendingIntents; ids from the four-argument overload are never added here.
     */
    private List<Integer> nfIds = new ArrayList<>();

    public static ChannelSdkImpl SdkImpl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because OpenPermission, called below, uses this static field as its
        // context.
        activityContext = this;
        CheckFireBaseToken();
        // mFirebaseAnalytics stays null when the flag is false; both Send methods re-check the
        // same flag before using it.
        if (IsAnalyticsEnabled()) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        GoogleBillingManager.getInstance().createClient(this);
        GetAnalytics();

        // POST_NOTIFICATIONS is a runtime permission only from API 33 on; earlier versions do not
        // ask for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OpenPermission(Manifest.permission.POST_NOTIFICATIONS);
        }

        CreateNotificationChannel();

        VK.initialize(getApplicationContext());


        // Each onCreate replaces the static SdkImpl; onActivityResult and onResume forward to it
        // and need it to be set.
        SdkImpl = new ChannelSdkImpl();
        SdkImpl.initSdk();
    }

    private void CreateNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the "ROI" channel that NotificationUtil posts to on API 26+, or
            // those notifications have no channel to go to.
            String channelId = "ROI";
            CharSequence name = "roi";
            String description = "roi_desc";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.enableLights(true);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // Values alternate wait and vibrate durations in milliseconds, starting with a 100 ms
            // wait.
            channel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void GetAnalytics() {
        // The listener may fire after onCreate returns, so GoogleAdId is not ready straight away.
        AdvertisingIdHelper.getAdvertisingId(this, new AdvertisingIdHelper.AdvertisingIdListener() {
            @Override
            public void onAdvertisingIdObtained(String adId) {
                // This method will be called once the Advertising ID is obtained.
                GoogleAdId = adId;
                Log.i(TAG, "onCreate: GoogleAdId" + GoogleAdId);
            }
        });

        AndroidId = AdvertisingIdClient.getAndroidId(this);
        Log.i(TAG, "onCreate: AndroidId" + AndroidId);
    }

    public void OpenPermission(String permissionName) {

        // If the permission is already granted nothing happens. If the system says a rationale
        // should be shown, this only logs; otherwise it requests with code 1, which
        // onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(MainActivity.activityContext,
                permissionName)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.activityContext,
                    permissionName)) {
                Log.i(TAG, "shouldShowRequestPermissionRationale:  用户彻底拒绝");
            } else {
                Log.i(TAG, "shouldShowRequestPermissionRationale:  用户未彻底拒绝");
                ActivityCompat.requestPermissions(MainActivity.activityContext,
                        new String[]{permissionName},
                        1);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the one OpenPermission uses; outcomes are only logged, one line per
        // permission.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onRequestPermissionsResult:  success");
                } else {
                    Log.i(TAG, "onRequestPermissionsResult: failure");
                }
            }
        }
    }


    /**
     * Reads the boolean meta-data "AnalyticsEnabled" from this app's manifest, and a missing key
     * yields false. The lookup runs on every call, so it repeats for each analytics send.
     */
    private boolean IsAnalyticsEnabled() {
        ApplicationInfo appInfo = null;
        String name = "AnalyticsEnabled";
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        boolean enabled = false;
        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            enabled = metaData.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package name, so the exception is rethrown
            // unchecked rather than handled.
            throw new RuntimeException(e);
        }
        return enabled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the billing connection that createClient opened in onCreate.
        GoogleBillingManager.getInstance().endConn();
    }

    public void intentUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //如果有浏览器,则响应的程序
        try {
            // A negative request code means no result comes back to onActivityResult, so this acts
            // like startActivity.
            startActivityForResult(intent, -1);
        } catch (Exception e) {
            //b.本机没有响应程序，则提示用户
            e.printStackTrace();
            Toast.makeText(MainActivity.activityContext, "没有匹配的APP，请下载安装", Toast.LENGTH_SHORT).show();
        }
    }


    public String GetGoogleAdId() {
        Log.i(TAG, "GetGoogleAdId: " + GoogleAdId);
        return GoogleAdId;
    }

    public String GetAndroidId() {
        Log.i(TAG, "GetAndroidId: " + AndroidId);
        return AndroidId;
    }


    public String getToken() {
        return PushToken;
    }

    public void SetToken(String token) {
        PushToken = token;
    }


    /**
     * CancelALARM walks nfIds, so it must run before the list is cleared; cancelAll removes
     * notifications that are already shown.
     */
    public void ClearLocalNotifications() {
        NotificationManager nmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nmanager.cancelAll();
        CancelALARM();
        nfIds.clear();
        Log.i(LOG_TAG, "cancelAll");
    }

    public void CancelALARM() {
        for (int i = 0; i < nfIds.size(); i++) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            int notifyId = nfIds.get(i);
            // PendingIntent matching ignores extras, so this bare intent, with the same receiver
            // class and the id as request code, matches the one NotificationScheduler built for
            // that id.
            Intent intent = new Intent(this, NotificationReceiver.class);
            PendingIntent pi;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getBroadcast(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getBroadcast(this, notifyId, intent, 0);
            }
            am.cancel(pi);

        }

    }

    public void AddLocalNotification(String title, String contentText, long localNotificationTime) {
        // Example: three calls schedule ids 1, 2 and 3, leave nfIds as [1, 2, 3] and leave
        // notificationId at 4.
        NotificationScheduler.scheduleNotification(this, notificationId, localNotificationTime, title, contentText);
        nfIds.add(notificationId);
        notificationId++;
    }

    /**
     * The caller chooses notifyId and it is not added to nfIds; DeleteLocalNotificationById with
     * the same id is the matching cancel.
     */
    public void AddLocalNotification(String title, String contentText, long localNotificationTime, int notifyId) {
        Log.i(LOG_TAG, "" + notifyId + " " + title + " " + contentText + " " + localNotificationTime);
        Map<String, Serializable> data = new HashMap<>();
        // These keys are the same extras NotificationScheduler puts on its broadcast intent.
        data.put("KEY_NOTIFY_ID", notifyId);
        data.put("KEY_NOTIFY_TITLE", title);
        data.put("KEY_NOTIFY_TEXT", contentText);

        AlarmTimerUtil.setAlarmTimer(this, notifyId, localNotificationTime, TIMER_ACTION, data);
    }

    private static final String TIMER_ACTION = "TIMER_ACTION";

    public void DeleteLocalNotificationById(int notifyId) {
        Log.i(LOG_TAG, "notificationid ====" + notifyId);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification if it is already shown; the next line drops the pending alarm
        // for the same id.
        manager.cancel(notifyId);

        AlarmTimerUtil.cancelAlarmTimer(this, TIMER_ACTION, notifyId);
    }

    public void CheckFireBaseToken() {
        // Get new FCM registration token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        SetToken(token);
                    }
                });
    }

    public void SendFirebaseAnalytics(String eventName) {
        if (IsAnalyticsEnabled()) {
            Bundle bundle = new Bundle();
            // Every event carries the same fixed image_name parameter.
            bundle.putString("image_name", "测试文本");
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public void SendFirebaseAnalyticsForPurchase(String itemId, String price, String quantity, String currencyCode) {
        if (IsAnalyticsEnabled()) {
            Bundle bundle = new Bundle();

            // The affiliation is fixed; currency, item id, value and quantity come from the
            // caller.
            bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store");
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            // price must parse as a decimal such as "4.99", and quantity as a whole number such as
            // "2". Anything else throws NumberFormatException before the event is logged.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(price));
            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, Long.parseLong(quantity));

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        }
    }

    public static void openNotificationSettingsForApp(Context context) {
        // Links to this app's notification settings.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        // for Android 8 and above
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(@NonNull VKAccessToken token) {
                // Пользователь успешно авторизовался
                String userId = String.valueOf(token.getUserId());
                String email = token.getEmail();
                // Example: a user with id 12345 and no email gets the display name "VK12345".
                if (TextUtils.isEmpty(email)) {
                    email =  "VK" + userId;
                }
                LoginResultInfo resultInfo = new LoginResultInfo();
                resultInfo.ret = ChannelSdk.LoginSuccess;
                resultInfo.sdkType = ChannelSdk.SdkTypeVK;
                resultInfo.displayName = email;
                resultInfo.userId = userId;
                Log.i(TAG, "VK LoginRt:" + resultInfo.getResultInfoStr());
                // Goes to the Unity object "Msdk", method "LoginSdkRt"; the VK session is ended
                // right after, so none is kept once the result is handed on.
                UnityPlayer.UnitySendMessage("Msdk", "LoginSdkRt", resultInfo.getResultInfoStr());
                DoVKLogout();
            }
            @Override
            public void onLoginFailed(int errorCode) {
                // Произошла ошибка авторизации (например, пользователь запретил авторизацию)
            }
        });
        // Runs for every result after VK has seen it, whatever the request code.
        SdkImpl.onActivityResult(requestCode, resultCode, data);
    }

    public void DoVKLogin() {
        List<VKScope> scopes = new ArrayList<>();
        scopes.add(VKScope.EMAIL);
        // Asks for the email scope; the outcome comes back through onActivityResult.
        VK.login(this, scopes);
    }

    public void DoVKLogout() {
        VK.logout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on the SdkImpl set in onCreate, which runs before onResume.
        SdkImpl.onResume();
    }
}
