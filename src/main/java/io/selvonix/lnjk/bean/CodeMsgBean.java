package io.selvonix.lnjk.bean;

/**
 * Code and message of any reply; code 1 is success.
 */
public class CodeMsgBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
