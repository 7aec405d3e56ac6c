/*
 * A comment together with its replies. ChildListBean refers to itself through child_list, so
 * replies can nest to any depth. A walk over the tree has to stop wherever child_list is null or
 * empty, since both are possible. Only replies carry parent_nickname and parent_head_icon; the
 * top-level comment has neither.
 */
package com.valtavia.wxl.zhuomicang.info;

import java.util.List;

public class CommentInfo {

    private int id;
    /**
     * uid is an int separate from id, and nothing here links the two.
     */
    private int uid;
    private String nickname;
    private String content;
    /**
     * create_time is kept as text and is never parsed here.
     */
    private String create_time;
    private String head_icon;
    /**
     * Top-level list of replies, typed as ChildListBean; it is null until set and is handed out by
     * reference, not copied.
     */
    private List<ChildListBean> child_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getHead_icon() {
        return head_icon;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public List<ChildListBean> getChild_list() {
        return child_list;
    }

    public void setChild_list(List<ChildListBean> child_list) {
        this.child_list = child_list;
    }

    /**
     * Static, so a reply can be built without an enclosing CommentInfo. It repeats the comment's
     * six fields and adds the two parent fields and its own child_list.
     */
    public static class ChildListBean {
        private int id;
        private int uid;
        private String nickname;
        private String content;
        private String create_time;
        private String head_icon;
        /**
         * parent_head_icon and parent_nickname sit beside the reply's own head_icon and nickname,
         * so a reply carries both names without a lookup of its parent.
         */
        private String parent_head_icon;
        private String parent_nickname;
        /**
         * Self-typed list: each reply may hold further replies, so a recursive walk over a deep
         * chain adds one call frame per level.
         */
        private List<ChildListBean> child_list;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getHead_icon() {
            return head_icon;
        }

        public void setHead_icon(String head_icon) {
            this.head_icon = head_icon;
        }

        public String getParent_head_icon() {
            return parent_head_icon;
        }

        public void setParent_head_icon(String parent_head_icon) {
            this.parent_head_icon = parent_head_icon;
        }

        public String getParent_nickname() {
            return parent_nickname;
        }

        public void setParent_nickname(String parent_nickname) {
            this.parent_nickname = parent_nickname;
        }

        public List<ChildListBean> getChild_list() {
            return child_list;
        }

        public void setChild_list(List<ChildListBean> child_list) {
            this.child_list = child_list;
        }
    }
}
