/*
 * Init result callback; success and failure arrive through separate methods, each carrying a flag.
 */
package com.example.indofunsdk.callback;

/**
 * Receives the outcome of the SDK init.
 */
public interface InitcallBack {

    public void onSuccess(boolean success);
    public void onFailure(boolean failure);
}
