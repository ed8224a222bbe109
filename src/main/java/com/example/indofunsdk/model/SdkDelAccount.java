/*
 * Gson bean; status and message default to 0 and null when their keys are absent.
 */
package com.example.indofunsdk.model;

/**
 * Answer of the delete-account endpoint.
 */
public class SdkDelAccount {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
