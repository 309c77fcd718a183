// Stand-in for the AppsFlyer attribution SDK: records each call as "name detail" in events and
// prints it. Nothing is sent anywhere; the tracking service is not rebuilt.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    /** Each call, in the order made. */
    public final List<String> events = new ArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private void record(String event) {
        events.add(event);
        System.out.println("AppsFlyer " + event);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("trackEvent " + eventName + " " + eventValues);
    }

    public void startTracking(Application application, String devKey) {
        record("startTracking " + devKey);
    }

    public void setGCMProjectNumber(String projectNumber) {
        record("setGCMProjectNumber " + projectNumber);
    }

    public void setCustomerUserId(String id) {
        record("setCustomerUserId " + id);
    }

    public void updateServerUninstallToken(Context context, String token) {
        record("updateServerUninstallToken " + token);
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
