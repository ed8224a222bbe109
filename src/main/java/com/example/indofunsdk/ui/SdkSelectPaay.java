/*
 * Payment-choice screen started with product_id and feedback_url extras. The first button passes
 * product_id to INDOPlatformService.placeAnOr_derAction. The second opens feedback_url in
 * SdkWebviewActivity, titled with the official-store string. Either choice closes this screen
 * straight away.
 */
package com.example.indofunsdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;

public class SdkSelectPaay extends SdkBaseActivity {

    private TextView paay_google_btn, paay_office_btn;

    @Override
    public int getLayoutId() {
        return R.layout.select_paay;
    }

    @Override
    public void initViews() {
        paay_google_btn = findViewById(R.id.paay_google_btn);
        paay_office_btn = findViewById(R.id.paay_office_btn);
    }

    @Override
    public void initListener() {
        setOnClick(paay_google_btn);
        setOnClick(paay_office_btn);
    }

    @Override
    public void processClick(View view) {
        if (view.getId() == R.id.paay_google_btn) {
            INDOPlatformService.placeAnOr_derAction(getIntent().getStringExtra("product_id"));
            finish();
        } else if (view.getId() == R.id.paay_office_btn) {
            Intent intent = new Intent(INDOPlatformService.mActivity, SdkWebviewActivity.class);
            // The extra is copied from this screen's own intent, so a missing feedback_url reaches
            // the web view as null.
            intent.putExtra("url", getIntent().getStringExtra("feedback_url"));
            intent.putExtra("title", getString(R.string.official_store));
            INDOPlatformService.mActivity.startActivity(intent);
            finish();
        }
    }
}
