package io.selvonix.lnjk.bean;

/**
 * Reply of the WeChat bind check: the openid to bind when no account is bound yet.
 */
public class CheckBindBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String openid;

        public String getOpenid() {
            return openid;
        }
    }
}
