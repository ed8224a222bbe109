/*
 * Drives the SDK's account screens after a login: the personal center, the profile, the password
 * change and account deletion. Each test checks the toasts, the requests the platform server
 * received and the messages sent to Unity. The helpers chain: openProfile goes through openCenter,
 * which calls Unity's logout entry for channel 11 and expects the center to open instead of a
 * logout. Every click is followed by settle, so posted main-looper work and server answers land
 * before the assertions. Typing is synchronous and needs no settle.
 */
package com.example.indofunsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.widget.TextView;

import com.belvaren.pnc.AppTestCase;
import com.belvaren.pnc.UACommunication;
import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.model.SdkLoginResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import platform.PlatformServer;

public class AccountScreensTest extends AppTestCase {
    /**
     * The exact LogoutSdkRt message expected after a real logout: ret 0 with the same channel 11
     * that LogoutSdk and LoginSdk are called with.
     */
    private static final String LOGGED_OUT = "{\"ret\":0,\"sdkType\":11}";

    private static SdkLoginResult.DataBean login() {
        launch();
        return logIn();
    }

    private static SdkCenterActivity openCenter() {
        // LogoutSdk(11) does not end the session here; the logout itself only happens through the
        // center's logout button, as the first test shows.
        UACommunication.LogoutSdk(11);
        settle();
        return startedActivity(SdkCenterActivity.class);
    }

    private static SdkProfileActivity openProfile() {
        click(openCenter(), R.id.profile_button);
        return startedActivity(SdkProfileActivity.class);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, so an assertion built on last also fails when nothing was
        // recorded.
        return list.get(list.size() - 1);
    }


    @Test
    public void personalCenterOpensTheProfileAndLogsOut() {
        String session = login().getSession_id();
        // Path of the online-status heartbeat for this login's session id.
        String heartbeat = "users/me/online-statuses/" + session;
        SdkCenterActivity center = openCenter();
        click(center, R.id.profile_button);
        startedActivity(SdkProfileActivity.class);

        click(center, R.id.logout_button);
        assertEquals(LOGGED_OUT, last(unityMessages("LogoutSdkRt")));
        assertTrue(center.isFinishing());
        // The login is forgotten: back from the background, no heartbeat goes out for it.
        toBackgroundAndBack();
        // Exactly one heartbeat for this session is expected in total, so the trip to the
        // background and back must add none after the logout.
        assertEquals(1, requests("POST", heartbeat).size());
        // The token is gone: the next login asks for an account instead of refreshing.
        UACommunication.LoginSdk(11);
        settle();
        startedActivity(SdkLoginActivity.class);
        // With no stored token no refresh is tried; opening the login screen takes its place.
        assertTrue(requests("POST", "auth/refresh-token").isEmpty());
    }

    @Test
    public void profileShowsTheLoginCopiesTheIdAndUpdatesNameAndEmail() {
        SdkLoginResult.DataBean user = login();
        SdkProfileActivity profile = openProfile();
        assertEquals(user.getUser_id(), text(profile, R.id.profile_input_account));
        assertEquals(user.getName(), text(profile, R.id.profile_input_name));
        assertEquals(user.getUsername(), text(profile, R.id.profile_input_username));
        assertEquals(user.getEmail(), text(profile, R.id.profile_input_email));

        click(profile, R.id.profile_copy_image);
        // The copy button puts the user id as the first item of the primary clip.
        assertEquals(user.getUser_id(), profile.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(profile.getString(R.string.copy_successful), lastToast());

        type(profile, R.id.profile_input_name, "Hero");
        type(profile, R.id.profile_input_email, "hero@example.com");
        click(profile, R.id.profile_update_button);
        PlatformServer.Request update = last(requests("POST", "users/me"));
        assertEquals("Hero", update.params.get("name"));
        assertEquals("hero@example.com", update.params.get("email"));
        assertEquals("Profile updated", lastToast());
        type(profile, R.id.profile_input_name, "");
        click(profile, R.id.profile_update_button);
        assertEquals("The name cannot be empty", lastToast());
        // The successful update wrote Hero into the same DataBean that login returned, and the
        // refused empty name left it unchanged.
        assertEquals("Hero", user.getName());

        // The second profile screen shows the updated login and closes after its update.
        SdkProfile second = Robolectric.buildActivity(SdkProfile.class).setup().get();
        // SdkProfile is a separate screen from SdkProfileActivity but reads the same login, so it
        // already shows the values posted above.
        assertEquals("Hero", text(second, R.id.profile_input_name));
        assertEquals(user.getUsername(), text(second, R.id.profile_input_username));
        assertEquals("hero@example.com", text(second, R.id.profile_input_email));
        type(second, R.id.profile_input_email, "hero@example.org");
        click(second, R.id.profile_update_button);
        // Its update writes through to the shared login object, then finishes the screen.
        assertEquals("hero@example.org", user.getEmail());
        assertTrue(second.isFinishing());
    }

    @Test
    public void changePasswordChecksTheInputAndTheCurrentPassword() {
        login();
        // Binds an official account with the password old-pw through the request layer directly,
        // so the change screen has a current password to check against; the callback's answer is
        // not used.
        INDORequest.linkOfficialAccount("users/me/bind-official", "hero", "old-pw", IGNORE);
        settle();
        click(openProfile(), R.id.profile_changepwd_button);
        SdkChangePwdActivity change = startedActivity(SdkChangePwdActivity.class);

        click(change, R.id.change_submit_button);
        assertEquals(change.getString(R.string.input_password_tip), lastToast());
        type(change, R.id.change_input_password, "wrong");
        type(change, R.id.change_input_password1, "new-pw");
        type(change, R.id.change_input_password2, "new-pv");
        click(change, R.id.change_submit_button);
        assertEquals(change.getString(R.string.register_passwordVerify), lastToast());
        // Empty fields and a mismatched repeat are refused on the device: no users/me request goes
        // out.
        assertTrue(requests("POST", "users/me").isEmpty());

        type(change, R.id.change_input_password2, "new-pw");
        click(change, R.id.change_submit_button);
        assertEquals("The current password is incorrect", lastToast());
        // A wrong current password keeps the screen open so the player can retry.
        assertFalse(change.isFinishing());
        type(change, R.id.change_input_password, "old-pw");
        click(change, R.id.change_submit_button);
        assertEquals("Password changed", lastToast());
        assertTrue(change.isFinishing());
        // The request that succeeded carries the new password under the password parameter.
        assertEquals("new-pw", last(requests("POST", "users/me")).params.get("password"));
    }

    @Test
    public void deleteAccountAsksFirstThenDeletesAndLogsOut() {
        login();
        SdkProfileActivity profile = openProfile();
        click(profile, R.id.profile_delete_account);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.delete_account_tips), ((TextView) ask.findViewById(R.id.deleteaccount_text)).getText());
        ask.findViewById(R.id.deleteaccount_cancel).performClick();
        settle();
        // Cancelling the confirmation dialog sends no DELETE.
        assertTrue(requests("DELETE", "users/me").isEmpty());

        click(profile, R.id.profile_delete_account);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteaccount_confirm).performClick();
        settle();
        assertEquals(1, requests("DELETE", "users/me").size());
        assertEquals(LOGGED_OUT, last(unityMessages("LogoutSdkRt")));
        assertEquals(profile.getString(R.string.delete_successful), lastToast());
        assertTrue(profile.isFinishing());
        UACommunication.LoginSdk(11);
        settle();
        // After deletion the stored login is gone too, so LoginSdk opens the login screen.
        startedActivity(SdkLoginActivity.class);
    }
}
