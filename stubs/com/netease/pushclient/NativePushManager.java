// Stand-in for the NetEase push client's local alarms: each alarm (id, activity to open, message)
// is scheduled with AlarmManager at its hour and minute, once on a date (month zero-based, as
// Calendar gives it) or weekly on the days of a mask (bit 0 Monday to bit 6 Sunday). When it
// fires, the message is broadcast to the app's PushClientReceiver, which shows it.
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class NativePushManager {
    private static final class Alarm {
        String activityName;
        String msg;
        int hour;
        int minute;
        int year = -1;
        int month;
        int day;
        int weekMask;
    }

    private static final Map<String, Alarm> alarms = new HashMap<String, Alarm>();

    /** A new alarm replaces one with the same id; false until PushManager.init has run. */
    public static boolean newAlarm(String id, String activityName, String msg, String extra) {
        if (PushManager.context == null) {
            return false;
        }
        Alarm alarm = new Alarm();
        alarm.activityName = activityName;
        alarm.msg = msg;
        alarms.put(id, alarm);
        return true;
    }

    public static void setAlarmTime(String id, int hour, int minute) {
        Alarm alarm = alarms.get(id);
        if (alarm != null) {
            alarm.hour = hour;
            alarm.minute = minute;
        }
    }

    public static void setOnce(String id, int year, int month, int day) {
        Alarm alarm = alarms.get(id);
        if (alarm != null) {
            alarm.year = year;
            alarm.month = month;
            alarm.day = day;
        }
    }

    public static void setWeekRepeat(String id, int weekMask) {
        Alarm alarm = alarms.get(id);
        if (alarm != null) {
            alarm.weekMask = weekMask;
        }
    }

    /** Schedules the alarm; false when it is unknown, has no day or its one date has passed. */
    public static boolean startAlarm(String id) {
        Alarm alarm = alarms.get(id);
        if (alarm == null) {
            return false;
        }
        stopPush(id);
        Context context = PushManager.context;
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, alarm.hour);
        at.set(Calendar.MINUTE, alarm.minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (alarm.year >= 0) {
            at.set(alarm.year, alarm.month, alarm.day);
            if (at.getTimeInMillis() <= now) {
                return false;
            }
            manager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), pending(context, id, 7, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
            return true;
        }
        boolean started = false;
        for (int i = 0; i < 7; i++) {
            if ((alarm.weekMask & (1 << i)) != 0) {
                Calendar day = (Calendar) at.clone();
                int dayOfWeek = i == 6 ? Calendar.SUNDAY : Calendar.MONDAY + i;
                while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek || day.getTimeInMillis() <= now) {
                    day.add(Calendar.DATE, 1);
                }
                manager.setRepeating(AlarmManager.RTC_WAKEUP, day.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7,
                        pending(context, id, i, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
                started = true;
            }
        }
        return started;
    }

    /** Cancels whatever is scheduled for the id, also when it was scheduled by an earlier process. */
    public static void stopPush(String id) {
        Context context = PushManager.context;
        if (context == null) {
            return;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int slot = 0; slot <= 7; slot++) {
            PendingIntent scheduled = pending(context, id, slot, null, PendingIntent.FLAG_NO_CREATE);
            if (scheduled != null) {
                manager.cancel(scheduled);
                scheduled.cancel();
            }
        }
    }

    public static void removeAlarm(String id) {
        alarms.remove(id);
    }

    // One broadcast per id and slot (weekday 0-6, or 7 for a date).
    private static PendingIntent pending(Context context, String id, int slot, Alarm alarm, int flags) {
        Intent intent = new Intent(PushClientReceiver.ACTION_MESSAGE).setPackage(context.getPackageName());
        if (alarm != null) {
            new NotifyMessage(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), alarm.msg).writeTo(intent);
            intent.putExtra(PushClientReceiver.EXTRA_ACTIVITY, alarm.activityName);
        }
        return PendingIntent.getBroadcast(context, id.hashCode() * 8 + slot, intent, flags);
    }
}
