/*
 * Broadcast receiver fired by a scheduled alarm: it reads the notification id, title and text from
 * the intent extras, logs the id, and hands all three to NotificationUtil to post.
 */
package com.belvaren.pnc;

import static com.belvaren.pnc.GameConfigs.LOG_TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Target of the alarms NotificationScheduler sets. Posts the notification carried in the extras.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 is used when the alarm intent carries no id.
        int notifyId = intent.getIntExtra("KEY_NOTIFY_ID", 0);
        Log.i(LOG_TAG, "NotificationReceiver onReceive :" + notifyId);
        NotificationUtil.notifyByAlarmByReceiver(
                context,
                notifyId,
                intent.getStringExtra("KEY_NOTIFY_TITLE"),
                intent.getStringExtra("KEY_NOTIFY_TEXT"));
    }
}
