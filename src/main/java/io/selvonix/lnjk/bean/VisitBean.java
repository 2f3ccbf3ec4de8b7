/*
 * Holds a reply code and a list of entries, each pairing a title with a jumpUrl.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Visit entries, each a title opening its page.
 */
public class VisitBean {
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
        /**
         * The address of the entry's page, kept as text; nothing here checks it.
         */
        private String jumpUrl;

        public String getTitle() {
            return title;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
