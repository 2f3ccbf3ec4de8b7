/*
 * Maps the profile reply to a code and one DataBean. Nothing is converted or checked here, so each
 * caller reads the fields as sent.
 */
package io.selvonix.lnjk.bean;

/**
 * The user's current profile and points total, refreshed from the server.
 */
public class InfoBean {
    private int code;
    /**
     * A single object rather than a list; it is null if the reply has no data.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * gender 1 is male; the three OCR flags are 1 once that step of the real-name check is done.
     */
    public static class DataBean {
        private String nickname;
        private int gender;
        private String birthday;
        /**
         * Height and weight arrive as text with no unit attached here, so parse them before any
         * arithmetic.
         */
        private String height;
        private String weight;
        private String headImg;
        private int totalAmount;
        private String myInvitationCode;
        /**
         * A flag missing from the reply stays 0, so it reads as not done.
         */
        private int ocrOpen;
        private int idOcr;
        private int faceOcr;

        public String getNickname() {
            return nickname;
        }

        public int getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getTotalAmount() {
            return totalAmount;
        }

        public String getMyInvitationCode() {
            return myInvitationCode;
        }

        public int getOcrOpen() {
            return ocrOpen;
        }

        public int getIdOcr() {
            return idOcr;
        }

        public int getFaceOcr() {
            return faceOcr;
        }
    }
}
