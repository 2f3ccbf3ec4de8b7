/*
 * Wraps a blood pressure query reply: a list of readings and one analysis with report and tip
 * text. Each reading gives the combined display text and, separately, the two numbers as floats
 * with an int level code for each.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Blood pressure history: value is the "systolic/diastolic" text, the two numbers and their level
 * codes come separately.
 */
public class QueryBloodpresure {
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
             * Display text such as "120/80"; the float fields hold the same numbers ready for
             * arithmetic, so this string need not be split.
             */
            private String value;
            private String unit;
            private String testDate;
            private String testTime;
            /**
             * A float, so decimal readings survive; a value that is never set reads as 0.0.
             */
            private float systolicValue;
            private float diastolicValue;
            /**
             * There is one code per number, so the systolic and diastolic levels can differ within
             * a single reading.
             */
            private int systolicResult;
            private int diastolicResult;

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

            public float getSystolicValue() {
                return systolicValue;
            }

            public float getDiastolicValue() {
                return diastolicValue;
            }

            public int getSystolicResult() {
                return systolicResult;
            }

            public int getDiastolicResult() {
                return diastolicResult;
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
