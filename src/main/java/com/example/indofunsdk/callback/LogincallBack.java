package com.example.indofunsdk.callback;

/**
 * Receives login outcomes. On success it passes the access_token and the indouid.
 */
public interface LogincallBack {

    public void onLoginCancel(Boolean str);
    public void onLoginSuccess(String access_token, String indouid);
}
