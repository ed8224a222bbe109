/*
 * Sends requests to endpoints under SdkConstants.BASE_URL through OkHttp and reports the raw
 * response text, or the exception, through resCallback. A caller first builds an instance with
 * requestConfig, which fixes the full URL and parameter map, then calls postRequest, getRequest or
 * deleteRequest. POST and DELETE send the map as a JSON body, while GET turns it into query
 * parameters. Every request reads the app version from INDOPlatformService.mActivity, so that
 * activity must be set before any call. Each request is enqueued, so callbacks normally arrive on
 * OkHttp worker threads rather than the UI thread.
 */
package com.example.indofunsdk.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.config.SdkConstants;
import com.example.indofunsdk.config.SdkDeviceInfoUtil;
import com.example.indofunsdk.config.SdkTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求封装
 */
public class INDOClient {
    /**
     * Shared by postRequest and deleteRequest; getRequest builds its own client instead.
     */
    private OkHttpClient client;//做异步和同步请求框架
    private String requestURL; //请求url
    private HashMap<String, Object> mParams;  //请求参数

    /**
     * 获取requestURL
     * @param url requestURL
     * @param params 请求参数
     */
    public static INDOClient requestConfig(String url, HashMap<String, Object> params) {
        // Each call returns its own request, so calls from other threads (the heartbeat timer,
        // network callbacks) cannot swap its URL or params.
        INDOClient indoClient = new INDOClient();
        indoClient.client = new OkHttpClient.Builder().build();
        // The two strings are joined with no separator added, so any slash between them must come
        // from one of the parts.
        indoClient.requestURL = SdkConstants.BASE_URL + url;
        // The map is stored by reference, so entries changed before a request method runs are the
        // ones sent.
        indoClient.mParams = params;
        return indoClient;
    }

    /**
     * 回调监听成功或失败
     */
    public interface resCallback {
        /**
         * Receives the body text of every completed response, whatever its HTTP status.
         */
        void onSuccess(String message);

        void onFailure(Exception exception);
    }

    /**
     * post请求
     * @param callback resCallback
     */
    public void postRequest(final resCallback callback) {//异步post请求
        RequestBody body;
        try {
            // The body is built inside the try, so a serialization error reaches the catch below
            // instead of escaping to the caller.
            body = RequestBody.create(new JSONObject(mParams).toString(), MediaType.parse("application/json;charset=UTF-8"));
            Log.d("URL", "SDK版本号=" + SdkConstants.SDK_VERSION + "请求URL==" + requestURL + "参数==" + mParams);
            // When BASE_URL is empty nothing is sent and neither callback method is ever called.
            if (SdkConstants.BASE_URL.isEmpty()) {
            } else {
                // 创建一个请求
                SharedPreferences sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(INDOPlatformService.mActivity);
                // The User-Agent comes from a value stored under "CachedUserAgent"; when it is
                // absent the header is sent empty.
                String cachedUserAgent = sharedPreferences.getString("CachedUserAgent", null);

                if(cachedUserAgent == null){
                    cachedUserAgent = "";
                }

                String appVersion = SdkTools.getVersionName(INDOPlatformService.mActivity);
                Request request = new Request.Builder()
                        .url(requestURL)
                        .addHeader("Content-Type", "application/json; charset=UTF-8")
                        .addHeader("Accept-Language", SdkDeviceInfoUtil.getLanguage())
                        .addHeader("User-Agent", cachedUserAgent)
                        .addHeader("App-Version", appVersion)
                        .post(body)
                        .build();
                // 创建一个Call
                Call call = client.newCall(request);

                // 异步请求
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Runs on an OkHttp thread, so a callback that touches views must post
                        // back to the main thread.
                        callback.onFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("HTTP", "onResponse code = " + response.code());
                        // The status code is only logged, so a 404 or 500 still reaches onSuccess
                        // with the error body text.
                        String message = response.body().string();
                        callback.onSuccess(message);
                    }
                });
            }
        } catch (Exception e) {
            // Errors while building the request are logged and handed to the callback.
            Log.d("Exception", "postRequest: ==" + e);
            // Here onFailure runs synchronously on the calling thread, unlike the network failure
            // path.
            callback.onFailure(e);
        }
    }

    /**
     * get请求
     */
    public void getRequest(final resCallback callback) {
        OkHttpClient client = new OkHttpClient();
        // A URL that HttpUrl cannot parse throws NullPointerException to the caller rather than to
        // the callback.
        HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(requestURL)).newBuilder();
        for (Map.Entry<String, Object> paramEntry : mParams.entrySet()) {
            // Values are sent as their text; a null value sends the key alone.
            urlBuilder.addQueryParameter(paramEntry.getKey(), Objects.toString(paramEntry.getValue(), null));
        }
        String url = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .addHeader("Accept-Language", SdkDeviceInfoUtil.getLanguage())
                .addHeader("User-Agent", "IndofunAndroidSDK/" + SdkTools.getVersionName(INDOPlatformService.mActivity))
                .build();
        Log.d("URL", "SDK版本号=" + SdkConstants.SDK_VERSION + "请求URL==" + requestURL + "=参数==" + mParams);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", String.valueOf(e.getMessage()));
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String message = response.body().string();
                callback.onSuccess(message);
            }
        });
    }

    /**
     * delete请求
     */
    public void deleteRequest(final resCallback callback) {
        RequestBody body;
        // No try here: a failure while building the body or request is thrown to the caller and
        // the callback is not invoked.
        body = RequestBody.create(new JSONObject(mParams).toString(), MediaType.parse("application/json;charset=UTF-8"));
        Request request = new Request.Builder()
                .url(requestURL)
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .addHeader("Accept-Language", SdkDeviceInfoUtil.getLanguage())
                .addHeader("User-Agent", "IndofunAndroidSDK/" + SdkTools.getVersionName(INDOPlatformService.mActivity))
                .delete(body)
                .build();
        Log.d("URL", "SDK版本号=" + SdkConstants.SDK_VERSION + "请求URL==" + requestURL + "=参数==" + mParams);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", String.valueOf(e.getMessage()));
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As with POST, any completed response, error statuses included, is delivered
                // through onSuccess.
                String message = response.body().string();
                callback.onSuccess(message);
            }
        });
    }
}
