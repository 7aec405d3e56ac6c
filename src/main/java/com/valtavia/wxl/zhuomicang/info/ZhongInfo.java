/*
 * A flat mutable record of twelve properties, three ints and nine strings, each behind a plain
 * getter and setter with no validation. No field is derived from another, so a setter changes only
 * its own value and leaves the related fields as they were.
 */
package com.valtavia.wxl.zhuomicang.info;

public class ZhongInfo {

    private int id;
    private String icon;
    private String title;
    /**
     * This counter is an int that changes only through setZan_num, since nothing here increments
     * it.
     */
    private int zan_num;
    /**
     * This field is a String rather than a boolean, so checks must compare text and decide how to
     * treat null.
     */
    private String is_collect;
    private String group_name;
    /**
     * This price is a string, so a numeric comparison needs parsing first.
     */
    private String group_price;
    private String league_title;
    private String imgurl;
    private String league_imgurl;
    /**
     * This value is kept as text, with no date parsing or countdown done here.
     */
    private String end_day;
    /**
     * This status reads 0 until it is set.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_price() {
        return group_price;
    }

    public void setGroup_price(String group_price) {
        this.group_price = group_price;
    }

    public String getLeague_title() {
        return league_title;
    }

    public void setLeague_title(String league_title) {
        this.league_title = league_title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getLeague_imgurl() {
        return league_imgurl;
    }

    public void setLeague_imgurl(String league_imgurl) {
        this.league_imgurl = league_imgurl;
    }

    public String getEnd_day() {
        return end_day;
    }

    public void setEnd_day(String end_day) {
        this.end_day = end_day;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
