package com.belvaren.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvaren.pnc.R;

import java.net.URISyntaxException;
import java.util.List;

public class WebActivity extends Activity {
    /**
     * Static, so it outlives this activity instance; it is reassigned on each OpenUrl call.
     */
    private static WebView webView;

    /**
     * Written by the client callbacks below; volatile makes each write visible to reads on other
     * threads.
     */
    private static volatile String webViewUrl = "";
    private static volatile boolean isWebViewLoading = false;
    /**
     * Request code passed to startActivityIfNeeded; the product evaluates to 546.
     */
    private static final int WEB_VIEW_INTENT_REQUEST_CODE = 2 * 3 * 7 * 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);

        Bundle bundle = getIntent().getExtras();
        // Passes false for both flags, so zoom controls and cookies, third-party ones included,
        // are off for this page.
        OpenUrl(bundle.getString("url"), false, false);
    }

    private void OpenUrl(String url, boolean zoomEnabled, boolean cookiesEnabled) {
        // Any exception during setup is caught and only logged.
        try  {
            webView = findViewById(R.id.webView);

            CookieManager.getInstance().setAcceptCookie(cookiesEnabled);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, cookiesEnabled);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(zoomEnabled);
            webView.getSettings().setBuiltInZoomControls(zoomEnabled);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.loadUrl(url);
            webView.requestFocus();
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("intent://")) {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing component and selector makes resolution depend on the
                            // action, data and BROWSABLE category rather than on an explicit
                            // target named in the link.
                            intent.setComponent(null);
                            intent.setSelector(null);

                            List<ResolveInfo> items = getPackageManager().queryIntentActivities(intent, 0);
                            if (items != null && items.size() > 0) {
                                startActivityIfNeeded(intent, WEB_VIEW_INTENT_REQUEST_CODE);
                            }
                            return true;
                        } catch (URISyntaxException ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        webView.loadUrl(url);
                        return false;
                    }

                    // Hand other schemes (mailto:, market:, ...) to the system
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        i.addCategory(Intent.CATEGORY_BROWSABLE);

                        // NEW_TASK lets the target start in its own task; the catch covers cases
                        // such as no activity handling the scheme.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    isWebViewLoading = true;
                    webViewUrl = url;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    isWebViewLoading = false;
                    webViewUrl = url;
                    // Writes cookies to persistent storage after each completed page.
                    CookieManager.getInstance().flush();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    isWebViewLoading = false;
                    webViewUrl = failingUrl;
                }

            });
        } catch (Exception e) {
            Log. w("OpenWeb", "openWebView(): " + e.getMessage());
        }
    }
}
