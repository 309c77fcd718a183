/*
 * Two no-argument callbacks, onRetry and onCancel, for a confirmation popup's outcome.
 */
package com.android.m6.guestlogin.listener;

public interface ConfirmationPopUpListener {
    void onRetry();
    void onCancel();
}
