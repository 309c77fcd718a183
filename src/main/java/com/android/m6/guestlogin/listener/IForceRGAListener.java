package com.android.m6.guestlogin.listener;

/**
 * Told when a guest must protect the account before playing on.
 */
public interface IForceRGAListener {
    void onForceProtectGuestAccount();
}
