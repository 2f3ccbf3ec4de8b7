/*
 * Wraps a weight history reply as a data object holding a list of readings; unlike the other
 * history replies, it has no analysis part. Each reading carries a value, unit, date, time, a BMI
 * string and an int result code.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Weight history; testResult is 0 thin, 1 normal, 2 or 4 heavy.
 */
public class TiZhongHistoryBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String id;
            private String value;
            private String unit;
            private String testDate;
            private String testTime;
            /**
             * The codes are not contiguous and no meaning is given for 3, so a lookup by index
             * needs a case for it.
             */
            private int testResult;
            /**
             * The BMI arrives as text beside the weight; nothing here computes it.
             */
            private String bmi;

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

            public String getBmi() {
                return bmi;
            }
        }
    }
}
