/*
 * Change-password screen with three password fields (current, new and repeat), each with an eye
 * icon that toggles visibility, plus a submit button. Submit first checks locally that current and
 * new are non-empty and that the repeat matches. It then sends current and new to the profile
 * endpoint. Only status 1 closes the screen; any other answer just shows the server's message.
 */
package com.example.indofunsdk.ui;

import android.graphics.Typeface;
import android.text.InputType;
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

public class SdkChangePwdActivity extends SdkBaseActivity {

    private ImageView back_image, change_look_psw_image, change_look_psw1_image, change_look_psw2_image;
    private EditText change_input_password, change_input_password1, change_input_password2;
    private TextView change_submit_button;

    @Override
    public int getLayoutId() {
        return R.layout.change_password;
    }

    @Override
    public void initViews() {
        back_image = findViewById(R.id.back_image);
        change_look_psw_image = findViewById(R.id.change_look_psw_image);
        change_look_psw1_image = findViewById(R.id.change_look_psw1_image);
        change_look_psw2_image = findViewById(R.id.change_look_psw2_image);
        change_input_password = findViewById(R.id.change_input_password);
        change_input_password1 = findViewById(R.id.change_input_password1);
        change_input_password2 = findViewById(R.id.change_input_password2);
        change_submit_button = findViewById(R.id.change_submit_button);
    }

    @Override
    public void initListener() {
        setOnClick(back_image);
        setOnClick(change_look_psw_image);
        setOnClick(change_look_psw1_image);
        setOnClick(change_look_psw2_image);
        setOnClick(change_submit_button);
    }

    @Override
    public void processClick(View view) {
        if (view.getId() == R.id.back_image) {
            finish();
        } else if (view.getId() == R.id.change_look_psw_image) {
            togglePassword(change_input_password, change_look_psw_image);
        } else if (view.getId() == R.id.change_look_psw1_image) {
            togglePassword(change_input_password1, change_look_psw1_image);
        } else if (view.getId() == R.id.change_look_psw2_image) {
            togglePassword(change_input_password2, change_look_psw2_image);
        } else if (view.getId() == R.id.change_submit_button) {
            changePassword();
        }
    }

    // Shows a hidden password and hides a shown one.
    private void togglePassword(EditText input, ImageView eye) {
        // Masks out everything except the variation bits. For example, TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD (0x81) masks to 0x80, which equals PASSWORD, so the field
        // counts as hidden.
        boolean hidden = (input.getInputType() & InputType.TYPE_MASK_VARIATION)
                == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // The icon is chosen for the new state: revealing a hidden field shows the visibility-off
        // icon.
        eye.setImageResource(hidden ? R.drawable.baseline_visibility_off_24 : R.drawable.baseline_remove_red_eye_24);
        input.setInputType(InputType.TYPE_CLASS_TEXT | (hidden
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Switching to a password input type can change the font to monospace; resetting the
        // typeface keeps the same font in both states.
        input.setTypeface(Typeface.DEFAULT);
    }

    private void changePassword() {
        // Inputs are trimmed, so leading or trailing spaces are never part of the password that is
        // sent.
        String current = change_input_password.getText().toString().trim();
        String newPwd = change_input_password1.getText().toString().trim();
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(newPwd)) {
            SdkToastUtil.showToast(getString(R.string.input_password_tip));
            return;
        }
        // The repeat field has no emptiness check of its own; an empty repeat fails here because
        // newPwd is already known to be non-empty.
        if (!newPwd.equals(change_input_password2.getText().toString().trim())) {
            SdkToastUtil.showToast(getString(R.string.register_passwordVerify));
            return;
        }
        INDORequest.updatePasswordWithURL(SdkConstants.CHANGE_PROFILE, current, newPwd, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                SdkUpdateProfile result = new Gson().fromJson(response, SdkUpdateProfile.class);
                // The message is toasted whatever the status, so a failed change still shows the
                // server's reason; posting the toast keeps this usable from whatever thread
                // INDORequest delivers on.
                SdkToastUtil.showToastSync(result.getMessage());
                if (result.getStatus() == 1) {
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The exception is dropped, and the user sees only the generic network error.
                SdkToastUtil.showToastSync(getString(R.string.network_error));
            }
        });
    }
}
