/*
 * Delivers the WebView user-agent through a callback, reading it from default SharedPreferences
 * under "CachedUserAgent" when present, otherwise computing it on the main thread and caching it.
 */
package com.example.indofunsdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

public class SdkUAHelper {
    /**
     * 获取 User-Agent，优先使用缓存，首次异步初始化
     */
    public static void getUserAgent(Context context, UAListener listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String cachedUA = prefs.getString("CachedUserAgent", null);

        // With a cached value but a null listener, this falls through and computes the string
        // again.
        if (cachedUA != null && listener != null) {
            listener.onResult(cachedUA); // 使用缓存
            return;
        }

        // 第一次获取，异步调用 WebView
        new Handler(Looper.getMainLooper()).post(() -> {
            WebView webView = new WebView(context);
            String ua = webView.getSettings().getUserAgentString();
            webView.destroy();

            // 保存到 SP
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putString("CachedUserAgent", ua).apply();

            if (listener != null) {
                listener.onResult(ua); // 初始化完成，返回结果
            }
        });
    }

    public interface UAListener {
        void onResult(String userAgent);
    }
}
