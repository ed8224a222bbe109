// Stand-in for the Adjust SDK's Google advertising id listener.
package com.adjust.sdk;

public interface OnGoogleAdIdReadListener {
    void onGoogleAdIdRead(String googleAdId);
}
