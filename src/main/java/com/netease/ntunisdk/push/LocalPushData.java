/*
 * Turns a JSON description of a local notification into alarms scheduled through
 * NativePushManager. The constructor parses the JSON into fields, and StartPush then picks one of
 * four schedules: one-off alarms on chosen days of this or next week, one-off alarms on the Nth
 * weekday of the month, a series of hour-spaced alarms repeating on a weekday mask, or a single
 * such alarm. Each id whose newAlarm call succeeds is added to the "AlarmIds" string set in the
 * "Push" shared preferences, which is what StopAllLocalPush reads to cancel them.
 */
package com.netease.ntunisdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.pushclient.NativePushManager;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushData {

    int ID;
    /**
     * Used as the prefix of every alarm id this object creates.
     */
    String name;
    int PushTime_Hour;
    int PushTime_Minute;
    int RepeatCount;            //Push重复次数
    int RepeatInterval;
    /**
     * Any value above zero selects the weekly one-off mode in StartPush, and only 2 shifts the
     * target week forward.
     */
    int WeekSwitch;             //1=当周，2=下周
    /**
     * Weekday bitmask with bit 0 for Monday through bit 6 for Sunday, also passed unchanged to
     * setWeekRepeat.
     */
    int RepeatCycle;
    /**
     * Each value goes straight into Calendar.DAY_OF_WEEK_IN_MONTH and into the alarm id.
     */
    int[] RepeatWeekOfMonth;    //每月重复的周次
    String PushMessage;
    /**
     * Handed to newAlarm with the message for each alarm.
     */
    String ActivityName;

    private static final String TAG = "PushTag";

    /**
     * getInt, getString and get throw JSONException on a missing key or wrong type, so parsing
     * stops at the first bad key and the later fields keep their defaults of 0 or null.
     */
    private void ParseFromJson(String s){
        try {
            JSONObject jsonObj = new JSONObject(s);
            ID = jsonObj.getInt("ID");
            name = jsonObj.getString("name");
            PushTime_Hour = jsonObj.getInt("PushTime_Hour");
            PushTime_Minute = jsonObj.getInt("PushTime_Minute");
            RepeatCount = jsonObj.getInt("RepeatCount");
            RepeatInterval = jsonObj.getInt("RepeatInterval");
            WeekSwitch = jsonObj.getInt("WeekSwitch");
            // The key must be present; only an explicit JSON null selects the every-day default
            // below.
            Object value = jsonObj.get("RepeatCycle");
            if(value != null && value != JSONObject.NULL) {
                JSONArray repeat_cycle = jsonObj.getJSONArray("RepeatCycle");
                int day;
                RepeatCycle = 0;
                // Days 1 to 7 map to bits 0 to 6 and other values are ignored, so [1, 3, 7] gives
                // 1 | 4 | 64 = 69.
                for(int i = 0; i < repeat_cycle.length(); i++){
                    day = repeat_cycle.getInt(i);
                    switch(day){
                        case 1:
                            RepeatCycle |= (1 << 0);
                            break;
                        case 2:
                            RepeatCycle |= (1 << 1);
                            break;
                        case 3:
                            RepeatCycle |= (1 << 2);
                            break;
                        case 4:
                            RepeatCycle |= (1 << 3);
                            break;
                        case 5:
                            RepeatCycle |= (1 << 4);
                            break;
                        case 6:
                            RepeatCycle |= (1 << 5);
                            break;
                        case 7:
                            RepeatCycle |= (1 << 6);
                            break;
                    }
                }
            }
            else {
                // 0x7f sets all seven bits, meaning every day of the week.
                RepeatCycle = 0x7f;
            }

            value = jsonObj.get("RepeatWeekOfMonth");
            if(value != null && value != JSONObject.NULL) {
                JSONArray repeat_week_of_month = jsonObj.getJSONArray("RepeatWeekOfMonth");
                // An empty array is treated like null, so StartPush does not enter the monthly
                // mode.
                if(repeat_week_of_month != null && repeat_week_of_month.length() > 0) {
                    RepeatWeekOfMonth = new int[repeat_week_of_month.length()];
                    for(int i = 0; i < repeat_week_of_month.length(); i++){
                        RepeatWeekOfMonth[i] = repeat_week_of_month.getInt(i);
                    }
                }
                else {
                    RepeatWeekOfMonth = null;
                }
            }
            else {
                RepeatWeekOfMonth = null;
            }

            PushMessage = jsonObj.getString("PushMessage");
            ActivityName = jsonObj.getString("ActivityName");

        }
        catch(JSONException e) {
            // Only logged, so the object stays partly filled and StartPush still runs on whatever
            // was parsed.
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Modes are tried in order: WeekSwitch above zero, then a non-empty RepeatWeekOfMonth, then
     * RepeatCount above zero, else one repeating alarm. The set read from preferences is copied,
     * extended and written back, so earlier ids are kept.
     */
    public void StartPush(){
        SharedPreferences sharedPref = UnityPlayer.currentActivity.getSharedPreferences("Push", Context.MODE_PRIVATE);
        HashSet<String> AlarmSet = new HashSet<String>(sharedPref.getStringSet("AlarmIds", new HashSet<String>())); // 用已存在的集合构造, 否则sharedPref里的集合会被修改
        if(WeekSwitch > 0) {
            Calendar now = Calendar.getInstance();
            Calendar push = Calendar.getInstance();
            // Weeks run Monday to Sunday, as the day bits do, whatever the locale's first day.
            push.setFirstDayOfWeek(Calendar.MONDAY);
            // Moving seven days ahead before DAY_OF_WEEK is set makes every set below land inside
            // next week.
            if (WeekSwitch == 2) {
                push.add(Calendar.DATE, 7);
            }
            // Bit i becomes a Calendar day: i = 0 gives 2 (MONDAY) up to i = 5 giving 7
            // (SATURDAY), while i = 6 needs SUNDAY because Calendar numbers Sunday as 1.
            for(int i = 0; i < 7; i++) {
                if ((RepeatCycle & (1 << i)) > 0) {
                    int DayOfWeek;
                    if (i == 6)
                        DayOfWeek = Calendar.SUNDAY;
                    else
                        DayOfWeek = i + 2;
                    push.set(Calendar.DAY_OF_WEEK, DayOfWeek);
                    push.set(Calendar.HOUR_OF_DAY, PushTime_Hour);
                    push.set(Calendar.MINUTE, PushTime_Minute);
                    push.set(Calendar.SECOND, 0);

                    // Days already past are skipped, not moved on; on a Wednesday with WeekSwitch
                    // 1, the Monday bit schedules nothing.
                    if (push.compareTo(now) > 0) {
                        // For example name "daily", WeekSwitch 1 and Monday (2) give "daily12", so
                        // the same inputs reuse the same id.
                        String AlarmId = name + WeekSwitch + DayOfWeek;
                        if(NativePushManager.newAlarm(AlarmId, ActivityName, PushMessage, "")) {
                            NativePushManager.setAlarmTime(AlarmId, PushTime_Hour, PushTime_Minute);
                            // Calendar.MONTH is zero-based and is passed on as it is.
                            NativePushManager.setOnce(AlarmId, push.get(Calendar.YEAR), push.get(Calendar.MONTH), push.get(Calendar.DAY_OF_MONTH));
                            AlarmSet.add(AlarmId);
                            if (!NativePushManager.startAlarm(AlarmId)) {
                                Log.e(TAG, "nativePushSample Start newAlarm err");
                            }
                        }
                    }

                }
            }
        }
        else
        {
            if(RepeatWeekOfMonth != null && RepeatWeekOfMonth.length > 0)
            {
                for(int i = 0; i < RepeatWeekOfMonth.length; i++){
                    int weekofmonth = RepeatWeekOfMonth[i];
                    // Every week number in the list is paired with every set day bit, Monday
                    // first.
                    if((RepeatCycle & 1) > 0) {
                        StartMonthRepeatAlarm(AlarmSet, weekofmonth, Calendar.MONDAY);
                    }
                    if((RepeatCycle & 2) > 0) {
                        StartMonthRepeatAlarm(AlarmSet, weekofmonth, Calendar.TUESDAY);
                    }
                    if((RepeatCycle & 4) > 0) {
                        StartMonthRepeatAlarm(AlarmSet, weekofmonth, Calendar.WEDNESDAY);
                    }
                    if((RepeatCycle & 8) > 0) {
                        StartMonthRepeatAlarm(AlarmSet, weekofmonth, Calendar.THURSDAY);
                    }
                    if((RepeatCycle & 0x10) > 0) {
                        StartMonthRepeatAlarm(AlarmSet, weekofmonth, Calendar.FRIDAY);
                    }
                    if((RepeatCycle & 0x20) > 0) {
                        StartMonthRepeatAlarm(AlarmSet, weekofmonth, Calendar.SATURDAY);
                    }
                    if((RepeatCycle & 0x40) > 0) {
                        StartMonthRepeatAlarm(AlarmSet, weekofmonth, Calendar.SUNDAY);
                    }
                }
            }
            else {
                if(RepeatCount > 0)
                {
                    // The hour rises only after a successful newAlarm: 20:30 with RepeatCount 3
                    // gives name0 at 20:30, name1 at 21:30 and name2 at 22:30.
                    int hour = PushTime_Hour;
                    for (int i = 0; i < RepeatCount; i++) {
                        String AlarmId = name + i;
                        if(NativePushManager.newAlarm(AlarmId, ActivityName, PushMessage, "")){
                            NativePushManager.setAlarmTime(AlarmId, hour, PushTime_Minute);
                            NativePushManager.setWeekRepeat(AlarmId, RepeatCycle);
                            hour++;
                            AlarmSet.add(AlarmId);
                            if (!NativePushManager.startAlarm(AlarmId)) {
                                Log.e(TAG, "nativePushSample Start newAlarm err");
                            }
                        }else
                        {
                            Log.e(TAG, "nativePushSample newAlarm err");
                        }
                    }
                }
                else {
                    String AlarmId = name;
                    if(NativePushManager.newAlarm(AlarmId, ActivityName, PushMessage, "")){
                        NativePushManager.setAlarmTime(AlarmId, PushTime_Hour, PushTime_Minute);
                        NativePushManager.setWeekRepeat(AlarmId, RepeatCycle);
                        AlarmSet.add(AlarmId);
                        if (!NativePushManager.startAlarm(AlarmId)) {
                            Log.e(TAG, "nativePushSample Start newAlarm err");
                        }
                    }else
                    {
                        Log.e(TAG, "nativePushSample newAlarm err");
                    }
                }
            }
        }

        // The set is written even when no alarm was made; apply saves it asynchronously.
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putStringSet("AlarmIds", AlarmSet);
        sharedPrefEditor.apply();
    }

    /**
     * Parse errors are logged inside ParseFromJson and never reach the caller.
     */
    public LocalPushData(String push_data_json){
        ParseFromJson(push_data_json);
    }

    /**
     * Schedules one one-off alarm; the id joins name, week and Calendar day, so "m", 2 and TUESDAY
     * (3) give "m23". A failed newAlarm is neither logged nor recorded.
     */
    private void StartMonthRepeatAlarm(HashSet<String> AlarmSet, int week, int day){
        Calendar push = GetNthOfMonth(week, day, PushTime_Hour, PushTime_Minute);
        String AlarmId = name + week + day;
        if(NativePushManager.newAlarm(AlarmId, ActivityName, PushMessage, "")){
            NativePushManager.setAlarmTime(AlarmId, PushTime_Hour, PushTime_Minute);
            NativePushManager.setOnce(AlarmId, push.get(Calendar.YEAR), push.get(Calendar.MONTH), push.get(Calendar.DAY_OF_MONTH));
            AlarmSet.add(AlarmId);
            if (!NativePushManager.startAlarm(AlarmId)) {
                Log.e(TAG, "nativePushSample Start newAlarm err");
            }
        }
    }

    /**
     * Week 2 with TUESDAY gives the second Tuesday of the current month at hour:minute with
     * seconds zeroed; if that moment has passed it is recomputed in the next month.
     */
    private Calendar GetNthOfMonth(int week, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        c.set(Calendar.DAY_OF_WEEK, day);
        c.set(Calendar.DAY_OF_WEEK_IN_MONTH, week);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);

        // After the month changes, day of week, week in month and time are set again so the result
        // is recomputed for the new month.
        if (System.currentTimeMillis() > c.getTimeInMillis()) {
            int month = c.get(Calendar.MONTH);
            if (month >= 12) {
                c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
                c.set(Calendar.MONTH, 1);
                c.set(Calendar.DAY_OF_WEEK, day);
                c.set(Calendar.DAY_OF_WEEK_IN_MONTH, week);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
            }
            else {
                // Calendar is lenient by default, so December (11) plus one rolls into January of
                // the next year.
                c.set(Calendar.MONTH, month + 1);
                c.set(Calendar.DAY_OF_WEEK, day);
                c.set(Calendar.DAY_OF_WEEK_IN_MONTH, week);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
            }
        }

        return c;
    }
}
