package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * One page of invitation details: two text columns and a right column that is either coloured
 * text or a button (desc).
 */
public class InvitationFooterBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String col1;
        private String col2;
        private DescBean desc;

        public String getCol1() {
            return col1;
        }

        public String getCol2() {
            return col2;
        }

        public DescBean getDesc() {
            return desc;
        }

        /**
         * text with textColor "#RRGGBB", or else a button label opening jumpUrl when jumpType is 1.
         */
        public static class DescBean {
            private String text;
            private String textColor;
            private String button;
            private int jumpType;
            private String jumpUrl;

            public String getText() {
                return text;
            }

            public String getTextColor() {
                return textColor;
            }

            public String getButton() {
                return button;
            }

            public int getJumpType() {
                return jumpType;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }
        }
    }
}
