package com.veltevio.user.model;

/**
 * Told of login state changes: 1 login, 2 logout, 3 user info change.
 */
public interface UserStateListener {
    void onUserStateChanged(int state);
}
