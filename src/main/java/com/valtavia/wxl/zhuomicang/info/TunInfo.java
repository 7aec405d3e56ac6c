/*
 * Holds one record with an int id, league_id and league_title strings, int order_type and
 * pay_status fields, and a list of SonListBean lines. Each line carries a product id, two titles,
 * an image, new_price and pay_price strings, an int num, an int after_status and its own
 * SpecInfoBean title/value list. All values are stored as given, and no totals or state changes
 * are derived from them.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.List;

public class TunInfo {

    private int id;
    /**
     * This league_id is a String while id is an int, so mixing them in lookups needs an explicit
     * conversion.
     */
    private String league_id;
    private String league_title;
    private int order_type;
    /**
     * Both order_type and pay_status are ints that read 0 until set, and their values carry no
     * meaning defined in this class.
     */
    private int pay_status;
    private List<SonListBean> son_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLeague_id() {
        return league_id;
    }

    public void setLeague_id(String league_id) {
        this.league_id = league_id;
    }

    public String getLeague_title() {
        return league_title;
    }

    public void setLeague_title(String league_title) {
        this.league_title = league_title;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public List<SonListBean> getSon_list() {
        return son_list;
    }

    public void setSon_list(List<SonListBean> son_list) {
        this.son_list = son_list;
    }

    /**
     * This is a static nested type, so it can be created without a TunInfo, and it shares its
     * simple name with SonListBean in TunFaInfo.
     */
    public static class SonListBean {
        private int product_id;
        private String title;
        private String son_title;
        private String imgurl;
        private String new_price;
        /**
         * Both prices are strings, and pay_price is not checked against new_price times num; for
         * example, new_price "10" with num 3 can sit beside any pay_price at all.
         */
        private String pay_price;
        private int num;
        /**
         * This per-line after_status is separate from the record's pay_status, and changing one
         * does not update the other.
         */
        private int after_status;
        private List<SpecInfoBean> spec_info;

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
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

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getNew_price() {
            return new_price;
        }

        public void setNew_price(String new_price) {
            this.new_price = new_price;
        }

        public String getPay_price() {
            return pay_price;
        }

        public void setPay_price(String pay_price) {
            this.pay_price = pay_price;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getAfter_status() {
            return after_status;
        }

        public void setAfter_status(int after_status) {
            this.after_status = after_status;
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
