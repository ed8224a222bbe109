/*
 * Drives the register screen opened from the login screen's register button. Each missing or wrong
 * field is refused with its toast before any request, and a taken name is refused by the server. A
 * valid form logs in and saves the account, and the EULA link opens the terms page. fill types all
 * four fields, taps register and settles, so every check reads the outcome of one full submit.
 */
package com.example.indofunsdk.ui;

import static com.example.indofunsdk.ui.LoginScreenTest.createAccount;
import static com.example.indofunsdk.ui.LoginScreenTest.lastLogin;
import static com.example.indofunsdk.ui.LoginScreenTest.openLoginScreen;
import static com.example.indofunsdk.ui.LoginScreenTest.savedAccounts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belvaren.pnc.AppTestCase;
import com.example.indofunsdk.R;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.config.SdkPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;

public class RegisterScreenTest extends AppTestCase {

    /**
     * Kept so the registration test can check that the login screen closes too.
     */
    private SdkLoginActivity login;

    private SdkRegisterActivity openRegisterScreen() {
        login = openLoginScreen();
        login.findViewById(R.id.register_button).performClick();
        return startedActivity(SdkRegisterActivity.class);
    }

    private static void fill(SdkRegisterActivity register, String account, String email, String password, String again) {
        ((EditText) register.findViewById(R.id.register_input_account)).setText(account);
        ((EditText) register.findViewById(R.id.register_input_email)).setText(email);
        ((EditText) register.findViewById(R.id.register_input_password)).setText(password);
        ((EditText) register.findViewById(R.id.register_input_password2)).setText(again);
        register.findViewById(R.id.register_button).performClick();
        settle();
    }

    @Test
    public void incompleteFormsAreRefusedWithTheirToasts() {
        SdkRegisterActivity register = openRegisterScreen();
        createAccount("erin", "erin@example.com", "pw");
        // createAccount itself posts to users, so the count taken after it is the baseline the
        // refused forms must not raise.
        int registrations = requests("POST", "users").size();

        // The checks run in the order account, email, password, repeat, match and agreement, so
        // each call below fills one more field to reach the next refusal.
        fill(register, "", "", "", "");
        assertEquals(register.getString(R.string.input_username_tip), lastToast());
        fill(register, "frank", "", "", "");
        assertEquals(register.getString(R.string.input_email_tip), lastToast());
        fill(register, "frank", "frank@example.com", "", "");
        assertEquals(register.getString(R.string.input_password_tip), lastToast());
        fill(register, "frank", "frank@example.com", "pw1", "");
        assertEquals(register.getString(R.string.input_password2_tip), lastToast());
        fill(register, "frank", "frank@example.com", "pw1", "pw2");
        assertEquals(register.getString(R.string.register_passwordVerify), lastToast());
        fill(register, "frank", "frank@example.com", "pw1", "pw1");
        assertEquals(register.getString(R.string.register_readEULATip), lastToast());
        assertEquals(registrations, requests("POST", "users").size());

        // A taken name reaches the server, which refuses it; nothing is logged in.
        register.findViewById(R.id.agree_checkbox).performClick();
        fill(register, "erin", "other@example.com", "pw1", "pw1");
        // Only with the agreement ticked does the form reach the server, which refuses the
        // existing name erin.
        assertEquals("The name erin is already taken", lastToast());
        assertTrue(unityMessages("LoginSdkRt").isEmpty());
        assertFalse(register.isFinishing());
    }

    @Test
    public void registeringSavesTheAccountAndLogsIn() throws Exception {
        SdkRegisterActivity register = openRegisterScreen();
        register.findViewById(R.id.agree_checkbox).performClick();
        fill(register, "grace", "grace@example.com", "pw-grace", "pw-grace");

        JSONObject result = lastLogin();
        assertEquals(0, result.getInt("ret"));
        assertEquals(11, result.getInt("sdkType"));
        // The token reported to Unity is the one stored under loginToken.
        assertEquals(result.getString("userToken"), SdkPreferencesUtils.getValueWithKey("loginToken", register));
        assertEquals("grace", savedAccounts().get(0).getAccount());
        assertEquals("pw-grace", savedAccounts().get(0).getPassword());
        assertTrue(register.isFinishing());
        // Registering closes both the register screen and the login screen that opened it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void eulaLinkOpensTheTermsPage() {
        SdkRegisterActivity register = openRegisterScreen();
        register.findViewById(R.id.termsAndEULA).performClick();
        SdkWebviewActivity terms = startedActivity(SdkWebviewActivity.class);
        // The URL comes from the init result's game data and the title from the termsAndEULA
        // string.
        assertEquals(INDOPlatformService.initResult.getData().getGame().getEula_url(), terms.getIntent().getStringExtra("url"));
        assertEquals(register.getString(R.string.termsAndEULA), terms.getIntent().getStringExtra("title"));
    }
}
