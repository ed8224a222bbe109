// Stand-in for Google sign-in: reads the signed-in account from the sign-in activity's result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Sign-in request extras, from the client's options. */
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    /** Sign-in result extras: the account id and its id token. */
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    /** Status code of a sign-in that returned no account (the user backed out). */
    public static final int SIGN_IN_CANCELLED = 12501;

    /** Set by a successful getSignedInAccountFromIntent, cleared by signOut. */
    public static GoogleSignInAccount lastSignedInAccount;
    public static int signOutCount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            // This stub reports any missing account as cancelled, while the real call passes on
            // the status the sign-in returned, which can be another error code.
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        lastSignedInAccount = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN));
        return Tasks.forResult(lastSignedInAccount);
    }
}
