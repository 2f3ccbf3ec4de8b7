package io.selvonix.lnjk.nianjia;

/**
 * One sleep record from the band: start date and time (year already full), type 1 asleep, any
 * other value awake, and the duration in minutes.
 */
public class SleepBean {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int type;
    public int time;

    @Override
    public String toString() {
        return "SleepBean{year=" + year + ", month=" + month + ", day=" + day + ", hour=" + hour
                + ", min=" + min + ", type=" + type + ", time=" + time + "}";
    }
}
