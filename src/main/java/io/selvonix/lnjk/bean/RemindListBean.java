/*
 * Holds a reply code and the list of medication reminders. Each reminder has an id, drug name,
 * usage, remark, an on/off status and its list of times.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Medication reminders; status 1 is switched on, timeList holds the "HH:mm" times.
 */
public class RemindListBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String remindId;
        private String drugName;
        private String usage;
        private String remark;
        private int status;
        /**
         * One reminder can carry several times of day.
         */
        private List<String> timeList;

        public String getRemindId() {
            return remindId;
        }

        public String getDrugName() {
            return drugName;
        }

        public String getUsage() {
            return usage;
        }

        public String getRemark() {
            return remark;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Returns the held list itself, so changes made by the caller show up in this bean.
         */
        public List<String> getTimeList() {
            return timeList;
        }
    }
}
