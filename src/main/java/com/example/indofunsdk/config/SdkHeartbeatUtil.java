/*
 * Keeps the logged-in session reported as online by sending a heartbeat every five minutes on a
 * Timer, retrying failed sends after a short delay. When the server answers with status 2, it
 * shows a dialog with the server's message. Confirming that dialog stops the heartbeat and
 * broadcasts "UserKickedOutNotification". startHeartbeat takes its credentials from
 * INDOPlatformService.loginResult and does nothing if already running or if any credential is
 * missing. stopHeartbeat cancels the timer and clears the flag, so a later start can run again.
 */
package com.example.indofunsdk.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.R;

import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.model.SdkHeartbeat;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

/**在线心跳
 * 定时上报在线状态，被踢下线时弹框提示。
 */
public class SdkHeartbeatUtil {
    private static final String TAG = "[心跳]";

    private Context appContext;
    private static SdkHeartbeatUtil instance;
    private Timer timer;
    private boolean isRunning = false;
    /**
     * 1000 * 60 * 5 = 300000 ms between scheduled sends.
     */
    private static final long HEARTBEAT_INTERVAL = 1000 * 60 * 5; // 5 minutes in milliseconds
    private static final long RETRY_DELAY = 5000;
    /**
     * Each tick starts at 3. A failure waits RETRY_DELAY and tries again with the count minus one,
     * so there are at most three sends per tick, spaced 5 seconds apart.
     */
    private static final int MAX_RETRY = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SdkHeartbeat sdkHeartbeat;
    private String session_Id;
    private String access_Token;

    private SdkHeartbeatUtil(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first context is used, stored as its application context; contexts passed later are
     * ignored.
     */
    public static synchronized SdkHeartbeatUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SdkHeartbeatUtil(context);
        }
        return instance;
    }

    public synchronized void startHeartbeat() {
        if (isRunning) {
            return;
        }
        String userId = "";
        // These locals shadow the fields, which are assigned only after all checks pass.
        String session_Id = "";
        String access_Token = "";
        try {
            if (INDOPlatformService.loginResult != null && INDOPlatformService.loginResult.getData() != null) {
                userId = INDOPlatformService.loginResult.getData().getUser_id();
                session_Id = INDOPlatformService.loginResult.getData().getSession_id();
                access_Token = INDOPlatformService.loginResult.getData().getAccess_token();
            }
        }  catch (SecurityException e) {
        }

        // A missing or empty user ID, session ID or token returns without setting isRunning, so
        // startHeartbeat can be called again once login data exists.
        if (userId == null || session_Id == null || access_Token == null) return;
        if (userId.isEmpty() || session_Id.isEmpty() || access_Token.isEmpty()) return;
        this.session_Id = session_Id;
        this.access_Token = access_Token;
        // The flag is set before the timer starts, so repeated calls return at the top.
        isRunning = true;
        Log.d(TAG, "启动心跳: userId=" + userId);
        startTimer();
    }

    public synchronized void stopHeartbeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isRunning = false;
        Log.d(TAG, "停止心跳");
    }

    private void startTimer() {
        timer = new Timer();
        // A delay of 0 sends the first heartbeat immediately on the Timer's thread, then every
        // HEARTBEAT_INTERVAL after that.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendHeartbeatWithRetry(MAX_RETRY);
            }
        }, 0, HEARTBEAT_INTERVAL);
    }

    private void sendHeartbeatWithRetry(int retryCount) {
        // A count of 0 ends the retry chain.
        if (retryCount <= 0) return;
        String url = "users/me/online-statuses/" + session_Id;
        INDORequest.heartbeatWithURL(url, access_Token, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String jsonString) {
                Log.d(TAG, "发送心跳请求成功：" + jsonString);
                // 处理JSON字符串
                Gson gson = new Gson();
                // The parsed response is kept in the field because showAlertDialog reads its
                // message later. Status 1 is ignored, status 2 shows the dialog, and any other
                // status does nothing.
                sdkHeartbeat = gson.fromJson(jsonString, SdkHeartbeat.class);
                if (sdkHeartbeat.getStatus() == 1) return;
                if (sdkHeartbeat.getStatus() == 2) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        showAlertDialog();
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "发送心跳请求失败：" + e);
                // The retry runs on the main handler, independent of the timer, so it can overlap
                // the next tick. A stop before it is due cancels it.
                mainHandler.postDelayed(() -> {
                    if (isRunning) sendHeartbeatWithRetry(retryCount - 1);
                }, RETRY_DELAY);
            }
        });
    }

    /**
     * Runs only from the dialog's positive button. It stops the heartbeat first, then sends the
     * broadcast on the main thread.
     */
    private void handleKickOut() {
        stopHeartbeat();
        // 在主线程通知UI进行相应处理
        mainHandler.post(() -> {
            Intent intent = new Intent("UserKickedOutNotification");
            appContext.sendBroadcast(intent);
        });
    }

    private void showAlertDialog() {
        // The dialog needs a visible Activity rather than the application context, so it is
        // skipped when INDOPlatformService has none.
        Activity activity = INDOPlatformService.currentActivity;
        if (activity == null) {
            Log.e(TAG, "无法显示弹框：当前没有可见 Activity。");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(sdkHeartbeat.getMessage())
                .setPositiveButton(com.example.indofunsdk.R.string.sure_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleKickOut();
                    }
                });

        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "显示弹窗失败: " + e.getMessage());
        }
    }
}
