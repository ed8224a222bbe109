/*
 * Sets one wake-up alarm per notification id that sends a broadcast to NotificationReceiver,
 * carrying the id, title and text as extras.
 */
package com.belvaren.pnc;

import static com.belvaren.pnc.GameConfigs.LOG_TAG;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class NotificationScheduler {
    public static void scheduleNotification(Context context, int notifyId, long triggerTime, String title, String content) {
        // 获取AlarmManager实例
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 创建一个Intent，指定广播接收者
        Intent intent = new Intent(context, NotificationReceiver.class);
        // These keys match the ones MainActivity's four-argument AddLocalNotification uses.
        intent.putExtra("KEY_NOTIFY_ID", notifyId);
        intent.putExtra("KEY_NOTIFY_TITLE",title);
        intent.putExtra("KEY_NOTIFY_TEXT",content);
        // 创建一个PendingIntent，用于在时间到达时触发广播
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Using notifyId as the request code keeps each id's PendingIntent separate;
            // FLAG_UPDATE_CURRENT makes a repeated id replace the stored title and text, and API
            // 31+ needs an explicit mutability flag.
            pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // 设置在指定的时间触发通知
        Log.i(LOG_TAG,"notification  time : " + triggerTime);
        // triggerTime is wall-clock milliseconds since the epoch; RTC_WAKEUP wakes the device once
        // that time passes.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }
}
