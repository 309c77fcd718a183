package com.android.m6.guestlogin.listener;

/**
 * Outcome of a guest login; hasProtected is "true" when the guest account is tied to an email.
 */
public interface IGuestLoginListener {
    void onComplete(String userID, String sessionID, String accountName, String hasProtected);

    void onError(String message, String errorCode);
}
