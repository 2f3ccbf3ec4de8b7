package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * A family member's sleep per day: totalTime in minutes, time in epoch seconds.
 */
public class FamilySleepBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String totalTime;
        private long time;

        public String getTotalTime() {
            return totalTime;
        }

        public long getTime() {
            return time;
        }
    }
}
