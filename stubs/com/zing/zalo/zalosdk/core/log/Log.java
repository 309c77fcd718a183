// Stand-in for the Zalo SDK's log helper: passes to android.util.Log.
package com.zing.zalo.zalosdk.core.log;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }
}
