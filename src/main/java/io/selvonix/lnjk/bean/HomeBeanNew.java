package io.selvonix.lnjk.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Home page modules in display order; moduleType picks the row kind (type 5 is the floating
 * picture), child holds the module's entries.
 */
public class HomeBeanNew {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int moduleType;
        private String moduleName;
        private List<ChildBeanX> child;

        public int getModuleType() {
            return moduleType;
        }

        public String getModuleName() {
            return moduleName;
        }

        public List<ChildBeanX> getChild() {
            return child;
        }

        /**
         * One entry of a module. Which members are filled depends on the module: banner and
         * floating picture (imgUrl), icon grid (name, icon), health cards (name, value,
         * background colour "#RRGGBB", tips in child), activity (text, tip, button), news (type 1
         * to 4 picks the layout; title, source, date, imgs). jumpUrl is where a tap leads.
         */
        public static class ChildBeanX implements MultiItemEntity {
            private int type;
            private String imgUrl;
            private String title;
            private String jumpUrl;
            private String text;
            private String tip;
            private String button;
            private String name;
            private String value;
            private String background;
            private String icon;
            private String source;
            private String date;
            private List<String> imgs;
            private List<ChildBean> child;

            @Override
            public int getItemType() {
                return type;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getTitle() {
                return title;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getText() {
                return text;
            }

            public String getTip() {
                return tip;
            }

            public String getButton() {
                return button;
            }

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }

            public String getBackground() {
                return background;
            }

            public String getIcon() {
                return icon;
            }

            public String getSource() {
                return source;
            }

            public String getDate() {
                return date;
            }

            public List<String> getImgs() {
                return imgs;
            }

            public List<ChildBean> getChild() {
                return child;
            }

            public static class ChildBean {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
