package io.selvonix.lnjk.bean;

/**
 * Blood pressure plan button: shown when show is 1, labelled name, opening jumpUrl.
 */
public class XueYaPersonPlanBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int show;
        private String name;
        private String jumpUrl;

        public int getShow() {
            return show;
        }

        public String getName() {
            return name;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
