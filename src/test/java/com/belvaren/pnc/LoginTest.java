/*
 * Drives the game's login bridge from end to end. UACommunication.LoginSdk goes through the SDK to
 * PlatformServer requests and returns as a LoginSdkRt message for Unity, which the tests parse as
 * JSON. Several kinds of state outlive a relaunch within a test: default shared preferences, the
 * server's recorded requests, and static fields on PlatformServer and SdkConstants. Because of
 * that, the order of launch, login and relaunch decides which login path runs. The tests cover
 * guest play on first open, reuse and migration of stored tokens, fallbacks to the login screen, a
 * login started from inside the init callback, and VK sign-in.
 */
package com.belvaren.pnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.callback.InitcallBack;
import com.example.indofunsdk.callback.LogincallBack;
import com.example.indofunsdk.config.SdkConstants;
import com.example.indofunsdk.ui.SdkLoginActivity;
import com.unity3d.player.UnityPlayer;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

public class LoginTest extends AppTestCase {
    /** Where the old SDK kept its login token. */
    private static final String OLD_TOKEN_KEY = "sdkidfn1122La2423ecurityToken";

    /** The app started again with the same stored data, as after a restart. */
    private static MainActivity relaunch() {
        // Only the static activity reference is cleared. Preferences and the server's recorded
        // requests stay, which is what lets a later login find the stored token and lets request
        // lists grow across relaunches.
        MainActivity.activityContext = null;
        return launch();
    }

    private static JSONObject login() throws Exception {
        // Unity messages are cleared first so that the single LoginSdkRt read below comes from
        // this call. The size assertion makes a duplicate reply fail here.
        UnityPlayer.messages.clear();
        // 11 is the sdkType echoed back in the result, as the first test asserts.
        UACommunication.LoginSdk(11);
        settleUntil(() -> !unityMessages("LoginSdkRt").isEmpty());
        List<String> results = unityMessages("LoginSdkRt");
        assertEquals(1, results.size());
        return new JSONObject(results.get(0));
    }

    private static SharedPreferences prefs() {
        // The login token is kept in these application-wide default preferences under
        // "loginToken".
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginBeforeInitIsReplayedAfterItAndFirstOpenPlaysAsGuest() throws Exception {
        // The stand-in answers under its class lock: holding it keeps init waiting for the server.
        synchronized (PlatformServer.class) {
            // Because init is held back, the LoginSdk call below arrives before init has finished,
            // and the empty message list proves nothing answered it yet.
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            UACommunication.LoginSdk(11);
            settle();
            assertTrue(unityMessages("LoginSdkRt").isEmpty());
        }
        // Once the lock is released, the queued login is replayed. With nothing stored it goes out
        // as a guest login.
        settleUntil(() -> !unityMessages("LoginSdkRt").isEmpty());

        // Exactly one guest-login request, so replaying the early login must not send it twice.
        assertEquals(1, requests("POST", "auth/guest-login").size());
        JSONObject result = new JSONObject(unityMessages("LoginSdkRt").get(0));
        assertEquals(0, result.getInt("ret"));
        assertEquals(11, result.getInt("sdkType"));
        assertFalse(result.getString("userId").isEmpty());
        // A guest's userName is the same string as its userId.
        assertEquals(result.getString("userId"), result.getString("userName"));
        // The returned token is written to preferences, and the stored-token path of the next test
        // depends on that.
        assertEquals(result.getString("userToken"), prefs().getString("loginToken", null));
    }

    @Test
    public void laterLaunchesLogInWithTheStoredTokenOrMigrateTheOldSdkToken() throws Exception {
        // Preferences start empty, so this first login is a guest login that stores a token.
        launch();
        JSONObject guest = login();

        relaunch();
        JSONObject stored = login();
        assertEquals(guest.getString("userToken"), requests("POST", "auth/refresh-token").get(0).params.get("access_token"));
        assertEquals(guest.getString("userId"), stored.getString("userId"));
        assertEquals(1, requests("POST", "auth/guest-login").size());

        // The old SDK's format: Base64 reversed, then 7 filler characters.
        String token = stored.getString("userToken");
        String old = new StringBuilder(Base64.encodeToString(token.getBytes(), Base64.NO_WRAP)).reverse() + "1234567";
        // loginToken is removed so that only the migration path can supply the token. commit()
        // writes synchronously, so the relaunch sees the change.
        prefs().edit().remove("loginToken").putString(OLD_TOKEN_KEY, old).commit();
        relaunch();
        JSONObject migrated = login();
        // Index 1 is the second refresh request, the one made with the token recovered from the
        // old format.
        assertEquals(token, requests("POST", "auth/refresh-token").get(1).params.get("access_token"));
        assertEquals(0, migrated.getInt("ret"));
        assertEquals(guest.getString("userId"), migrated.getString("userId"));
        // Migration removes the old key and writes the refreshed token under the new one.
        assertFalse(prefs().contains(OLD_TOKEN_KEY));
        assertEquals(migrated.getString("userToken"), prefs().getString("loginToken", null));
    }

    @Test
    public void loginScreenWhenGuestPlayIsOffOrTheStoredTokenHasExpired() throws Exception {
        PlatformServer.defaultLoginPlaynow = 0;
        launch();
        UACommunication.LoginSdk(11);
        settle();
        startedActivity(SdkLoginActivity.class);
        assertTrue(requests("POST", "auth/guest-login").isEmpty());

        // An unknown token makes the refresh fail. The toast arrives asynchronously, so the test
        // waits for it before asserting.
        prefs().edit().putString("loginToken", "expired").commit();
        relaunch();
        UACommunication.LoginSdk(11);
        String expired = "The login has expired, please log in again";
        settleUntil(() -> expired.equals(lastToast()));
        assertEquals(expired, lastToast());
        startedActivity(SdkLoginActivity.class);
        // An expired token reports nothing to Unity; the user is sent to the login screen instead.
        assertTrue(unityMessages("LoginSdkRt").isEmpty());

        // A first-open guest login whose answer is not JSON opens the login screen too.
        prefs().edit().clear().commit();
        PlatformServer.defaultLoginPlaynow = 1;
        relaunch();
        // BASE_URL is switched after the relaunch, so only the login request meets the 502 HTML
        // answer.
        SdkConstants.BASE_URL = serverAnswering(502, "<html>502 Bad Gateway</html>");
        UACommunication.LoginSdk(11);
        settle();
        startedActivity(SdkLoginActivity.class);
    }

    @Test
    public void loginCalledInsideTheInitCallbackGoesAhead() throws Exception {
        MainActivity main = launch();
        // As in a process whose first init has not answered yet.
        Field checkInit = INDOPlatformService.class.getDeclaredField("checkInit");
        checkInit.setAccessible(true);
        checkInit.set(null, false);
        // A CopyOnWriteArrayList keeps additions made from the callback visible to the waiting
        // test.
        List<String> users = new CopyOnWriteArrayList<>();
        initSdk(main, main.getString(R.string.base_url), new InitcallBack() {
            @Override
            public void onSuccess(boolean success) {
                INDOPlatformService.indofunSDKLoginCallBack(main, new LogincallBack() {
                    @Override
                    public void onLoginCancel(Boolean cancelled) {
                    }

                    @Override
                    public void onLoginSuccess(String userId, String token) {
                        users.add(userId);
                    }
                });
            }

            @Override
            public void onFailure(boolean failure) {
            }
        });
        settleUntil(() -> !users.isEmpty());
        // Exactly one user, so the login requested inside onSuccess went ahead once and was not
        // replayed again.
        assertEquals(1, users.size());
    }

    @Test
    public void vkSignInReportsTheUserToUnityAndSignsOutOfVk() throws Exception {
        MainActivity main = launch();
        UACommunication.LoginSdk(9);
        // sdkType 9 starts VK's auth screen for a result rather than calling PlatformServer.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VK.ACTION_LOGIN, signIn.intent.getAction());
        assertEquals(VK.RC_VK_AUTH, signIn.requestCode);

        // A cancelled result sends nothing to Unity.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(unityMessages("LoginSdkRt").isEmpty());

        // For user id 4242 the result carries userId "4242", userName "VK4242" and sdkType 9.
        // currentToken is null afterwards, so the app signs out of VK after reporting.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(VK.EXTRA_USER_ID, 4242L));
        settle();
        JSONObject result = new JSONObject(unityMessages("LoginSdkRt").get(0));
        assertEquals(0, result.getInt("ret"));
        assertEquals("4242", result.getString("userId"));
        assertEquals("VK4242", result.getString("userName"));
        assertEquals(9, result.getInt("sdkType"));
        assertNull(VK.currentToken);

        // LogoutSdk(9) clears VK's token but sends no LogoutSdkRt to Unity.
        VK.currentToken = new VKAccessToken(4242L, "a@b.c");
        UACommunication.LogoutSdk(9);
        assertNull(VK.currentToken);
        assertTrue(unityMessages("LogoutSdkRt").isEmpty());
    }
}
