/*
 * Holds one image URL string with a getter and setter and no other state.
 */
package com.valtavia.wxl.zhuomicang.info;

public class GuideInfo {

    private String imgurl;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
