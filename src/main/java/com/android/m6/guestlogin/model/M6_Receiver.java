/*
 * Handles a broadcast by reading its "referrer" string extra and saving it under the key M6_URI in
 * a private SharedPreferences file, logging each step. Both steps catch every exception
 * separately, so a failed read still leads to a write of whatever uri holds.
 */
package com.android.m6.guestlogin.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class M6_Receiver extends BroadcastReceiver {
    private static final String M6_URI = "M6_URI";
    private static final String M6_TAG = "M6_Tracker";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(M6_TAG, "M6_Tracker Broadcast Receiver info");

        // If the intent has no extras, getExtras returns null and the next call throws, so uri
        // stays empty and that empty value is then saved over any earlier one.
        String uri = "";
        try {
            Bundle params = intent.getExtras();
            uri = params.getString("referrer");
        }catch (Exception ignored) {
            Log.i(M6_TAG, "Error in get referrer string.", ignored);
        }
        try {
            SharedPreferences setting = context.getSharedPreferences(".338273", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            editor.putString(M6_URI, uri);
            // commit writes synchronously on the receiver's thread, and its boolean result is
            // ignored.
            editor.commit();
            Log.i(M6_TAG, "Cached Referral URI: " + uri);
        }catch (Exception ignored){
            Log.i(M6_TAG, "Error in parse referrer string.", ignored);
        }
        Log.i(M6_TAG, "End");
    }

}
