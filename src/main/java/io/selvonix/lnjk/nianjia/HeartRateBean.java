/*
 * One heart-rate reading, with its full date, hour and minute.
 */
package io.selvonix.lnjk.nianjia;

public class HeartRateBean {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int value;
}
