// Stand-in for the VK SDK: sign-in goes out as an activity for result and comes back through onActivityResult.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class VK {

    public static final String ACTION_LOGIN = "com.vkontakte.android.action.SDK_AUTH";
    public static final int RC_VK_AUTH = 282;
    /** Sign-in request: comma-separated scope names. */
    public static final String EXTRA_SCOPE = "scope";
    /** Sign-in result: the user id (a number or its text) and an optional email. */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EMAIL = "email";

    public static Context appContext;
    /** The signed-in user, null when signed out. */
    public static VKAccessToken currentToken;

    private VK() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * In this stub any app that answers the implicit action handles sign-in, while the real SDK
     * opens the VK app or a web page.
     */
    public static void login(Activity activity, Collection<VKScope> scopes) {
        List<String> names = new ArrayList<>();
        for (VKScope scope : scopes) {
            names.add(scope.name().toLowerCase(Locale.ROOT));
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_SCOPE, TextUtils.join(",", names));
        activity.startActivityForResult(intent, RC_VK_AUTH);
    }

    /**
     * Returns false, touching nothing, for any request code but the sign-in's.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != RC_VK_AUTH) {
            return false;
        }
        Bundle extras = data == null ? null : data.getExtras();
        Object id = extras == null ? null : extras.get(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || id == null) {
            callback.onLoginFailed(resultCode == Activity.RESULT_CANCELED
                    ? VKAuthCallback.AUTH_CANCELED : VKAuthCallback.UNKNOWN_ERROR);
            return true;
        }
        long userId;
        try {
            userId = Long.parseLong(String.valueOf(id));
        } catch (NumberFormatException e) {
            callback.onLoginFailed(VKAuthCallback.UNKNOWN_ERROR);
            return true;
        }
        currentToken = new VKAccessToken(userId, extras.getString(EXTRA_EMAIL));
        callback.onLogin(currentToken);
        return true;
    }

    public static void logout() {
        currentToken = null;
    }
}
