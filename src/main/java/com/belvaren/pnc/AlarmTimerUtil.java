/*
 * Schedules and cancels exact wake-up alarms backed by PendingIntents. setAlarmTimer builds an
 * intent from an action, the app package and optional extras, then registers it with AlarmManager
 * using notifyId as the request code. cancelAlarmTimer rebuilds an equal intent to find and cancel
 * that alarm, and cancelAlarmTimerBroadcast does the same for a broadcast PendingIntent. On API 31
 * (S) and later, all three methods return silently when the app may not schedule exact alarms.
 */
package com.belvaren.pnc;

import static com.belvaren.pnc.GameConfigs.LOG_TAG;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;

public class AlarmTimerUtil {
    /**
     * triggerAtMillis is wall-clock time in epoch milliseconds. Scheduling again with the same
     * notifyId and action replaces the earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new
     * extras.
     */
    public static void setAlarmTimer(Context context, int notifyId, long triggerAtMillis, String action, Map<String, Serializable> extras) {
            Intent intent = new Intent();
            intent.setAction(action);
            // Package-scoped, so the alarm reaches the unexported AlarmService.
            intent.setPackage(context.getPackageName());
            if (extras != null){
               for (String key : extras.keySet()){
                   intent.putExtra(key, extras.get(key));
               }
            }

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent;
            // From API 31 a PendingIntent must state its mutability, hence FLAG_IMMUTABLE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    pendingIntent = PendingIntent.getService(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    // Without exact-alarm permission nothing is scheduled and nothing is logged.
                    return;
                }
            } else {
                pendingIntent = PendingIntent.getService(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Fires at the exact time even in Doze and wakes the device, since the clock type is
            // RTC_WAKEUP.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            Log.i(LOG_TAG, "setAlarmTimer :" + notifyId);
    }

    /**
     * The action, package, request code and service type must match setAlarmTimer for cancel to
     * find the same PendingIntent.
     */
    public static void cancelAlarmTimer(Context context, String action, int notifyId) {
        Log.i(LOG_TAG, "cancelAlarmTimer :" + notifyId);

        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                pendingIntent = PendingIntent.getService(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                return;
            }
        } else {
            // PendingIntent lookup compares the request code and the intent's action and package
            // but not its extras, so the extras given to setAlarmTimer need not be repeated.
            pendingIntent = PendingIntent.getService(context, notifyId, intent, 0);
        }

        alarmManager.cancel(pendingIntent);
    }
    /**
     * Matches only a PendingIntent made with getBroadcast from an intent carrying just this
     * action, with no package, and the same request code. It never finds alarms scheduled by
     * setAlarmTimer.
     */
    public static void cancelAlarmTimerBroadcast(Context context, String action, int notifyId) {
        Log.i(LOG_TAG, "cancelAlarmTimer :" + notifyId);

        Intent intent = new Intent();
        intent.setAction(action);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                return;
            }
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, 0);
        }

        alarmManager.cancel(pendingIntent);
    }
}
