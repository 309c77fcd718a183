/*
 * Static entry points that post push work to the UI thread of Unity's current activity.
 * StartPushServices initialises PushManager, and its callback starts the service and turns on
 * sound, vibration and repeat protection only after init succeeds. StartLocalPush parses and
 * schedules one notification through LocalPushData, and StopAllLocalPush cancels each alarm id
 * stored in the "Push" preferences and saves an empty set.
 */
package com.netease.ntunisdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Iterator;

public class LocalPushServices {

    /**
     * Returns at once; the init runs later on the UI thread.
     */
    public static void StartPushServices() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //initialize sdk
                PushManager.init(activity, new PushCallback());
            }
        });
    }

    /**
     * Each call adds alarms without clearing earlier ones; only StopAllLocalPush removes them.
     */
    public static void StartLocalPush(final String jsonStr) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalPushData localPush = new LocalPushData(jsonStr);
                localPush.StartPush();
            }
        });
    }

    public static void StopAllLocalPush() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPref = activity.getSharedPreferences("Push", Context.MODE_PRIVATE);
                HashSet<String> AlarmSet = new HashSet<String>(sharedPref.getStringSet("AlarmIds", new HashSet<String>())); // 用已存在的集合构造, 否则sharedPref里的集合会被修改
                Iterator<String> it = AlarmSet.iterator();
                // Each id is stopped and then removed from NativePushManager.
                while (it.hasNext()) {
                    String AlarmId = it.next();
                    NativePushManager.stopPush(AlarmId);
                    NativePushManager.removeAlarm(AlarmId);
                }
                // Saving the emptied set lets later StartPush calls begin from an empty set.
                AlarmSet.clear();
                SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                sharedPrefEditor.putStringSet("AlarmIds", AlarmSet);
                sharedPrefEditor.apply();
            }
        });
    }

    /**
     * Push回调接口
     */

    private static class PushCallback implements PushManager.PushManagerCallback {

        @Override
        public void onInitSuccess() {
            // Runs only after a successful init, so the service never starts when init fails.
            PushManager.startService();
            //开启响铃
            PushManager.enableSound(true);
            //开启震动
            PushManager.enableVibrate(true);
            PushManager.enableRepeatProtect(true);
        }

        @Override
        public void onInitFailed(String errMsg) {
            // Failure is only logged, and nothing retries the init.
            Log.e("NgPush-L10", "onInitFailed:" + errMsg);
        }
    }


}
