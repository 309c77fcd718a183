/*
 * Robolectric tests for local push scheduling: LocalPushServices.StartLocalPush reads a JSON
 * schedule and sets alarms through AlarmManager, whose shadow lets the tests read each trigger
 * time and repeat interval. Each expected time is built separately with Calendar, mostly through
 * fromMonday, and compared with the sorted scheduled times. StopAllLocalPush must clear both the
 * alarms and the "AlarmIds" set kept in the "Push" preferences. The last test fires one alarm and
 * checks that the receiver posts the push text as a notification while the process is marked
 * foreground.
 */
package com.netease.ntunisdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocalPushServicesTest {
    private AndroidPlugin plugin;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Fixing the default locale gives every Calendar, here and in the scheduler, the same week
        // rules on any machine.
        Locale.setDefault(Locale.US);
        plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        alarms = shadowOf((AlarmManager) plugin.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Every schedule is at 20:30 with ID 1 and RepeatInterval 0. Cycle and week-of-month are
     * spliced in as raw JSON, either "null" or an array such as "[1,3]".
     */
    private static String json(String name, int weekSwitch, String cycle, String weekOfMonth, int repeatCount) {
        return "{\"ID\":1,\"name\":\"" + name + "\",\"PushTime_Hour\":20,\"PushTime_Minute\":30,\"RepeatCount\":" + repeatCount
                + ",\"RepeatInterval\":0,\"WeekSwitch\":" + weekSwitch + ",\"RepeatCycle\":" + cycle + ",\"RepeatWeekOfMonth\":" + weekOfMonth
                + ",\"PushMessage\":\"Arena opens\",\"ActivityName\":\"" + AndroidPlugin.class.getName() + "\"}";
    }

    /** hour:30 on the given day, counted in days from the Monday of this week (weeks start on Monday). */
    private static long fromMonday(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d + 5) % 7 counts the days since
        // Monday: a Wednesday (4) gives 2 and a Sunday (1) gives 6. Subtracting that lands on this
        // week's Monday, and then the given days are added.
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) + days);
        return c.getTimeInMillis();
    }

    /**
     * Every alarm must repeat at the given interval, where 0 means a one-shot alarm. The times are
     * sorted so the shadow's order does not matter.
     */
    private List<Long> scheduled(long interval) {
        List<Long> times = new ArrayList<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(interval, alarm.getIntervalMs());
            times.add(alarm.getTriggerAtMs());
        }
        Collections.sort(times);
        return times;
    }

    private HashSet<String> alarmIds() {
        // The stored set is copied, so later edits to the preferences do not change the result.
        return new HashSet<String>(plugin.getSharedPreferences("Push", Context.MODE_PRIVATE).getStringSet("AlarmIds", null));
    }

    @Test
    public void weeklyPushRepeatsOnItsDaysHourAfterHourAndStopAllRemovesIt() {
        // Cycle [1,3] is read as Monday and Wednesday, and RepeatCount 2 as a second alarm one
        // hour later, giving four weekly alarms.
        LocalPushServices.StartLocalPush(json("arena", 0, "[1,3]", "null", 2));

        long now = System.currentTimeMillis();
        List<Long> expected = new ArrayList<Long>();
        for (int day : new int[] {0, 2}) {
            for (int hour : new int[] {20, 21}) {
                long at = fromMonday(day, hour);
                // A time already past this week is expected one week later.
                expected.add(at > now ? at : at + 7 * AlarmManager.INTERVAL_DAY);
            }
        }
        Collections.sort(expected);
        assertEquals(expected, scheduled(7 * AlarmManager.INTERVAL_DAY));
        // The four alarms are tracked under just two IDs.
        assertEquals(new HashSet<String>(Arrays.asList("arena0", "arena1")), alarmIds());

        LocalPushServices.StopAllLocalPush();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(alarmIds().isEmpty());
    }

    @Test
    public void weekSwitchPicksTheDaysOfThisOrNextMondayToSundayWeek() {
        // WeekSwitch 2 with [1,7] picks next week's Monday and Sunday, days 7 and 13 from this
        // Monday, as one-shot alarms.
        LocalPushServices.StartLocalPush(json("next", 2, "[1,7]", "null", 0));
        assertEquals(Arrays.asList(fromMonday(7, 20), fromMonday(13, 20)), scheduled(0));
        assertEquals(new HashSet<String>(Arrays.asList("next22", "next21")), alarmIds());

        LocalPushServices.StopAllLocalPush();
        // WeekSwitch 1 with no cycle means every day of this week, and days already past are
        // dropped rather than moved ahead.
        LocalPushServices.StartLocalPush(json("this", 1, "null", "null", 0));
        List<Long> expected = new ArrayList<Long>();
        for (int day = 0; day < 7; day++) {
            if (fromMonday(day, 20) > System.currentTimeMillis()) {
                expected.add(fromMonday(day, 20));
            }
        }
        assertEquals(expected, scheduled(0));
    }

    @Test
    public void weekOfMonthPushFallsOnTheNthWeekdayOfThisOrNextMonth() {
        // Cycle [5] with week [2] means the second Friday of the month at 20:30.
        LocalPushServices.StartLocalPush(json("monthly", 0, "[5]", "[2]", 0));

        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int month = 0; month < 2; month++) {
            Calendar day = (Calendar) c.clone();
            day.add(Calendar.MONTH, month);
            day.set(Calendar.HOUR_OF_DAY, 20);
            day.set(Calendar.MINUTE, 30);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // This walks to the month's first Friday, and the next step moves one week on to the
            // second Friday.
            while (day.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
                day.add(Calendar.DATE, 1);
            }
            day.add(Calendar.DATE, 7);
            // If this month's second Friday has passed, next month's is expected instead, as a
            // single one-shot alarm.
            if (day.getTimeInMillis() > System.currentTimeMillis()) {
                assertEquals(Arrays.asList(day.getTimeInMillis()), scheduled(0));
                break;
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList("monthly26")), alarmIds());
    }

    @Test
    public void aFiredAlarmIsShownByTheReceiverWhileTheAppIsInFront() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(plugin.getPackageName(), Process.myPid(), null);
        // Marking the process foreground sets up the in-front case that the receiver is tested
        // for.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) plugin.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        LocalPushServices.StartLocalPush(json("daily", 0, "null", "null", 0));
        // With no cycle and WeekSwitch 0, seven alarms are set.
        assertEquals(7, alarms.getScheduledAlarms().size());

        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // This runs the receiver's work queued on the main looper before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) plugin.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Arena opens", shadowOf(shown).getContentText());
    }
}
