/*
 * Registers a new account. The user enters a username, an email and a password twice, accepts the
 * terms, and submits. The code validates the input locally, posts it to "users", and on success
 * treats the new account as logged in. The reply becomes the shared
 * INDOPlatformService.loginResult and the account is saved at the top of the remembered account
 * list. The token is stored, the host's login callback fires, the heartbeat starts, and both this
 * screen and the login screen are finished. Each password field has an eye icon toggling hidden or
 * visible text, and the terms link opens the EULA address in SdkWebviewActivity.
 */
package com.example.indofunsdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkEventsUtil;
import com.example.indofunsdk.config.SdkHeartbeatUtil;
import com.example.indofunsdk.config.SdkLoadingDialog;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkTiktokEventUtil;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkAccountInfo;
import com.example.indofunsdk.model.SdkLoginResult;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

public class SdkRegisterActivity extends SdkBaseActivity {

    private ImageView register_back_image,register_look_psw_image,register_look_psw2_image;
    private TextView register_button;
    private EditText register_input_account,register_input_email,register_input_password,
            register_input_password2;
    private CheckBox agree_checkbox;
    private TextView termsAndEULA;
    /**
     * True means the characters are hidden. Each click on the matching eye icon flips this flag
     * and swaps the icon and input type together, so the icon always matches the field's state.
     */
    private boolean register_isHidePwd = true;
    private boolean register_isHidePwd2 = true;

    @Override
    public int getLayoutId() {
        return R.layout.register;
    }

    @Override
    public void initViews() {
        register_back_image = findViewById(R.id.register_back_image);
        register_button = findViewById(R.id.register_button);
        register_input_account = findViewById(R.id.register_input_account);
        register_input_email = findViewById(R.id.register_input_email);
        register_input_password = findViewById(R.id.register_input_password);
        register_input_password2 = findViewById(R.id.register_input_password2);
        register_look_psw_image = findViewById(R.id.register_look_psw_image);
        register_look_psw2_image = findViewById(R.id.register_look_psw2_image);
        agree_checkbox = findViewById(R.id.agree_checkbox);
        termsAndEULA = findViewById(R.id.termsAndEULA);

        // A password input type can switch an EditText to a monospace font. The default typeface
        // is therefore applied here and again after every input-type change in processClick,
        // keeping the password fields in the normal font.
        register_input_password.setTypeface(Typeface.DEFAULT);
        register_input_password2.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void initListener() {
        setOnClick(register_back_image);
        setOnClick(register_button);
        setOnClick(register_look_psw_image);
        setOnClick(register_look_psw2_image);
        setOnClick(agree_checkbox);
        setOnClick(termsAndEULA);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void processClick(View view) {
        if (view.getId()==R.id.register_button){
            registerAction();
        }else if (view.getId()==R.id.register_back_image){
            finish();
        }else if (view.getId()==R.id.termsAndEULA){
            try {
                // Nothing happens unless the init result has data and a non-empty EULA address.
                // Objects.equals accepts null, so comparing with "" before the null check does not
                // throw when the address is missing.
                if (INDOPlatformService.initResult!=null && INDOPlatformService.initResult.getData()!=null) {
                    String eulaStr = INDOPlatformService.initResult.getData().getGame().getEula_url();
                    if (Objects.equals(eulaStr, "") || eulaStr == null) {
                        return;
                    }
                    Intent intent = new Intent(INDOPlatformService.mActivity,SdkWebviewActivity.class);
                    String titleString = getString(R.string.termsAndEULA);
                    // The web view screen receives the address under "url" and the localized
                    // termsAndEULA text under "title". It is started from
                    // INDOPlatformService.mActivity.
                    intent.putExtra("url",eulaStr);
                    intent.putExtra("title",titleString);
                    INDOPlatformService.mActivity.startActivity(intent);
                }
            }catch (SecurityException ignored){
            }
        }else if (view.getId()==R.id.register_look_psw_image){
            // Hidden to visible: shows the visibility-off icon and switches to visible-password
            // text. The else branch restores the eye icon and password masking.
            if (register_isHidePwd) {
                register_look_psw_image.setImageResource(R.drawable.baseline_visibility_off_24);
                register_input_password.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                register_input_password.setTypeface(Typeface.DEFAULT);
                register_isHidePwd = false;
            } else {
                register_look_psw_image.setImageResource(R.drawable.baseline_remove_red_eye_24);
                register_input_password.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                register_input_password.setTypeface(Typeface.DEFAULT);
                register_isHidePwd = true;
            }
        }else if (view.getId()==R.id.register_look_psw2_image){
            if (register_isHidePwd2) {
                register_look_psw2_image.setImageResource(R.drawable.baseline_visibility_off_24);
                register_input_password2.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                register_input_password2.setTypeface(Typeface.DEFAULT);
                register_isHidePwd2 = false;
            } else {
                register_look_psw2_image.setImageResource(R.drawable.baseline_remove_red_eye_24);
                register_input_password2.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                register_input_password2.setTypeface(Typeface.DEFAULT);
                register_isHidePwd2 = true;
            }
        }
    }

   
    private void registerAction(){
        // Checks run in a fixed order and stop at the first failure with its own toast: username,
        // email, password, confirmation, matching passwords, then the agreement box. The checks
        // look at the raw text, while the values sent below are trimmed. For example, "abc " typed
        // twice passes the match check, and "abc" is sent and stored.
        if(TextUtils.isEmpty(register_input_account.getText().toString())){
            SdkToastUtil.showToast(getString(R.string.input_username_tip));
            return;
        }
        if(TextUtils.isEmpty(register_input_email.getText().toString())){
            SdkToastUtil.showToast(getString(R.string.input_email_tip));
            return;
        }
        if(TextUtils.isEmpty(register_input_password.getText().toString())){
            SdkToastUtil.showToast(getString(R.string.input_password_tip));
            return;
        }
        if(TextUtils.isEmpty(register_input_password2.getText().toString())){
            SdkToastUtil.showToast(getString(R.string.input_password2_tip));
            return;
        }
        if(!register_input_password.getText().toString().equals(
                register_input_password2.getText().toString())){
            SdkToastUtil.showToast(getString(R.string.register_passwordVerify));
            return;
        }
        if (!agree_checkbox.isChecked()){
            SdkToastUtil.showToast(getString(R.string.register_readEULATip));
            return;
        }
        final String accountString = register_input_account.getText().toString().trim();
        final String pwdString = register_input_password.getText().toString().trim();
        final String emailString = register_input_email.getText().toString().trim();
        // The loading dialog is shown before the request and hidden first in both callbacks, so it
        // is removed whether the server answers or the request fails.
        SdkLoadingDialog.show(SdkRegisterActivity.this,getString(R.string.logging_in_title));

        INDORequest.accountRegisterWithURL("users", accountString, emailString , pwdString, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String response) {
                SdkLoadingDialog.hideLoadingDialog();
                Gson gson = new Gson();
                // The parsed reply replaces the shared loginResult before its status is checked,
                // so a rejected registration also overwrites the cached login result.
                INDOPlatformService.loginResult = gson.fromJson(response, SdkLoginResult.class);
                if (INDOPlatformService.loginResult.getStatus()==1) {
                    SdkAccountInfo accountInfo = new SdkAccountInfo();
                    accountInfo.setAccount(accountString);
                    accountInfo.setPassword(pwdString);

                    // Moves this account to the front of the remembered list, storing the entered
                    // password with it. The first entry with the same account name is removed and
                    // the new entry is inserted at index 0. Example: stored [b, a, c] and
                    // registering a gives [b, c], then [a, b, c]. When no list is stored yet,
                    // getSelectBean yields null and nothing is saved.
                    List<SdkAccountInfo> accountInfoList= SdkPreferencesUtils.
                            getSelectBean(getApplicationContext(),"INDO_ACCOUNT_INFO_LIST");
                    if (accountInfoList!=null) {
                        for (int i=0;i<accountInfoList.size();i++){
                            SdkAccountInfo ainfo = accountInfoList.get(i);
                            if (Objects.equals(accountString, ainfo.getAccount())){
                                accountInfoList.remove(i);
                                break;
                            }
                        }
                        accountInfoList.add(0,accountInfo);
                        SdkPreferencesUtils.saveSelectBean(getApplicationContext(),accountInfoList,
                                "INDO_ACCOUNT_INFO_LIST");
                    }
                    SdkEventsUtil.eventAccountCreationComplete();
                    SdkTiktokEventUtil.ttRegistration();

                    // The access token is persisted under "loginToken" before the host's login
                    // callback receives the user id and the same token. The heartbeat is started
                    // only after that callback returns.
                    SdkPreferencesUtils.saveValueWithKey("loginToken",
                            INDOPlatformService.loginResult.getData().getAccess_token(),
                            INDOPlatformService.mActivity);

                    INDOPlatformService.mlogincallBack.onLoginSuccess(INDOPlatformService.loginResult.getData().getUser_id(),
                            INDOPlatformService.loginResult.getData().getAccess_token());
                    SdkHeartbeatUtil.getInstance(INDOPlatformService.mActivity).startHeartbeat();

                    SdkEventsUtil.eventLoginComplete();
                    SdkTiktokEventUtil.ttLogin();

                    // Finishes the login screen through its static reference as well as this
                    // registration screen.
                    SdkLoginActivity.loginActivity.finish();
                    finish();
                }else{
                    // Any status other than 1 shows the server's message and leaves the form
                    // filled in for another attempt.
                    SdkToastUtil.showToastSync(INDOPlatformService.loginResult.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                SdkLoadingDialog.hideLoadingDialog();
                SdkToastUtil.showToastSync(getString(R.string.network_error));
            }
        });
    }

}
