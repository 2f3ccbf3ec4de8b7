/*
 * Parses the points centre reply into modules that a multi-item list shows as rows. Each module's
 * child entries share one ChildBean type, and only the members for that module's kind are expected
 * to be filled, while the rest stay null or 0. Tasks nest one level deeper: a task group holds
 * ListBean tasks, each with its own ButtonBean.
 */
package io.selvonix.lnjk.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Modules of the points centre. moduleType is the row kind: 21 check-in, 22 benefits, 23 tasks.
 */
public class IntegralBean {
    /**
     * Same reply code as in CodeMsgBean, where 1 is success.
     */
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements MultiItemEntity {
        private int moduleType;
        private String moduleName;
        private List<ChildBean> child;

        /**
         * The multi-item adapter picks the row layout from this value, so moduleType doubles as
         * the layout key.
         */
        @Override
        public int getItemType() {
            return moduleType;
        }

        public String getModuleName() {
            return moduleName;
        }

        public List<ChildBean> getChild() {
            return child;
        }

        /**
         * One entry of a module. Check-in: todayCheck (0 not yet today), totalAmount, title,
         * subTitle, checkSwitch (1 reminder on), checkDetail. Benefit: title, subTitle, backImg,
         * jumpType (0 not clickable), jumpUrl. Task group: taskName and its tasks in list.
         */
        public static class ChildBean {
            /**
             * An omitted todayCheck stays 0, the same as not yet checked today, so a missing field
             * shows the check-in as still open.
             */
            private int todayCheck;
            private int totalAmount;
            private String title;
            private String subTitle;
            /**
             * Only 1 is defined, as reminder on; an omitted value stays 0.
             */
            private int checkSwitch;
            /**
             * One CheckDetailBean per day shown in the check-in row, kept in the order the server
             * sends them.
             */
            private List<CheckDetailBean> checkDetail;
            private String backImg;
            /**
             * An omitted jumpType stays 0, which marks the benefit as not clickable.
             */
            private int jumpType;
            private String jumpUrl;
            private String taskName;
            private List<ListBean> list;

            public int getTodayCheck() {
                return todayCheck;
            }

            public int getTotalAmount() {
                return totalAmount;
            }

            public String getTitle() {
                return title;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public int getCheckSwitch() {
                return checkSwitch;
            }

            public List<CheckDetailBean> getCheckDetail() {
                return checkDetail;
            }

            public String getBackImg() {
                return backImg;
            }

            public int getJumpType() {
                return jumpType;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getTaskName() {
                return taskName;
            }

            public List<ListBean> getList() {
                return list;
            }

            /**
             * One day of the check-in row: points and day label; status 0 is not yet checked.
             */
            public static class CheckDetailBean {
                /**
                 * Points are kept as text, as shown, not as a number.
                 */
                private String amount;
                private String day;
                /**
                 * An omitted status stays 0, so the day shows as not yet checked.
                 */
                private int status;

                public String getAmount() {
                    return amount;
                }

                public String getDay() {
                    return day;
                }

                public int getStatus() {
                    return status;
                }
            }

            /**
             * One task: progress completeNum of totalNum, taskStatus 1 done, and its button.
             */
            public static class ListBean {
                /**
                 * Gson fills titleX from the JSON key title. The annotation, not the field name,
                 * fixes the key, so renaming the field is harmless but editing the annotation
                 * breaks parsing.
                 */
                @SerializedName("title")
                private String titleX;
                private String amountDesc;
                /**
                 * Progress is completeNum of totalNum, for example 2 of 5. Any ratio drawn from
                 * them must handle totalNum 0.
                 */
                private int completeNum;
                private int totalNum;
                private int taskStatus;
                /**
                 * Each task has a single button object, not a list as in InvitationBean.
                 */
                private ButtonBean button;

                public String getTitleX() {
                    return titleX;
                }

                public String getAmountDesc() {
                    return amountDesc;
                }

                public int getCompleteNum() {
                    return completeNum;
                }

                public int getTotalNum() {
                    return totalNum;
                }

                public int getTaskStatus() {
                    return taskStatus;
                }

                public ButtonBean getButton() {
                    return button;
                }

                /**
                 * Task button: label, target (jumpType, jumpUrl), and the share title and
                 * subtitle used when the target is the share page.
                 */
                public static class ButtonBean {
                    private String text;
                    /**
                     * jumpTypeX and jumpUrlX map from the keys jumpType and jumpUrl, the same way
                     * titleX does above.
                     */
                    @SerializedName("jumpType")
                    private int jumpTypeX;
                    @SerializedName("jumpUrl")
                    private String jumpUrlX;
                    private String title;
                    private String subTitle;

                    public String getText() {
                        return text;
                    }

                    public int getJumpTypeX() {
                        return jumpTypeX;
                    }

                    public String getJumpUrlX() {
                        return jumpUrlX;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getSubTitle() {
                        return subTitle;
                    }
                }
            }
        }
    }
}
