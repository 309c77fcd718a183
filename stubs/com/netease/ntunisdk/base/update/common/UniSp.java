// Stand-in for the NetEase UniSDK base library's preferences helper: SharedPreferences by file
// name, in the context of the game's Unity activity. A grouped value is kept under "group.key".
// The last argument of a setter commits at once; otherwise the value is applied in the background.
package com.netease.ntunisdk.base.update.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class UniSp {
    private static SharedPreferences sp(String name) {
        return UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void save(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static String getSpString(String name, String key, String def) {
        return sp(name).getString(key, def);
    }

    public static String getSpString(String name, String group, String key, String def) {
        return getSpString(name, group + "." + key, def);
    }

    public static void setSpString(String name, String key, String value, boolean commit) {
        save(sp(name).edit().putString(key, value), commit);
    }

    public static void setSpString(String name, String group, String key, String value, boolean commit) {
        setSpString(name, group + "." + key, value, commit);
    }

    public static long getSpLong(String name, String key, long def) {
        return sp(name).getLong(key, def);
    }

    public static void setSpLong(String name, String key, long value, boolean commit) {
        save(sp(name).edit().putLong(key, value), commit);
    }

    public static int getSpInt(String name, String key, int def) {
        return sp(name).getInt(key, def);
    }

    public static void setSpInt(String name, String key, int value, boolean commit) {
        save(sp(name).edit().putInt(key, value), commit);
    }

    public static void showAll(String name) {
        for (Map.Entry<String, ?> entry : sp(name).getAll().entrySet()) {
            UniSdkUtils.d("UniSp", name + ": " + entry.getKey() + "=" + entry.getValue());
        }
    }
}
