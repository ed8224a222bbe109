/*
 * Forgot-password screen: the user enters an email, submit sends it to the forget-password
 * endpoint, and the server's message is toasted. The screen stays open after a reply, so the user
 * can resend the email or go back; only the back image closes it.
 */
package com.example.indofunsdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkConstants;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkUpdateProfile;
import com.google.gson.Gson;

public class SdkForgetActivity extends SdkBaseActivity {

    private ImageView back_image;
    private EditText input_email;
    private TextView submit_button;

    @Override
    public int getLayoutId() {
        return R.layout.forget;
    }

    @Override
    public void initViews() {
        back_image = findViewById(R.id.back_image);
        input_email = findViewById(R.id.input_email);
        submit_button = findViewById(R.id.submit_button);
    }

    @Override
    public void initListener() {
        setOnClick(back_image);
        setOnClick(submit_button);
    }

    @Override
    public void processClick(View view) {
        if (view.getId() == R.id.back_image) {
            finish();
        } else if (view.getId() == R.id.submit_button) {
            // The email is trimmed and checked only for emptiness; its format is left to the
            // server.
            String email = input_email.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                SdkToastUtil.showToast(getString(R.string.input_email_tip));
                return;
            }
            INDORequest.forgetPasswordWithURL(SdkConstants.FORGET_PASSWORD, email, new INDORequest.ResultCallBack() {
                @Override
                public void onSuccess(String response) {
                    // The answer has the same status/message shape as a profile update.
                    SdkToastUtil.showToastSync(new Gson().fromJson(response, SdkUpdateProfile.class).getMessage());
                }

                @Override
                public void onFailure(Exception e) {
                    // Network failures show a fixed string resource; the toasts are posted because
                    // this screen does not control which thread the callback runs on.
                    SdkToastUtil.showToastSync(getString(R.string.network_error));
                }
            });
        }
    }
}
