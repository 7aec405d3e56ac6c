/*
 * Two-level holder: a group with id, title and status owns a list of SonListBean rows, and each
 * row has its own list of specs and a single SonInfoBean. Nothing here computes totals or checks
 * counts. Quantities are ints while prices are strings, so any sum is left to the caller. All
 * nested classes are static, so each level can be built on its own.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.ArrayList;
import java.util.List;

public class CarInfo {

    private int id;
    private String title;
    private int status;
    /**
     * son_list is returned and stored by reference, so changing the list the getter returns
     * changes this object; it is null until set.
     */
    private ArrayList<SonListBean> son_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<SonListBean> getSon_list() {
        return son_list;
    }

    public void setSon_list(ArrayList<SonListBean> son_list) {
        this.son_list = son_list;
    }

    public static class SonListBean {
        /**
         * car_id, product_id and three_typeid are separate int ids, and none of them is tied to
         * the outer id here.
         */
        private int car_id;
        private int product_id;
        private int three_typeid;
        /**
         * icon is an int, unlike imgurl, which holds text.
         */
        private int icon;
        /**
         * num and the two price strings are independent fields, so setting num does not update
         * one_sum_price or price.
         */
        private int num;
        private String one_sum_price;
        private String price;
        /**
         * jieteam_status is a String, unlike the outer int status, so it has to be compared with
         * equals rather than ==.
         */
        private String jieteam_status;
        private String imgurl;
        private String title;
        /**
         * jtdate is a raw string; no date parsing happens here.
         */
        private String jtdate;
        /**
         * spec_info is a List that may be null or empty; son_info is a single object and is null
         * when absent.
         */
        private List<SpecInfoBean> spec_info;
        private SonInfoBean son_info;

        public int getCar_id() {
            return car_id;
        }

        public void setCar_id(int car_id) {
            this.car_id = car_id;
        }

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
        }

        public int getThree_typeid() {
            return three_typeid;
        }

        public void setThree_typeid(int three_typeid) {
            this.three_typeid = three_typeid;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getOne_sum_price() {
            return one_sum_price;
        }

        public void setOne_sum_price(String one_sum_price) {
            this.one_sum_price = one_sum_price;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getJieteam_status() {
            return jieteam_status;
        }

        public void setJieteam_status(String jieteam_status) {
            this.jieteam_status = jieteam_status;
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

        public String getJtdate() {
            return jtdate;
        }

        public void setJtdate(String jtdate) {
            this.jtdate = jtdate;
        }

        public List<SpecInfoBean> getSpec_info() {
            return spec_info;
        }

        public void setSpec_info(List<SpecInfoBean> spec_info) {
            this.spec_info = spec_info;
        }

        public SonInfoBean getSon_info() {
            return son_info;
        }

        public void setSon_info(SonInfoBean son_info) {
            this.son_info = son_info;
        }

        /**
         * One spec line: spec_title and title are strings, and xgnumber is an int that defaults to
         * 0.
         */
        public static class SpecInfoBean {
            private String spec_title;
            private String title;
            private int xgnumber;

            public String getSpec_title() {
                return spec_title;
            }

            public void setSpec_title(String spec_title) {
                this.spec_title = spec_title;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getXgnumber() {
                return xgnumber;
            }

            public void setXgnumber(int xgnumber) {
                this.xgnumber = xgnumber;
            }
        }

        /**
         * Holds only a title, kept as an object of its own rather than as a string field on the
         * row.
         */
        public static class SonInfoBean {
            private String title;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
