// Stand-in for the ZaloPay ZMP payment SDK's Application hook (billing, not rebuilt): wrap keeps
// the app context for the rest of the stand-in SDK.
package vn.zg.py.zmpsdk;

import android.app.Application;

public class ZmpApplication {
    public static Application application;

    public static void wrap(Application app) {
        application = app;
    }
}
