/*
 * Checks that SdkHeartbeatUtil POSTs to users/me/online-statuses/<session> once a user is logged
 * in. It also checks that the heartbeat stops when the app goes to the background, starts again in
 * front, and retries after a network failure. A second session for the same account ends in an
 * alert that, once confirmed, broadcasts UserKickedOutNotification.
 */
package com.example.indofunsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.belvaren.pnc.AppTestCase;
import com.example.indofunsdk.api.INDORequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import platform.PlatformServer;

public class HeartbeatTest extends AppTestCase {

    private static int heartbeats(String session) {
        // Counts heartbeats for one session only, so requests for other sessions are ignored.
        return requests("POST", "users/me/online-statuses/" + session).size();
    }

    @Test
    public void heartbeatGoesOutOnLoginStopsInBackgroundAndAlertsWhenLoggedInElsewhere() {
        launch();
        String session = logIn().getSession_id();
        // One heartbeat goes out as soon as the login is done.
        assertEquals(1, heartbeats(session));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same account logs in again elsewhere (a new session); this app keeps the first one.
        INDORequest.guestLoginWithURL("auth/guest-login", IGNORE);
        settle();

        // Stopped in the background (a running heartbeat would not start again), restarted in front.
        toBackgroundAndBack();
        // Two means one at login and one after coming back to the front.
        assertEquals(2, heartbeats(session));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your account has logged in on another device", shadowOf(alert).getMessage().toString());
        // Confirming the alert sends the UserKickedOutNotification broadcast checked below.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "UserKickedOutNotification".equals(i.getAction())));
    }

    @Test
    public void heartbeatRetriesAfterANetworkFailureAndNeedsALogin() {
        // The instance is fetched before launch so the same object can be driven directly later in
        // the test.
        SdkHeartbeatUtil heartbeat = SdkHeartbeatUtil.getInstance(RuntimeEnvironment.getApplication());
        launch();
        heartbeat.startHeartbeat(); // no login yet: nothing starts
        settle();
        assertTrue(PlatformServer.requests.stream().noneMatch(r -> r.path.contains("online-statuses")));

        String session = logIn().getSession_id();
        // The heartbeat is stopped first, because a running one would not start again on the new
        // URL.
        heartbeat.stopHeartbeat();
        String baseUrl = SdkConstants.BASE_URL;
        SdkConstants.BASE_URL = "http://127.0.0.1:9/"; // nothing listens: the tick fails
        heartbeat.startHeartbeat();
        settle();
        // BASE_URL is restored right after the failed tick so the retry reaches the server; the
        // one heartbeat counted is the one from login.
        SdkConstants.BASE_URL = baseUrl;
        assertEquals(1, heartbeats(session));
        // Advancing the main looper by 5 s runs the retry without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(2, heartbeats(session));
    }

}
