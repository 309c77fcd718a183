package com.android.m6.guestlogin.listener;

/**
 * Outcome of a Zalo login. Each caller pairs onError's two strings with its own implementation.
 */
public interface IZaloLoginListener {
    void onComplete(String userID, String sessionID, String oauthCode, String socialID);

    void onError(String first, String second);
}
