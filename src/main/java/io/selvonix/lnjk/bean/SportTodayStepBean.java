/*
 * Holds a reply code and today's step figures: step count, distance and calories as strings, with
 * the distance and calorie units in their own fields.
 */
package io.selvonix.lnjk.bean;

/**
 * Today's steps as the server counts them; all values are text, with their units beside them.
 */
public class SportTodayStepBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Text, not a number, so it must be parsed before it is added to or compared with a local
         * count.
         */
        private String stepNum;
        private String meter;
        private String calories;
        private String meterUnit;
        private String caloriesUnit;

        public String getStepNum() {
            return stepNum;
        }

        public String getMeter() {
            return meter;
        }

        public String getCalories() {
            return calories;
        }

        public String getMeterUnit() {
            return meterUnit;
        }

        public String getCaloriesUnit() {
            return caloriesUnit;
        }
    }
}
