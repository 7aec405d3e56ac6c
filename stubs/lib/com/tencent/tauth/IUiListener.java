// Stand-in for com.tencent.tauth.IUiListener (QQ Open SDK), written from its callers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
