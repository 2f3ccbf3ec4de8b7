package io.selvonix.lnjk.bean.post;

/**
 * Step upload; its records are sent as a JSON array in the form field data.
 */
public class SyncStep {

    /**
     * One record: steps between beginTime and endTime ("HH:mm:ss") on date ("yyyy-MM-dd").
     */
    public static class DataBean {
        private int stepNum;
        private String calories;
        private String beginTime;
        private String endTime;
        private String meter;
        private String date;

        public void setStepNum(int stepNum) {
            this.stepNum = stepNum;
        }

        public void setCalories(String calories) {
            this.calories = calories;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setMeter(String meter) {
            this.meter = meter;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
