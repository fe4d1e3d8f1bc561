package com.tencent.tmgp.xmjgm1.share;

/**
 * What the game shares: a title, a text, the page's URL and the URL of its image.
 */
public class ShareBean {
    /**
     * Set once in the constructor and never changed.
     */
    private String title;
    private String msg;
    private String url;
    /**
     * Holds an image URL; the share downloads it over HTTP for the thumb, as the test's local
     * server shows.
     */
    private String imgpath;

    public ShareBean(String title, String msg, String url, String imgpath) {
        this.title = title;
        this.msg = msg;
        this.url = url;
        this.imgpath = imgpath;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public String getImgpath() {
        return imgpath;
    }
}
