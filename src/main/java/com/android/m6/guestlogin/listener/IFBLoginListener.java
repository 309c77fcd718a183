package com.android.m6.guestlogin.listener;

/**
 * Outcome of a Facebook login at the login server.
 */
public interface IFBLoginListener {
    void onSuccess(String userID, String sessionID, String fbSocialID);

    void onError(String message, String errorCode);
}
