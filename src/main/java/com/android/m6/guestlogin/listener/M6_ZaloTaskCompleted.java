package com.android.m6.guestlogin.listener;

/**
 * Outcome of a Zalo authentication started for a social feature.
 */
public interface M6_ZaloTaskCompleted {
    void onComplete(long uID, String oauthCode);

    void onCancel();

    void onError(int errorCode, String message);
}
