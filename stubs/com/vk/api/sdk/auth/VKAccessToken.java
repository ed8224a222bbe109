// Stand-in for the VK SDK's access token: the user id and email the sign-in returned.
package com.vk.api.sdk.auth;

public class VKAccessToken {

    private final long userId;
    private final String email;

    public VKAccessToken(long userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public long getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }
}
