package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Badges of the home tabs: type 1 to 4 names the tab, show 0 hides its badge, text fills it.
 */
public class TabBean {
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
        private int show;
        private String text;

        public int getType() {
            return type;
        }

        public int getShow() {
            return show;
        }

        public String getText() {
            return text;
        }
    }
}
