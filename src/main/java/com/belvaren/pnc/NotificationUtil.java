/*
 * Builds and posts one local notification that opens LaunchActivity when tapped. On API 26+ it
 * uses the platform builder with the "ROI" channel, and below that the compat builder.
 * notifyByAlarmByReceiver is the entry point: it drops the call if any argument is null and stamps
 * the notification with the current time.
 */
package com.belvaren.pnc;

import static com.belvaren.pnc.GameConfigs.LOG_TAG;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class NotificationUtil {

    public static void notifyByAlarmByReceiver(Context context, int notifyId, String title, String contentText) {
        // A null context, title or text returns silently and posts nothing.
        if (context == null || title == null || contentText == null) {
            return;
        }
        Log.i(LOG_TAG,"notifyByAlarmByReceiver :");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The current time is passed, so the time check in notifyMsg passes whenever the clock is
        // past the epoch.
        NotificationUtil.notifyMsg(context, title, contentText, notifyId, System.currentTimeMillis(), notificationManager);
    }

    private static void notifyMsg(Context context, String title, String message, int id, long time, NotificationManager notificationManager) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // A time of zero or less posts nothing.
        if (time <= 0) {
            return;
        }
        Log.i(LOG_TAG,"notifyMsg :" + id + " " + title);
        Intent intent = new Intent(context, LaunchActivity.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            // Every notification uses request code 1 and the same intent, so all of them share one
            // PendingIntent to LaunchActivity.
            pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的id
            String channelId = "ROI";
            // Create a notification and set the notification channel.
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setAutoCancel(true) // 点击通知后取消通知
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setOngoing(false);

            builder.setWhen(System.currentTimeMillis());
            Log.i(LOG_TAG, "SDK_INT :" + Build.VERSION.SDK_INT);
            // The icon is chosen by whether the device runs API 33 or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                builder.setSmallIcon(R.drawable.notification_icon);
            } else {
                builder.setSmallIcon(R.drawable.notification_icon_new);
            }
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon_new)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false);

            builder.setWhen(System.currentTimeMillis());
            notification = builder.build();
        }

        if (notification != null) {
            // Posting with an id that is already shown replaces that notification;
            // DeleteLocalNotificationById cancels by the same id.
            notificationManager.notify(id, notification);
        }
    }
}
