package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Relationship choices: type is the id the radio button takes, dec its label.
 */
public class RelationshipBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int type;
        private String dec;

        public int getType() {
            return type;
        }

        public String getDec() {
            return dec;
        }
    }
}
