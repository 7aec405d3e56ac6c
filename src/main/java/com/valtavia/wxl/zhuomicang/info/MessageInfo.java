/*
 * Plain data holder for one message entry with seventeen fields, all String except the int type.
 * There is no logic: getters return the stored value and setters overwrite it. Every field is
 * null, or 0 for type, until set.
 */
package com.valtavia.wxl.zhuomicang.info;

public class MessageInfo {

    /**
     * id is a String here although the goods classes use int ids, so matching them needs parsing.
     */
    private String id;
    private String title;
    private String description;
    private String icon;
    private String nickname;
    private String head_icon;
    private String imgurl;
    /**
     * follow_num and price are text, so counting or sorting by them needs parsing first, and
     * non-numeric text fails to parse.
     */
    private String follow_num;
    private String status;
    /**
     * The only numeric field; an unset value reads as 0.
     */
    private int type;
    private String price;
    /**
     * linktype is a String, not an int, so comparisons must use equals rather than ==.
     */
    private String linktype;
    private String url;
    /**
     * time and create_time are separate fields, and neither is filled from the other.
     */
    private String time;
    /**
     * context and content are two separate fields with nearly the same name, and setting one
     * leaves the other untouched.
     */
    private String context;
    private String content;
    private String create_time;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_icon() {
        return head_icon;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLinktype() {
        return linktype;
    }

    public void setLinktype(String linktype) {
        this.linktype = linktype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
