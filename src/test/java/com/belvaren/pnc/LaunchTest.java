/*
 * Checks what launching the app sets up and how SDK init behaves against the server. A launch
 * gives a notification channel, a permission request, push and ad ids, a consent query, a signed
 * device registration and the activate event. Other tests cover init while offline, the retry
 * count when the server answers badly, and the EEA consent dialog. That dialog's answer must reach
 * Firebase, Adjust and the server before init goes on. The consent test relaunches in a loop and
 * clears MainActivity.activityContext each time, so a new MainActivity is made.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.callback.InitcallBack;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.vk.api.sdk.VK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import platform.PlatformServer;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherStartsMainActivityWhichSetsUpTheAppAndTheSdk() {
        MainActivity main = launch();

        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("ROI"));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        assertNotNull(VK.appContext);
        assertFalse(UACommunication.GetPushToken().isEmpty());
        assertFalse(main.GetGoogleAdId().isEmpty());
        // SDK init: consents asked, the device registered with a sign, the "activate" event tracked.
        assertEquals(1, requests("GET", "consents").size());
        PlatformServer.Request device = requests("POST", "devices").get(0);
        assertNotNull(device.params.get("sign"));
        assertEquals("1.0.0(1)", device.params.get("game_version")); // versionName(versionCode)
        AdjustEvent activate = Adjust.trackedEvents.get(0);
        // The activate event carries the device id that init got back from the server.
        assertEquals(INDOPlatformService.initResult.getData().getDevice_id(), activate.callbackParameters.get("plt_device_id"));
        assertEquals(main.getString(R.string.facebook_app_id), Adjust.config.fbAppId);

        // A second launch finds MainActivity and closes itself.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The second launch finishes itself at once instead of starting another MainActivity.
        assertTrue(again.isFinishing());
    }

    @Test
    public void offlineInitShowsNetworkErrorAndSendsNothing() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline before launch, so init stops before
        // its first request.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Cleared before launch so that only this launch's events are checked.
        Adjust.trackedEvents.clear();

        MainActivity main = launch();

        assertEquals(main.getString(com.example.indofunsdk.R.string.network_error), lastToast());
        assertTrue(requests("GET", "consents").isEmpty());
        assertTrue(Adjust.trackedEvents.isEmpty());
    }

    @Test
    public void initRetriesDevicesTenTimesOnBadAnswersThenReportsFailure() throws Exception {
        MainActivity main = launch();
        AtomicInteger successes = new AtomicInteger();
        AtomicInteger failures = new AtomicInteger();
        InitcallBack counting = new InitcallBack() {
            @Override
            public void onSuccess(boolean success) {
                successes.incrementAndGet();
            }

            @Override
            public void onFailure(boolean failure) {
                failures.incrementAndGet();
            }
        };
        // A 502 with an HTML body: eleven /devices requests are expected, one first try plus ten
        // retries, followed by a single failure and no success.
        initSdk(main, serverAnswering(502, "<html>502 Bad Gateway</html>"), counting);
        // Retries can take more than one settle; the extra settle gives any late request time to
        // show before the count.
        settleUntil(() -> failures.get() > 0);
        settle();
        assertEquals(11, Collections.frequency(fixedServerPaths, "/devices"));
        assertEquals(1, failures.get());
        assertEquals(0, successes.get());

        // An error status with no data is a failure at once.
        initSdk(main, serverAnswering(200, "{\"status\":0,\"message\":\"Closed for maintenance\"}"), counting);
        // An answer with status 0, a message and no data fails without retries, raising the count
        // from 1 to 2.
        settleUntil(() -> failures.get() > 1);
        assertEquals(2, failures.get());
        assertEquals(0, successes.get());
    }

    @Test
    public void eeaConsentDialogAnswerReachesFirebaseAdjustAndTheServerThenInitGoesOn() {
        // Runs once agreeing and once denying, each time with fresh server state and the EEA flag
        // set, so the dialog appears on both launches.
        for (boolean agree : new boolean[] {true, false}) {
            PlatformServer.reset();
            PlatformServer.isEea = true;
            Adjust.trackedEvents.clear();
            Adjust.thirdPartySharings.clear();
            MainActivity.activityContext = null;
            launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Init waits on the dialog: no event is tracked until it is answered.
            assertTrue(Adjust.trackedEvents.isEmpty());

            dialog.findViewById(agree ? com.example.indofunsdk.R.id.btnConsent : com.example.indofunsdk.R.id.btnDeny).performClick();
            // Waits for both the consent post and the activate event, which can need more than one
            // settle after the click.
            settleUntil(() -> !requests("POST", "consents").isEmpty() && !Adjust.trackedEvents.isEmpty());

            String given = agree ? "1" : "0";
            // All consent types get the same status, the one matching the answer.
            assertEquals(new HashSet<>(Arrays.asList(agree ? ConsentStatus.GRANTED : ConsentStatus.DENIED)),
                    new HashSet<>(FirebaseAnalytics.lastConsent.values()));
            // Exactly four consent types are set.
            assertEquals(4, FirebaseAnalytics.lastConsent.size());
            // npa asks for non-personalized ads, so it is the opposite of the answer.
            Map<String, String> detail = Map.of("eea", "1", "ad_personalization", given, "ad_user_data", given, "npa", agree ? "0" : "1");
            // Adjust's google_dma options and the server's consent_detail must hold the same map.
            assertEquals(detail, Adjust.thirdPartySharings.get(0).granularOptions.get("google_dma"));
            assertEquals(given, requests("POST", "consents").get(0).params.get("consent_given"));
            assertEquals(detail, requests("POST", "consents").get(0).params.get("consent_detail"));
            assertEquals("act001", Adjust.trackedEvents.get(0).eventToken);
        }
        // The answer is on the server now: the next launch asks no more, shares nothing and inits.
        Adjust.trackedEvents.clear();
        Adjust.thirdPartySharings.clear();
        MainActivity.activityContext = null;
        launch();
        settleUntil(() -> !Adjust.trackedEvents.isEmpty());
        // The latest dialog is still the one answered in the loop; a new dialog would be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Adjust.thirdPartySharings.isEmpty());
        assertEquals("act001", Adjust.trackedEvents.get(0).eventToken);
    }
}
