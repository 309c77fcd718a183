// Stand-in for the Zalo SDK's Application: wrap hands the app to the stand-in ZaloSDK.
package com.zing.zalo.zalosdk.oauth;

import android.app.Application;

public class ZaloSDKApplication extends Application {
    public static void wrap(Application app) {
        ZaloSDK.Instance.application = app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        wrap(this);
    }
}
