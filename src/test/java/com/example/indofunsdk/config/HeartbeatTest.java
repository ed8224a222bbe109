package com.example.indofunsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.belvaren.pnc.AppTestCase;
import com.example.indofunsdk.api.INDORequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

public class HeartbeatTest extends AppTestCase {

    private static int heartbeats(String session) {
        return requests("POST", "users/me/online-statuses/" + session).size();
    }

    /** Stops every shown activity as the system does when the app leaves the screen. */
    private static List<Activity> toBackground() {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        List<Activity> shown = new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        for (Activity activity : shown) {
            in.callActivityOnPause(activity);
            in.callActivityOnStop(activity);
        }
        settle();
        return shown;
    }

    private static void toForeground(List<Activity> shown) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : shown) {
            in.callActivityOnRestart(activity);
            in.callActivityOnStart(activity);
            in.callActivityOnResume(activity);
        }
        settle();
    }

    @Test
    public void heartbeatGoesOutOnLoginStopsInBackgroundAndAlertsWhenLoggedInElsewhere() {
        launch();
        String session = logIn().getSession_id();
        assertEquals(1, heartbeats(session));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same account logs in again elsewhere (a new session); this app keeps the first one.
        INDORequest.guestLoginWithURL("auth/guest-login", IGNORE);
        settle();

        List<Activity> shown = toBackground();
        assertEquals(1, heartbeats(session));
        toForeground(shown);
        assertEquals(2, heartbeats(session));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your account has logged in on another device", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "UserKickedOutNotification".equals(i.getAction())));
        // The kicked-out session's heartbeat was stopped: a start runs again and ticks at once.
        SdkHeartbeatUtil.getInstance(RuntimeEnvironment.getApplication()).startHeartbeat();
        settle();
        assertEquals(3, heartbeats(session));
    }

    @Test
    public void heartbeatRetriesAfterANetworkFailureAndNeedsALogin() {
        SdkHeartbeatUtil heartbeat = SdkHeartbeatUtil.getInstance(RuntimeEnvironment.getApplication());
        launch();
        heartbeat.startHeartbeat(); // no login yet: nothing starts
        settle();
        assertTrue(PlatformServer.requests.stream().noneMatch(r -> r.path.contains("online-statuses")));

        String session = logIn().getSession_id();
        heartbeat.stopHeartbeat();
        String baseUrl = SdkConstants.BASE_URL;
        SdkConstants.BASE_URL = "http://127.0.0.1:9/"; // nothing listens: the tick fails
        heartbeat.startHeartbeat();
        settle();
        SdkConstants.BASE_URL = baseUrl;
        assertEquals(1, heartbeats(session));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(2, heartbeats(session));
    }

}
