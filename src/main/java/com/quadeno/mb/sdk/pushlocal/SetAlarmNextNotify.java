/*
 * Schedules local push notifications as wall-clock alarms that deliver the push data to
 * LocalPushingNotiReceiver. A static switch, off by default, gates all scheduling. run is static,
 * so getInstance only offers another way to call it.
 */
package com.quadeno.mb.sdk.pushlocal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.m6.guestlogin.utils.ParcelableUtil;

public class SetAlarmNextNotify {
    private static boolean mEnable = false;
    private static SetAlarmNextNotify singleton = new SetAlarmNextNotify();
    private SetAlarmNextNotify(){
    }
    public static SetAlarmNextNotify getInstance(){
        return singleton;
    }
    public static void enableLocalPushNotification(boolean enable) {
        mEnable = enable;
    }
    public static void run(Context context, LocalPushData data, long milliSeconds) {
        if(TextUtils.isEmpty(data.getContent())){
            return;
        }
        // Only schedule if the target time is not more than one second in the past.
        long timeSystem = System.currentTimeMillis();
        // For example, at a current time of 10000, a target of 9500 is scheduled and fires at
        // once, while 8500 is skipped.
        if (mEnable && (timeSystem-1000L) < milliSeconds) {
            Intent mAlarmIntent = new Intent(context, LocalPushingNotiReceiver.class);

            byte[] bytes = ParcelableUtil.marshall(data);
            mAlarmIntent.putExtra("data", bytes);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at the wall-clock time. The request code is the push id,
            // so a later call for the same id replaces the earlier alarm.
            am.set(AlarmManager.RTC_WAKEUP, milliSeconds,
                    PendingIntent.getBroadcast(context, data.getId(), mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

    }
}
