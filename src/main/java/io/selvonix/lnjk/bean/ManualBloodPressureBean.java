package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Assessment of a blood pressure reading just added: the two values as text, tip, unit, result,
 * advice, the level on the rating bar, and the normal ranges.
 */
public class ManualBloodPressureBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String systolicValue;
        private String diastolicValue;
        private String tip;
        private String unit;
        private String result;
        private String suggest;
        private int currentLevel;
        private List<NormalRangeBean> normalRange;

        public String getSystolicValue() {
            return systolicValue;
        }

        public String getDiastolicValue() {
            return diastolicValue;
        }

        public String getTip() {
            return tip;
        }

        public String getUnit() {
            return unit;
        }

        public String getResult() {
            return result;
        }

        public String getSuggest() {
            return suggest;
        }

        public int getCurrentLevel() {
            return currentLevel;
        }

        public List<NormalRangeBean> getNormalRange() {
            return normalRange;
        }

        /**
         * One line of the normal range: what it is for and the range text.
         */
        public static class NormalRangeBean {
            private String desc;
            private String value;

            public String getDesc() {
                return desc;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
