/*
 * Holds one record made of an int id and type, an order_number string, a pay_price string, a long
 * create_time, an OrderStatusBean and a list of SonListBean entries that carry only an imgurl
 * each. The status bean groups status_title, a color string and an int end_minute, so all three
 * come from one getter call. Everything is stored as given, with no formatting or conversion.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.List;

public class TunFaInfo {

    private int id;
    private int type;
    private String order_number;
    private String pay_price;
    private long create_time;
    private OrderStatusBean order_status;
    private List<SonListBean> son_list;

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

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getPay_price() {
        return pay_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public OrderStatusBean getOrder_status() {
        return order_status;
    }

    public void setOrder_status(OrderStatusBean order_status) {
        this.order_status = order_status;
    }

    public List<SonListBean> getSon_list() {
        return son_list;
    }

    public void setSon_list(List<SonListBean> son_list) {
        this.son_list = son_list;
    }

    public static class OrderStatusBean {
        private String status_title;
        private String color;
        /**
         * This is an int that stays 0 if absent, so 0 cannot be told apart from a missing value,
         * and it does not count down on its own but changes only through the setter.
         */
        private int end_minute;

        public String getStatus_title() {
            return status_title;
        }

        public void setStatus_title(String status_title) {
            this.status_title = status_title;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getEnd_minute() {
            return end_minute;
        }

        public void setEnd_minute(int end_minute) {
            this.end_minute = end_minute;
        }
    }

    /**
     * This type holds only imgurl and shares its simple name with the richer SonListBean in
     * TunInfo, so imports must pick the intended one.
     */
    public static class SonListBean {
        private String imgurl;

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }
    }
}
