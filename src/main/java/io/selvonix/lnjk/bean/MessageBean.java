/*
 * Holds a reply code and the user's message list, each message carrying an id, title, content,
 * creation time and an int status.
 */
package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * The user's messages; status 0 is unread.
 */
public class MessageBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String msgId;
        private String title;
        private String content;
        private String created;
        /**
         * A primitive int, so a status that is never set reads as 0, the same value that marks a
         * message as unread.
         */
        private int status;

        public String getMsgId() {
            return msgId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreated() {
            return created;
        }

        public int getStatus() {
            return status;
        }
    }
}
