/*
 * Gson bean; SdkForgetActivity also parses its own answers into it and reads only the message.
 */
package com.example.indofunsdk.model;

/**
 * Answer of the profile update endpoint.
 */
public class SdkUpdateProfile {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
