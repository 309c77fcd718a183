package com.android.m6.guestlogin.listener;

/**
 * Told when the login promotion page is closed, so that the login can complete.
 */
public interface M6_PromotionListener {
    void onCancel();
}
