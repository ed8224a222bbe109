/*
 * Checks three notification routes. UACommunication schedules local notifications through
 * AlarmManager; MainActivity schedules per-id notifications delivered by AlarmService;
 * MyFirebaseMessagingService and SdkFcmService handle push messages and new tokens. Firebase
 * events are simulated by starting those services directly with intents that carry the
 * messaging-event or new-token action. Assertions read the Robolectric shadows of AlarmManager and
 * NotificationManager, and opens() names the activity a notification would start when tapped.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.example.indofunsdk.base.SdkFcmService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import platform.PlatformServer;

public class NotificationTest extends AppTestCase {

    private static ShadowAlarmManager alarms() {
        // This shadow of the application's AlarmManager is used to peek at, fire and list
        // scheduled alarms without waiting for their times.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    private static ShadowNotificationManager shown() {
        // size() and getNotification(id) read only the notifications currently shown, so a cancel
        // is visible immediately.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private static String opens(PendingIntent intent) {
        // Returns the class name of the component targeted by the PendingIntent's saved intent,
        // for example LaunchActivity for local notifications.
        return shadowOf(intent).getSavedIntent().getComponent().getClassName();
    }

    private static Intent message(String title, String body) {
        // Title and body travel as extras. A null body exercises the case where nothing is shown.
        return new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(RemoteMessage.KEY_TITLE, title).putExtra(RemoteMessage.KEY_BODY, body);
    }

    @Test
    public void localNotificationFiresOnChannelRoiAndClearRemovesShownAndPending() {
        launch();
        UACommunication.AddLocalNotification("Energy full", "Come back", System.currentTimeMillis() + 60_000);
        // The alarm is set 60 s ahead, but fireAlarm runs it at once.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        settle();

        Notification notification = shown().getAllNotifications().get(0);
        assertEquals("ROI", notification.getChannelId());
        assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LaunchActivity.class.getName(), opens(notification.contentIntent));

        // A second, still pending notification is added so that the clear has to remove both a
        // shown notification and a scheduled alarm.
        UACommunication.AddLocalNotification("Chest ready", "Open it", System.currentTimeMillis() + 120_000);
        UACommunication.ClearLocalNotifications();
        assertEquals(0, shown().size());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void notificationByIdGoesThroughAlarmServiceAndIsDeletedById() {
        MainActivity main = launch();
        main.AddLocalNotification("Raid", "Starts now", System.currentTimeMillis() + 60_000, 7);
        assertNull(alarms().peekNextScheduledAlarm()); // no exact-alarm permission: nothing scheduled

        // The flag is static on the shadow. After this, the same call schedules an alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        main.AddLocalNotification("Raid", "Starts now", System.currentTimeMillis() + 60_000, 7);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // Firing the alarm only records a service start. resolveService checks that the start maps
        // to AlarmService, which is then created and started by hand with the fired intent.
        Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), main.getPackageManager().resolveService(fired, 0).serviceInfo.name);
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);

        // The id 7 passed to AddLocalNotification becomes the notification id.
        Notification notification = shown().getNotification(7);
        assertEquals("ROI", notification.getChannelId());
        assertEquals("Starts now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LaunchActivity.class.getName(), opens(notification.contentIntent));

        // Scheduling id 7 again and then deleting it must remove both the shown notification and
        // the new alarm.
        main.AddLocalNotification("Raid", "Again", System.currentTimeMillis() + 60_000, 7);
        main.DeleteLocalNotificationById(7);
        assertNull(shown().getNotification(7));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void pushMessageWithABodyShowsANotification() {
        launch();
        Robolectric.buildService(MyFirebaseMessagingService.class, message("Event", "Double drop today")).create().startCommand(0, 1);
        // Game push notifications use id 0 and open MainActivity.
        Notification game = shown().getNotification(0);
        assertEquals("Double drop today", game.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opens(game.contentIntent));

        // A message without a body shows nothing.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class, message("Event", null)).create().startCommand(0, 1);
        Robolectric.buildService(SdkFcmService.class, message("Event", null)).create().startCommand(0, 1);
        assertEquals(0, shown().size());

        Robolectric.buildService(SdkFcmService.class, message("Event", "Double drop today")).create().startCommand(0, 1);
        Notification sdk = shown().getNotification(0);
        // SdkFcmService uses the package name as its channel, not "ROI".
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sdk.getChannelId());
        assertEquals("Double drop today", sdk.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opens(sdk.contentIntent));
    }

    @Test
    public void newPushTokenReachesTheGameAndThePlatform() {
        launch();
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm-new-1");
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 1);
        // GetPushToken returns the token the game service has just received.
        assertEquals("fcm-new-1", UACommunication.GetPushToken());

        Robolectric.buildService(SdkFcmService.class, token).create().startCommand(0, 1);
        settle();
        List<PlatformServer.Request> devices = requests("POST", "devices");
        // The last devices request is read, so only the most recent one needs to carry the new
        // token.
        assertEquals("fcm-new-1", devices.get(devices.size() - 1).params.get("fcm_token"));
    }
}
