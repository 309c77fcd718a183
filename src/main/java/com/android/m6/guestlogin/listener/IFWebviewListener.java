package com.android.m6.guestlogin.listener;

/**
 * Told when an SDK web dialog (event, promotion or support page) closes.
 */
public interface IFWebviewListener {
    void onComplete();
}
