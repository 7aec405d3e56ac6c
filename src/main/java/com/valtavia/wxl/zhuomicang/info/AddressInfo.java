/*
 * An address record with a getter and setter for each of its thirteen fields that can also travel
 * in a Parcel, for example as an Intent extra or inside a Bundle. The Parcel constructor reads the
 * fields back in exactly the order writeToParcel writes them, and CREATOR is what the platform
 * looks up to rebuild instances.
 */
package com.valtavia.wxl.zhuomicang.info;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressInfo implements Parcelable {

    private int id;
    private String username;
    private String mobile;
    private String address;
    private String xx_address;
    private String province;
    private String city;
    private String county;
    /**
     * Numeric ids sit beside the province, city and county names, and nothing here keeps a pair in
     * agreement, so setting one leaves the other as it was.
     */
    private int province_id;
    private int city_id;
    private int county_id;
    private int is_default;
    private String send_price;

    /**
     * Empty constructor for building an address field by field; every String starts null and every
     * int 0.
     */
    public AddressInfo() {
    }

    /**
     * Reads in the same sequence as writeToParcel: one int, seven strings, four ints, then one
     * string. A Parcel carries no field names, so a new field must go at the same position in both
     * methods; otherwise every later value shifts, for example a value written for city_id would
     * be read into province_id.
     */
    protected AddressInfo(Parcel in) {
        id = in.readInt();
        // readString gives back null where writeString stored null, so missing names survive the
        // round trip as null.
        username = in.readString();
        mobile = in.readString();
        address = in.readString();
        xx_address = in.readString();
        province = in.readString();
        city = in.readString();
        county = in.readString();
        province_id = in.readInt();
        city_id = in.readInt();
        county_id = in.readInt();
        is_default = in.readInt();
        send_price = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(username);
        dest.writeString(mobile);
        dest.writeString(address);
        dest.writeString(xx_address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeInt(province_id);
        dest.writeInt(city_id);
        dest.writeInt(county_id);
        dest.writeInt(is_default);
        dest.writeString(send_price);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The platform finds this by the name CREATOR; newArray only allocates the array, leaving
     * every slot null.
     */
    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel in) {
            return new AddressInfo(in);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getXx_address() {
        return xx_address;
    }

    public void setXx_address(String xx_address) {
        this.xx_address = xx_address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCounty_id() {
        return county_id;
    }

    public void setCounty_id(int county_id) {
        this.county_id = county_id;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public String getSend_price() {
        return send_price;
    }

    public void setSend_price(String send_price) {
        this.send_price = send_price;
    }
}
