// Stand-in for com.sina.weibo.sdk.share.WbShareHandler (old Weibo SDK), written from its callers: a plain
// share-service stand-in. There is no Weibo client here, so a share goes nowhere; the app never asks
// for a result. Nothing reaches a network.
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }
}
