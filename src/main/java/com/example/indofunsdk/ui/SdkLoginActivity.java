/*
 * Runs the SDK login screen. It fills in the most recently saved account, lets the user pick or
 * delete saved accounts from a dropdown, and starts guest, account/password, Google or Facebook
 * login. Every login path ends in an INDORequest call whose JSON reply Gson parses into
 * INDOPlatformService.loginResult. A status of 1 stores the token, reports success through
 * INDOPlatformService.mlogincallBack, starts the heartbeat, sends events and finishes the screen.
 * Saved accounts live in preferences under INDO_ACCOUNT_INFO_LIST, and one list object backs the
 * popup, the row-click handler and the delete handler, so their indexes match.
 */
package com.example.indofunsdk.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.callback.RemoveUserinfoListner;
import com.example.indofunsdk.config.SdkConstants;
import com.example.indofunsdk.config.SdkEventsUtil;
import com.example.indofunsdk.config.SdkFacebookLogin;
import com.example.indofunsdk.config.SdkGoogleLogin;
import com.example.indofunsdk.config.SdkHeartbeatUtil;
import com.example.indofunsdk.config.SdkLoadingDialog;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkTiktokEventUtil;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkAccountInfo;
import com.example.indofunsdk.model.SdkLoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SdkLoginActivity extends SdkBaseActivity implements SdkFacebookLogin.FacebookLoginListener {
    private TextView or_login;
    private ImageView select_account_rl;
    private ImageView look_psw_image;
    /**
     * True while the password is masked; the eye icon in processClick flips it along with the
     * input type.
     */
    private boolean isHide = true;
    /**
     * Tracks the arrow state of the account dropdown; dismissListener sets it back to true however
     * the popup closes.
     */
    private boolean isDropdownClosed = true;
    private SdkPopupWindow mPopupWindow;
    private View login_account_textview;
    private EditText userName;
    private EditText passWord;
    /**
     * Account and password of the first saved entry, read once in initViews to fill the form.
     */
    private String cacheaccount;
    private String cachepsw;
    private SdkGoogleLogin libGoogleLogin;
    private SdkFacebookLogin facebookLogin;
    private TextView guest_login;
    private TextView register_button;
    private TextView login_button;
    private TextView login_facebook;
    private TextView login_google;
    private TextView forget_password;
    /**
     * Trimmed form values from the last submit, kept in fields so the async success callback can
     * save them as an account entry.
     */
    private String account, password;
    /**
     * Used only when nothing is saved yet; loginMethod puts the first entry here and persists it
     * as the new list.
     */
    List<SdkAccountInfo> data = new ArrayList<>();
    private RelativeLayout select_loginaccount_rl;
    /**
     * Static reference assigned to the running instance in initViews.
     */
    public static SdkLoginActivity loginActivity;
    public static SdkLoginResult loginResult;

    @Override
    public int getLayoutId() {
        return R.layout.login;
    }

    @Override
    public void initViews() {
        loginActivity = this;
        userName = findViewById(R.id.input_username);
        passWord = findViewById(R.id.input_password);
        // Sets the default typeface on the password field, matching what processClick reapplies
        // after each input-type change.
        passWord.setTypeface(Typeface.DEFAULT);


        guest_login = findViewById(R.id.guest_login);
        register_button = findViewById(R.id.register_button);
        login_button = findViewById(R.id.login_button);
        login_facebook = findViewById(R.id.login_facebook);
        login_google = findViewById(R.id.login_google);
        forget_password = findViewById(R.id.forget_password);
        or_login = findViewById(R.id.or_login);
        select_account_rl = findViewById(R.id.select_account_rl);
        look_psw_image = findViewById(R.id.look_psw_image);
        login_account_textview = findViewById(R.id.login_account_textview);
        libGoogleLogin = new SdkGoogleLogin();
        libGoogleLogin.initGoogleSignIn(this);
        // This activity is passed both as the context and as the FacebookLoginListener that
        // receives the token.
        facebookLogin = new SdkFacebookLogin(this, this);
        // Index 0 of this list is the latest successful account login, because loginMethod always
        // inserts there after removing any older entry for the same account.
        savedAccounts = SdkPreferencesUtils.getSelectBean(this, "INDO_ACCOUNT_INFO_LIST");
        if (savedAccounts != null && !savedAccounts.isEmpty()) {
            SdkAccountInfo info = savedAccounts.get(0);
            cacheaccount = info.getAccount();
            cachepsw = info.getPassword();
            // An entry with a blank account clears both fields instead of showing a stray
            // password.
            if (!TextUtils.isEmpty(cacheaccount)) {
                userName.setText(cacheaccount);
                passWord.setText(cachepsw);
            } else {
                userName.setText(null);
                passWord.setText(null);
            }
        }

        // The popup gets this same list reference, so a row position from the popup indexes
        // savedAccounts directly.
        mPopupWindow = new SdkPopupWindow(this, savedAccounts, itemClickListener, removeUserinfoListner);
        mPopupWindow.setOnDismissListener(dismissListener);

        try {
            // 获取登录方式 谷歌 facebook 都有就都显示 谷歌或facebook都有显示对应的，都没有第三方登录和or处理方式为隐藏
            if (INDOPlatformService.initResult != null && INDOPlatformService.initResult.getData() !=  null) {
                List<String> oauth_providers = INDOPlatformService.initResult.getData().getOauth_providers();
                // A missing provider list counts as empty, which leads to the branch that removes
                // all social login UI.
                if (oauth_providers == null) {
                    oauth_providers = new ArrayList<>();
                }
                // Google only: hide the Facebook button and center the Google button in the row it
                // shares.
                if (oauth_providers.contains("google") && !oauth_providers.contains("facebook")) {
                    login_facebook.setVisibility(View.GONE);
                    centerLoginButton(login_google);
                }

                if (oauth_providers.contains("facebook") && !oauth_providers.contains("google")) {
                    login_google.setVisibility(View.GONE);
                    centerLoginButton(login_facebook);
                }

                // No provider at all: the "or" row and the social button row leave the root
                // layout, and the margins below push the remaining blocks down.
                if (!oauth_providers.contains("facebook") && !oauth_providers.contains("google")) {
                    LinearLayout rootLayout = findViewById(R.id.root_layout);
                    View orLoginParent = findViewById(R.id.or_login_parent);
                    View socialLoginContainer = findViewById(R.id.social_login_container);
                    rootLayout.removeView(orLoginParent);
                    rootLayout.removeView(socialLoginContainer);
                    // 调整 forget_password_container 的边距
                    LinearLayout forgetPasswordContainer = findViewById(R.id.forget_password_container);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) forgetPasswordContainer.getLayoutParams();
                    // Converts 10 dp to pixels for the current display, e.g. 20 px at density 2.0,
                    // and adds it to whatever top margin the layout already had.
                    params.topMargin += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()); // 增加 10 dp 的边距
                    forgetPasswordContainer.setLayoutParams(params);

                    // 调整 buttons_container 的边距
                    LinearLayout buttonsContainer = findViewById(R.id.buttons_container);
                    LinearLayout.LayoutParams buttonsParams = (LinearLayout.LayoutParams) buttonsContainer.getLayoutParams();
                    buttonsParams.topMargin += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()); // 增加 40 dp 的边距
                    buttonsContainer.setLayoutParams(buttonsParams);
                }
            }
        } catch (SecurityException e) {
        }
    }

    private void centerLoginButton(TextView tv) {
        // Posted so the code runs after layout; before that, both getWidth calls would return 0
        // and the margin would be 0.
        tv.post(new Runnable() {
            @Override
            public void run() {
                // 获取父布局的宽度
                int parentWidth = ((View) tv.getParent()).getWidth();
                // 获取按钮的宽度
                int buttonWidth = tv.getWidth();

                // 计算按钮应该向右移动的像素数量
                int translationX = (parentWidth - buttonWidth) / 2;

                // 移动按钮
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                params.setMarginStart(translationX);
                tv.setLayoutParams(params);
            }
        });
    }

    @Override
    public void initListener() {
        setOnClick(guest_login);
        setOnClick(register_button);
        setOnClick(login_button);
        setOnClick(login_facebook);
        setOnClick(login_google);
        setOnClick(forget_password);
        setOnClick(select_account_rl);
        setOnClick(look_psw_image);
    }

    @Override
    public void processClick(View view) {
        // Opening shows the popup anchored below login_account_textview and turns the arrow up;
        // the other branch only resets the arrow and flag.
        if (view.getId() == R.id.select_account_rl) {
            if (isDropdownClosed) {
                select_account_rl.setBackgroundResource(R.drawable.baseline_keyboard_arrow_up_24);
                isDropdownClosed = false;
                mPopupWindow.showAsDropDown(login_account_textview);
            } else {
                select_account_rl.setBackgroundResource(R.drawable.baseline_keyboard_arrow_down_24);
                isDropdownClosed = true;
            }
        } else if (view.getId() == R.id.look_psw_image) {
            if (isHide) {
                look_psw_image.setImageResource(R.drawable.baseline_visibility_off_24);// 不可见
                // The visible-password variation shows plain characters; the else branch goes back
                // to the masked variation.
                passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passWord.setTypeface(Typeface.DEFAULT);
                isHide = false;
            } else {
                look_psw_image.setImageResource(R.drawable.baseline_remove_red_eye_24);// 可见
                passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passWord.setTypeface(Typeface.DEFAULT);
                isHide = true;
            }

        } else if (view.getId() == R.id.guest_login) {
            // Each login button logs its own SdkEventsUtil event before the request starts.
            SdkEventsUtil.eventGuestLogin();
            guest_loginMethod();
        } else if (view.getId() == R.id.register_button) {
            registerMethod();
        } else if (view.getId() == R.id.login_button) {
            SdkEventsUtil.eventOfficialAccountLogin();
            loginMethod();
        } else if (view.getId() == R.id.login_facebook) {
            SdkEventsUtil.eventFacebookAccountLogin();
            facebookLogin();
        } else if (view.getId() == R.id.login_google) {
            SdkEventsUtil.eventGoogleAccountLogin();
            googleLogin();
        } else if (view.getId() == R.id.forget_password) {
            // Started from INDOPlatformService.mActivity; this screen is not finished, so it stays
            // underneath.
            Intent intent = new Intent(INDOPlatformService.mActivity, SdkForgetActivity.class);
            INDOPlatformService.mActivity.startActivity(intent);
        }
    }

    private void registerMethod() {
        Intent intent = new Intent(INDOPlatformService.mActivity, SdkRegisterActivity.class);
        INDOPlatformService.mActivity.startActivity(intent);
    }

    private void guest_loginMethod() {
        // The loading dialog is shown before the request, and both callbacks hide it before doing
        // anything else.
        SdkLoadingDialog.show(this, getString(R.string.logging_in_title));
        INDORequest.guestLoginWithURL("auth/guest-login", new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String modelData) {
                SdkLoadingDialog.hideLoadingDialog();
                INDOPlatformService.loginResult = new Gson().fromJson(modelData, SdkLoginResult.class);
                // Status 1 is the only success value; any other status shows the server message
                // and keeps this screen open.
                if (INDOPlatformService.loginResult.getStatus() == 1){
                    // The token is stored under "loginToken" before the host callback fires, so
                    // the host can already read it inside onLoginSuccess.
                    SdkPreferencesUtils.saveValueWithKey("loginToken", INDOPlatformService.loginResult.getData().getAccess_token(), INDOPlatformService.mActivity);
                    INDOPlatformService.mlogincallBack.onLoginSuccess(INDOPlatformService.loginResult.getData().getUser_id(), INDOPlatformService.loginResult.getData().getAccess_token());
                    SdkHeartbeatUtil.getInstance(INDOPlatformService.mActivity).startHeartbeat();
                    SdkEventsUtil.eventLoginComplete();
                    SdkTiktokEventUtil.ttLogin();
                    finish();
                }else {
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

    private void loginMethod() {
        // Checks username before password, and each returns before the loading dialog so nothing
        // is sent.
        if (TextUtils.isEmpty(userName.getText().toString())) {
            SdkToastUtil.showToast(getString(R.string.input_username_tip));
            return;
        } else if (TextUtils.isEmpty(passWord.getText().toString())) {
            SdkToastUtil.showToast(getString(R.string.input_password_tip));
            return;
        }
        account = userName.getText().toString().trim();
        password = passWord.getText().toString().trim();
        SdkLoadingDialog.show(this, getString(R.string.logging_in_title));
        INDORequest.accountLoginWithURL("auth/login", account, password, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String modelData) {
                SdkLoadingDialog.hideLoadingDialog();
                INDOPlatformService.loginResult = new Gson().fromJson(modelData, SdkLoginResult.class);
                if (INDOPlatformService.loginResult.getStatus() == 1) {
                    SdkAccountInfo info = new SdkAccountInfo();
                    info.setAccount(account);
                    info.setPassword(password);
                    // Reads the list fresh from preferences and drops any entry with the same
                    // account before inserting at the front, e.g. [a, b, c] after logging in as b
                    // becomes [b, a, c].
                    List<SdkAccountInfo> infos = SdkPreferencesUtils.getSelectBean(getApplicationContext(), "INDO_ACCOUNT_INFO_LIST");
                    if (infos != null && infos.size() > 0) {
                        for (int i = 0; i < infos.size(); i++) {
                            SdkAccountInfo accountInfo = infos.get(i);
                            if (Objects.equals(account, accountInfo.getAccount())) {
                                infos.remove(i);
                                break;
                            }
                        }
                        infos.add(0, info);
                        SdkPreferencesUtils.saveSelectBean(getApplicationContext(), infos, "INDO_ACCOUNT_INFO_LIST");
                    } else {
                        // No saved list yet, so the empty field list becomes the first stored list
                        // with this single entry.
                        data.add(0, info);
                        SdkPreferencesUtils.saveSelectBean(getApplicationContext(), data, "INDO_ACCOUNT_INFO_LIST");
                    }
                    // Refreshes the in-memory copy from what was just saved.
                    savedAccounts = SdkPreferencesUtils.getSelectBean(SdkLoginActivity.this, "INDO_ACCOUNT_INFO_LIST");
                    SdkPreferencesUtils.saveValueWithKey("loginToken", INDOPlatformService.loginResult.getData().getAccess_token(), INDOPlatformService.mActivity);
                    INDOPlatformService.mlogincallBack.onLoginSuccess(INDOPlatformService.loginResult.getData().getUser_id(), INDOPlatformService.loginResult.getData().getAccess_token());
                    SdkHeartbeatUtil.getInstance(INDOPlatformService.mActivity).startHeartbeat();
                    SdkEventsUtil.eventLoginComplete();
                    SdkTiktokEventUtil.ttLogin();
                    finish();
                } else {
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


    private void googleLogin() {
        // Signs out of any earlier Google session first, so each tap starts a new sign-in instead
        // of reusing the cached account.
        libGoogleLogin.signOut();
        libGoogleLogin.signInWithGoogle(this);

    }

    private void facebookLogin() {
        // Same pattern for Facebook: log out, then log in again.
        facebookLogin.logout();
        facebookLogin.login();
    }


    private ActivityResultLauncher<Void> signInActivityResultLauncher;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Google sign-in intent
        if (requestCode == SdkConstants.RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        if (facebookLogin != null) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; that case is
            // only logged, with no toast and no server request.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String id = account.getId();
            String idToken = account.getIdToken();
            Log.d("Google登录的结果", "===id==" + id);
            // Signed in successfully, log in to the server with the Google token.
            login3rdWithType("google", idToken, id);
        } catch (ApiException e) {
            // The ApiException indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("登录失败", "signInResult:failed code=" + e.getMessage());
        }
    }

    @Override
    public void onFacebookLoginSuccess(String token, String userId) {
        // Facebook results reach the same social-login request as Google, with the provider type
        // set to "facebook".
        login3rdWithType("facebook", token, userId);
    }

    @Override
    public void onFacebookLoginCancel() {
        SdkToastUtil.showToast("onLoginCancel");
    }

    @Override
    public void onFacebookLoginError(String error) {
        SdkToastUtil.showToast("onLoginError");
    }

    // 三方登录
    private void login3rdWithType(String type, String accessToken, String uid) {
        // Unlike the other paths, no loading dialog is shown, but success handling is the same
        // sequence of token save, host callback, heartbeat, events and finish.
        INDORequest.login3rdWithURL("auth/social-login", type, accessToken, uid, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String modelData) {
                INDOPlatformService.loginResult = new Gson().fromJson(modelData, SdkLoginResult.class);
                if (INDOPlatformService.loginResult.getStatus() == 1) {
                    SdkPreferencesUtils.saveValueWithKey("loginToken", INDOPlatformService.loginResult.getData().getAccess_token(),
                            INDOPlatformService.mActivity);
                    INDOPlatformService.mlogincallBack.onLoginSuccess(INDOPlatformService.loginResult.getData().getUser_id(), INDOPlatformService.loginResult.getData().getAccess_token());
                    SdkHeartbeatUtil.getInstance(INDOPlatformService.mActivity).startHeartbeat();
                    SdkEventsUtil.eventLoginComplete();
                    SdkTiktokEventUtil.ttLogin();
                    finish();
                } else {
                    SdkToastUtil.showToastSync(INDOPlatformService.loginResult.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("login3rdonFailure", "onFailure: ==" + e.getMessage());
                SdkToastUtil.showToastSync(getString(R.string.network_error));
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.d("LoginActivity", "Back button pressed, Login Activity is disappearing");

        // The host is told about the cancel before super closes the screen.
        INDOPlatformService.mlogincallBack.onLoginCancel(true);
        super.onBackPressed();
    }

    List<SdkAccountInfo> savedAccounts = null;
    /**
     * position indexes savedAccounts, which is the same list the popup renders, so the tapped row
     * and the filled entry match.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Dismissing first also fires dismissListener, which turns the arrow back down.
            mPopupWindow.dismiss();
            SdkAccountInfo info = savedAccounts.get(position);
            String account = info.getAccount();
            String psw = info.getPassword();
            userName.setText(account);
            passWord.setText(psw);
        }
    };

    private RemoveUserinfoListner removeUserinfoListner = new RemoveUserinfoListner() {

        @Override
        public void removeuserinfosuccess(int index, List<SdkAccountInfo> listArr) {
            mPopupWindow.dismiss();
            if (listArr != null && listArr.size() > 0) {
                listArr.remove(index);
                SdkPreferencesUtils.saveSelectBean(getApplicationContext(), listArr, "INDO_ACCOUNT_INFO_LIST");
            }
        }

    };

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Runs on every dismissal, including outside touches, so the arrow and flag always
            // match the popup's real state.
            select_account_rl.setBackgroundResource(R.drawable.baseline_keyboard_arrow_down_24);
            isDropdownClosed = true;
        }
    };

}
