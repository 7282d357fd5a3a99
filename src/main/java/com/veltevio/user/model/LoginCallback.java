package com.veltevio.user.model;

/**
 * Result of the login screen: 0 logged in, 2 left the screen.
 */
public interface LoginCallback {
    void onLoginResult(int result);
}
