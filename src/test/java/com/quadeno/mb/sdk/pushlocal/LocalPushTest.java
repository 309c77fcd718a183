/*
 * Checks that local pushes sent with the login reply become alarms, notifications and daily
 * repeats. The JSON list each push comes in gives a timer in seconds past local midnight. The
 * first test logs in through the login SDK against StandInServer and reads the resulting alarms
 * from Robolectric's shadow AlarmManager. next() works out when each alarm should fire, and
 * scheduled() lists the actual trigger times sorted, so the two can be compared whatever order the
 * alarms were set in. The second test calls SetAlarmNextNotify.run directly to show that a
 * disabled switch, or a time already past, leaves no alarm.
 */
package com.quadeno.mb.sdk.pushlocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.android.m6.guestlogin.M6_LoginManager;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.LoginApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The next moment, today or tomorrow, at this many seconds past local midnight. */
    private static long next(int seconds) {
        // Example: with 32400 seconds this is 09:00 today in the default zone. If that moment is
        // not strictly after now, the next line moves it to 09:00 tomorrow.
        long at = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plusSeconds(seconds).toInstant().toEpochMilli();
        return at > System.currentTimeMillis() ? at : LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).plusSeconds(seconds).toInstant().toEpochMilli();
    }

    /**
     * Trigger times are sorted so the result does not depend on the order in which the alarms were
     * registered, and can be compared to a sorted expected list with assertEquals.
     */
    private List<Long> scheduled() {
        List<Long> times = new ArrayList<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        Collections.sort(times);
        return times;
    }

    @Test
    public void bootstrapPushesAreScheduledShownWhenTheyFireAndRescheduledADayLater() throws Exception {
        StandInServer.start();
        LoginApi.register();
        // The two timers, 32400 and 75600 seconds, fall at 09:00 and 21:00 local time.
        LoginApi.localPush = "[{\"content\":\"Arena opens\",\"timer\":32400},{\"content\":\"Boss is back\",\"timer\":75600}]";
        Host.platformPermissions();
        shadowOf(app).grantPermissions(Host.DANGEROUS);
        AndroidPlugin game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        M6_LoginManager.init(game, false, M6_LoginManager.PRODUCTION_ENVIRONMENT, () -> { });
        // The switch is turned on before login, because the second test shows that nothing is
        // scheduled while it is off.
        SetAlarmNextNotify.enableLocalPushNotification(true);
        M6_LoginManager.getInstance().login(game);
        // The login reply arrives on the main looper, which Host.until keeps running until both
        // alarms exist.
        Host.until(() -> alarms.getScheduledAlarms().size() == 2);
        // Whichever of 09:00 and 21:00 comes sooner sorts first. At 15:00, for instance, 21:00
        // today precedes 09:00 tomorrow.
        List<Long> expected = Arrays.asList(next(32400), next(75600));
        Collections.sort(expected);
        assertEquals(expected, scheduled());

        // The earliest alarm is fired, so the notification shown belongs to the push that sorted
        // first.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(first);
        // Running the main looper lets the alarm's broadcast post its notification and set the
        // next alarm before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(expected.get(0) == next(32400) ? "Arena opens" : "Boss is back", shadowOf(shown).getContentText());
        // The fired push is expected again one day later (INTERVAL_DAY, 86400000 ms). That puts it
        // after the other push, so the sorted list becomes the other push's time, then the fired
        // time plus a day.
        assertEquals(Arrays.asList(expected.get(1), expected.get(0) + AlarmManager.INTERVAL_DAY), scheduled());
    }

    @Test
    public void nothingIsScheduledUnlessLocalPushIsEnabledOrForAPastTime() {
        // Sixty thousand ms puts this time one minute ahead.
        long future = System.currentTimeMillis() + 60000;
        SetAlarmNextNotify.enableLocalPushNotification(false);
        // With the switch off, even this future time must not produce an alarm.
        SetAlarmNextNotify.run(app, new LocalPushData(0, "Arena opens", future), future);
        SetAlarmNextNotify.enableLocalPushNotification(true);
        // With the switch on, a time 120000 ms before the future value, one minute in the past,
        // must still produce nothing.
        SetAlarmNextNotify.run(app, new LocalPushData(1, "Arena opens", future - 120000), future - 120000);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
