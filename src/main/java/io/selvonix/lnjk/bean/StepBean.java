/*
 * Holds a reply code and a step ranking. The ranking is an ordered list of entries, each with a
 * nickname, place, total steps and icon address, plus a separate record with the current user's
 * own place and total.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Step ranking: the ranked users in order and the current user's own place (top) and total.
 */
public class StepBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<RankingBean> ranking;
        private SelfBean self;

        public List<RankingBean> getRanking() {
            return ranking;
        }

        public SelfBean getSelf() {
            return self;
        }

        public static class RankingBean {
            private String nickName;
            /**
             * The place is an int while the total stays text, so sorting by total needs parsing
             * first.
             */
            private int top;
            private String total;
            private String icon;

            public String getNickName() {
                return nickName;
            }

            public int getTop() {
                return top;
            }

            public String getTotal() {
                return total;
            }

            public String getIcon() {
                return icon;
            }
        }

        /**
         * Kept separate from the ranking list, so it is available whether or not that list
         * contains the user.
         */
        public static class SelfBean {
            private int top;
            private String total;

            public int getTop() {
                return top;
            }

            public String getTotal() {
                return total;
            }
        }
    }
}
