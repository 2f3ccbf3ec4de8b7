package io.selvonix.lnjk.bean;

import java.io.Serializable;

/**
 * Common reply {"code":int,"message":String,"data":T}. The payload field is transient so that Gson
 * never sees it: subclasses such as LoginBean declare their own data field and override the
 * accessors, and Gson refuses a class hierarchy with two fields named data.
 */
public class BaseBean<T> implements Serializable {
    private int code;
    private String message;
    private transient T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
