package com.valtavia.wxl.zhuomicang.qq

import android.util.Log
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

/**
 * QQ SDK listener that hands a completed call's JSON result to doComplete.
 */
open class BaseUiListener : IUiListener {

    override fun onComplete(response: Any?) {
        doComplete(response as JSONObject?)
    }

    protected open fun doComplete(values: JSONObject?) {
    }

    override fun onError(e: UiError) {
        Log.e("toby", "onError: " + e.errorCode + " " + e.errorMessage)
    }

    override fun onCancel() {
    }

    override fun onWarning(code: Int) {
    }
}
