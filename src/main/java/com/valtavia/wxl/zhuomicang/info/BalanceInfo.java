/*
 * Nested holder for one balance reply: the amounts, a list of entries and a list of grade
 * descriptions. Both nested classes are static, so each can be created without a BalanceInfo
 * around it. All three classes only get and set values, with no totals or checks.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.ArrayList;
import java.util.List;

public class BalanceInfo {

    /**
     * list is typed as List while grade is ArrayList; both are handed over by reference and stay
     * null until set.
     */
    private List<ListBean> list;
    /**
     * balance, gold and bili are text, so any arithmetic on them needs parsing by the caller, and
     * nothing here ensures they are numeric.
     */
    private String balance;
    private String gold;
    /**
     * is_point is an int and reads 0 when the data leaves it out.
     */
    private int is_point;
    private String bili;
    private ArrayList<GradeBean> grade;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public int getIs_point() {
        return is_point;
    }

    public void setIs_point(int is_point) {
        this.is_point = is_point;
    }

    public String getBili() {
        return bili;
    }

    public void setBili(String bili) {
        this.bili = bili;
    }

    public ArrayList<GradeBean> getGrade() {
        return grade;
    }

    public void setGrade(ArrayList<GradeBean> grade) {
        this.grade = grade;
    }

    /**
     * One entry: status and type are ints that default to 0, and amounts and times are text.
     * type_title is a string beside the numeric type, and nothing here maps one to the other.
     */
    public static class ListBean {
        private int status;
        private int type;
        private String pay_price;
        private String number;
        private String create_time;
        private String type_title;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPay_price() {
            return pay_price;
        }

        public void setPay_price(String pay_price) {
            this.pay_price = pay_price;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getType_title() {
            return type_title;
        }

        public void setType_title(String type_title) {
            this.type_title = type_title;
        }
    }

    /**
     * Title and description pair for each grade, both plain strings.
     */
    public static class GradeBean {
        private String title;
        private String description;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
