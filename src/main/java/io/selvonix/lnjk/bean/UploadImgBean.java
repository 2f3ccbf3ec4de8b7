package io.selvonix.lnjk.bean;

import java.util.List;

/**
 * Reply of an image upload: the addresses of the stored images.
 */
public class UploadImgBean {
    private int code;
    private String message;
    private List<String> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getData() {
        return data;
    }
}
