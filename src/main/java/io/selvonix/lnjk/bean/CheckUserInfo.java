package io.selvonix.lnjk.bean;

/**
 * Profile completeness check: each flag is 0 while that part of the profile is still missing.
 */
public class CheckUserInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int birthday;
        private int nickname;
        private int gender;
        private int height;
        private int weight;

        public int getBirthday() {
            return birthday;
        }

        public int getNickname() {
            return nickname;
        }

        public int getGender() {
            return gender;
        }

        public int getHeight() {
            return height;
        }

        public int getWeight() {
            return weight;
        }
    }
}
