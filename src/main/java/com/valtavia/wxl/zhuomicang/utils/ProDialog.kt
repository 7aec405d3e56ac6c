/*
 * Formats numeric strings for display to one or two decimal places, treating null or empty input
 * as zero.
 */
package com.valtavia.wxl.zhuomicang.utils

import android.content.Context

import java.text.DecimalFormat

/**
 * 自定的弹出框
 *
 */
abstract class ProDialog(context: Context) : BaseDialog(context) {


    /**
     * 价格，数量显示保留一位小数点的方法
     *
     * @param s 要保留的价钱
     */
    open fun StringToFormatToOne(s: String?): String {

        // Null or empty input returns "0.0" at once; any other text must parse as a double, or
        // parseDouble throws NumberFormatException.
        if (s == null || s.length == 0) {
            return "0.0"

        } else {
            val df = DecimalFormat("#0.0")
            val bg = java.lang.Double.parseDouble(s)
            return df.format(bg)

        }
    }

    /**
     * 价格，数量显示保留2位小数点的方法
     *
     * @param s 要保留的价钱
     */
    open fun StringToFormatToTwo(s: String?): String {

        if (s == null || s.length == 0) {
            return "0.00"

        } else {
            // The "#0.00" pattern keeps at least one integer digit, so ".5" gives "0.50".
            val df = DecimalFormat("#0.00")
            val bg = java.lang.Double.parseDouble(s)
            return df.format(bg)

        }
    }
}
