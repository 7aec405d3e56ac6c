// Stand-in for com.wt.weiutils.utils.ToastUtils (weiutils toast helper), written from its callers.
package com.wt.weiutils.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showInfoToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
