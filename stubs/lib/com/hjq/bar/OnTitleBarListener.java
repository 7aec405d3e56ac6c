// Stand-in for com.hjq.bar.OnTitleBarListener (TitleBar library), written from its callers.
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {
    void onLeftClick(View v);

    void onTitleClick(View v);

    void onRightClick(View v);
}
