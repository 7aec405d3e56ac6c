// Stand-in for com.wt.weiutils.utils.ValuesUtils (weiutils resource helper), written from its callers.
package com.wt.weiutils.utils;

import android.content.Context;

public class ValuesUtils {
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /** The dimension in pixels. */
    public static float getDimen(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }
}
