/*
 * Plain holder of one activity's fields, with a getter and setter for each and no checks or logic;
 * unset int fields read 0 and unset object fields read null. Under Gson, which the base fragment
 * carries, fields bind by their exact names, so renaming a snake_case field would change which key
 * fills it.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.ArrayList;

public class ActivityInfo {

    private int id;
    private String imgurl;
    private String title;
    /**
     * start_time and end_time are kept as raw strings; no format is checked and no order between
     * them is compared here.
     */
    private String start_time;
    private String end_time;
    private String add_area;
    private String address;
    private String noite;
    /**
     * price stays text; nothing here parses it or checks that it is numeric.
     */
    private String price;
    /**
     * Counts and flags are ints, so a value the data leaves out reads 0 and can't be told apart
     * from a real 0.
     */
    private int sign_num;
    /**
     * content is handed out and taken in by reference, not copied, so changing the returned list
     * changes this object; it stays null until set.
     */
    private ArrayList<String> content;
    private int sign_status;
    private int is_full;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAdd_area() {
        return add_area;
    }

    public void setAdd_area(String add_area) {
        this.add_area = add_area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNoite() {
        return noite;
    }

    public void setNoite(String noite) {
        this.noite = noite;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSign_num() {
        return sign_num;
    }

    public void setSign_num(int sign_num) {
        this.sign_num = sign_num;
    }

    public ArrayList<String> getContent() {
        return content;
    }

    public void setContent(ArrayList<String> content) {
        this.content = content;
    }

    public int getSign_status() {
        return sign_status;
    }

    public void setSign_status(int sign_status) {
        this.sign_status = sign_status;
    }

    public int getIs_full() {
        return is_full;
    }

    public void setIs_full(int is_full) {
        this.is_full = is_full;
    }
}
