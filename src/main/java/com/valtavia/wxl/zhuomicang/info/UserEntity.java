/*
 * Adapts a nick, mobile and pinyin triple to indexablerv's IndexableEntity, where the library
 * reads the index text through getFieldIndexBy, which returns nick, and writes back through the
 * two setters. The only constructor needs all three values, and mobile cannot change after
 * construction.
 */
package com.valtavia.wxl.zhuomicang.info;

import me.yokeyword.indexablerv.IndexableEntity;

public class UserEntity implements IndexableEntity {

    private String nick;
    private String mobile;
    private String pinyin;

    public UserEntity(String nick, String mobile, String pinyin) {
        this.nick = nick;
        this.mobile = mobile;
        this.pinyin = pinyin;
    }

    public String getNick() {
        return nick;
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public String getFieldIndexBy() {
        return nick;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // This overwrites nick, so getNick then returns whatever index text was set last.
        this.nick = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
