/*
 * Holds the content of one share: title, description, link and a thumbnail. The thumbnail is given
 * either as a drawable resource id or as a Bitmap, and each constructor fills exactly one of the
 * two. The field initialisers are overwritten by the arguments, so a null argument leaves null
 * rather than "".
 */
package io.selvonix.lnjk.bean;

import android.graphics.Bitmap;

public class ShareBean {
    private String title = "";
    private String description = "";
    private String url = "";
    private Bitmap thumbBitMap;
    /**
     * -1 marks "no resource"; it stays -1 when the Bitmap constructor is used.
     */
    private int thumbResouceId = -1;

    /**
     * Resource-id variant: thumbBitMap stays null.
     */
    public ShareBean(String title,
                     String description,
                     String url,
                     int thumbResouceId) {
        this.title=title;
        this.description=description;
        this.url=url;
        this.thumbResouceId=thumbResouceId;
    }

    /**
     * Bitmap variant: thumbResouceId keeps its -1 default, so a reader can pick the thumbnail
     * source by checking for -1.
     */
    public ShareBean(String title,
                     String description,
                     String url,
                     Bitmap thumbBitMap) {

        this.title=title;
        this.description=description;
        this.url=url;
        this.thumbBitMap=thumbBitMap;
    }





    public Bitmap getThumbBitMap() {
        return thumbBitMap;
    }

    public void setThumbBitMap(Bitmap thumbBitMap) {
        this.thumbBitMap = thumbBitMap;
    }


    public int getThumbResouceId() {
        return thumbResouceId;
    }

    public void setThumbResouceId(int thumbResouceId) {
        this.thumbResouceId = thumbResouceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
