/*
 * Order summary record: identifying text, a single StatusInfoBean and a list of SonListBean lines,
 * each with its own SpecInfoBean list. Unlike OrderDetailInfo, none of these classes is
 * Serializable or Parcelable. All members are plain accessors, so every value is read back exactly
 * as last set, and objects and lists start as null.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.List;

public class OrderInfo {

    private int id;
    private String order_number;
    private String pay_price;
    private String league_title;
    /**
     * order_status and order_type are Strings here, so checks against them need equals.
     * OrderDetailInfo's int order_status cannot be compared with them without conversion.
     */
    private String order_status;
    private String order_type;
    /**
     * One status object per order, not a list; null until set.
     */
    private StatusInfoBean status_info;
    /**
     * Lines of the order. The list reference is shared with callers, so changes made through
     * getSon_list() affect this object.
     */
    private List<SonListBean> son_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getLeague_title() {
        return league_title;
    }

    public void setLeague_title(String league_title) {
        this.league_title = league_title;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public StatusInfoBean getStatus_info() {
        return status_info;
    }

    public void setStatus_info(StatusInfoBean status_info) {
        this.status_info = status_info;
    }

    public List<SonListBean> getSon_list() {
        return son_list;
    }

    public void setSon_list(List<SonListBean> son_list) {
        this.son_list = son_list;
    }

    /**
     * Status fields of the order: one title string and three ints.
     */
    public static class StatusInfoBean {
        private String status_title;
        /**
         * is_refund is an int, not a boolean, and the class places no limit on its value.
         */
        private int is_refund;
        /**
         * end_scond and end_minute are kept as two independent ints, and nothing here keeps them
         * consistent with each other or with a total.
         */
        private int end_scond;
        private int end_minute;

        public String getStatus_title() {
            return status_title;
        }

        public void setStatus_title(String status_title) {
            this.status_title = status_title;
        }

        public int getIs_refund() {
            return is_refund;
        }

        public void setIs_refund(int is_refund) {
            this.is_refund = is_refund;
        }

        public int getEnd_scond() {
            return end_scond;
        }

        public void setEnd_scond(int end_scond) {
            this.end_scond = end_scond;
        }

        public int getEnd_minute() {
            return end_minute;
        }

        public void setEnd_minute(int end_minute) {
            this.end_minute = end_minute;
        }
    }

    /**
     * Similar to OrderDetailInfo.ProductListBean but narrower: it has no ids or statuses, keeps
     * num as a String, and is not Serializable.
     */
    public static class SonListBean {
        private String imgurl;
        private String pay_price;
        private String title;
        private String son_title;
        /**
         * Text rather than an int, so a quantity like "3" must be parsed before any arithmetic.
         */
        private String num;
        private long batch_end_time;
        private List<SpecInfoBean> spec_info;

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getPay_price() {
            return pay_price;
        }

        public void setPay_price(String pay_price) {
            this.pay_price = pay_price;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSon_title() {
            return son_title;
        }

        public void setSon_title(String son_title) {
            this.son_title = son_title;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public long getBatch_end_time() {
            return batch_end_time;
        }

        public void setBatch_end_time(long batch_end_time) {
            this.batch_end_time = batch_end_time;
        }

        public List<SpecInfoBean> getSpec_info() {
            return spec_info;
        }

        public void setSpec_info(List<SpecInfoBean> spec_info) {
            this.spec_info = spec_info;
        }

        /**
         * Same two fields as OrderDetailInfo's SpecInfoBean, yet a separate type, so instances of
         * one cannot be put in a list of the other.
         */
        public static class SpecInfoBean {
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
