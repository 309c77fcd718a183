/*
 * Returns a stored FCM_ID preference or, failing that, an advertising ID cached by a background
 * thread. getIID never waits; each call made while the cache is empty starts a lookup, so later
 * calls may return the ID.
 */
package vn.zg.py.zmpsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import vn.zg.py.zmpsdk.data.SharedPreferencesManager;

public class MyZMPUniqueID {
    /**
     * Written only by GGAID's thread; a null or empty value means getIID still has no advertising
     * ID.
     */
    static String AdId = "";

    private static void GGAID(Context ctx) {
        // The lookup runs off the caller's thread; an exception is printed and leaves AdId
        // unchanged.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZMPAdvertisingIdClient.AdInfo adInfo = ZMPAdvertisingIdClient.getAdvertisingIdInfo(ctx);
                    AdId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    public static String getIID(Context context) {
        String id = "";
        try {
            SharedPreferencesManager sharedPreferenceManager = SharedPreferencesManager.getInstance();
            id = sharedPreferenceManager.getString("FCM_ID");
            if (TextUtils.isEmpty(id)) {

                if (!TextUtils.isEmpty(AdId)) {
                    id = AdId;
                } else {
                    // Never returns null: empty when neither ID exists, including before the
                    // background lookup started here has set AdId.
                    id = "";
                    GGAID(context);
                }
            }
            return id;
        } catch (Exception ex) {
            return "";
        }

    }
}
