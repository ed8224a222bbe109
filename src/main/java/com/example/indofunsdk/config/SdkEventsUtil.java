/*
 * Thin wrappers that each send one fixed event name to INDORequest.indofunBuriedEvents, so the
 * init and login flows can report a milestone with a single call and no arguments. Every method is
 * static, takes nothing and returns nothing, so any result or error of the request stays inside
 * INDORequest. The event names live in SdkConstants; adding an event needs a new constant there
 * and a matching method here.
 */
package com.example.indofunsdk.config;

import com.example.indofunsdk.api.INDORequest;

/**
 * Reports SDK milestones to the platform's events endpoint, one method per event name.
 */
public class SdkEventsUtil {

    public static void eventInitStart() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_INIT_START);
    }

    public static void eventInitSdkComplete() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_INIT_COMPLETE);
    }

    public static void eventInitSdkFailed() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_INIT_FAILED);
    }

    public static void eventDeviceAttributionComplete() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_DEVICE_ATTRIBUTION_COMPLETE);
    }

    public static void eventAccountCreationComplete() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_ACCOUNT_CREATION_COMPLETE);
    }

    public static void eventLoginStart() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_LOGIN_START);
    }

    public static void eventLoginComplete() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_LOGIN_COMPLETE);
    }

    public static void eventGoogleAccountLogin() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_GOOGLE_ACCOUNT_LOGIN);
    }

    public static void eventFacebookAccountLogin() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_FACEBOOK_ACCOUNT_LOGIN);
    }

    public static void eventGuestLogin() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_GUEST_LOGIN);
    }

    public static void eventOfficialAccountLogin() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_OFFICIAL_ACCOUNT_LOGIN);
    }

    public static void eventStartApp() {
        INDORequest.indofunBuriedEvents(SdkConstants.EVENT_APP_LAUNCH);
    }
}
