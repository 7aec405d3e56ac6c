/*
 * Holds two lists, sign_config entries with a day, an is_sign flag and a score, and sign_info
 * entries with a status and three strings, plus top-level score, follow_sign_day and yqm_code
 * strings. The two lists are independent, and nothing links an entry in one to an entry in the
 * other by index or key. Both lists are stored and returned by reference, not copied.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.List;

public class SignInfo {

    private List<SignConfigBean> sign_config;
    private List<SignInfoBean> sign_info;
    /**
     * This top-level score sits beside each SignConfigBean's own score, both are strings, and
     * neither is derived from the other here.
     */
    private String score;
    private String follow_sign_day;
    private String yqm_code;

    public List<SignConfigBean> getSign_config() {
        return sign_config;
    }

    public void setSign_config(List<SignConfigBean> sign_config) {
        this.sign_config = sign_config;
    }

    public List<SignInfoBean> getSign_info() {
        return sign_info;
    }

    public void setSign_info(List<SignInfoBean> sign_info) {
        this.sign_info = sign_info;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getFollow_sign_day() {
        return follow_sign_day;
    }

    public void setFollow_sign_day(String follow_sign_day) {
        this.follow_sign_day = follow_sign_day;
    }

    public String getYqm_code() {
        return yqm_code;
    }

    public void setYqm_code(String yqm_code) {
        this.yqm_code = yqm_code;
    }

    public static class SignConfigBean {
        private String day;
        /**
         * This int flag defaults to 0, and the values it may take are not checked.
         */
        private int is_sign;
        private String score;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public int getIs_sign() {
            return is_sign;
        }

        public void setIs_sign(int is_sign) {
            this.is_sign = is_sign;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    public static class SignInfoBean {
        /**
         * This status is an int that reads 0 when absent, while title, desc and info are free-form
         * strings.
         */
        private int status;
        private String title;
        private String desc;
        private String info;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
