// Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage (old Weibo SDK), written from its callers.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
