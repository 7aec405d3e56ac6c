package com.valtavia.wxl.zhuomicang.qq

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL

/**
 * Helpers for the QQ sign-in.
 */
object Util {

    /**
     * Downloads an image (the QQ avatar); null when it cannot be fetched. Blocks, so call it off
     * the main thread.
     */
    @JvmStatic
    fun getbitmap(imageUri: String): Bitmap? {
        return try {
            val conn = URL(imageUri).openConnection() as HttpURLConnection
            try {
                conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }
}
