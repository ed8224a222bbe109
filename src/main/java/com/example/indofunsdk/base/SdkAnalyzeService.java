/*
 * Starts the analytics and engagement services the SDK needs through one lazily created instance.
 * initAdjustSDK is the single entry point. It starts Adjust from static settings on
 * INDOPlatformService, warms the Adjust ADID and User-Agent caches, requests a Play in-app review
 * handle, and sets up Firebase Analytics, a notification channel and FCM token upload. Most
 * results are not returned: the review manager, review info and Firebase Analytics handle are
 * written to static fields of INDOPlatformService, some of them only after asynchronous tasks
 * finish. An attribution listener reports the device again with the attribution network as its
 * channel.
 */
package com.example.indofunsdk.base;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.config.SdkAdjustHelper;
import com.example.indofunsdk.config.SdkEventsUtil;
import com.example.indofunsdk.config.SdkUAHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Analytics Service
 * Manages SDK analytics initialization and tracking
 */
public class SdkAnalyzeService {

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static SdkAnalyzeService instance;

    private SdkAnalyzeService() {
    }

    /**
     * The unlocked null check avoids taking the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each building an instance.
     */
    public static SdkAnalyzeService getInstance() {
        if (instance == null) {
            synchronized (SdkAnalyzeService.class) {
                if (instance == null) {
                    instance = new SdkAnalyzeService();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize Adjust SDK for analytics tracking
     */
    public void initAdjustSDK(Application app) {
        // The app token, environment and Facebook app id are read from static fields of
        // INDOPlatformService at this moment, so they have to be assigned before initAdjustSDK is
        // called.
        AdjustConfig config = new AdjustConfig(
                app,
                INDOPlatformService.adjust_token_Indo,
                INDOPlatformService.environment
        );
        
        // Adjust may send tracked data while the app is in the background, and its log level is
        // verbose no matter which environment is configured.
        config.enableSendingInBackground();
        config.setLogLevel(LogLevel.VERBOSE);
        config.setFbAppId(INDOPlatformService.fb_Appid_Indo);
        config.setOnAttributionChangedListener(newOnAttributionChangedListener());

        // The prefetch below fills SdkAdjustHelper's static cache, which
        // SdkDeviceInfoUtil.getAdjustAdid later reads synchronously. If Adjust reports no ADID
        // within 3000 ms, the cache holds the string "null" for all later calls. The callback body
        // is empty because only that caching side effect is wanted.
        Adjust.initSdk(config);
        // Pre-fetch ADID with timeout
        SdkAdjustHelper.getAdidWithTimeout(3000, adid -> {
            // Cache will be available for SdkDeviceInfoUtil
        });

        // Both helpers only start asynchronous work and return at once; their results arrive later
        // on their own listeners.
        initReviewManager(app);
        initFirebaseAction(app);

        // Pre-fetch User-Agent
        SdkUAHelper.getUserAgent(app, ua -> {
        });
    }

    /**
     * Adjust calls this listener when attribution becomes known or changes. Each call first
     * reports a device-attribution-complete event, then calls INDORequest.indofunSDKReInit with
     * the "devices" path and the attribution network as the channel. A success result is only
     * logged and a failure is ignored. Any exception raised while doing this is caught and logged,
     * so it never escapes into Adjust's callback.
     */
    private static OnAttributionChangedListener newOnAttributionChangedListener() {
        return new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                try {
                    SdkEventsUtil.eventDeviceAttributionComplete();
                    String channel = attribution.network;
                    INDORequest.indofunSDKReInit("devices", channel, new INDORequest.ResultCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("INDOPlatformService", "onAttributionChanged: ==" + result);
                        }

                        @Override
                        public void onFailure(Exception exception) {
                        }

                    });
                } catch (Exception e) {
                    Log.d("Exception", "onAttributionChanged: ==" + e);
                }
            }
        };
    }

    /**
     * Initialize Firebase Analytics and FCM
     */
    private static void initFirebaseAction(Application app) {
        // The analytics handle is kept in a static field of INDOPlatformService; FirebaseApp is
        // then initialized for the same application.
        INDOPlatformService.mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
        FirebaseApp.initializeApp(app);

        // Create notification channel for API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26. The channel id is the package name,
            // which is the same id SdkFcmService uses when it posts notifications, and the channel
            // name is the app's label.
            CharSequence appName = app.getApplicationContext()
                    .getApplicationInfo()
                    .loadLabel(app.getApplicationContext().getPackageManager());
            String channelId = app.getPackageName();
            NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
            NotificationChannel appChannel = new NotificationChannel(
                    channelId,
                    appName.toString(),
                    NotificationManager.IMPORTANCE_LOW
            );
            notificationManager.createNotificationChannel(appChannel);
        }

        // Fetch FCM token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // The token is uploaded only when the fetch succeeds and the token is
                        // non-null. A SecurityException thrown by the upload is caught and
                        // dropped; a failed fetch is only logged.
                        if (task.isSuccessful()) {
                            String token = task.getResult();
                            Log.d("FCMtoken", "onComplete: ==> " + token);
                            if (token != null) {
                                try {
                                    INDOPlatformService.indofunUploadFCMToken(token);
                                } catch (SecurityException e) {
                                }
                            }
                        } else {
                            Log.w("FCMtoken", "Fetching FCM registration token failed", task.getException());
                        }
                    }
                });
    }

    /**
     * Initialize Google Play In-App Review Manager
     */
    private static void initReviewManager(Application app) {
        // A ReviewInfo is requested up front, so a later review prompt can read
        // INDOPlatformService.reviewInfo without waiting. On failure that field keeps whatever it
        // held before, and only an error is logged.
        INDOPlatformService.manager = ReviewManagerFactory.create(app);
        Task<ReviewInfo> request = INDOPlatformService.manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                INDOPlatformService.reviewInfo = task.getResult();
            } else {
                Log.e("review", "Connection failed");
            }
        });
    }
}
