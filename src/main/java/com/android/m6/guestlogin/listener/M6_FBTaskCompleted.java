/*
 * Task result callback carrying friends as a JSONArray, a failure message, or a cancellation.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONArray;

public interface M6_FBTaskCompleted {
    void onComplete(JSONArray friends);

    void onFailure(String error);

    void onCancel();
}
