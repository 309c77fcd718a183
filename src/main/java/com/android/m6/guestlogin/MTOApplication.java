/*
 * Application class that keeps the app in a static field and runs the ZmpApplication, Foreground,
 * ZaloSDKApplication and VersionControl setup in that order. wrap runs the same setup for an app
 * with another Application class. getInstance works only after that setup has run.
 */
package com.android.m6.guestlogin;

import android.app.Application;
import android.content.Context;

import com.android.m6.guestlogin.utils.VersionControl;
import com.zing.zalo.zalosdk.oauth.ZaloSDKApplication;

import vn.zg.py.zmpsdk.ZmpApplication;

public class MTOApplication extends ZaloSDKApplication {
    private static Context instance = null;
    public static Context getInstance() {
        return instance.getApplicationContext();
    }
    public static void wrap(Application app) {
        init(app);
    }

    private static void init(Application app) {
        instance = app;
        ZmpApplication.wrap(app);
        Foreground.init(app);
        ZaloSDKApplication.wrap(app);
        VersionControl.START(app);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

}
