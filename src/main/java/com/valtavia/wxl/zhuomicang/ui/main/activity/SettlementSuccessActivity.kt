/*
 * Lets the user pay for one order, named by the order_number extra, through ZfbPay, WXPay or
 * account balance, and shows a countdown until the order closes. initData reads the extras, starts
 * the Time countdown and requests user info. initListener stores the chosen method in pay_type,
 * and the submit button sends it through postPay. Every network reply and countdown tick arrives
 * in handler, which routes on msg.what: user info fills in the balance, and a pay reply either
 * passes the server payload to the chosen SDK or, for balance, opens PaySuccessActivity at once.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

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
import com.valtavia.wxl.zhuomicang.wxutil.PayResult
import com.valtavia.wxl.zhuomicang.wxutil.WXPay
import com.valtavia.wxl.zhuomicang.wxutil.ZfbPay
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.PayPsdInputView
import com.wt.weiutils.utils.Time

import org.json.JSONObject

class SettlementSuccessActivity : ProActivity() {
    /**
     * Close window in seconds: initData multiplies the order_close_time extra by 60, so an extra
     * of 15 becomes 900, and a missing extra gives 0.
     */
    var order_close_time = 0
    var wxPay: WXPay? = null
    var order_number: String = ""
    var data_type: String = ""
    /**
     * Holds the method as the server expects it: "1" for ZfbPay, "2" for WXPay and "3" for
     * balance. It stays empty until a row is tapped, and the submit button rejects that empty
     * value.
     */
    var pay_type: String = ""
    var pay_price: String = ""
    /**
     * Written only by the password dialog's inputFinished callback.
     */
    var pay_password: String = ""
    private var dialog_tips: Dialog? = null


    /**
     * Single callback for HttpUtil replies and countdown ticks. msg.obj is read as the reply JSON
     * string before the what-code is checked.
     */
    override fun handler(msg: Message) {

        val jsonStr = msg.obj as String

        when (msg.what) {
            // Reply to getInfo. Only a code of 200 parses data into UserInfo and shows its
            // balance; any other code leaves the balance text unchanged.
            Config.USER_INFO_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(jsonStr)
                val code = json.optInt("code")

                if (code == 200) {
                    val userData = json.optString("data")

                    val userInfo =gson!!.fromJson(userData, UserInfo::class.java)
                    findViewById<TextView>(R.id.text_success_balance).setText("余额：¥"+userInfo.userinfo.balance)
                }
            }

            // Reply to postPay. A code of 200 branches on pay_type; any other code shows the
            // server's msg field as a toast.
            Config.GOODS_ORDER_PAY_CODE -> {
                loadingDialog!!.dismiss()

                val json = JSONObject(jsonStr)
                val code = json.optInt("code")

                if (code == 200) {
                    if (pay_type == "1") {//支付宝支付

                        val data = json.optString("data")
                        // Receives the ZfbPay result on the main looper. The 5678 checked here
                        // must match the what-code passed to ZfbPay.pay below.
                        val mHandler = object : Handler(Looper.getMainLooper()) {
                            override fun handleMessage(msg: Message) {
                                super.handleMessage(msg)

                                if (msg.what == 5678) {

                                    val payResult: PayResult = PayResult(msg.obj as Map<String, String>)
                                    //返回的resultStatus为9000即表示支付成功
                                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                                        //支付成功 跳转到支付完成页面

                                        showToastShort("支付成功")
                                        // The extras tell PaySuccessActivity the amount and
                                        // method. finish() removes this screen from the back
                                        // stack.
                                        var intent =
                                            Intent(this@SettlementSuccessActivity, PaySuccessActivity::class.java)
                                        intent.putExtra("pay_price", pay_price)
                                        intent.putExtra("pay_type", pay_type)
                                        intent.putExtra("order_type", "0")
                                        intent.putExtra("type", "1")

                                        startActivity(intent)
                                        finish()

                                    } else {
                                        showToastShort("用户取消")
                                    }
                                }
                            }
                        }
                        // The outcome arrives later through mHandler, so nothing navigates until
                        // it fires.
                        ZfbPay.pay(this@SettlementSuccessActivity, data, mHandler, 5678)
                    } else if (pay_type == "2") {//微信支付
                        val signInfo = json.getString("data")


                        // No result handler is passed to payByNet. Instead, pay_type, pay_price
                        // and order_type are stored on Apps, with order_type "1" where the other
                        // branches pass "0".
                        wxPay!!.payByNet(signInfo)
                        Apps.pay_type = pay_type
                        Apps.pay_price = pay_price
                        Apps.order_type = "1"
                    } else { //余额支付
                        // Reached for "3" and for any value other than "1" or "2". Here a 200
                        // reply alone counts as success.
                        showToastShort("支付成功")

                        var intent = Intent(this@SettlementSuccessActivity, PaySuccessActivity::class.java)
                        intent.putExtra("pay_price", pay_price)
                        intent.putExtra("pay_type", pay_type)
                        intent.putExtra("order_type", "0")
                        intent.putExtra("type", "1")

                        startActivity(intent)
                        finish()
                    }
                } else {
                    val msg = json.getString("msg")
                    showToastShort(msg)
                }

            }

            else -> {}
        }

        // Countdown tick from the Time helper started in initData. arg1 is taken as the remaining
        // seconds: 125 shows 剩余支付时间：0:2:5, and 0 or less marks the order as cancelled.
        if(msg.what==2345){
            var ss:Long= msg.arg1.toLong()

            if(ss>0){
                findViewById<TextView>(R.id.text_pay_time).text="剩余支付时间："+cal(ss)
            }else{
                findViewById<TextView>(R.id.text_pay_time).text="订单已取消"
            }
        }


    }


    override fun initData() {
        titleBar!!.setTitle("支付方式")

        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        wxPay= WXPay(this@SettlementSuccessActivity)

        order_number = intent.getStringExtra("order_number").toString()
        pay_price = intent.getStringExtra("pay_price").toString()
        order_close_time = 60 * intent.getIntExtra("order_close_time",0)
        // Ticks reach handler with what-code 2345, the value checked at the end of handler.
        Time(order_close_time,2345,handler).start()
        findViewById<TextView>(R.id.text_success_price).text=pay_price
        // The balance is fetched on each initData, and the reply lands in the USER_INFO_CODE
        // branch.
        getInfo()
    }

    /**
     * Posts only the stored token; HttpUtil routes the reply back under Config.USER_INFO_CODE.
     */
    private fun getInfo() {

        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this@SettlementSuccessActivity))

        HttpUtil.getInstance().postJson(Config.USER_INFO_URL,jsonObject.toString(), Config.USER_INFO_CODE,"",handler)
    }

    //时间-工具转换
    fun cal(second: Long): String {
        // Formats seconds as h:m:s without zero padding. For 3725, sec = 3725 % 3600 = 125 and
        // hour = 1; then min = 125 / 60 = 2 and sec = 5, giving "1:2:5". For 3605, sec is 5 (below
        // 60), so min is 0 and the result is "1:0:5".
        val hh = 3600
        val mm = 60
        var hour = 0
        var min: Int
        var sec = (second % hh).toInt()
        if (second >= hh) {
            hour = (second / hh).toInt()
            if (sec < mm) {
                min = 0
            } else {
                min = sec / mm
                sec %= mm
            }
        } else {
            min = (second / mm).toInt()
            sec = (second % mm).toInt()
        }
        return "$hour:$min:$sec"
    }

    override fun initListener() {

        // The three rows act as a radio group: each sets pay_type and marks its own icon
        // car_choose while resetting the other two to car_not.
        findViewById<RelativeLayout>(R.id.relative_success_balance).setOnClickListener {
            pay_type="3"
            findViewById<ImageView>(R.id.image_success_balance).setImageResource(R.drawable.car_choose)
            findViewById<ImageView>(R.id.image_success_wei).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.image_success_ali).setImageResource(R.drawable.car_not)
        }

        findViewById<RelativeLayout>(R.id.relative_pay_wei).setOnClickListener {
            pay_type="2"
            findViewById<ImageView>(R.id.image_success_balance).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.image_success_wei).setImageResource(R.drawable.car_choose)
            findViewById<ImageView>(R.id.image_success_ali).setImageResource(R.drawable.car_not)
        }
        findViewById<RelativeLayout>(R.id.relative_pay_ali).setOnClickListener {
            pay_type="1"
            findViewById<ImageView>(R.id.image_success_balance).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.image_success_wei).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.image_success_ali).setImageResource(R.drawable.car_choose)
        }


        // Blocks submission until a method is chosen. No shown code clears pay_type afterwards, so
        // a later tap submits the same method again.
        findViewById<Button>(R.id.btn_submit_sure).setOnClickListener {
            if(pay_type==""){
                showToastShort("请选择支付方式")
                return@setOnClickListener
            }
            postPay()
        }

    }

    /**
     * Sends the order number, method and token. The loading dialog shown after the request is
     * dismissed by the GOODS_ORDER_PAY_CODE branch of handler.
     */
    private fun postPay() {
        val jsonObject = JSONObject()
        jsonObject.put("order_number",  order_number)
        jsonObject.put("pay_type",  pay_type)
        jsonObject.put("token", Share.getToken(this@SettlementSuccessActivity))

        HttpUtil.getInstance().postJson(Config.GOODS_ORDER_PAY_URL,jsonObject.toString(), Config.GOODS_ORDER_PAY_CODE,"",handler)

        loadingDialog!!.show()
    }

    /**
     * Builds a password entry dialog. An EditText is set as the builder's view, and after show()
     * the content is replaced by the pop_pay_password layout, which shows pay_price and a close
     * icon.
     */
    private fun dialogTip() {
        val view: View =LayoutInflater.from(this@SettlementSuccessActivity).inflate(R.layout.pop_pay_password,null)

        val dialog = AlertDialog.Builder(this@SettlementSuccessActivity)
        dialog.setView(EditText(this@SettlementSuccessActivity))

        dialog_tips = dialog.create()
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)

        var pw = view.findViewById<PayPsdInputView>(R.id.password)
        var text_cancel_price = view.findViewById<TextView>(R.id.text_cancel_price)
        var image_cancel_close = view.findViewById<ImageView>(R.id.image_cancel_close)
        text_cancel_price.text="¥"+pay_price

        image_cancel_close.setOnClickListener {
            dialog_tips!!.dismiss()
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Once the full password is entered, it is stored, postPay is called and the dialog is
        // closed; the other two callbacks do nothing.
        pw.setComparePassword(object : PayPsdInputView.onPasswordListener {
            override fun onDifference(oldPsd: String, newPsd: String) {}

            override fun onEqual(psd: String) {}

            override fun inputFinished(inputPsd: String) {
                pay_password=inputPsd
                postPay()
                dialog_tips!!.dismiss()
            }
        })
    }

    override fun initView() {

    }

    override fun setContentView(): Int {
        return R.layout.ui_settlement_success
    }
}
