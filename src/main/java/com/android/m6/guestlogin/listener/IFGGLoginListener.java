package com.android.m6.guestlogin.listener;

/**
 * Outcome of a Google login at the login server.
 */
public interface IFGGLoginListener {
    void onSuccess(String userID, String sessionID);

    void onError(String message, String errorCode);
}
