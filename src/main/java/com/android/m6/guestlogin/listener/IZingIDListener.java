package com.android.m6.guestlogin.listener;

/**
 * Outcome of a Zing ID login.
 */
public interface IZingIDListener {
    void onSuccess(String userID, String dob, String accountName, String sessionID, String oauthCode, String socialID);

    void onFailure(int errorCode, String message);
}
