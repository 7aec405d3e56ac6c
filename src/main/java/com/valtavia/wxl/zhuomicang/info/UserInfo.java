/*
 * Holds a nested UserinfoBean with profile and account values, plus top-level service_weixin and
 * service_qq strings, a team_name string, and is_sign, store_num and cancel_user ints. The outer
 * fields and the inner bean are set separately, so a UserInfo can exist with userinfo still null,
 * and readers must check it before calling its getters.
 */
package com.valtavia.wxl.zhuomicang.info;

public class UserInfo {

    /**
     * This is null until setUserinfo is called, and in that state getUserinfo().getNickname()
     * throws a NullPointerException.
     */
    private UserinfoBean userinfo;
    /**
     * These two strings are independent, so either one can be null while the other is set.
     */
    private String service_weixin;
    private String service_qq;
    /**
     * The fields is_sign, store_num and cancel_user are ints that read 0 when never set, so 0
     * stands for both "absent" and an explicit zero.
     */
    private int is_sign;
    private String team_name;
    private int store_num;
    private int cancel_user;

    public UserinfoBean getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserinfoBean userinfo) {
        this.userinfo = userinfo;
    }

    public String getService_weixin() {
        return service_weixin;
    }

    public void setService_weixin(String service_weixin) {
        this.service_weixin = service_weixin;
    }

    public String getService_qq() {
        return service_qq;
    }

    public void setService_qq(String service_qq) {
        this.service_qq = service_qq;
    }

    public int getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(int is_sign) {
        this.is_sign = is_sign;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public int getStore_num() {
        return store_num;
    }

    public void setStore_num(int store_num) {
        this.store_num = store_num;
    }

    public int getCancel_user() {
        return cancel_user;
    }

    public void setCancel_user(int cancel_user) {
        this.cancel_user = cancel_user;
    }

    public static class UserinfoBean {
        /**
         * This bean is static, so it can be created on its own without an outer UserInfo.
         */
        private String nickname;
        private String head_img;
        private String head_icon;
        private String email;
        private String id_code;
        private String garde_title;
        /**
         * Both pid and is_team are ints defaulting to 0, and no lookup by pid happens here.
         */
        private int pid;
        private int is_team;
        /**
         * The balance, score and gold fields are strings that nothing here parses or totals, so a
         * caller adding them must parse each one and handle null or malformed text.
         */
        private String balance;
        private String score;
        private String gold;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHead_img() {
            return head_img;
        }

        public void setHead_img(String head_img) {
            this.head_img = head_img;
        }

        public String getHead_icon() {
            return head_icon;
        }

        public void setHead_icon(String head_icon) {
            this.head_icon = head_icon;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getId_code() {
            return id_code;
        }

        public void setId_code(String id_code) {
            this.id_code = id_code;
        }

        public String getGarde_title() {
            return garde_title;
        }

        public void setGarde_title(String garde_title) {
            this.garde_title = garde_title;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public int getIs_team() {
            return is_team;
        }

        public void setIs_team(int is_team) {
            this.is_team = is_team;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getGold() {
            return gold;
        }

        public void setGold(String gold) {
            this.gold = gold;
        }
    }
}
