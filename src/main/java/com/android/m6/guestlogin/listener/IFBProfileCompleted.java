package com.android.m6.guestlogin.listener;

import com.facebook.Profile;

/**
 * Outcome of a Facebook profile request.
 */
public interface IFBProfileCompleted {
    void onSuccess(Profile profile);

    void onFailure(int errorCode, String message);
}
