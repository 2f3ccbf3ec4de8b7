/*
 * Parses the discovery tab's event list reply into a status code plus one DataBean per event, with
 * every field kept as sent and no conversion done here.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Events of the discovery tab: picture, title, period, state label with its colour, number of
 * participants, and where a tap leads (jumpType, jumpUrl).
 */
public class FindListBean {
    /**
     * Same reply code as in CodeMsgBean, where 1 is success.
     */
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String img;
        private String title;
        private String begin;
        private String end;
        private String eventText;
        private String eventColor;
        private String join;
        /**
         * An omitted jumpType parses as 0, the int default, since no constructor sets it.
         */
        private int jumpType;
        private String jumpUrl;

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getBegin() {
            return begin;
        }

        public String getEnd() {
            return end;
        }

        public String getEventText() {
            return eventText;
        }

        public String getEventColor() {
            return eventColor;
        }

        public String getJoin() {
            return join;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        /**
         * Prints every field for logging. Strings appear in single quotes and jumpType without
         * them, and a null field prints as null.
         */
        @Override
        public String toString() {
            return "DataBean{img='" + img + "', title='" + title + "', begin='" + begin + "', end='" + end
                    + "', eventText='" + eventText + "', eventColor='" + eventColor + "', join='" + join
                    + "', jumpType=" + jumpType + ", jumpUrl='" + jumpUrl + "'}";
        }
    }
}
