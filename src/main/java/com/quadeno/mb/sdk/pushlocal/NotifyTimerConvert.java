package com.quadeno.mb.sdk.pushlocal;

import java.util.Calendar;

/**
 * Turns a push time of day (ms since local midnight) into the next moment of that time: today if
 * it is still ahead, else tomorrow. The receiver then repeats it a day later.
 */
public class NotifyTimerConvert {
    public static long convert(long timeOfDayMs) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long time = midnight.getTimeInMillis() + timeOfDayMs;
        if (time <= System.currentTimeMillis()) {
            midnight.add(Calendar.DAY_OF_MONTH, 1);
            time = midnight.getTimeInMillis() + timeOfDayMs;
        }
        return time;
    }
}
