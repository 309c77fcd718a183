/*
 * Retry or cancel callbacks for a permission popup.
 */
package com.android.m6.guestlogin.listener;

public interface M6_PermissionPopupListener {
    void onRetry();
    void onCancel();
}
