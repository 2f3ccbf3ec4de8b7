/*
 * Wraps a heart rate query reply: the list of readings and one analysis holding report and tip
 * text. Each reading has an id, value and unit as strings, separate date and time strings, and an
 * int result code.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Heart rate history: readings newest first, plus the server's analysis.
 */
public class QueryHeart {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        private AnalysisBean analysis;

        public List<ListBean> getList() {
            return list;
        }

        public AnalysisBean getAnalysis() {
            return analysis;
        }

        public static class ListBean {
            private String id;
            /**
             * A String, so a value such as "72" must be parsed before it is used as a number.
             */
            private String value;
            private String unit;
            private String testDate;
            private String testTime;
            /**
             * The level code of the reading; as a primitive int it reads as 0 when never set.
             */
            private int testResult;

            public String getId() {
                return id;
            }

            public String getValue() {
                return value;
            }

            public String getUnit() {
                return unit;
            }

            public String getTestDate() {
                return testDate;
            }

            public String getTestTime() {
                return testTime;
            }

            public int getTestResult() {
                return testResult;
            }
        }

        /**
         * Same shape as the analysis of the other history replies but a separate class, so one
         * cannot be passed where another is expected.
         */
        public static class AnalysisBean {
            private String reportText;
            private String tipText;

            public String getReportText() {
                return reportText;
            }

            public String getTipText() {
                return tipText;
            }
        }
    }
}
