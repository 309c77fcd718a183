/*
 * Social task callback: JSON data on completion, a code and message on failure, or a cancellation.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

public interface SocialTaskCompleted {
    void onComplete(JSONObject data);

    void onFailure(String code, String message);

    void onCancel();
}
