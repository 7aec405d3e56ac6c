/*
 * Holds one record decoded from JSON as plain fields that Gson fills by reflection. The record
 * also carries a nested SpecListBean, which groups three lists of option entries, and a list of
 * LabelBean entries. Getters and setters only read and write the matching field. None of them
 * validates, copies or derives anything, so a list or object handed out is the stored instance
 * itself, and changes made through it show in the record. No call order is needed: a fresh
 * instance has zero in every int field and null in every reference field until something sets
 * them.
 */
package com.valtavia.wxl.zhuomicang.info;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TodayInfo {

    /**
     * end_date and end_day are text, while end_time is an int. A key missing from the JSON leaves
     * a String null and an int zero, so callers can't tell an absent end_time from an explicit 0.
     */
    private String end_date;
    /**
     * Declared as ArrayList rather than List, so Gson builds an ArrayList directly. It stays null
     * when the key is absent or holds JSON null, so callers must check it before iterating.
     */
    private ArrayList<LabelBean> label;
    /**
     * Money-like values such as group_price, price, integral_num and good_scale are kept as
     * String. Gson's string handling also accepts a JSON number here and stores its text: 12.50
     * becomes "12.50" and 12 becomes "12". Any arithmetic needs an explicit parse.
     */
    private String group_price;
    private String group_desc;
    private String group_name;
    /**
     * Primitive int fields accept JSON numbers and numeric strings such as "5". A fraction such as
     * 1.5, or a value past Integer.MAX_VALUE, makes Gson throw while parsing the whole record. A
     * JSON null is skipped, which leaves zero on a fresh object.
     */
    private int end_status;
    private String end_day;
    private int id;
    private String title;
    private int typeid;
    private int type1;
    private int type2;
    private int city_id;
    private String price;
    private String tab_id;
    private String imgarr;
    private int flag;
    private String brief;
    private int icon;
    /**
     * Typed as Object, so Gson picks the Java type from the JSON shape. By default an object
     * becomes a map, an array a list, a number a Double and text a String, so callers must check
     * the runtime type before casting.
     */
    private Object content;
    private String create_time;
    private String update_time;
    private int status;
    private int sort;
    private int share_icon;
    private int uid;
    private int league;
    private int is_integral;
    private String integral_num;
    private int gold_num;
    private String imgurl;
    private String tab_title;
    private String good_scale;
    private int batch_id;
    private int place;
    private int material;
    private int style;
    private int attribute;
    private int end_time;
    private String league_title;
    private String league_imgurl;
    /**
     * Holds the three option lists. It is null when the key is absent, so callers must check it
     * before reaching the nested lists.
     */
    private SpecListBean spec_list;

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing labels through it changes
     * this record.
     */
    public ArrayList<LabelBean> getLabel() {
        return label;
    }

    public void setLabel(ArrayList<LabelBean> label) {
        this.label = label;
    }

    public String getGroup_price() {
        return group_price;
    }

    public void setGroup_price(String group_price) {
        this.group_price = group_price;
    }

    public String getGroup_desc() {
        return group_desc;
    }

    public void setGroup_desc(String group_desc) {
        this.group_desc = group_desc;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getEnd_status() {
        return end_status;
    }

    public void setEnd_status(int end_status) {
        this.end_status = end_status;
    }

    public String getEnd_day() {
        return end_day;
    }

    public void setEnd_day(String end_day) {
        this.end_day = end_day;
    }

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

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getType1() {
        return type1;
    }

    public void setType1(int type1) {
        this.type1 = type1;
    }

    public int getType2() {
        return type2;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public String getImgarr() {
        return imgarr;
    }

    public void setImgarr(String imgarr) {
        this.imgarr = imgarr;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * The value's type depends on the JSON that was parsed; the same field can hold a map for one
     * record and a String for another.
     */
    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getShare_icon() {
        return share_icon;
    }

    public void setShare_icon(int share_icon) {
        this.share_icon = share_icon;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getLeague() {
        return league;
    }

    public void setLeague(int league) {
        this.league = league;
    }

    public int getIs_integral() {
        return is_integral;
    }

    public void setIs_integral(int is_integral) {
        this.is_integral = is_integral;
    }

    public String getIntegral_num() {
        return integral_num;
    }

    public void setIntegral_num(String integral_num) {
        this.integral_num = integral_num;
    }

    public int getGold_num() {
        return gold_num;
    }

    public void setGold_num(int gold_num) {
        this.gold_num = gold_num;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTab_title() {
        return tab_title;
    }

    public void setTab_title(String tab_title) {
        this.tab_title = tab_title;
    }

    public String getGood_scale() {
        return good_scale;
    }

    public void setGood_scale(String good_scale) {
        this.good_scale = good_scale;
    }

    public int getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(int batch_id) {
        this.batch_id = batch_id;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public int getMaterial() {
        return material;
    }

    public void setMaterial(int material) {
        this.material = material;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    /**
     * end_time is read as a JSON integer, so a value with a fraction fails parsing instead of
     * being rounded.
     */
    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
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

    /**
     * Returns the shared nested object. Setting new lists on it changes what this record reports
     * through getSpec_list().
     */
    public SpecListBean getSpec_list() {
        return spec_list;
    }

    public void setSpec_list(SpecListBean spec_list) {
        this.spec_list = spec_list;
    }

    /**
     * Static nested, so Gson can create it without an enclosing TodayInfo instance. Nothing here
     * links an entry in one list to an entry in another, apart from the product_id each entry
     * carries. Each list is null when its key is missing and empty for an empty JSON array.
     */
    public static class SpecListBean {
        private List<SpecPriceBean> spec_price;
        private List<SpecCgBean> spec_cg;
        private List<SpecSonBean> spec_son;

        public List<SpecPriceBean> getSpec_price() {
            return spec_price;
        }

        public void setSpec_price(List<SpecPriceBean> spec_price) {
            this.spec_price = spec_price;
        }

        public List<SpecCgBean> getSpec_cg() {
            return spec_cg;
        }

        public void setSpec_cg(List<SpecCgBean> spec_cg) {
            this.spec_cg = spec_cg;
        }

        public List<SpecSonBean> getSpec_son() {
            return spec_son;
        }

        public void setSpec_son(List<SpecSonBean> spec_son) {
            this.spec_son = spec_son;
        }

        /**
         * SpecSonBean has the same fields as SpecCgBean, and SpecPriceBean adds only imgurl. They
         * are still separate types, so code written for one can't take another without conversion.
         */
        public static class SpecSonBean {
            @SerializedName("id")
            private int id;
            private int product_id;
            @SerializedName("title")
            private String title;
            @SerializedName("typeid")
            private int typeid;
            @SerializedName("icon")
            private int icon;
            @SerializedName("price")
            private String price;
            /**
             * cost_price is text like price. Neither is checked to parse as a number, and either
             * may be null when its key is absent.
             */
            private String cost_price;
            @SerializedName("sort")
            private int sort;
            @SerializedName("status")
            private int status;

            /**
             * The accessor names carry an X suffix but read and write the plain field. Gson binds
             * through the fields, so renaming these methods has no effect on parsing.
             */
            public int getIdX() {
                return id;
            }

            public void setIdX(int id) {
                this.id = id;
            }

            public int getProduct_id() {
                return product_id;
            }

            public void setProduct_id(int product_id) {
                this.product_id = product_id;
            }

            public String getTitleX() {
                return title;
            }

            public void setTitleX(String title) {
                this.title = title;
            }

            public int getTypeidX() {
                return typeid;
            }

            public void setTypeidX(int typeid) {
                this.typeid = typeid;
            }

            public int getIconX() {
                return icon;
            }

            public void setIconX(int icon) {
                this.icon = icon;
            }

            public String getPriceX() {
                return price;
            }

            public void setPriceX(String price) {
                this.price = price;
            }

            public String getCost_price() {
                return cost_price;
            }

            public void setCost_price(String cost_price) {
                this.cost_price = cost_price;
            }

            public int getSortX() {
                return sort;
            }

            public void setSortX(int sort) {
                this.sort = sort;
            }

            public int getStatusX() {
                return status;
            }

            public void setStatusX(int status) {
                this.status = status;
            }
        }

        /**
         * Its annotated keys equal the field names exactly, so the annotations only change
         * behaviour when the Gson instance uses a non-default naming policy.
         */
        public static class SpecCgBean {
            @SerializedName("id")
            private int id;
            private int product_id;
            @SerializedName("title")
            private String title;
            @SerializedName("typeid")
            private int typeid;
            @SerializedName("icon")
            private int icon;
            @SerializedName("price")
            private String price;
            private String cost_price;
            @SerializedName("sort")
            private int sort;
            @SerializedName("status")
            private int status;

            /**
             * Reads the entry's own id, which is separate from product_id; an entry without an id
             * key reads as 0.
             */
            public int getIdX() {
                return id;
            }

            public void setIdX(int id) {
                this.id = id;
            }

            public int getProduct_id() {
                return product_id;
            }

            public void setProduct_id(int product_id) {
                this.product_id = product_id;
            }

            public String getTitleX() {
                return title;
            }

            public void setTitleX(String title) {
                this.title = title;
            }

            public int getTypeidX() {
                return typeid;
            }

            public void setTypeidX(int typeid) {
                this.typeid = typeid;
            }

            public int getIconX() {
                return icon;
            }

            public void setIconX(int icon) {
                this.icon = icon;
            }

            public String getPriceX() {
                return price;
            }

            public void setPriceX(String price) {
                this.price = price;
            }

            public String getCost_price() {
                return cost_price;
            }

            public void setCost_price(String cost_price) {
                this.cost_price = cost_price;
            }

            public int getSortX() {
                return sort;
            }

            public void setSortX(int sort) {
                this.sort = sort;
            }

            public int getStatusX() {
                return status;
            }

            public void setStatusX(int status) {
                this.status = status;
            }
        }

        /**
         * Carries the same fields as the other two entry types plus imgurl. That field is declared
         * first but gets its accessor pair last, as getImgurlX and setImgurlX.
         */
        public static class SpecPriceBean {
            @SerializedName("imgurl")
            private String imgurl;
            @SerializedName("id")
            private int id;
            private int product_id;
            @SerializedName("title")
            private String title;
            @SerializedName("typeid")
            private int typeid;
            @SerializedName("icon")
            private int icon;
            @SerializedName("price")
            private String price;
            private String cost_price;
            @SerializedName("sort")
            private int sort;
            @SerializedName("status")
            private int status;

            public int getIdX() {
                return id;
            }

            public void setIdX(int id) {
                this.id = id;
            }

            public int getProduct_id() {
                return product_id;
            }

            public void setProduct_id(int product_id) {
                this.product_id = product_id;
            }

            public String getTitleX() {
                return title;
            }

            public void setTitleX(String title) {
                this.title = title;
            }

            public int getTypeidX() {
                return typeid;
            }

            public void setTypeidX(int typeid) {
                this.typeid = typeid;
            }

            public int getIconX() {
                return icon;
            }

            public void setIconX(int icon) {
                this.icon = icon;
            }

            /**
             * Returns the price text exactly as stored, with no parsing or formatting, and null
             * when the entry had no price key.
             */
            public String getPriceX() {
                return price;
            }

            public void setPriceX(String price) {
                this.price = price;
            }

            public String getCost_price() {
                return cost_price;
            }

            public void setCost_price(String cost_price) {
                this.cost_price = cost_price;
            }

            public int getSortX() {
                return sort;
            }

            public void setSortX(int sort) {
                this.sort = sort;
            }

            public int getStatusX() {
                return status;
            }

            public void setStatusX(int status) {
                this.status = status;
            }

            /**
             * Returns imgurl, or null when this entry's JSON has no imgurl key. Only entries in
             * spec_price can carry an image.
             */
            public String getImgurlX() {
                return imgurl;
            }

            public void setImgurlX(String imgurl) {
                this.imgurl = imgurl;
            }
        }
    }

    /**
     * Holds the id and title of one label. With no annotations, its JSON keys must be exactly id
     * and title under the default naming policy. A missing id reads as 0 and a missing title as
     * null.
     */
    public static class LabelBean {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Returns the title text as parsed. An empty JSON string stays empty rather than becoming
         * null.
         */
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
