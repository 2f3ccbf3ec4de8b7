package de.prinomex.pedometer.util;

import java.util.Calendar;

public class Util {

    /**
     * Today's midnight in the local time zone, in ms; the key of today's row in Database.
     */
    public static long getToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Tomorrow's midnight in the local time zone, in ms.
     */
    public static long getTomorrow() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getToday());
        c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }
}
