/*
 * Single no-argument onCancel callback, reported when something is cancelled.
 */
package com.android.m6.guestlogin.listener;

public interface M6_CancelListener {
    public abstract void onCancel();
}
