/*
 * Groups a list of invitee entries, an invite count, a remaining-to-next-level number, next and
 * current level beans, and one user_info bean. It uses two user shapes: UserInfoBean for each
 * invite_list entry, and UserInfoBeanX for the single user_info, which has a yqm_code but no
 * total_pay or head_icon. The getters hand back the stored references, so a change made to a
 * returned list or bean also changes this object.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.List;

public class ShareInfo {

    private List<UserInfoBean> invite_list;
    /**
     * This count is a String, while next_level_left is an int, so code comparing the two must
     * parse this one first.
     */
    private String invit_count;
    /**
     * This is a primitive int, so it reads 0 before it is set, which looks the same as an explicit
     * zero.
     */
    private int next_level_left;
    private NextlevelBean nextlevel;
    private CurlevelBean curlevel;
    private UserInfoBeanX user_info;

    public List<UserInfoBean> getInvite_list() {
        return invite_list;
    }

    public void setInvite_list(List<UserInfoBean> invite_list) {
        this.invite_list = invite_list;
    }

    public String getInvit_count() {
        return invit_count;
    }

    public void setInvit_count(String invit_count) {
        this.invit_count = invit_count;
    }

    public int getNext_level_left() {
        return next_level_left;
    }

    public void setNext_level_left(int next_level_left) {
        this.next_level_left = next_level_left;
    }

    public NextlevelBean getNextlevel() {
        return nextlevel;
    }

    public void setNextlevel(NextlevelBean nextlevel) {
        this.nextlevel = nextlevel;
    }

    public CurlevelBean getCurlevel() {
        return curlevel;
    }

    public void setCurlevel(CurlevelBean curlevel) {
        this.curlevel = curlevel;
    }

    public UserInfoBeanX getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBeanX user_info) {
        this.user_info = user_info;
    }

    /**
     * This is one entry of invite_list, and its total_pay is text that is neither summed nor
     * parsed here.
     */
    public static class UserInfoBean {
        private String nickname;
        private String total_pay;
        private String head_img;
        private String head_icon;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getTotal_pay() {
            return total_pay;
        }

        public void setTotal_pay(String total_pay) {
            this.total_pay = total_pay;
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
    }

    /**
     * Here upgrade_num is an int and title is a string, and no relation to next_level_left is
     * computed, so that figure arrives already set in its own field.
     */
    public static class NextlevelBean {
        private int upgrade_num;
        private String title;

        public int getUpgrade_num() {
            return upgrade_num;
        }

        public void setUpgrade_num(int upgrade_num) {
            this.upgrade_num = upgrade_num;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class CurlevelBean {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * This type is used only for the single user_info value and is kept apart from UserInfoBean,
     * so although both have nickname and head_img, they are not interchangeable types.
     */
    public static class UserInfoBeanX {
        private String yqm_code;
        private String nickname;
        private String head_img;

        public String getYqm_code() {
            return yqm_code;
        }

        public void setYqm_code(String yqm_code) {
            this.yqm_code = yqm_code;
        }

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
    }
}
