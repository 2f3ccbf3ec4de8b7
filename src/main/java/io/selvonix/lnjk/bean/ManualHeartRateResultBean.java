package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Assessment of a heart rate reading just added: the value as whole-number text, tip, unit,
 * result, advice and the normal ranges.
 */
public class ManualHeartRateResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String value;
        private String tip;
        private String unit;
        private String result;
        private String suggest;
        private List<NormalRangeBean> normalRange;

        public String getValue() {
            return value;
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
