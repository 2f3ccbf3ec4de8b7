package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Chest, waist or hip measurements: value with its unit and when it was recorded.
 */
public class ThreeBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String value;
        private String created;
        private String unit;

        public String getValue() {
            return value;
        }

        public String getCreated() {
            return created;
        }

        public String getUnit() {
            return unit;
        }
    }
}
