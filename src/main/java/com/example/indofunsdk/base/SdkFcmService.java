/*
 * Handles Firebase Cloud Messaging callbacks for the host app. Each new registration token is
 * passed to INDOPlatformService for upload. An incoming message whose notification payload has a
 * body is shown as a system notification; tapping it opens the class of the activity held in
 * INDOPlatformService.mActivity. Data-only messages, and notifications without a body, produce
 * nothing on screen.
 */
package com.example.indofunsdk.base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class SdkFcmService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        Log.d("onNewToken", "onNewToken: ===> " + token);
        // Follows the same rules as the token upload in SdkAnalyzeService: only non-null tokens
        // are sent, and a SecurityException is ignored.
        if (token != null) {
            try {
                INDOPlatformService.indofunUploadFCMToken(token);
            } catch (SecurityException e) {
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Only the body of the notification payload is used. The notification's title comes
            // from the app label instead.
            String messageBody = remoteMessage.getNotification().getBody();
            if (remoteMessage.getNotification().getBody() != null) {
                sendNotification(messageBody);
            }
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // Uses the class of INDOPlatformService.mActivity, so that field must already be set when
        // a message arrives. CLEAR_TOP brings a running instance of that activity forward and
        // closes the activities above it.
        Intent intent = new Intent(this, INDOPlatformService.mActivity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with an equal intent makes every notification reuse one PendingIntent.
        // FLAG_IMMUTABLE stops the receiver from altering the intent, and API 31 and later require
        // such a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // 动态获取参数
        CharSequence appName = getApplicationContext()
                .getApplicationInfo()
                .loadLabel(getApplicationContext().getPackageManager());
        String channelId = getPackageName();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The small icon is the app's own icon resource id, taken from its ApplicationInfo.
        int icon = getApplicationContext().getApplicationInfo().icon;

        //通知消息
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(appName)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 适配Android 8.0+ 需要创建NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel id that SdkAnalyzeService creates at init. Creating a channel
            // that already exists does not raise its importance.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The notification id is fixed at 0, so each new message replaces the one shown before
        // rather than stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
