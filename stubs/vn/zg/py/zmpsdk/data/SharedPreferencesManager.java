// Stand-in for the ZMP payment SDK's own settings store (billing, not rebuilt): the SDK's
// preferences file in the app that ZmpApplication.wrap was given.
package vn.zg.py.zmpsdk.data;

import android.content.Context;

import vn.zg.py.zmpsdk.ZmpApplication;

public class SharedPreferencesManager {
    public static final String FILE = "zmpsdk";

    public static SharedPreferencesManager getInstance() {
        if (ZmpApplication.application == null) {
            throw new IllegalStateException("ZmpApplication.wrap was not called");
        }
        return new SharedPreferencesManager();
    }

    public String getString(String key) {
        return ZmpApplication.application.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
    }
}
