/*
 * Gson bean whose fields take their JSON key names; status defaults to 0 when its key is missing.
 */
package com.example.indofunsdk.model;

/**
 * Answer of the online-status (heartbeat) endpoint. Status 2 carries a message for the user.
 */
public class SdkHeartbeat {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
