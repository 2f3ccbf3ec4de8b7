/*
 * Parses the invitation page reply into modules that a multi-item list shows as rows, keyed by
 * moduleType. Each module's entries share one ChildBean type whose members are filled per module
 * kind, so unused members stay null or 0. Share buttons and the advert are nested objects inside
 * an entry.
 */
package io.selvonix.lnjk.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Modules of the invitation page. moduleType is the row kind: 10 header, 11 main card, 12
 * reward steps.
 */
public class InvitationBean {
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
         * The adapter chooses the row layout from this value, so moduleType is also the layout
         * key: 10, 11 or 12.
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
         * One entry of a module. Header: backImg, status text and its colour, and the menu link
         * (name, jumpUrl). Main card: number of invited people with its text, a tip with its
         * colour, the share button, and an optional advert (reachButton). Reward step: inviteNum,
         * amount, status 1 reached.
         */
        public static class ChildBean {
            private String jumpUrl;
            private String name;
            private String backImg;
            private String statusText;
            private String statusColor;
            /**
             * invitedPeople is the count as an int, while invitedPeopleDesc is its display text.
             * The two are not tied together here.
             */
            private int invitedPeople;
            private String invitedPeopleDesc;
            private String tip;
            private String tipColor;
            /**
             * This is a list, so the main card can carry several share buttons, each with its own
             * share content.
             */
            private List<ButtonBean> button;
            /**
             * Null when the reply has no advert, which makes it optional, so check it before
             * showing the dialog.
             */
            private ReachButton reachButton;
            /**
             * inviteNum is text while invitedPeople is an int, so comparing progress against a
             * reward step needs parsing first.
             */
            private String inviteNum;
            /**
             * An omitted status stays 0, so the step reads as not reached.
             */
            private int status;
            /**
             * Reward amount kept as text, as shown.
             */
            private String amount;

            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getName() {
                return name;
            }

            public String getBackImg() {
                return backImg;
            }

            public String getStatusText() {
                return statusText;
            }

            public String getStatusColor() {
                return statusColor;
            }

            public int getInvitedPeople() {
                return invitedPeople;
            }

            public String getInvitedPeopleDesc() {
                return invitedPeopleDesc;
            }

            public String getTip() {
                return tip;
            }

            public String getTipColor() {
                return tipColor;
            }

            public List<ButtonBean> getButton() {
                return button;
            }

            public ReachButton getReachButton() {
                return reachButton;
            }

            public String getInviteNum() {
                return inviteNum;
            }

            public int getStatus() {
                return status;
            }

            public String getAmount() {
                return amount;
            }

            /**
             * Invite button: its label and what is shared.
             */
            public static class ButtonBean {
                private String name;
                private String shareTitle;
                private String shareSubTitle;
                private String shareUrl;
                private String shareImg;

                public String getName() {
                    return name;
                }

                public String getShareTitle() {
                    return shareTitle;
                }

                public String getShareSubTitle() {
                    return shareSubTitle;
                }

                public String getShareUrl() {
                    return shareUrl;
                }

                public String getShareImg() {
                    return shareImg;
                }
            }

            /**
             * Advert shown in a dialog: picture and where a tap leads (jumpType 0 points detail).
             */
            public static class ReachButton implements Serializable {
                private String img;
                /**
                 * An omitted jumpType stays 0, which targets points detail per the rule above.
                 */
                private int jumpType;
                private String jumpUrl;

                public String getImg() {
                    return img;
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
}
