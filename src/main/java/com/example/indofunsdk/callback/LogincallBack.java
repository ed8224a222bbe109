package com.example.indofunsdk.callback;

/**
 * Receives login outcomes. On success it passes the indouid and the access_token.
 */
public interface LogincallBack {

    public void onLoginCancel(Boolean cancelled);
    public void onLoginSuccess(String indouid, String access_token);
}
