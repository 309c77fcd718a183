package com.android.m6.guestlogin.listener;

import android.view.View;

/**
 * Outcome of the update-info form; the form's view is handed back so the caller can hide it.
 */
public interface M6_UpdateInfoListener {
    void onComplete(View view);

    void onCancel(View view);
}
