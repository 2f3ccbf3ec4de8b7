package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Latest reading of each measurement type; value is "" when there is none, and sleep gives its
 * minutes in totalTime ("0" for none) and the display text in totalTimeFormat.
 */
public class RecentDataBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int type;
        private String value;
        private String unit;
        private String testTime;
        private String totalTime;
        private String totalTimeFormat;

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }

        public String getTestTime() {
            return testTime;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public String getTotalTimeFormat() {
            return totalTimeFormat;
        }
    }
}
