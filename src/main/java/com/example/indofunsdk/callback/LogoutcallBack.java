/*
 * Single-method callback; the personal center calls it with true after clearing the session.
 */
package com.example.indofunsdk.callback;

/**
 * Receives the outcome of a logout from the personal center.
 */
public interface LogoutcallBack {

    public void onLogoutSuccess(boolean success);
}
