package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * A family member's steps per day: date as text, time in epoch seconds.
 */
public class FamilyStepBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String stepNum;
        private String date;
        private long time;

        public String getStepNum() {
            return stepNum;
        }

        public String getDate() {
            return date;
        }

        public long getTime() {
            return time;
        }
    }
}
