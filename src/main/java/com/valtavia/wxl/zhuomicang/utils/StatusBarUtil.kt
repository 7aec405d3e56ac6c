package com.valtavia.wxl.zhuomicang.utils

import android.content.Context

/**
 * Status bar helpers of the app (the colouring itself is com.jaeger.library.StatusBarUtil).
 */
object StatusBarUtil {

    /**
     * Height of the status bar in px, 0 when the system has no such dimen.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
