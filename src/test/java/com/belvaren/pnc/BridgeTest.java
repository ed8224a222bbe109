/*
 * Calls into UACommunication, the bridge that Unity uses, from a launched app and checks what
 * arrives on the far side. The far side may be requests recorded by PlatformServer, events
 * recorded by the Adjust, Firebase and TikTok classes, or intents queued on Robolectric's
 * application shadow. It may also be system state such as the clipboard and settings, or messages
 * sent back to Unity. Results that pass through the main looper are read after settle; calls that
 * log directly, such as the Firebase ones, are checked at once.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belvaren.browser.WebActivity;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tiktok.TikTokBusinessSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebSettings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import platform.PlatformServer;

public class BridgeTest extends AppTestCase {

    /**
     * Role JSON shared by the upload calls; level is a JSON number here but reaches the server as
     * the string 12.
     */
    private static final String ROLE = "{\"playerId\":\"r7\",\"playerName\":\"Hero\",\"level\":12,\"serverId\":\"s1\",\"serverName\":\"Alpha\"}";

    /**
     * Takes the next started intent off the application's queue, or null when none is left, so
     * each call consumes one.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void uploadUserInfoReportsServerSelectionAndRoleCreationOnly() {
        launch();
        // Three upload types with the same role; the server must see exactly two role requests,
        // one at roles/r7 and one at roles.
        UACommunication.UploadUserInfo(1, ROLE);
        UACommunication.UploadUserInfo(2, ROLE);
        UACommunication.UploadUserInfo(3, ROLE);
        settle();

        // Both requests carry the same fields under snake-case names, for example playerId as
        // role_id and serverName as server_name.
        for (PlatformServer.Request role : Arrays.asList(requests("POST", "roles/r7").get(0), requests("POST", "roles").get(0))) {
            assertEquals("r7", role.params.get("role_id"));
            assertEquals("Hero", role.params.get("role_name"));
            assertEquals("12", role.params.get("level"));
            assertEquals("s1", role.params.get("server_id"));
            assertEquals("Alpha", role.params.get("server_name"));
        }
        // Counts every path that starts with roles, so any request from the third call would make
        // this fail.
        assertEquals(2, PlatformServer.requests.stream().filter(r -> r.path.startsWith("roles")).count());
    }

    @Test
    public void logEventReachesAdjustWithTheInitTokenFirebaseAndTikTok() {
        launch();
        // Cleared after launch, because launch itself tracks an event, as LaunchTest shows.
        Adjust.trackedEvents.clear();
        FirebaseAnalytics.loggedEvents.clear();
        TikTokBusinessSdk.trackedEvents.clear();

        // The JSON params string is parsed into separate parameters for every receiver.
        UACommunication.LogEvent("tutorial_complete", "{\"step\":3}");
        // An empty params string and a null one must both be accepted without throwing.
        UACommunication.LogEvent("AchieveLevel_40", "");
        UACommunication.LogEvent("shop_open", null);
        settle();

        // Each name maps to its own Adjust token, and the parsed params become callback
        // parameters, the number 3 arriving as the string 3.
        AdjustEvent tutorial = Adjust.trackedEvents.get(0);
        assertEquals("tut001", tutorial.eventToken);
        assertEquals("3", tutorial.callbackParameters.get("step"));
        assertEquals("lvl040", Adjust.trackedEvents.get(1).eventToken);
        assertEquals(2, Adjust.trackedEvents.size()); // no token for shop_open
        List<Pair<String, Bundle>> firebase = FirebaseAnalytics.loggedEvents;
        assertEquals("tutorial_complete", firebase.get(0).first);
        assertEquals("3", firebase.get(0).second.getString("step"));
        // Firebase gets all three events, with shop_open at index 2, including the one that Adjust
        // has no token for.
        assertEquals("shop_open", firebase.get(2).first);
        // TikTok gets its own names and only for the first two events; AchieveLevel_40 maps to
        // AchieveLevel without the level suffix.
        assertEquals(Arrays.asList("CompleteTutorial", "AchieveLevel"), TikTokBusinessSdk.trackedEvents);
    }

    @Test
    public void firebaseEventsAreLoggedOnlyWhileAnalyticsIsEnabled() throws Exception {
        MainActivity main = launch();
        FirebaseAnalytics.loggedEvents.clear();

        // No settle is needed: these calls log to Firebase at once.
        UACommunication.SendFireBaseEvent("shop_open");
        UACommunication.SendFirePurchaseEvent("gem_100", "4.99", "2", "USD");
        assertEquals("shop_open", FirebaseAnalytics.loggedEvents.get(0).first);
        Pair<String, Bundle> purchase = FirebaseAnalytics.loggedEvents.get(1);
        assertEquals(FirebaseAnalytics.Event.PURCHASE, purchase.first);
        assertEquals("gem_100", purchase.second.getString(FirebaseAnalytics.Param.ITEM_ID));
        // The string arguments are parsed, 4.99 into a double value and 2 into a long quantity.
        assertEquals(4.99, purchase.second.getDouble(FirebaseAnalytics.Param.VALUE), 0);
        assertEquals(2, purchase.second.getLong(FirebaseAnalytics.Param.QUANTITY));
        assertEquals("USD", purchase.second.getString(FirebaseAnalytics.Param.CURRENCY));

        // Turning off the AnalyticsEnabled meta-data in the installed package info must stop both
        // calls without a relaunch, so the flag is read on every call.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .applicationInfo.metaData.putBoolean("AnalyticsEnabled", false);
        UACommunication.SendFireBaseEvent("shop_open");
        UACommunication.SendFirePurchaseEvent("gem_100", "4.99", "2", "USD");
        // Still only the two events logged before the flag was turned off.
        assertEquals(2, FirebaseAnalytics.loggedEvents.size());
    }

    @Test
    public void openReviewLaunchesTheInAppReviewFlow() {
        MainActivity main = launch();
        // Read before the call because the count is static and earlier tests may already have
        // raised it.
        int launched = ReviewManager.launchCount;
        UACommunication.OpenReview();
        settle();
        assertEquals(launched + 1, ReviewManager.launchCount);
        assertEquals(main.getPackageName(), ReviewManager.lastLaunchedPackage);
    }

    @Test
    public void deviceInfoIsReadFromTheDevice() throws Exception {
        MainActivity main = launch();
        // Read from the host's /proc/cpuinfo at test time: getCPU must return the first line that
        // mentions hardware, ignoring case, or empty text when no line does.
        String hardware = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream()
                .filter(l -> l.toLowerCase().contains("hardware")).findFirst().orElse("");
        assertEquals(hardware, UACommunication.getCPU());

        // Robolectric's default build values count as a real device for both checks; an
        // emulator-style fingerprint and hardware name turn both to true.
        assertFalse(UACommunication.isEmulator());
        assertFalse(UACommunication.isEmulatorV2());
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:userdebug/dev-keys");
        ShadowBuild.setHardware("ranchu");
        assertTrue(UACommunication.isEmulator());
        assertTrue(UACommunication.isEmulatorV2());

        ShadowTelephonyManager phone = shadowOf(main.getSystemService(TelephonyManager.class));
        phone.setImei("356938035643809");
        assertEquals("356938035643809", UACommunication.getImei());
        // Without the phone-state permission the IMEI is empty text, neither null nor an
        // exception.
        phone.setReadPhoneStatePermission(false);
        assertEquals("", UACommunication.getImei());

        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15)");
        assertEquals("Mozilla/5.0 (Linux; Android 15)", UACommunication.getUserAgent());

        // Written to the secure settings store, so getAndroidId must read the value back
        // unchanged.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", UACommunication.getAndroidId());

        // Whether the app may post notifications.
        assertTrue(UACommunication.isNoticationEnabled());
        // With notifications turned off for the app in NotificationManager, the check must now
        // report false.
        shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(UACommunication.isNoticationEnabled());
    }

    @Test
    public void copyTextToClipboardPutsTheTextOnTheClipboard() {
        MainActivity main = launch();
        // Unlike most bridge calls this is an instance method, so a fresh UACommunication is made.
        new UACommunication().copyTextToClipboard("ID 1001");
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("ID 1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openUrlShowsThePageAndKeepsWebLinksInside() {
        launch();
        // The page opens in the app's WebActivity, which is found through the intent the call
        // started.
        new UACommunication().openUrl("https://example.com/news");
        WebActivity page = startedActivity(WebActivity.class);
        WebView web = page.findViewById(R.id.webView);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false keeps http links in the WebView, which loads them itself, and no
        // activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://example.com/more"));
        assertEquals("http://example.com/more", shadowOf(web).getLastLoadedUrl());
        assertNull(nextStarted());

        // Other schemes go to the system as ACTION_VIEW and the method returns true, so the
        // WebView stays on its last page.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:help@example.com"), mail.getData());
        assertEquals("http://example.com/more", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void systemScreensAreOpenedWithTheMatchingIntents() {
        MainActivity main = launch();
        Application app = main.getApplication();
        // Launch queues an intent for its permission request; taking it off first means each later
        // nextStarted sees only the intent under test.
        nextStarted(); // the permission request

        UACommunication.intentUrl("https://example.com/event");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/event"), view.getData());

        UACommunication.launchAppDetail("com.example.game");
        Intent market = nextStarted();
        // The package is set to the Play Store app, so the market link opens there.
        assertEquals(Uri.parse("market://details?id=com.example.game"), market.getData());
        assertEquals("com.android.vending", market.getPackage());
        // An empty package starts nothing.
        UACommunication.launchAppDetail("");
        assertNull(nextStarted());

        UACommunication.openAppSetting();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data is the package: URI of this app, which opens its own details screen.
        assertEquals(Uri.parse("package:" + main.getPackageName()), details.getData());

        MainActivity.openNotificationSettingsForApp(main);
        Intent notifications = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(main.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // No app for the link: a toast instead of a crash; no app-details screen: general settings.
        shadowOf(app).checkActivities(true);
        // After checkActivities(true), only intents with a registered handler resolve, and the
        // general settings screen is the only one registered here.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);
        // This scheme has no handler, so the call shows a toast and starts nothing.
        UACommunication.intentUrl("unknownscheme://x");
        assertEquals("没有匹配的APP，请下载安装", lastToast());
        // The app-details screen no longer resolves, so openAppSetting falls back to
        // ACTION_SETTINGS.
        UACommunication.openAppSetting();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void unityGetsLoginBackToLoginAntiAddictionAndPayResults() throws Exception {
        // No launch here: these calls send to Unity directly, without an activity or a settle.
        UACommunication.loginSuccess("tok", "u1", "google");
        UACommunication.backToLogin("expired");
        UACommunication.AntiAddiction(2);
        UACommunication.onPayResult(-1);

        // The login message is a JSON object with loginRt 0 and the three arguments under token,
        // openId and provider.
        JSONObject login = new JSONObject(unityMessages("LoginRt").get(0));
        assertEquals(0, login.getInt("loginRt"));
        assertEquals("tok", login.getString("token"));
        assertEquals("u1", login.getString("openId"));
        assertEquals("google", login.getString("provider"));
        assertEquals(Arrays.asList("expired"), unityMessages("BackToLogin"));
        // Numbers reach Unity as their decimal text, the -1 included.
        assertEquals(Arrays.asList("2"), unityMessages("AntiAddiction"));
        assertEquals(Arrays.asList("-1"), unityMessages("OnPayResult"));
    }
}
