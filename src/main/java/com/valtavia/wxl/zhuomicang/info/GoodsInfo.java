/*
 * Plain data holder for a goods listing: one list of ListBean rows plus five side lists of
 * id/title entries. typelist and attribute share AttributeBean, while style, material and place
 * each use their own class of identical shape (int id, title, int type). No method does more than
 * read or replace a field reference. Lists handed out by getters are live and stay null until set.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.ArrayList;
import java.util.List;

public class GoodsInfo {

    /**
     * Declared as List, while attribute, style, material and place are ArrayList, so a setter for
     * one of those four needs an ArrayList argument.
     */
    private List<ListBean> list;
    /**
     * Shares AttributeBean with attribute, so entries from either list can be stored in the other
     * without conversion.
     */
    private List<AttributeBean> typelist;
    private ArrayList<AttributeBean> attribute;
    private ArrayList<StyleBean> style;
    private ArrayList<MaterialBean> material;
    private ArrayList<PlaceBean> place;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public List<AttributeBean> getTypelist() {
        return typelist;
    }

    public void setTypelist(List<AttributeBean> typelist) {
        this.typelist = typelist;
    }

    public ArrayList<AttributeBean> getAttribute() {
        return attribute;
    }

    public void setAttribute(ArrayList<AttributeBean> attribute) {
        this.attribute = attribute;
    }

    public ArrayList<StyleBean> getStyle() {
        return style;
    }

    public void setStyle(ArrayList<StyleBean> style) {
        this.style = style;
    }

    public ArrayList<MaterialBean> getMaterial() {
        return material;
    }

    public void setMaterial(ArrayList<MaterialBean> material) {
        this.material = material;
    }

    public ArrayList<PlaceBean> getPlace() {
        return place;
    }

    public void setPlace(ArrayList<PlaceBean> place) {
        this.place = place;
    }

    /**
     * One row of the listing. It repeats the league title and image as flat strings instead of
     * nesting a LeagueBean as GoodsDetailInfo1 does.
     */
    public static class ListBean {
        private int id;
        private String title;
        private String group_name;
        private String group_price;
        private String imgurl;
        private String league_title;
        private String league_imgurl;
        /**
         * An int status sits alongside two text end fields. end_date and end_day are separate
         * strings, and neither is derived from the other here.
         */
        private int end_status;
        private String end_date;
        private String end_day;
        /**
         * type1 is an int with no range check, and it reads as 0 when unset.
         */
        private int type1;
        /**
         * Labels attached to the row, each an int id with a title; null until set.
         */
        private List<LabelBean> label;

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

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_price() {
            return group_price;
        }

        public void setGroup_price(String group_price) {
            this.group_price = group_price;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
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

        public String getEnd_day() {
            return end_day;
        }

        public void setEnd_day(String end_day) {
            this.end_day = end_day;
        }

        public int getType1() {
            return type1;
        }

        public void setType1(int type1) {
            this.type1 = type1;
        }

        public List<LabelBean> getLabel() {
            return label;
        }

        public void setLabel(List<LabelBean> label) {
            this.label = label;
        }

        /**
         * Smallest entry in the tree: an int id with a title string.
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

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }

    /**
     * Unlike the other entry classes, id and level are String here, so comparing with the int id
     * of StyleBean, MaterialBean or PlaceBean needs parsing. type stays an int.
     */
    public static class AttributeBean {
        private String id;
        private String title;
        private String level;
        private int type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Same fields as MaterialBean and PlaceBean, but the three are distinct classes, so a list of
     * one cannot be assigned to a field typed with another.
     */
    public static class StyleBean {
        private int id;
        private String title;
        private int type;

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

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Shaped exactly like StyleBean, yet a change to one of the three classes does not carry over
     * to the others.
     */
    public static class MaterialBean {
        private int id;
        private String title;
        private int type;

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

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * The third class with the same int id, title and int type shape.
     */
    public static class PlaceBean {
        private int id;
        private String title;
        private int type;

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

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
