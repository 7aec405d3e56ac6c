/*
 * Runs off the main thread to download the QQ avatar named by figureurl_qq_2 and posts the Bitmap
 * to LoginActivity.mHandler as what 1. It acts only when the profile has figureurl. A JSON error
 * leaves the bitmap null, but the message is still posted.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.graphics.Bitmap
import android.os.Message
import com.valtavia.wxl.zhuomicang.qq.Util
import com.tencent.open.log.SLog
import org.json.JSONException
import org.json.JSONObject

class UpdateUserInfoThread(private val response: Any, private val activity: LoginActivity) :
    Thread() {

    override fun run() {
        val jsonObject = response as JSONObject
        if (jsonObject.has("figureurl")) {
            var bitmap: Bitmap? = null
            try {
                bitmap = Util.getbitmap(jsonObject.getString("figureurl_qq_2"))
            } catch (e: JSONException) {
                SLog.e("toby", "Util.getBitmap() jsonException : " + e.message)
            }
            val msg = Message()
            msg.obj = bitmap
            msg.what = 1
            activity.mHandler.sendMessage(msg)
        }
    }

}
