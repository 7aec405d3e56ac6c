/*
 * Holds a nested snapshot: a list of ListBean rows, a coupon list, a postage price string and a
 * default address, with each row carrying its own list of SpecInfoBean title/value pairs. Every
 * accessor stores or returns the reference it is given, so a list handed in is shared rather than
 * copied, and edits on either side show in both. The nested types are static, so they can be built
 * without an outer SendInfo.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.ArrayList;
import java.util.List;

public class SendInfo {

    private List<ListBean> list;
    /**
     * This field is typed as ArrayList rather than List, so the setter accepts only an ArrayList,
     * and a List of another kind must be copied into one first.
     */
    private ArrayList<CouponInfo> coupon_list;
    /**
     * Prices and counts in this file are strings and nothing here parses them, so a caller doing
     * arithmetic must parse them and handle null or malformed text itself.
     */
    private String postage_price;
    private AddressInfo default_address;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public ArrayList<CouponInfo> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(ArrayList<CouponInfo> coupon_list) {
        this.coupon_list = coupon_list;
    }

    public String getPostage_price() {
        return postage_price;
    }

    public void setPostage_price(String postage_price) {
        this.postage_price = postage_price;
    }

    public AddressInfo getDefault_address() {
        return default_address;
    }

    public void setDefault_address(AddressInfo default_address) {
        this.default_address = default_address;
    }

    public static class ListBean {
        private String title;
        private String son_title;
        private String new_price;
        private String num;
        private String st_title;
        private String imgurl;
        private String league_imgurl;
        /**
         * This int defaults to 0 when it is never set, and no meaning is attached to its values in
         * this class.
         */
        private int order_type;
        /**
         * This list is null until it is set, and a null list is distinct from an empty one, so
         * loops over it need a null check.
         */
        private List<SpecInfoBean> spec_info;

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

        public String getNew_price() {
            return new_price;
        }

        public void setNew_price(String new_price) {
            this.new_price = new_price;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getSt_title() {
            return st_title;
        }

        public void setSt_title(String st_title) {
            this.st_title = st_title;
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

        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public List<SpecInfoBean> getSpec_info() {
            return spec_info;
        }

        public void setSpec_info(List<SpecInfoBean> spec_info) {
            this.spec_info = spec_info;
        }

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
