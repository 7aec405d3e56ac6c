// Stand-in for com.sina.weibo.sdk.api.TextObject (old Weibo SDK), written from its callers.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String actionUrl;
}
