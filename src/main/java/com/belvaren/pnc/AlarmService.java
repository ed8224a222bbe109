/*
 * Started service that reads a notification id, title and text from the intent extras and posts
 * the notification through NotificationUtil.
 */
package com.belvaren.pnc;

import static com.belvaren.pnc.GameConfigs.LOG_TAG;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AlarmService extends Service {

    public AlarmService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound, only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // A missing extra defaults to 0, so any id below 1 is skipped. Any exception,
            // including one from a null intent, is printed, and the service still returns the
            // default start result.
            final int notifyId = intent.getIntExtra("KEY_NOTIFY_ID", 0);
            if (notifyId < 1) {
                return super.onStartCommand(intent, flags, startId);
            }

            Log.i(LOG_TAG, "onStartCommand :" + notifyId);

            NotificationUtil.notifyByAlarmByReceiver(
                this,
                notifyId,
                intent.getStringExtra("KEY_NOTIFY_TITLE"),
                intent.getStringExtra("KEY_NOTIFY_TEXT"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
