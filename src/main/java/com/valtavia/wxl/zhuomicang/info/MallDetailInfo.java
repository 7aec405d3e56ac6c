/*
 * Mall item record that Android can pass between components as a Parcelable. writeToParcel
 * flattens every field into a Parcel, and the protected constructor, reached through CREATOR,
 * reads them back. Both sides must visit the fields in the same order: ints and strings first,
 * then the typed image list, then the string list. A Parcel has no field names, so a mismatch
 * shifts every later read. The nested ImgarrBean follows the same pattern so the image list can be
 * written with writeTypedList.
 */
package com.valtavia.wxl.zhuomicang.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MallDetailInfo implements Parcelable {

    private int id;
    private int type;
    private String title;
    private String imgurl;
    private String point_num;
    private String sy_number;
    private String brief;
    private int pro_type;
    private String pay_price;
    private String num;
    private String create_time;
    private List<ImgarrBean> imgarr;
    private ArrayList<String> content;

    /**
     * Public no-arg constructor for building an instance by hand; the Parcel constructor is only
     * for restoring.
     */
    public MallDetailInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field must be done in both places at once.
     */
    protected MallDetailInfo(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        title = in.readString();
        imgurl = in.readString();
        point_num = in.readString();
        sy_number = in.readString();
        brief = in.readString();
        pro_type = in.readInt();
        pay_price = in.readString();
        num = in.readString();
        create_time = in.readString();
        // createTypedArrayList uses ImgarrBean.CREATOR for each element and returns an ArrayList,
        // or null when a null list was written.
        imgarr = in.createTypedArrayList(ImgarrBean.CREATOR);
        content = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(imgurl);
        dest.writeString(point_num);
        dest.writeString(sy_number);
        dest.writeString(brief);
        dest.writeInt(pro_type);
        dest.writeString(pay_price);
        dest.writeString(num);
        dest.writeString(create_time);
        // A null imgarr is written as a -1 length marker, so it comes back as null rather than as
        // an empty list.
        dest.writeTypedList(imgarr);
        // Must stay last, to match the createStringArrayList call at the end of the Parcel
        // constructor.
        dest.writeStringList(content);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel, and
     * newArray sizes arrays for bulk reads.
     */
    public static final Creator<MallDetailInfo> CREATOR = new Creator<MallDetailInfo>() {
        @Override
        public MallDetailInfo createFromParcel(Parcel in) {
            return new MallDetailInfo(in);
        }

        @Override
        public MallDetailInfo[] newArray(int size) {
            return new MallDetailInfo[size];
        }
    };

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

    public String getPoint_num() {
        return point_num;
    }

    public void setPoint_num(String point_num) {
        this.point_num = point_num;
    }

    public String getSy_number() {
        return sy_number;
    }

    public void setSy_number(String sy_number) {
        this.sy_number = sy_number;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getPro_type() {
        return pro_type;
    }

    public void setPro_type(int pro_type) {
        this.pro_type = pro_type;
    }

    public String getPay_price() {
        return pay_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public List<ImgarrBean> getImgarr() {
        return imgarr;
    }

    public void setImgarr(List<ImgarrBean> imgarr) {
        this.imgarr = imgarr;
    }

    public ArrayList<String> getContent() {
        return content;
    }

    public void setContent(ArrayList<String> content) {
        this.content = content;
    }

    public static class ImgarrBean implements Parcelable {
        private String imgurl;

        public ImgarrBean() {
        }

        /**
         * Reads the single string that writeToParcel below writes; a null imgurl round-trips as
         * null.
         */
        protected ImgarrBean(Parcel in) {
            imgurl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imgurl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ImgarrBean> CREATOR = new Creator<ImgarrBean>() {
            @Override
            public ImgarrBean createFromParcel(Parcel in) {
                return new ImgarrBean(in);
            }

            @Override
            public ImgarrBean[] newArray(int size) {
                return new ImgarrBean[size];
            }
        };

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }
    }
}
