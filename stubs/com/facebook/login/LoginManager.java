// Stand-in for Facebook login: starts the sign-in for result and reports its answer to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.sdk.action.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 64206;
    /** Sign-in request extras: the app id and the permissions asked for. */
    public static final String EXTRA_APPLICATION_ID = "application_id";
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Sign-in result extras: token and user id on success, or an error message. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";

    /** The signed-in token, null when signed out. */
    public static AccessToken currentAccessToken;

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // This stub starts an implicit intent for whatever activity answers its action, while the
        // real SDK opens its own login activity or a browser tab.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_APPLICATION_ID, FacebookSdk.applicationId);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * RESULT_OK with a token and user id -> onSuccess; an error extra or a result without them ->
     * onError; anything else -> onCancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                    String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
                        callback.onError(new FacebookException("Login result has no access token"));
                    } else {
                        currentAccessToken = new AccessToken(token, userId);
                        callback.onSuccess(new LoginResult(currentAccessToken));
                    }
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logOut() {
        currentAccessToken = null;
    }
}
