/*
 * Checks the forgotten-password screen reached from the login screen. An empty email is refused
 * before any request, and a known email is posted to users/forgot-password with the server's
 * answer shown as a toast. An unknown email shows the refusal.
 */
package com.example.indofunsdk.ui;

import static com.example.indofunsdk.ui.LoginScreenTest.createAccount;
import static com.example.indofunsdk.ui.LoginScreenTest.openLoginScreen;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.belvaren.pnc.AppTestCase;
import com.example.indofunsdk.R;

import org.junit.Test;

public class ForgetPasswordTest extends AppTestCase {

    @Test
    public void emailGoesToTheServerAndItsAnswerIsShown() {
        openLoginScreen().findViewById(R.id.forget_password).performClick();
        SdkForgetActivity forget = startedActivity(SdkForgetActivity.class);
        // The server must know this email for the second submit to succeed.
        createAccount("heidi", "heidi@example.com", "pw");
        EditText email = forget.findViewById(R.id.input_email);

        forget.findViewById(R.id.submit_button).performClick();
        assertEquals(forget.getString(R.string.input_email_tip), lastToast());
        assertEquals(0, requests("POST", "users/forgot-password").size());

        email.setText("heidi@example.com");
        forget.findViewById(R.id.submit_button).performClick();
        // Unlike the empty-email check, the server's answer only arrives after settle.
        settle();
        assertEquals("heidi@example.com", requests("POST", "users/forgot-password").get(0).params.get("email"));
        assertEquals("A password reset link has been sent to heidi@example.com", lastToast());

        email.setText("nobody@example.com");
        forget.findViewById(R.id.submit_button).performClick();
        settle();
        assertEquals("No account is registered with this email", lastToast());
    }
}
