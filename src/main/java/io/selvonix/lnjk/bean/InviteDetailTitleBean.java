package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Tabs of the invitation details: label and the list type it loads.
 */
public class InviteDetailTitleBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String titleName;
        private int titleType;

        public String getTitleName() {
            return titleName;
        }

        public int getTitleType() {
            return titleType;
        }
    }
}
