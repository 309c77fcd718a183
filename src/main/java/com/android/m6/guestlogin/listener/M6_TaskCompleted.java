package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

/**
 * Outcome of the bootstrap request: the server's reply, or a failure.
 */
public interface M6_TaskCompleted {
    void onSuccess(JSONObject data);

    void onFailure();
}
