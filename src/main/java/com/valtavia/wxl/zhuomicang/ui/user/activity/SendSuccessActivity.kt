/*
 * Shows the payment-method screen for an order and submits the chosen method. It reads the order
 * number, price and remaining minutes from the launching Intent, starts a countdown and asks the
 * server for the user's balance. Tapping one of three rows sets pay_type to "1", "2" or "3" and
 * swaps the check images, and the submit button posts the order to the pay endpoint. Countdown
 * ticks and network replies all return through handler, keyed by msg.what. On a 200 pay reply, "1"
 * hands the returned data to ZfbPay, "2" hands it to WXPay, and any other type counts as paid at
 * once.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.UserInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.PaySuccessActivity
import com.valtavia.wxl.zhuomicang.wxutil.PayResult
import com.valtavia.wxl.zhuomicang.wxutil.WXPay
import com.valtavia.wxl.zhuomicang.wxutil.ZfbPay
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.PayPsdInputView
import com.wt.weiutils.utils.Time

import org.json.JSONObject

class SendSuccessActivity : ProActivity() {

    /**
     * Filled from the Intent in initData and sent with every pay request.
     */
    var order_number = ""
    /**
     * Empty until a payment row is tapped; the submit button refuses to post while it is still
     * empty.
     */
    var pay_type = ""
    /**
     * Shown on screen and in the password dialog, and passed on to PaySuccessActivity.
     */
    var pay_price = ""
    var pay_password = ""
    var wxPay: WXPay? = null

    /**
     * Minutes left before the order is cancelled; a value of 0 or less shows the cancelled text
     * straight away.
     */
    var end_minute = 0
    var order_close_time:Long = 0
    /**
     * Every message is cast to a String before branching, so each sender must put a String in obj,
     * including the countdown messages.
     */
    override fun handler(msg: Message) {
        val data = msg.obj as String
        when (msg.what) {
            2345 -> {
                // Countdown messages carry the remaining seconds in arg1, and cal turns them into
                // hours, minutes and seconds.
                val secondsLeft = msg.arg1
                if (secondsLeft > 0) {
                    findViewById<TextView>(R.id.text_pay_time).text = "剩" + cal(secondsLeft.toLong()) + "自动取消订单"
                } else {
                    findViewById<TextView>(R.id.text_pay_time).text = "订单已取消"
                }
            }
            Config.USER_INFO_CODE -> {
                // The loading dialog is dismissed here, although only postPay shows it.
                loadingDialog!!.dismiss()
                val obj = JSONObject(data)
                if (obj.optInt("code") == 200) {
                    val objData = obj.optString("data")
                    val result: UserInfo = gson!!.fromJson(objData, UserInfo::class.java)
                    // Only the balance from the parsed UserInfo is used; a reply without code 200
                    // leaves the balance text unchanged.
                    findViewById<TextView>(R.id.text_success_balance).text = "余额：¥" + result.userinfo.balance
                }
            }
            Config.TUN_PAY_CODE -> {
                loadingDialog!!.dismiss()
                val obj = JSONObject(data)
                if (obj.optInt("code") == 200) {
                    if (pay_type == "1") {
                        val data = obj.optString("data")
                        // The anonymous Handler runs on the main looper, so its reply can update
                        // the UI and start an activity directly.
                        ZfbPay.pay(this, data, @SuppressLint("HandlerLeak")
                        object : Handler(Looper.getMainLooper()) {
                            override fun handleMessage(msg: Message) {
                                super.handleMessage(msg)
                                if (msg.what == 5678) {
                                    val payResult = PayResult(msg.obj as Map<String, String>)
                                    val resultStatus = payResult.resultStatus
                                    // Only the status "9000" counts as success; every other status
                                    // is reported as a user cancel and the screen stays open.
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        showToastShort("支付成功")
                                        startActivity(Intent(this@SendSuccessActivity, PaySuccessActivity::class.java)
                                                .putExtra("pay_price",pay_price)
                                                .putExtra("pay_type", pay_type)
                                                .putExtra("type","2"))
                                        finish()
                                    } else {
                                        showToastShort("用户取消")
                                    }
                                }
                            }
                        }, 5678)
                    } else if (pay_type == "2") {
                        val data = obj.getString("data")
                        // This branch does not finish the activity or open the success screen. It
                        // copies pay_type, pay_price and the order type onto Apps so that later
                        // code can still read them.
                        wxPay!!.payByNet(data)
                        Apps.pay_type = pay_type
                        Apps.pay_price = pay_price
                        Apps.order_type = "2"
                    } else {
                        // This branch covers balance payment ("3") and any other value: a 200
                        // reply alone means paid. It also closes SendActivity so that going back
                        // skips the order form.
                        this.showToastShort("支付成功")
                        AppManager.getInstance().finishActivity(SendActivity::class.java)
                        startActivity(Intent(this, PaySuccessActivity::class.java)
                                .putExtra("pay_price",pay_price)
                                .putExtra("pay_type", pay_type)
                                .putExtra("type","2"))
                        finish()
                    }
                } else {
                    // A reply without code 200 shows the server's msg text; getString throws if
                    // the msg field is missing.
                    val msg = obj.getString("msg")
                    this.showToastShort("$msg")
                }

            }

        }

    }

    override fun setContentView(): Int {
        return R.layout.ui_settlement_success
    }

    override fun initView() {
    }

    override fun initData() {
        titleBar!!.title = "支付方式"

        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        wxPay = WXPay(this)
        // toString on a missing extra produces the text "null" rather than an empty string.
        order_number = intent.getStringExtra("order_number").toString()
        pay_price = intent.getStringExtra("pay_price").toString()
        end_minute = intent.getIntExtra("end_minute",0)
        order_close_time = intent.getLongExtra("order_close_time",0)

        log("(System.currentTimeMillis() / 1000)===================>" + System.currentTimeMillis())
        log("order_close_time===================>" + order_close_time)

        // The timer is given the total in seconds (for example, 15 minutes gives 900) and reports
        // to handler with what 2345.
        if (end_minute > 0){
            Time(end_minute * 60, 2345, handler).start()
        } else {
            findViewById<TextView>(R.id.text_pay_time).text = "订单已取消"
        }

        findViewById<TextView>(R.id.text_success_price).text = pay_price

        // The balance request shares handler with the pay request and is told apart by
        // Config.USER_INFO_CODE.
        getInfo()
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.relative_success_balance).setOnClickListener {
            pay_type = "3"
            findViewById<ImageView>(R.id.image_success_balance).setImageResource(R.drawable.car_choose)
            findViewById<ImageView>(R.id.image_success_wei).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.image_success_ali).setImageResource(R.drawable.car_not)
        }
        findViewById<RelativeLayout>(R.id.relative_pay_wei).setOnClickListener {
            pay_type = "2"
            findViewById<ImageView>(R.id.image_success_balance).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.image_success_wei).setImageResource(R.drawable.car_choose)
            findViewById<ImageView>(R.id.image_success_ali).setImageResource(R.drawable.car_not)
        }
        findViewById<RelativeLayout>(R.id.relative_pay_ali).setOnClickListener {
            pay_type = "1"
            findViewById<ImageView>(R.id.image_success_balance).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.image_success_wei).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.image_success_ali).setImageResource(R.drawable.car_choose)
        }
        findViewById<Button>(R.id.btn_submit_sure).setOnClickListener {
            // No request is sent until one of the three rows has set pay_type.
            if (pay_type == "") {
                showToastShort("请选择支付方式")
            } else {
                postPay()
            }
        }
    }

    private fun getInfo() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.USER_INFO_URL, json.toString(), Config.USER_INFO_CODE, "", handler)
    }

    /**
     * Sends the order number, the selected type and the login token. The reply comes back to
     * handler as Config.TUN_PAY_CODE.
     */
    private fun postPay() {
        val json = JSONObject()
        json.put("order_number", order_number)
        json.put("pay_type", pay_type)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.TUN_PAY_URL, json.toString(), Config.TUN_PAY_CODE, "", handler)
        // The dialog is shown after the request is queued, and the TUN_PAY_CODE branch dismisses
        // it.
        loadingDialog!!.show()
    }

    private var dialog_tips: Dialog? = null
    private fun dialogTip() {
        val view = LayoutInflater.from(this).inflate(R.layout.pop_pay_password, null)
        val builder = AlertDialog.Builder(this)
        // The dialog is built around a throwaway EditText, then its content is replaced by the
        // inflated password layout once it is shown.
        builder.setView(EditText(this))
        dialog_tips = builder.create()
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val password = view.findViewById<View>(R.id.password) as PayPsdInputView
        val text_cancel_price = view.findViewById<View>(R.id.text_cancel_price) as TextView
        val image_cancel_close = view.findViewById<View>(R.id.image_cancel_close) as ImageView
        text_cancel_price.text = "¥" + pay_price
        image_cancel_close.setOnClickListener {
            dialog_tips!!.dismiss()
        }

        // Clearing this flag on the activity window lets the soft keyboard open for the password
        // field inside the dialog.
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        password.setComparePassword(object : PayPsdInputView.onPasswordListener {

            override fun onDifference(oldPsd: String, newPsd: String) {

            }

            override fun onEqual(psd: String) {

            }

            // Once the full password has been typed, it is stored, the same pay request is posted
            // and the dialog closes.
            override fun inputFinished(inputPsd: String) {
                pay_password = inputPsd
                postPay()
                dialog_tips!!.dismiss()
            }
        })
    }

    // 将秒数格式化为“x小时x分钟x秒”
    fun cal(second: Long): String {

        val hour: Int
        val min: Int
        var sec: Int
        // rest holds the seconds past whole hours. For example, 3725 gives rest 125, which becomes
        // 1 hour, 2 minutes and 5 seconds.
        val rest = (second % 3600).toInt()
        // With rest 0, as for 7200, the result is "2小时0分钟0秒". With rest below 60, as for 3630, the
        // minutes are 0 and the seconds are 30.
        if (second >= 3600) {
            hour = (second / 3600).toInt()
            if (rest == 0) {
                //如果rest==0说明time % hour=0,余数为0,那么second全部由hour换算而来
                min = 0
                sec = min
            } else if (rest < 60) {
                //如果 0 < rest < 60,容不下一个mins,rest全部由second换算而来
                min = 0
                sec = rest
            } else {
                min = rest / 60
                sec = rest % 60
                if (sec == 0) {
                    //那么second也全部由mins换算而来
                    sec = 0
                }
            }
        } else {
            // Below one hour, the input splits directly. For example, 59 gives 0 hours, 0 minutes
            // and 59 seconds, and 125 gives 2 minutes and 5 seconds.
            hour = 0
            min = (second / 60).toInt()
            sec = (second % 60).toInt()
            if (sec == 0) {
                sec = 0
            }
        }
        // Every unit is always printed, even when zero, so the text has a fixed shape such as
        // "0小时2分钟5秒".
        return hour.toString() + "小时" + min + "分钟" + sec + "秒"
    }
}
