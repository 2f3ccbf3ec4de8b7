/*
 * Login reply whose payload is a DataBean holding the user's profile, activity figures, token and
 * verification flags. LoginBean itself only stores that payload. It overrides BaseBean's generic
 * data accessors with DataBean as the type argument. The class and its nested type are
 * Serializable, so a whole reply can be persisted. AuthenticationActivity reads and writes one
 * under the Hawk key "key.info".
 */
package io.selvonix.lnjk.bean;

import java.io.Serializable;

public class LoginBean extends BaseBean<LoginBean.DataBean> implements Serializable {

    /**
     * Fixed so stored instances stay readable after edits to the class; changing it makes earlier
     * serialized LoginBeans fail to deserialize.
     */
    private static final long serialVersionUID = 7972039479274717521L;

    /**
     * Declared here rather than inherited, and returned by the overrides below, so callers get a
     * typed DataBean without casting.
     */
    private DataBean data;

    @Override
    public DataBean getData() {
        return data;
    }

    @Override
    public void setData(DataBean data) {
        this.data = data;
    }


    /**
     * Must stay Serializable: LoginBean is serialized together with this field, and a
     * non-serializable payload would make that fail at runtime.
     */
    public static class DataBean implements Serializable {

        /**
         * Kept as an int code while height, weight, birthday and bmi are held as raw strings, so
         * any arithmetic on those needs parsing by the caller first.
         */
        private int gender;
        private String birthday;
        /**
         * Step count, distance and calories are kept as strings, not numbers, so an empty or
         * non-numeric value passes through unchanged.
         */
        private String stepNum;
        private String meter;
        private String calories;
        /**
         * totalAmount and yStandard are ints, so they default to 0 when never set, while yReward
         * is a string and defaults to null.
         */
        private int totalAmount;
        private int yStandard;
        private String yReward;
        private String bmi;
        private String uid;
        private String height;
        private String weight;
        private String nickname;
        private String myInvitationCode;
        private String phone;
        private String countryCode;//国际拨号代码
        private String headImg;//用户头像

        /**
         * The three verification flags start at 0 explicitly, so they read 0 until a setter
         * assigns another value.
         */
        private int ocrOpen = 0;
        private int idOcr = 0;
        private int faceOcr = 0;

        public int getOcrOpen() {
            return ocrOpen;
        }

        public void setOcrOpen(int ocrOpen) {
            this.ocrOpen = ocrOpen;
        }

        /**
         * Session token handed out with the login; it lives in the same bean as the profile fields
         * and is persisted with them.
         */
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getStepNum() {
            return stepNum;
        }

        public void setStepNum(String stepNum) {
            this.stepNum = stepNum;
        }

        public String getMeter() {
            return meter;
        }

        public void setMeter(String meter) {
            this.meter = meter;
        }

        public String getCalories() {
            return calories;
        }

        public void setCalories(String calories) {
            this.calories = calories;
        }

        public int getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(int totalAmount) {
            this.totalAmount = totalAmount;
        }

        public int getYStandard() {
            return yStandard;
        }

        public void setYStandard(int yStandard) {
            this.yStandard = yStandard;
        }

        public String getYReward() {
            return yReward;
        }

        public void setYReward(String yReward) {
            this.yReward = yReward;
        }

        public String getBmi() {
            return bmi;
        }

        public void setBmi(String bmi) {
            this.bmi = bmi;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getMyInvitationCode() {
            return myInvitationCode;
        }

        public void setMyInvitationCode(String myInvitationCode) {
            this.myInvitationCode = myInvitationCode;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public int getIdOcr() {
            return idOcr;
        }

        public void setIdOcr(int idOcr) {
            this.idOcr = idOcr;
        }

        public int getFaceOcr() {
            return faceOcr;
        }

        public void setFaceOcr(int faceOcr) {
            this.faceOcr = faceOcr;
        }
    }
}
