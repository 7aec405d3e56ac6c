/*
 * Lets the user top up a balance by choosing a preset amount or typing one, picking a payment
 * channel and then running two requests in a fixed order. getWallet creates an order from
 * pay_price and pay_type. Its reply reaches handler under MY_RECHARGE_CODE, which stores
 * order_number and calls postRecharge. That second reply, under ADD_RECHARGE_CODE, carries the
 * payment parameters that are passed to ZfbPay or WXPay. pay_type and pay_price are written by the
 * click listeners and read by both requests and by the reply handling.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.RechargeAdapter
import com.valtavia.wxl.zhuomicang.wxutil.PayResult
import com.valtavia.wxl.zhuomicang.wxutil.WXPay
import com.valtavia.wxl.zhuomicang.wxutil.ZfbPay
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class RechargeActivity : ProActivity() {
    private var pid : String = ""
    private var pay_type : String = "2"//支付方式 1支付宝，2微信
    /**
     * Holds the raw text of edit_price taken when confirm is tapped; it is sent as price when the
     * order is created and copied to Apps.pay_price on the WeChat path.
     */
    private var pay_price : String = ""
    var price : Double = 0.0
    /**
     * Holds the six preset amounts shown as tiles; type is set to 1 on the tapped entry and 0 on
     * every other entry.
     */
    var collectList : ArrayList<MessageInfo> = ArrayList()
    var adapter : RechargeAdapter? = null
    /**
     * Filled only from a successful create-order reply, and postRecharge sends it, so it must be
     * set before that call runs.
     */
    var order_number = ""
    var wxPay : WXPay? = null
    override fun initView() {
        // Built here so that it already exists when the WeChat branch of handler calls payByNet on
        // it with !!.
        wxPay = WXPay(this)
    }

    override fun initData() {
        titleBar!!.setTitle("余额充值")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.green
            )
        )
        initAdapter()
    }

    override fun initListener() {
        // Tapping a channel row sets pay_type and swaps the two check images. Both requests read
        // pay_type when they are built, so the value sent is whatever is selected at that moment.
        findViewById<RelativeLayout>(R.id.relative_recharge_ali).setOnClickListener {
            pay_type = "1"
            findViewById<ImageView>(R.id.image_wei).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.image_ali).setImageResource(R.drawable.car_choose)
        }
        findViewById<RelativeLayout>(R.id.relative_recharge_wei).setOnClickListener {
            pay_type = "2"
            findViewById<ImageView>(R.id.image_ali).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.image_wei).setImageResource(R.drawable.car_choose)
        }
        findViewById<Button>(R.id.btn_recharge_sure).setOnClickListener {
            pay_price = findViewById<EditText>(R.id.edit_price).text.toString()
            // Only an empty field is rejected here; any other text is sent unchanged as price.
            if (pay_price == ""){
                showToastShort("充值金额不能为空")
            }else{
                getWallet()
            }
        }
    }
    private fun initAdapter(){
        // Three columns for six presets gives two rows.
        findViewById<RecyclerView>(R.id.recycler_recharge).layoutManager = GridLayoutManager(this@RechargeActivity, 3)
        // The range 0..5 is inclusive, so six entries are built: 50, 100, 200, 500, 1000 and 2000.
        for (i in 0..5){
            val messageInfo =
                MessageInfo()
            messageInfo.type = 0
            when (i) {
                0 -> {
                    messageInfo.price = "50"
                }
                1 -> {
                    messageInfo.price = "100"
                }
                2 -> {
                    messageInfo.price = "200"
                }
                3 -> {
                    messageInfo.price = "500"
                }
                4 -> {
                    messageInfo.price = "1000"
                }
                5 -> {
                    messageInfo.price = "2000"
                }
            }
            collectList.add(messageInfo)
        }
        adapter = RechargeAdapter(this@RechargeActivity, collectList)
        findViewById<RecyclerView>(R.id.recycler_recharge).adapter = adapter
        adapter!!.getListener(object : ItemClickListener{
            // Tapping a tile copies its price into edit_price, which the confirm button later
            // reads. For example, tapping position 2 writes "200", sets entry 2 to type 1 and sets
            // the other five to 0. The user can still edit the field afterwards.
            override fun onItemClick(position: Int) {
                for (i in 0 until collectList.size){
                    if (position == i){
                        findViewById<EditText>(R.id.edit_price).setText(collectList[position].price)
                        collectList[position].type = 1
                    }else{
                        collectList[i].type = 0
                    }
                    adapter!!.notifyDataSetChanged()
                }
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    override fun handler(msg: Message) {

        // Both request codes deliver the response body as a String in msg.obj.
        val result = msg.obj as String
        val jsonObject: JSONObject
        when{
            // Creating the order: on success the returned order_number is needed before
            // postRecharge can ask for payment parameters.
            msg.what == Config.MY_RECHARGE_CODE ->{
                // Closes the dialog that getWallet opened; postRecharge opens it again for the
                // second request.
                loadingDialog!!.dismiss()
                jsonObject = JSONObject(result)
                //根据响应的code，做出相应的响应：200代表成功
                when (jsonObject.optInt("code")) {
                    200 -> {
                        val data = jsonObject.optJSONObject("data")
                        // On a 200 reply, data and order_number must be present; a missing data
                        // object or key throws here before postRecharge is reached.
                        order_number = data!!.getString("order_number")
                        postRecharge()
                    }else -> {
                    val msg = jsonObject.optString("msg")
                    showToastShort(msg)
                    }
                }
            }
            // Paying: data holds the payment parameters for whichever pay_type was sent. Any
            // code other than 200 only closes the dialog.
            msg.what == Config.ADD_RECHARGE_CODE ->{
                loadingDialog!!.dismiss()
                jsonObject = JSONObject(result)
                //根据响应的code，做出相应的响应：200代表成功
                when(jsonObject.optInt("code")){
                    200 -> {
                        // Alipay path: the data string goes to ZfbPay together with a main-looper
                        // Handler and the what code 5678. The callback below only reacts to that
                        // same code.
                        if (pay_type == "1"){
                            val data = jsonObject.optString("data")
                            ZfbPay.pay(this, data, object : Handler(Looper.getMainLooper()) {
                                override fun handleMessage(msg: Message) {
                                    super.handleMessage(msg)
                                    if (msg.what == 5678) {
                                        // The result map in msg.obj is wrapped in PayResult. A
                                        // resultStatus of "9000" shows the success toast and
                                        // closes the screen; every other status shows the cancel
                                        // toast and the screen stays open.
                                        val pr = PayResult(msg.obj as Map<String, String>)
                                        val resultStatus = pr.resultStatus
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                            showToastShort("充值成功")
                                            finish()
                                        } else {

                                            showToastShort("用户取消")
                                        }
                                    }
                                }
                            }, 5678)
                        }else{
                            // WeChat path: payByNet is started, and no outcome for it comes back
                            // through this handler. The Apps fields then keep the channel, the
                            // amount and order type "4" after the hand-off.
                            val data = jsonObject.getString("data")
                            wxPay!!.payByNet(data)
                            Apps.pay_type = pay_type
                            Apps.pay_price = pay_price
                            Apps.order_type = "4"
                        }
                    }
                }
            }
        }
    }
    /**
     * 提交充值订单，获取支付参数
     */
    private fun postRecharge() {
        //{"token":"用户token","uid":"用户UID","order_number":"订单号","pay_type":"支付方式 1支付宝，2微信"}
        val json = JSONObject()
        json.put("token", Share.getToken(this@RechargeActivity))//用户token
        json.put("uid", Share.getUid(this@RechargeActivity))//用户uid
        json.put("order_number", order_number)//订单编号
        json.put("pay_type", pay_type)
        // The reply comes back to handler under ADD_RECHARGE_CODE, which picks the payment branch
        // from pay_type.
        HttpUtil.getInstance().postJson(Config.ADD_RECHARGE_URL, json.toString(), Config.ADD_RECHARGE_CODE, "", handler)
        loadingDialog!!.show()
    }
    /**
     * 创建充值订单
     */
    private fun getWallet() {
        //{"token":"用户token","uid":"用户UID","price":"充值金额","pay_type":"支付方式 1支付宝，2微信"}
        val json = JSONObject()
        json.put("token", Share.getToken(this@RechargeActivity))//用户token
        json.put("uid", Share.getUid(this@RechargeActivity))//用户uid
        json.put("price", pay_price)
        json.put("pay_type", pay_type)
        // The reply comes back to handler under MY_RECHARGE_CODE. A 200 reply there chains on to
        // postRecharge.
        HttpUtil.getInstance().postJson(Config.MY_RECHARGE_URL, json.toString(), Config.MY_RECHARGE_CODE, "", handler)
        loadingDialog!!.show()
    }
    override fun setContentView(): Int {
        return R.layout.ui_recharge
    }
}
