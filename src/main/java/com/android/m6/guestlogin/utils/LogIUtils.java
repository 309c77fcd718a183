/*
 * Sends the SDK's analytics events. Each public sender builds a map of values and hands it to
 * track, which logs the event and passes it to AppsFlyer. sendDeviceToken updates AppsFlyer's
 * uninstall token from the cached FCM id, and GGAID fetches the advertising id on a background
 * thread into the session. retrieveKey reads manifest meta-data.
 */
package com.android.m6.guestlogin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import vn.zg.py.zmpsdk.utils.ZMPAdvertisingIdClient;

/**
 * Log and tracking calls: each is logged and sent as an AppsFlyer event.
 */
public class LogIUtils {

    /**
     * The app's meta-data entry of that name as text: "null" when it is absent.
     */
    public static String retrieveKey(Context context, String name) {
        try {
            // Without GET_META_DATA the returned info carries no metaData bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // String.valueOf of a null Object gives "null", so a missing bundle and a missing key
            // give the same result; a non-string value such as the integer 123 gives "123".
            return String.valueOf(metaData == null ? null : metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure also returns "null", so callers check a single value.
            return "null";
        }
    }

    private static void track(Context context, String event, Map<String, Object> values) {
        // The map prints through its toString, for example {channel=x, userID=y}.
        Log.d(Constants.VNG_LOGTAG, "Tracking " + event + " " + values);
        AppsFlyerLib.getInstance().trackEvent(context, event, values);
    }

    public static void sendDeviceToken(Activity act) {
        // Only a null token skips the update; any other stored value is sent as it is.
        String token = FileUtils.get(act, Constants.FCM_ID);
        if (token != null) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(act, token);
        }
    }

    public static void sendLogOpenApp(Activity act) {
        Map<String, Object> values = new HashMap<>();
        values.put("gameID", Constants.GAMEID(act));
        // The cached game version goes in as read, null included.
        values.put("game_version", FileUtils.get(act, Constants.GAME_VERSION));
        track(act, "open_app", values);
    }

    public static void sendAFInstallation(Activity act) {
        Map<String, Object> values = new HashMap<>();
        values.put("referrer", Utilities.getReferrer(act));
        track(act, "install", values);
    }

    public static void sendAFRegistration(Context context) {
        // An empty map, so AppsFlyer gets the event name alone.
        track(context, "af_complete_registration", new HashMap<String, Object>());
    }

    /**
     * reopen is true for the tracking of a return to the game, false right after a login.
     */
    public static void sendLog(String userID, String channel, Context context, boolean reopen) {
        Map<String, Object> values = new HashMap<>();
        values.put("userID", userID);
        values.put("channel", channel);
        // Both events carry the same keys; for example, reopen true sends "reopen" with userID and
        // channel.
        track(context, reopen ? "reopen" : "login", values);
    }

    public static void sendLogLoginFail(String channel, Context context, String errorCode, String message, String email) {
        Map<String, Object> values = new HashMap<>();
        values.put("channel", channel);
        values.put("errorCode", errorCode);
        values.put("message", message);
        values.put("email", email);
        track(context, "login_fail", values);
    }

    public static void SendAFLogTracking(Activity act, String amount, String channel, String itemID, String currency) {
        Map<String, Object> values = new HashMap<>();
        // The amount and currency go in as given strings under AppsFlyer's revenue keys.
        values.put("af_revenue", amount);
        values.put("af_currency", currency);
        values.put("af_content_id", itemID);
        values.put("channel", channel);
        track(act, "af_purchase", values);
    }

    /**
     * Looks up the device's advertising id off the calling thread and stores it in the session as
     * "GAID"; a failed lookup leaves the stored value as it was.
     */
    public static void GGAID(final Activity act) {
        // Each call starts its own thread; the caller gets no result or callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.storeSes(act, ZMPAdvertisingIdClient.getAdvertisingIdInfo(act).getId(), "GAID");
                } catch (Exception e) {
                    // A failed lookup is only logged: there is no retry, and the stored GAID is
                    // not touched.
                    Log.d(Constants.VNG_LOGTAG, "Advertising id: " + e);
                }
            }
        }).start();
    }
}
