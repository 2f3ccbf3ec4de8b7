/*
 * Wraps one blood sugar query reply: a data object holding the reading list and one analysis with
 * report and tip text. Each reading keeps its value and unit as separate strings, its date and
 * time as separate strings, and its stage and result as int codes.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Blood sugar history: readings newest first, plus the server's analysis.
 */
public class QueryBlood {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The order comes from the server; nothing in this class sorts it.
         */
        private List<ListBean> list;
        private AnalysisBean analysis;

        public List<ListBean> getList() {
            return list;
        }

        public AnalysisBean getAnalysis() {
            return analysis;
        }

        /**
         * One reading; testStage is the 1-based meal stage, testResult the level code.
         */
        public static class ListBean {
            private String id;
            /**
             * 1-based, so using it as an index into a zero-based array of stage names needs
             * testStage - 1; stage 1 maps to index 0.
             */
            private int testStage;
            /**
             * Kept as text, so it must be parsed before any numeric comparison or charting.
             */
            private String value;
            private String unit;
            private String testDate;
            private String testTime;
            private int testResult;

            public String getId() {
                return id;
            }

            public int getTestStage() {
                return testStage;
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
