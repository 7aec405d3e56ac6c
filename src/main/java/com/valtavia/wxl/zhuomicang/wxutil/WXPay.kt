package com.valtavia.wxl.zhuomicang.wxutil

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * WeChat payment. The result comes back to the WeChat pay entry activity.
 */
class WXPay(private val activity: Activity) {

    /**
     * data is the server's JSON of pay parameters (appid, partnerid, prepayid, package,
     * noncestr, timestamp, sign); it is sent to WeChat as a PayReq.
     */
    fun payByNet(data: String) {
        val json = JSONObject(data)
        val req = PayReq()
        req.appId = json.optString("appid")
        req.partnerId = json.optString("partnerid")
        req.prepayId = json.optString("prepayid")
        req.packageValue = json.optString("package")
        req.nonceStr = json.optString("noncestr")
        req.timeStamp = json.optString("timestamp")
        req.sign = json.optString("sign")
        val api = WXAPIFactory.createWXAPI(activity, req.appId, false)
        api.registerApp(req.appId)
        api.sendReq(req)
    }
}
