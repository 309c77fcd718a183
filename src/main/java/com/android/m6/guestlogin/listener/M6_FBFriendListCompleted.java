/*
 * Friend list result callback carrying a JSONArray of friends or an error string.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONArray;

public interface M6_FBFriendListCompleted {
    void onSuccess(JSONArray friends);

    void onError(String error);
}
