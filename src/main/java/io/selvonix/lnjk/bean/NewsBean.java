/*
 * Holds one page of news items. Each item carries its layout type, title, date, source, a jumpUrl
 * link and a list of image addresses.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * A page of news; type 1 to 4 picks the row layout, imgs holds the row's pictures.
 */
public class NewsBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * An int, so an item whose type is never set reads as 0, which lies outside the 1 to 4
         * layouts.
         */
        private int type;
        private String title;
        private String date;
        private String source;
        private String jumpUrl;
        /**
         * Returned as the held list, not a copy, so a caller's changes show up here.
         */
        private List<String> imgs;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getSource() {
            return source;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public List<String> getImgs() {
            return imgs;
        }
    }
}
