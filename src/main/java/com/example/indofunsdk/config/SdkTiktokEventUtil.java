/*
 * Each method sends one named standard event to TikTokBusinessSdk with no properties; the TikTok
 * SDK has to be initialized before these calls report anything.
 */
package com.example.indofunsdk.config;

import com.tiktok.TikTokBusinessSdk;

/**
 * TikTok standard events the SDK reports.
 */
public class SdkTiktokEventUtil {

    public static void ttLogin() {
        TikTokBusinessSdk.trackEvent("Login");
    }

    public static void ttRegistration() {
        TikTokBusinessSdk.trackEvent("Registration");
    }

    public static void ttCompleteTutorial() {
        TikTokBusinessSdk.trackEvent("CompleteTutorial");
    }

    public static void ttAchieveLevel() {
        TikTokBusinessSdk.trackEvent("AchieveLevel");
    }
}
