// Stand-in for the ZMP payment SDK's advertising id lookup (a device service, not rebuilt): this
// device's advertising id is a random UUID made on the first lookup and kept in the app's
// preferences, as the device would keep it.
package vn.zg.py.zmpsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ZMPAdvertisingIdClient {
    public static class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static synchronized AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        SharedPreferences device = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        if (!device.contains("id")) {
            device.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        return new AdInfo(device.getString("id", null));
    }
}
