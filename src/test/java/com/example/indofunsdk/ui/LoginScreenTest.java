/*
 * Drives the SDK's login screen from a first start: account login with its field checks, and
 * guest, Google and Facebook login fed through fake activity results. It also covers the
 * saved-accounts dropdown, the password toggle and the links. openLoginScreen makes the server
 * skip automatic guest login and opens the screen through Unity's LoginSdk(11); logOutAndReopen
 * returns to it after a login. Success is judged by the LoginSdkRt messages sent to Unity, the
 * requests the platform server recorded and the accounts saved in preferences. The static helpers
 * are shared with the forgot-password and register tests.
 */
package com.example.indofunsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belvaren.pnc.AppTestCase;
import com.belvaren.pnc.UACommunication;
import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.model.SdkAccountInfo;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import platform.PlatformServer;

public class LoginScreenTest extends AppTestCase {

    /** The screen LoginSdk(11) opens on a first start when the server asks for no automatic guest login. */
    static SdkLoginActivity openLoginScreen() {
        // Set before launch so the init that the launch triggers already sees it.
        PlatformServer.defaultLoginPlaynow = 0;
        launch();
        UACommunication.LoginSdk(11);
        settle();
        return startedActivity(SdkLoginActivity.class);
    }

    /** Logs out through the personal center and asks Unity's login again, as a player switching accounts. */
    private static SdkLoginActivity logOutAndReopen() {
        UACommunication.LogoutSdk(11);
        settle();
        // No settle after the logout click: the settle after LoginSdk covers both.
        startedActivity(SdkCenterActivity.class).findViewById(R.id.logout_button).performClick();
        UACommunication.LoginSdk(11);
        settle();
        return startedActivity(SdkLoginActivity.class);
    }

    /** An account on the server, made through the same "users" call the register screen makes. */
    static void createAccount(String name, String email, String password) {
        // The callback's result is ignored, and settle waits for the server to store the account.
        INDORequest.accountRegisterWithURL("users", name, email, password, IGNORE);
        settle();
    }

    private static void logIn(SdkLoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.input_username)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        settle();
    }

    static List<SdkAccountInfo> savedAccounts() {
        // The accounts the login screen saved, newest login first, as the dropdown test shows with
        // bob ahead of carol.
        return SdkPreferencesUtils.getSelectBean(RuntimeEnvironment.getApplication(), "INDO_ACCOUNT_INFO_LIST");
    }

    static JSONObject lastLogin() throws Exception {
        List<String> logins = unityMessages("LoginSdkRt");
        // Parses the latest LoginSdkRt message; it throws if Unity received none.
        return new JSONObject(logins.get(logins.size() - 1));
    }

    @Test
    public void accountLoginChecksTheFieldsShowsTheServersRefusalAndSavesTheAccount() throws Exception {
        SdkLoginActivity login = openLoginScreen();
        createAccount("alice", "alice@example.com", "secret1");

        logIn(login, "", "");
        // Both fields empty gives only the username tip, so the username is checked first.
        assertEquals(login.getString(R.string.input_username_tip), lastToast());
        logIn(login, "alice", "");
        assertEquals(login.getString(R.string.input_password_tip), lastToast());
        logIn(login, "alice", "wrong");
        assertEquals("Incorrect account or password", lastToast());
        // A refusal by the server sends nothing to Unity and leaves the screen open.
        assertTrue(unityMessages("LoginSdkRt").isEmpty());
        assertFalse(login.isFinishing());

        logIn(login, "alice", "secret1");
        JSONObject result = lastLogin();
        assertEquals(0, result.getInt("ret"));
        assertEquals(11, result.getInt("sdkType"));
        assertFalse(result.getString("userId").isEmpty());
        assertFalse(result.getString("userToken").isEmpty());
        assertTrue(login.isFinishing());
        assertEquals("alice", savedAccounts().get(0).getAccount());
        // Account and password are both saved so the dropdown can refill them.
        assertEquals("secret1", savedAccounts().get(0).getPassword());
    }

    @Test
    public void guestGoogleAndFacebookButtonsEachLogIn() throws Exception {
        SdkLoginActivity login = openLoginScreen();
        login.findViewById(R.id.guest_login).performClick();
        settle();
        // The guest button posts one guest-login request and reports ret 0 to Unity.
        assertEquals(1, requests("POST", "auth/guest-login").size());
        assertEquals(0, lastLogin().getInt("ret"));
        assertTrue(login.isFinishing());

        // Google: the sign-in's account id and id token go to social login.
        login = logOutAndReopen();
        login.findViewById(R.id.login_google).performClick();
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, google.intent.getAction());
        // The fake sign-in result carries the account id and id token that the next lines expect
        // as open_id and access_token.
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-42").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
        settle();
        PlatformServer.Request social = requests("POST", "auth/social-login").get(0);
        assertEquals("google", social.params.get("provider"));
        assertEquals("g-42", social.params.get("open_id"));
        assertEquals("g-token", social.params.get("access_token"));
        // Guest and Google logins make two LoginSdkRt messages so far.
        assertEquals(2, unityMessages("LoginSdkRt").size());
        assertTrue(login.isFinishing());

        // Facebook: a cancelled sign-in only says so; a signed-in one logs in.
        login = logOutAndReopen();
        login.findViewById(R.id.login_facebook).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, facebook.getAction());
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        settle();
        // A cancelled Facebook result only shows onLoginCancel; the button can be tapped again.
        assertEquals("onLoginCancel", lastToast());
        login.findViewById(R.id.login_facebook).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "fb-7"));
        settle();
        // Index 1 is this Facebook call, after the Google one at index 0; the cancelled try sent
        // none.
        social = requests("POST", "auth/social-login").get(1);
        assertEquals("facebook", social.params.get("provider"));
        assertEquals("fb-7", social.params.get("open_id"));
        JSONObject result = lastLogin();
        assertEquals(0, result.getInt("ret"));
        // Message 1 was the Google login, so the Facebook identity must map to a different user.
        assertNotEquals(new JSONObject(unityMessages("LoginSdkRt").get(1)).getString("userId"), result.getString("userId"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void savedAccountsDropdownFillsTheFieldsAndDeletesAfterConfirming() {
        createAccountsAndLogInAsBoth();
        SdkLoginActivity login = logOutAndReopen();
        assertEquals("bob", text(login, R.id.input_username));

        login.findViewById(R.id.select_account_rl).performClick();
        settle();
        // The popup is read from the private mPopupWindow field, so renaming that field breaks
        // this test.
        PopupWindow dropdown = ReflectionHelpers.getField(login, "mPopupWindow");
        assertTrue(dropdown.isShowing());
        ListView list = dropdown.getContentView().findViewById(R.id.select_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is carol, the older login; choosing it fills both fields and closes the
        // popup.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("carol", text(login, R.id.input_username));
        assertEquals("pw-carol", text(login, R.id.input_password));
        assertFalse(dropdown.isShowing());

        login.findViewById(R.id.select_account_rl).performClick();
        settle();
        // Row 0 is bob; deleting asks first, and only the confirm removes him from the saved list.
        list.getChildAt(0).findViewById(R.id.delete_account_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteaccount_confirm).performClick();
        assertEquals(1, savedAccounts().size());
        assertEquals("carol", savedAccounts().get(0).getAccount());
    }

    private void createAccountsAndLogInAsBoth() {
        SdkLoginActivity login = openLoginScreen();
        createAccount("carol", "carol@example.com", "pw-carol");
        createAccount("bob", "bob@example.com", "pw-bob");
        logIn(login, "carol", "pw-carol");
        // bob logs in last, so the reopened screen starts with bob filled in.
        logIn(logOutAndReopen(), "bob", "pw-bob");
    }

    @Test
    public void passwordToggleLinksAndBackButton() {
        SdkLoginActivity login = openLoginScreen();
        EditText password = login.findViewById(R.id.input_password);
        View eye = login.findViewById(R.id.look_psw_image);
        eye.performClick();
        // Each tap switches the password field between the visible and hidden password input
        // types.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        login.findViewById(R.id.forget_password).performClick();
        startedActivity(SdkForgetActivity.class);
        login.findViewById(R.id.register_button).performClick();
        // The links start their screens without closing the login screen, which the back step
        // below still uses.
        startedActivity(SdkRegisterActivity.class);

        // Back reports onLoginCancel, which the game's login callback leaves without a message.
        login.onBackPressed();
        settle();
        assertTrue(login.isFinishing());
        assertTrue(unityMessages("LoginSdkRt").isEmpty());
    }
}
