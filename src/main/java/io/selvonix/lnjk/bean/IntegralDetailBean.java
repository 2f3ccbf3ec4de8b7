package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Points history: what each entry was for, when, and the amount as shown.
 */
public class IntegralDetailBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String time;
        private String amount;

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getAmount() {
            return amount;
        }
    }
}
