/*
 * Plain data tree for one goods detail record. The root holds a DetailsBean and a LeagueBean.
 * DetailsBean holds image entries, text lines and a list of ProductBean, and each ProductBean
 * carries its own spec lists nested two levels deeper. No type here has logic: every getter
 * returns the stored reference and every setter replaces it, with no copying, validation or
 * defaulting. Readers walk the tree downward from the root.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Both child objects stay null until set, so code reading getDetails() or getLeague() must check
 * for null before walking further down.
 */
public class GoodsDetailInfo1 {

    private DetailsBean details;
    private LeagueBean league;

    public DetailsBean getDetails() {
        return details;
    }

    public void setDetails(DetailsBean details) {
        this.details = details;
    }

    public LeagueBean getLeague() {
        return league;
    }

    public void setLeague(LeagueBean league) {
        this.league = league;
    }

    /**
     * Groups the item-level fields. Price and date are kept as String, and status and type as int,
     * so any arithmetic or comparison needs parsing by the caller.
     */
    public static class DetailsBean {
        /**
         * Declared as List, while content and product are declared as ArrayList. Those two setters
         * accept only ArrayList, so a caller holding a plain List must copy it into an ArrayList
         * first.
         */
        private List<ImgarrBean> imgarr;
        private String mobile;
        /**
         * Kept as text, not a number. A value such as "12.50" must be parsed before use, and
         * parsing fails on empty or non-numeric text.
         */
        private String group_price;
        private String group_name;
        private String group_desc;
        /**
         * An unset int stays 0, so a record that never set end_status cannot be told apart from
         * one that set it to 0.
         */
        private int end_status;
        private String end_date;
        private int typeid;
        /**
         * Each element is one String. The list is handed out by reference, so adding to the result
         * of getContent() changes this bean.
         */
        private ArrayList<String> content;
        private int is_collect;
        /**
         * Product entries, each with its own spec trees. The field is null until set, and every
         * caller of getProduct() shares the same reference.
         */
        private ArrayList<ProductBean> product;

        public List<ImgarrBean> getImgarr() {
            return imgarr;
        }

        public void setImgarr(List<ImgarrBean> imgarr) {
            this.imgarr = imgarr;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getGroup_price() {
            return group_price;
        }

        public void setGroup_price(String group_price) {
            this.group_price = group_price;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_desc() {
            return group_desc;
        }

        public void setGroup_desc(String group_desc) {
            this.group_desc = group_desc;
        }

        public int getEnd_status() {
            return end_status;
        }

        public void setEnd_status(int end_status) {
            this.end_status = end_status;
        }

        public String getEnd_date() {
            return end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public int getTypeid() {
            return typeid;
        }

        public void setTypeid(int typeid) {
            this.typeid = typeid;
        }

        public ArrayList<String> getContent() {
            return content;
        }

        public void setContent(ArrayList<String> content) {
            this.content = content;
        }

        public int getIs_collect() {
            return is_collect;
        }

        public void setIs_collect(int is_collect) {
            this.is_collect = is_collect;
        }

        public ArrayList<ProductBean> getProduct() {
            return product;
        }

        public void setProduct(ArrayList<ProductBean> product) {
            this.product = product;
        }

        /**
         * Holds one image URL string. Unlike MallDetailInfo.ImgarrBean, this class is not
         * Parcelable, so the two are not interchangeable.
         */
        public static class ImgarrBean {
            private String imgurl;

            public String getImgurl() {
                return imgurl;
            }

            public void setImgurl(String imgurl) {
                this.imgurl = imgurl;
            }
        }

        /**
         * One product inside the detail. id and status are int, while price and sale_num are
         * String.
         */
        public static class ProductBean {
            private int id;
            private String title;
            private String imgurl;
            private String price;
            private String sale_num;
            private int status;
            /**
             * Each SpecPriceBean may carry its own son_spec list, which gives a two-level
             * spec-price tree under this product.
             */
            private List<SpecPriceBean> spec_price;
            /**
             * A list of lists: the outer list holds groups and each inner list holds SpecCgBean
             * entries. Reading one entry takes two indexes, e.g. getSpec_cg().get(0).get(2), and
             * either level may be null or empty.
             */
            private ArrayList<ArrayList<SpecCgBean>> spec_cg;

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

            public String getImgurl() {
                return imgurl;
            }

            public void setImgurl(String imgurl) {
                this.imgurl = imgurl;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getSale_num() {
                return sale_num;
            }

            public void setSale_num(String sale_num) {
                this.sale_num = sale_num;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public List<SpecPriceBean> getSpec_price() {
                return spec_price;
            }

            public void setSpec_price(List<SpecPriceBean> spec_price) {
                this.spec_price = spec_price;
            }

            public ArrayList<ArrayList<SpecCgBean>> getSpec_cg() {
                return spec_cg;
            }

            public void setSpec_cg(ArrayList<ArrayList<SpecCgBean>> spec_cg) {
                this.spec_cg = spec_cg;
            }

            /**
             * One spec-price entry with a title, price text and int icon, status and num, plus an
             * optional list of SonSpecBean children.
             */
            public static class SpecPriceBean {
                private String title;
                private String price;
                private int icon;
                private int status;
                private int num;
                /**
                 * Null until set, so an entry with no children may hold null rather than an empty
                 * list. Iterate only after a null check.
                 */
                private List<SonSpecBean> son_spec;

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

                public int getIcon() {
                    return icon;
                }

                public void setIcon(int icon) {
                    this.icon = icon;
                }

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public int getNum() {
                    return num;
                }

                public void setNum(int num) {
                    this.num = num;
                }

                public List<SonSpecBean> getSon_spec() {
                    return son_spec;
                }

                public void setSon_spec(List<SonSpecBean> son_spec) {
                    this.son_spec = son_spec;
                }

                /**
                 * Leaf of the spec-price tree, and the only level here that has both an int id and
                 * xgnumber.
                 */
                public static class SonSpecBean {
                    private int id;
                    private String title;
                    private String price;
                    private int xgnumber;
                    private int icon;
                    private int status;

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

                    public String getPrice() {
                        return price;
                    }

                    public void setPrice(String price) {
                        this.price = price;
                    }

                    /**
                     * Returns xgnumber as stored, or 0 when it was never set.
                     */
                    public int getXgnumber() {
                        return xgnumber;
                    }

                    public void setXgnumber(int xgnumber) {
                        this.xgnumber = xgnumber;
                    }

                    public int getIcon() {
                        return icon;
                    }

                    public void setIcon(int icon) {
                        this.icon = icon;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public void setStatus(int status) {
                        this.status = status;
                    }
                }
            }

            /**
             * Leaf entry of the spec_cg grid: a title with int icon and status, but no id and no
             * price.
             */
            public static class SpecCgBean {
                private String title;
                private int icon;
                private int status;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public int getIcon() {
                    return icon;
                }

                public void setIcon(int icon) {
                    this.icon = icon;
                }

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }
            }
        }
    }

    /**
     * Holds the league record attached to the goods: an int id and counters, with title and imgurl
     * as text.
     */
    public static class LeagueBean {
        private int id;
        private String title;
        private String imgurl;
        /**
         * follow_num is an int here, but MessageInfo keeps its follow_num as a String, so values
         * moving between the two need conversion.
         */
        private int follow_num;
        private int follow_status;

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

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public int getFollow_num() {
            return follow_num;
        }

        public void setFollow_num(int follow_num) {
            this.follow_num = follow_num;
        }

        /**
         * follow_status is a plain int with no range check, and whatever value was set is returned
         * unchanged.
         */
        public int getFollow_status() {
            return follow_status;
        }

        public void setFollow_status(int follow_status) {
            this.follow_status = follow_status;
        }
    }
}
