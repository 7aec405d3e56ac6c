/*
 * Holds a three-level tree: a list of ListBean groups, where each group has totals, a tuan_zk
 * string, an is_tuan flag, a DiscountBean list of num/rebate pairs and a SonListBean list of rows,
 * and each row holds its own SpecBean title/value pairs. Beside the list sit a coupon list and
 * three strings, dk_price, jinbi_desc and deduction. No method computes anything, because totals,
 * discounts and deductions are only stored, so whatever fills the object decides whether they
 * agree.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.ArrayList;
import java.util.List;

public class SubmitInfo {

    private List<ListBean> list;
    /**
     * The signature uses ArrayList rather than List, so a caller holding another List type must
     * copy it into an ArrayList before setting it.
     */
    private ArrayList<CouponInfo> coupon;
    /**
     * These three fields are unvalidated strings, and nothing ties deduction to the group totals.
     */
    private String dk_price;
    private String jinbi_desc;
    private String deduction;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public ArrayList<CouponInfo> getCoupon() {
        return coupon;
    }

    public void setCoupon(ArrayList<CouponInfo> coupon) {
        this.coupon = coupon;
    }

    public String getDk_price() {
        return dk_price;
    }

    public void setDk_price(String dk_price) {
        this.dk_price = dk_price;
    }

    public String getJinbi_desc() {
        return jinbi_desc;
    }

    public void setJinbi_desc(String jinbi_desc) {
        this.jinbi_desc = jinbi_desc;
    }

    public String getDeduction() {
        return deduction;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public static class ListBean {
        /**
         * This total is a double, while SonListBean.total_price is a String, so summing rows
         * against it means parsing each row and accepting floating-point rounding; for example,
         * 0.1 + 0.2 gives 0.30000000000000004 rather than 0.3.
         */
        private double total_price;
        private String league_title;
        private String league_imgurl;
        private String tuan_zk;
        /**
         * This int flag is 0 until it is set, and tuan_zk is stored whatever its value.
         */
        private int is_tuan;
        /**
         * Each DiscountBean keeps num and rebate as strings, and no discount is applied here, so
         * whoever reads them computes any rebate.
         */
        private List<DiscountBean> discount;
        private List<SonListBean> son_list;

        public double getTotal_price() {
            return total_price;
        }

        public void setTotal_price(double total_price) {
            this.total_price = total_price;
        }

        public String getLeague_title() {
            return league_title;
        }

        public void setLeague_title(String league_title) {
            this.league_title = league_title;
        }

        public String getLeague_imgurl() {
            return league_imgurl;
        }

        public void setLeague_imgurl(String league_imgurl) {
            this.league_imgurl = league_imgurl;
        }

        public String getTuan_zk() {
            return tuan_zk;
        }

        public void setTuan_zk(String tuan_zk) {
            this.tuan_zk = tuan_zk;
        }

        public int getIs_tuan() {
            return is_tuan;
        }

        public void setIs_tuan(int is_tuan) {
            this.is_tuan = is_tuan;
        }

        public List<DiscountBean> getDiscount() {
            return discount;
        }

        public void setDiscount(List<DiscountBean> discount) {
            this.discount = discount;
        }

        public List<SonListBean> getSon_list() {
            return son_list;
        }

        public void setSon_list(List<SonListBean> son_list) {
            this.son_list = son_list;
        }

        public static class DiscountBean {
            private String num;
            private String rebate;

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public String getRebate() {
                return rebate;
            }

            public void setRebate(String rebate) {
                this.rebate = rebate;
            }
        }

        /**
         * This is one row inside a group, and its price, number and total_price are all strings,
         * where total_price is not recomputed from price times number, so changing one field
         * leaves the others as they were.
         */
        public static class SonListBean {
            private String imgurl;
            private String title;
            private String price;
            private String number;
            private String total_price;
            private List<SpecBean> spec;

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

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getTotal_price() {
                return total_price;
            }

            public void setTotal_price(String total_price) {
                this.total_price = total_price;
            }

            public List<SpecBean> getSpec() {
                return spec;
            }

            public void setSpec(List<SpecBean> spec) {
                this.spec = spec;
            }

            /**
             * This has the same title/value shape as the spec beans in other classes but is a
             * separate type, so values must be copied to pass between them.
             */
            public static class SpecBean {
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
}
