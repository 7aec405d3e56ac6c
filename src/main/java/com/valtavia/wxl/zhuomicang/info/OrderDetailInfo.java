/*
 * Order detail record: an int id and a list of ProductListBean lines, each with its own list of
 * SpecInfoBean title/value pairs. The two nested classes implement Serializable but the outer
 * class does not. A single line can therefore go through Java serialization on its own, while the
 * whole record cannot. Fields are only read and replaced, and nothing is computed.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.io.Serializable;
import java.util.List;

/**
 * Not Serializable, so this whole object cannot be passed where a Serializable is required, though
 * its product lines can be passed one by one.
 */
public class OrderDetailInfo {

    private int id;
    private List<ProductListBean> product_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<ProductListBean> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(List<ProductListBean> product_list) {
        this.product_list = product_list;
    }

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or
     * removing a field makes previously serialized copies unreadable.
     */
    public static class ProductListBean implements Serializable {
        private int id;
        private int product_id;
        /**
         * num is an int here, whereas OrderInfo.SonListBean stores its num as a String.
         */
        private int num;
        private String imgurl;
        private String title;
        private String new_price;
        private String son_title;
        private String pay_price;
        /**
         * Held as a long, not an int, as in OrderInfo.SonListBean; this class does not convert it.
         */
        private long batch_end_time;
        private int after_status;
        /**
         * order_status is an int here but a String on OrderInfo, so the two cannot be compared
         * directly.
         */
        private int order_status;
        /**
         * Serializing a line also serializes this list, so the list object itself must be
         * serializable, which ArrayList is. A null list is written as null.
         */
        private List<SpecInfoBean> spec_info;
        private String icon;
        private String cost_price;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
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

        public String getNew_price() {
            return new_price;
        }

        public void setNew_price(String new_price) {
            this.new_price = new_price;
        }

        public String getSon_title() {
            return son_title;
        }

        public void setSon_title(String son_title) {
            this.son_title = son_title;
        }

        public String getPay_price() {
            return pay_price;
        }

        public void setPay_price(String pay_price) {
            this.pay_price = pay_price;
        }

        public long getBatch_end_time() {
            return batch_end_time;
        }

        public void setBatch_end_time(long batch_end_time) {
            this.batch_end_time = batch_end_time;
        }

        public int getAfter_status() {
            return after_status;
        }

        public void setAfter_status(int after_status) {
            this.after_status = after_status;
        }

        public int getOrder_status() {
            return order_status;
        }

        public void setOrder_status(int order_status) {
            this.order_status = order_status;
        }

        public List<SpecInfoBean> getSpec_info() {
            return spec_info;
        }

        public void setSpec_info(List<SpecInfoBean> spec_info) {
            this.spec_info = spec_info;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getCost_price() {
            return cost_price;
        }

        public void setCost_price(String cost_price) {
            this.cost_price = cost_price;
        }

        /**
         * Serializable for the same reason as its parent. Both fields are Strings, so it has no
         * non-serializable parts.
         */
        public static class SpecInfoBean implements Serializable {
            private String title;
            private String value;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
