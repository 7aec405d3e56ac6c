/*
 * Receives WeChat Pay's answer. onCreate and onNewIntent pass each incoming intent to one IWXAPI,
 * and the API calls onResp with the result. onResp reads the order details the paying screen left
 * in Apps and shows a toast. It opens PaySuccessActivity for a paid order that is not a recharge,
 * and it closes the activity whatever the response was.
 */
package com.valtavia.wxl.zhuomicang.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.ui.main.activity.PaySuccessActivity
import com.wt.weiutils.utils.CustomToast

/**
 * WeChat Pay hands its result to this activity by name. The paying screen set Apps.pay_type,
 * pay_price and order_type ("1" goods order, "2" shipment postage, "3" event, "4" recharge)
 * before WXPay.payByNet; a paid result ends like that screen's Alipay branch.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Set in onCreate; onNewIntent relies on it already being there.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        // Closes at once when handleIntent rejects the intent, because otherwise only onResp would
        // ever finish this activity.
        if (!api!!.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest WeChat message before it is handled.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Responses of any other command type show nothing, but they still reach finish below.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Order type "4" gets only its toast and no success screen.
                if (Apps.order_type == "4") {
                    showToastShort("充值成功")
                } else {
                    showToastShort("支付成功")
                    startActivity(Intent(this, PaySuccessActivity::class.java)
                        .putExtra("pay_price", Apps.pay_price)
                        .putExtra("pay_type", Apps.pay_type)
                        .putExtra("type", Apps.order_type))
                }
            } else {
                // Every errCode other than ERR_OK takes this branch, not only a cancel.
                showToastShort("用户取消")
            }
        }
        // Runs after the success screen is started, so this entry screen never stays open.
        finish()
    }

    private fun showToastShort(message: String) {
        CustomToast.showToast(this, Gravity.CENTER, Toast.LENGTH_SHORT, message)
    }
}
