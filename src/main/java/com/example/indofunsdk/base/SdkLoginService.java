/*
 * Holds one lazily created instance, built with the same double-checked locking as
 * SdkAnalyzeService; callers reach login through it, passing their current activity.
 */
package com.example.indofunsdk.base;

import android.app.Activity;

/**
 * Login Service
 */
public class SdkLoginService {

    private static SdkLoginService instance;

    private SdkLoginService() {
    }

    public static SdkLoginService getInstance() {
        if (instance == null) {
            synchronized (SdkLoginService.class) {
                if (instance == null) {
                    instance = new SdkLoginService();
                }
            }
        }
        return instance;
    }

    // ========== Login Operations ==========

    public void login(Activity mActivity) {
    }

}
