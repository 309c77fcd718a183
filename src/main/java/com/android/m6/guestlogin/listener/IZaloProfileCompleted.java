package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

/**
 * Outcome of a Zalo profile request.
 */
public interface IZaloProfileCompleted {
    void onSuccess(JSONObject profile);

    void onFailure(int errorCode, String message);
}
