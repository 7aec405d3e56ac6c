/*
 * Writes error-level log lines through Log.e while isDebug is true.
 */
package com.valtavia.wxl.zhuomicang.utils

import android.util.Log

/**
 * Debug log.
 */
object HHLog {
    private const val isDebug = true

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (isDebug) {
            Log.e(tag, msg)
        }
    }
}
