/*
 * Wraps a sleep reply as a data object holding total and deep sleep minutes and an analysis with
 * status, report and tip text.
 */
package io.selvonix.lnjk.bean.post;

/**
 * Sleep summary from the server: total and deep sleep in minutes, plus the analysis text.
 */
public class NetSleepBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Whole minutes, so showing 90 as "1h 30m" means dividing by 60 and keeping the remainder.
         */
        private int totalTime;
        private int deepTime;
        private AnalysisBean analysis;

        public int getTotalTime() {
            return totalTime;
        }

        public int getDeepTime() {
            return deepTime;
        }

        public AnalysisBean getAnalysis() {
            return analysis;
        }

        public static class AnalysisBean {
            /**
             * The status is text here, unlike the int codes of the other replies.
             */
            private String status;
            private String reportText;
            private String tipText;

            public String getStatus() {
                return status;
            }

            public String getReportText() {
                return reportText;
            }

            public String getTipText() {
                return tipText;
            }
        }
    }
}
