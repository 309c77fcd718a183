/*
 * Single no-argument callback signalling that initialization has completed.
 */
package com.android.m6.guestlogin.listener;

public interface M6_InitializeCompletely {
    void onCompleted();
}
