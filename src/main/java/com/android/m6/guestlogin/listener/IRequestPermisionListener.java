package com.android.m6.guestlogin.listener;

/**
 * Outcome of a runtime permission request: completed (granted or not) or cancelled by the user.
 */
public interface IRequestPermisionListener {
    void onCompleted(boolean wasgranted);

    void onCancel();
}
