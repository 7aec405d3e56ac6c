/*
 * A flat mutable holder of five string fields, each behind a plain getter and setter with no
 * parsing, so even price and follow_num stay text.
 */
package com.valtavia.wxl.zhuomicang.info;

public class SheInfo {

    /**
     * This id is a String, unlike the int ids of other classes in this package, so comparing ids
     * across them needs a conversion.
     */
    private String id;
    private String title;
    private String imgurl;
    private String price;
    private String follow_num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }
}
