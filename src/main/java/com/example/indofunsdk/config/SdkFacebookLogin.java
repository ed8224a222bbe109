/*
 * Wraps the Facebook LoginManager singleton for one activity. The constructor registers a callback
 * that turns the LoginResult into a token and user id for the listener. login starts the flow with
 * the public_profile read permission. The activity must forward its results to onActivityResult,
 * or the listener is never called.
 */
package com.example.indofunsdk.config;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Facebook sign-in for the login screen. The activity passes its results to onActivityResult,
 * and the outcome reaches the listener.
 */
public class SdkFacebookLogin {

    public interface FacebookLoginListener {
        void onFacebookLoginSuccess(String token, String userId);

        void onFacebookLoginCancel();

        void onFacebookLoginError(String error);
    }

    private final Activity activity;
    private final CallbackManager callbackManager;

    public SdkFacebookLogin(Activity activity, final FacebookLoginListener listener) {
        this.activity = activity;
        // Each instance has its own CallbackManager, and results reach the listener only when they
        // are fed into this manager through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                listener.onFacebookLoginSuccess(result.getAccessToken().getToken(),
                        result.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                listener.onFacebookLoginCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // Only the exception's message is passed on, and that message may be null.
                listener.onFacebookLoginError(error.getMessage());
            }
        });
    }

    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void logout() {
        // Clears the session held by the Facebook SDK; the listener is not called.
        LoginManager.getInstance().logOut();
    }

    /**
     * Results for other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
