/*
 * A mutable record of six values, an int id, a long create_time, an int examine_status and three
 * strings, each read and written through a plain getter and setter with no checks or conversion.
 */
package com.valtavia.wxl.zhuomicang.info;

public class ReleaseInfo {

    private int id;
    private String title;
    private String imgurl;
    private String view;
    private long create_time;
    /**
     * This is a primitive int, so it reads 0 until it is set, and callers cannot tell "never set"
     * from an explicit 0.
     */
    private int examine_status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getExamine_status() {
        return examine_status;
    }

    public void setExamine_status(int examine_status) {
        this.examine_status = examine_status;
    }
}
