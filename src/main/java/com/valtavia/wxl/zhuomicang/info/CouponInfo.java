/*
 * Flat coupon record with a getter and setter for each field and no logic. val and manzu are text,
 * so comparing or subtracting them needs parsing by the caller.
 */
package com.valtavia.wxl.zhuomicang.info;

public class CouponInfo {

    private int id;
    private int type;
    private String val;
    private String manzu;
    /**
     * use_time is raw text.
     */
    private String use_time;
    private String title;
    /**
     * is_use, use_type and type are ints that read 0 when the data leaves them out, which can't be
     * told apart from a real 0.
     */
    private int is_use;
    private int use_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getManzu() {
        return manzu;
    }

    public void setManzu(String manzu) {
        this.manzu = manzu;
    }

    public String getUse_time() {
        return use_time;
    }

    public void setUse_time(String use_time) {
        this.use_time = use_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_use() {
        return is_use;
    }

    public void setIs_use(int is_use) {
        this.is_use = is_use;
    }

    public int getUse_type() {
        return use_type;
    }

    public void setUse_type(int use_type) {
        this.use_type = use_type;
    }
}
