// Stand-in for the NetEase push client (NGPush) entry point: keeps the app context and the
// sound, vibrate and repeat-protection settings that the notifications it shows use.
package com.netease.pushclient;

import android.content.Context;

public class PushManager {
    public interface PushManagerCallback {
        void onInitSuccess();
        void onInitFailed(String reason);
    }

    static Context context;
    static boolean sound;
    static boolean vibrate;
    static boolean repeatProtect;

    public static void init(Context ctx, PushManagerCallback callback) {
        if (ctx == null) {
            callback.onInitFailed("no context");
            return;
        }
        context = ctx.getApplicationContext();
        callback.onInitSuccess();
    }

    public static void startService() {
    }

    public static void enableSound(boolean enable) {
        sound = enable;
    }

    public static void enableVibrate(boolean enable) {
        vibrate = enable;
    }

    public static void enableRepeatProtect(boolean enable) {
        repeatProtect = enable;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
