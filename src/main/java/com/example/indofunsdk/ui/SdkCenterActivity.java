/*
 * Personal-center screen with close, profile and logout buttons. Logout runs in a fixed order:
 * clear the stored token and the in-memory login, stop the heartbeat, tell the game through the
 * logout callback, then close. The screen's instance is kept in the static centerActivity so other
 * code can reach it; initViews sets it, and this class never clears it.
 */
package com.example.indofunsdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkHeartbeatUtil;
import com.example.indofunsdk.config.SdkPreferencesUtils;

public class SdkCenterActivity extends SdkBaseActivity {

    private ImageView close_image;
    private TextView profile_button, logout_button;
    public static SdkCenterActivity centerActivity = null;

    @Override
    public int getLayoutId() {
        return R.layout.center;
    }

    @Override
    public void initViews() {
        centerActivity = this;
        close_image = findViewById(R.id.close_image);
        profile_button = findViewById(R.id.profile_button);
        logout_button = findViewById(R.id.logout_button);
    }

    @Override
    public void initListener() {
        setOnClick(close_image);
        setOnClick(profile_button);
        setOnClick(logout_button);
    }

    @Override
    public void processClick(View view) {
        if (view.getId() == R.id.close_image) {
            finish();
        } else if (view.getId() == R.id.profile_button) {
            // Uses INDOPlatformService.mActivity as the context, so mActivity must be non-null
            // when the profile button is pressed.
            Intent intent = new Intent(INDOPlatformService.mActivity, SdkProfileActivity.class);
            INDOPlatformService.mActivity.startActivity(intent);
        } else if (view.getId() == R.id.logout_button) {
            SdkPreferencesUtils.logoutClearData(INDOPlatformService.mActivity);
            SdkHeartbeatUtil.getInstance(INDOPlatformService.mActivity).stopHeartbeat();
            // mlogoutcallBack must already be set by the game, or this line throws after the
            // session has been cleared.
            INDOPlatformService.mlogoutcallBack.onLogoutSuccess(true);
            finish();
        }
    }
}
