package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.os.Message
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.ProActivity

/**
 * 支付成功: shows the amount ("pay_price") and the way it was paid ("pay_type": 1 支付宝,
 * 2 微信, 3 余额, 4 积分, 5 金币). The callers also pass "type" (1 goods order, 2 shipment postage
 * or event, 3 event via Alipay) and "order_type"; the page looks the same for all of them.
 */
class PaySuccessActivity : ProActivity() {

    override fun setContentView(): Int = R.layout.activity_pay_success

    override fun initView() {
        titleBar!!.setTitle("支付成功")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
    }

    override fun initData() {
        findViewById<TextView>(R.id.text_pay_price).text = "¥${intent.getStringExtra("pay_price")}"
        findViewById<TextView>(R.id.text_pay_type).text = when (intent.getStringExtra("pay_type")) {
            "1" -> "支付宝"
            "2" -> "微信"
            "3" -> "余额"
            "4" -> "积分"
            "5" -> "金币"
            else -> ""
        }
    }

    override fun initListener() {
    }

    override fun handler(msg: Message) {
    }
}
