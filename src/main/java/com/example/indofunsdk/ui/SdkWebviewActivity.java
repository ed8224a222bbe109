/*
 * In-app web page screen: initViews reads the title and url extras, sets the title, enables
 * JavaScript and DOM storage, and loads the url; the back image closes the screen.
 */
package com.example.indofunsdk.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.base.SdkBaseActivity;

public class SdkWebviewActivity extends SdkBaseActivity {

    private ImageView web_back_image;

    @Override
    public int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    public void initViews() {
        web_back_image = findViewById(R.id.web_back_image);
        TextView webview_title = findViewById(R.id.webview_title);
        webview_title.setText(getIntent().getStringExtra("title"));
        WebView url_webview = findViewById(R.id.url_webview);
        // JavaScript and DOM storage are off by default in a WebView, so pages that rely on
        // scripts or localStorage need both settings.
        url_webview.getSettings().setJavaScriptEnabled(true);
        url_webview.getSettings().setDomStorageEnabled(true);
        // Links open in this view, not in a browser.
        url_webview.setWebViewClient(new WebViewClient());
        url_webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initListener() {
        setOnClick(web_back_image);
    }

    @Override
    public void processClick(View view) {
        if (view.getId() == R.id.web_back_image) {
            finish();
        }
    }
}
