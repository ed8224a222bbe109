/*
 * Shows the signed-in user's profile from the shared INDOPlatformService.loginResult and lets the
 * user copy the account id and send an edited name and email back to the server. Views are bound
 * in initViews, registered for clicks in initListener, and every click is routed through
 * processClick. The update flow sends the edited fields to "users/me" and parses the reply with
 * Gson. On success it writes the accepted values into the cached login data and closes the screen.
 * A static profileActivity field exposes the live instance and is cleared when that instance is
 * destroyed.
 */
package com.example.indofunsdk.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.callback.Dialoglistener;
import com.example.indofunsdk.config.SdkDialogUtils;
import com.example.indofunsdk.config.SdkHeartbeatUtil;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkDelAccount;
import com.example.indofunsdk.model.SdkUpdateProfile;
import com.google.gson.Gson;

public class SdkProfile extends SdkBaseActivity {

    private ImageView back_image,profile_copy_image;
    private EditText profile_input_account,profile_input_name,profile_input_username,profile_input_email;
    private TextView profile_update_button;
    private SdkUpdateProfile updateProfile;
    private SdkDelAccount delAccount;
    /**
     * Points at the most recently created instance. It is set in initViews and reset in onDestroy
     * only when it still points at the instance being destroyed, so an older screen closing does
     * not wipe a newer screen's reference.
     */
    public static SdkProfile profileActivity = null;

    @Override
    public int getLayoutId() {
        return R.layout.sdk_profile;
    }

    @Override
    public void initViews() {
        profileActivity = this;
        back_image = findViewById(R.id.back_image);
        profile_copy_image = findViewById(R.id.profile_copy_image);
        profile_input_account = findViewById(R.id.profile_input_account);
        profile_input_name = findViewById(R.id.profile_input_name);
        profile_input_username = findViewById(R.id.profile_input_username);
        profile_input_email = findViewById(R.id.profile_input_email);
        profile_update_button = findViewById(R.id.profile_update_button);
        try {
            // Both loginResult and its data are checked because the screen can open before any
            // login result is stored; in that case the four fields stay blank. SecurityException
            // is swallowed so setup still reaches the focus and input-type lines below.
            if (INDOPlatformService.loginResult!=null&&INDOPlatformService.loginResult.getData()!=null) {
                profile_input_account.setText(INDOPlatformService.loginResult.getData().getUser_id());
                profile_input_name.setText(INDOPlatformService.loginResult.getData().getName());
                profile_input_username.setText(INDOPlatformService.loginResult.getData().getUsername());
                profile_input_email.setText(INDOPlatformService.loginResult.getData().getEmail());
            }
        }catch (SecurityException ignored){}

        // Account id and username become read-only, so name and email are the only editable fields
        // and the only values the update request sends.
        profile_input_account.setFocusable(false);
        profile_input_username.setFocusable(false);

        profile_input_account.setInputType(InputType.TYPE_CLASS_TEXT);
        profile_input_name.setInputType(InputType.TYPE_CLASS_TEXT);
        profile_input_username.setInputType(InputType.TYPE_CLASS_TEXT);
        profile_input_email.setInputType(InputType.TYPE_CLASS_TEXT);

    }

    @Override
    public void initListener() {
        setOnClick(back_image);
        setOnClick(profile_copy_image);
        setOnClick(profile_input_account);
        setOnClick(profile_input_name);
        setOnClick(profile_input_username);
        setOnClick(profile_input_email);
        setOnClick(profile_update_button);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void processClick(View view) {
        // Views are matched with an if/else chain because resource ids in a library module are not
        // compile-time constants and cannot be switch labels, which is also why the
        // NonConstantResourceId lint is suppressed.
        if (view.getId() == R.id.back_image) {
            finish();
        }else if (view.getId() == R.id.profile_copy_image) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.
                    CLIPBOARD_SERVICE);
            // Copies the account field's current text, which initViews filled with the user id,
            // under the clip label "label". The confirmation toast text is resolved through
            // INDOPlatformService.mActivity rather than this screen.
            ClipData clipData = ClipData.newPlainText("label",profile_input_account.getText().toString());
            clipboard.setPrimaryClip(clipData);
            SdkToastUtil.showToast(INDOPlatformService.mActivity.getString(R.string.copy_successful));
        }else if (view.getId()==R.id.profile_update_button){
            clickUpdateProfileAction();
        }
    }

    private void clickDeleteAccount(){
        String message = getString(R.string.delete_account_tips);
        // The delete request is sent only from the dialog's confirm button; the cancel handler
        // does nothing.
        SdkDialogUtils logoutDialog = new SdkDialogUtils(SdkProfile.this, message, new Dialoglistener() {
            @Override
            public void sureBtnClick() {
                INDORequest.deleteAccountWithURL("users/me", new INDORequest.ResultCallBack() {

                    @Override
                    public void onSuccess(String response) {
                        Gson gson = new Gson();
                        delAccount = gson.fromJson(response, SdkDelAccount.class);
                        // Status 1 means the account was deleted. Stored login data is cleared,
                        // the host is told through the logout callback with true, the heartbeat is
                        // stopped, and both the center screen and this screen are finished. Any
                        // other status only shows the server's message.
                        if (delAccount.getStatus()==1) {
                            SdkPreferencesUtils.logoutClearData(INDOPlatformService.mActivity);
                            SdkToastUtil.showToastSync(getString(R.string.delete_successful));
                            INDOPlatformService.mlogoutcallBack.onLogoutSuccess(true);
                            SdkHeartbeatUtil.getInstance(INDOPlatformService.mActivity).stopHeartbeat();
                            SdkCenterActivity.centerActivity.finish();
                            SdkProfile.this.finish();
                        } else {
                            SdkToastUtil.showToastSync(delAccount.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        SdkToastUtil.showToastSync(getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void cancelBtnClick() {

            }
        });
        logoutDialog.show();
    }

    private void clickUpdateProfileAction(){
        // Name and email are read once into locals when the button is pressed. Whatever is written
        // into the cached login data on success is therefore exactly what was sent, even if the
        // fields change while the request is pending.
        String name = profile_input_name.getText().toString();
        String email = profile_input_email.getText().toString();
        INDORequest.updateProfileWithURL("users/me", name, email, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                updateProfile = gson.fromJson(response, SdkUpdateProfile.class);
                // The cached loginResult changes only when the server reports status 1. A failed
                // status or a network error leaves the cache unchanged and the screen open.
                if (updateProfile.getStatus()==1) {
                    INDOPlatformService.loginResult.getData().setName(name);
                    INDOPlatformService.loginResult.getData().setEmail(email);
                    SdkToastUtil.showToastSync(updateProfile.getMessage());
                    finish();
                }else{
                    SdkToastUtil.showToastSync(updateProfile.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                SdkToastUtil.showToastSync(getString(R.string.network_error));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (profileActivity == this) {
            profileActivity = null;
        }
    }
}
