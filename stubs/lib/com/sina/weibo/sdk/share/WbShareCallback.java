// Stand-in for com.sina.weibo.sdk.share.WbShareCallback (old Weibo SDK), written from its callers.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
