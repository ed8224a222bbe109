/*
 * Google Sign-In client for an activity: initGoogleSignIn builds the client, signInWithGoogle
 * launches the account picker for a result, and the activity reads the signed-in account in its
 * own onActivityResult.
 */
package com.example.indofunsdk.config;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Google sign-in for the login screen. The result comes back to the activity's onActivityResult
 * under SdkConstants.RC_SIGN_IN.
 */
public class SdkGoogleLogin {

    /**
     * Null until initGoogleSignIn runs; signInWithGoogle and signOut throw a NullPointerException
     * if they are called before it.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Must run before signOut or signInWithGoogle. It asks for an id token for the web client id
     * set at SDK init, and for the email.
     */
    public void initGoogleSignIn(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SdkConstants.DEFAULT_WEB_CLIENT_ID)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void signInWithGoogle(Activity activity) {
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), SdkConstants.RC_SIGN_IN);
    }

    /**
     * Clears the previous Google account, so the next sign-in asks for an account again.
     */
    public void signOut() {
        mGoogleSignInClient.signOut();
    }
}
