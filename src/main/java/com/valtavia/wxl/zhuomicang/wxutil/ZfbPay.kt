package com.valtavia.wxl.zhuomicang.wxutil

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask

/**
 * Alipay payment.
 */
object ZfbPay {

    /**
     * Hands the server's order string to Alipay on a worker thread (payV2 blocks) and posts
     * Message(what, obj = the result map) to the handler; PayResult reads it.
     */
    @JvmStatic
    fun pay(activity: Activity, orderInfo: String, handler: Handler, what: Int) {
        Thread {
            val result: Map<String, String> = PayTask(activity).payV2(orderInfo, true)
            val msg = Message()
            msg.what = what
            msg.obj = result
            handler.sendMessage(msg)
        }.start()
    }
}
