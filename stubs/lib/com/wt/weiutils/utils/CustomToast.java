// Stand-in for com.wt.weiutils.utils.CustomToast (weiutils toast helper), written from its callers.
package com.wt.weiutils.utils;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
    public static void showToast(Context context, int gravity, int duration, String message) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
