// Stand-in for com.tencent.connect.UserInfo (QQ Open SDK), written from its callers. Without QQ there is no
// profile to fetch: getUserInfo reports an error to the listener.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) listener.onError(new UiError(-6, "QQ is not installed", "QQ is not installed"));
    }
}
