/*
 * Carries the parts of one share payload as independent mutable properties, namely text fields, a
 * url, two separate image fields, video and music strings, and an int type, with no validation or
 * defaults.
 */
package com.valtavia.wxl.zhuomicang.info;

public class ShareContent {

    private String title;
    private String content;
    private String url;
    private String picUrl;
    /**
     * This field is separate from picUrl, and setting one never fills the other, so a reader must
     * choose which field it consults.
     */
    private String imageUrl;
    private String video;
    private String music;
    /**
     * This defaults to 0 if it is never set, and nothing here maps type values to the other
     * fields.
     */
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
