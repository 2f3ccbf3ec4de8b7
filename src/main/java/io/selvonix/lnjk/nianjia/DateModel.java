package io.selvonix.lnjk.nianjia;

import java.util.Calendar;

/**
 * A moment split into local calendar fields, as the band's commands take them: the full year,
 * month 1 to 12, day of month and hour 0 to 23.
 */
public class DateModel {
    public int year;
    public int month;
    public int day;
    public int hour;

    public DateModel(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public String toString() {
        return "DateModel{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hour=" + hour +
                '}';
    }
}
