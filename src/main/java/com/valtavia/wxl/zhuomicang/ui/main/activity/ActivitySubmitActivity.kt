/*
 * Runs the sign-up and payment screen for one activity. initView reads activity_id and price from
 * the launching Intent and asks for the user's profile so the balance row can be filled in. The
 * option-row listeners store a pay_type code, and the submit button checks the fields before
 * postPay sends the order. Both server replies come back through handler, matched by the request
 * code given to postJson: a "1" reply goes on to ZfbPay, a "2" reply goes on to WXPay, and "3",
 * "4" and "5" go straight to PaySuccessActivity.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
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

import org.json.JSONObject

/**
 * The form state in the fields below is shared: the listeners in initListener write it, postPay
 * sends it, and handler reads pay_type and price again when the reply arrives.
 */
class ActivitySubmitActivity : ProActivity() {
    var price :String = ""
    var activity_id :Int = 0
    var status : String = ""
    var name : String = ""
    var mobile : String = ""
    /**
     * Stays "" until one of the five option rows is tapped, and the submit check refuses an empty
     * value, so postPay only runs once a code from "1" to "5" is set.
     */
    var pay_type :String = ""

    /**
     * msg.obj is cast to String before msg.what is checked, so any message routed here must carry
     * a String or the cast throws.
     */
    override fun handler(msg: Message) {
        var reply :String = msg.obj as String
        when(msg.what)
        {
            Config.ACTIVITY_SUBMIT_CODE->{
                getLoadingDialog()!!.dismiss()
                val json = JSONObject(reply)
                // optInt gives 0 when "code" is missing, so such a reply takes the else branch
                // below and shows "msg".
                var code = json.optInt("code")
                if(code  == 200)
                {
                    // These three codes need no client-side payment step: the server reply alone
                    // opens PaySuccessActivity, with type "2".
                    if(pay_type == "3" || pay_type == "4" || pay_type =="5")
                    {
                        var intent :Intent = Intent(this,PaySuccessActivity::class.java)
                        intent.putExtra("pay_price",price)
                        intent.putExtra("pay_type",pay_type)
                        intent.putExtra("type","2")
                        startActivity(intent)
                        finish()

                        finish()
                        var message= json.getString("msg")
                        showToastShort( message)
                    }
                    else
                    if(pay_type == "1")
                    {
                        // optString gives "" when "data" is missing, and that empty value is still
                        // passed to ZfbPay.pay. The Handler is tied to the main looper so the
                        // result callback can touch UI, and 5678 is the what value it filters on
                        // below.
                        val data = json.optString("data")
                        ZfbPay.pay(this,data,object :Handler(Looper.getMainLooper()){
                            override fun handleMessage(msg: Message) {
                                super.handleMessage(msg)
                                if (msg.what==5678){
                                    val result = msg.obj as Map<String,String>
                                    val payResult = PayResult(result)
                                    val resultStatus = payResult.getResultStatus()
                                    // Only the status string "9000" counts as success and opens
                                    // PaySuccessActivity with type "3". Every other status shows
                                    // the cancel toast and keeps this screen open.
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        showToastShort("支付成功")

                                        val intent = Intent(this@ActivitySubmitActivity,PaySuccessActivity::class.java)
                                        intent.putExtra("pay_price",price)
                                        intent.putExtra("pay_type",pay_type)
                                        intent.putExtra("type","3")
                                        startActivity(intent)
                                        finish()


                                    }else{
                                        showToastShort("用户取消")
                                    }
                                }

                            }
                        },5678)
                    }
                    else  if(pay_type == "2")
                    {
                        // Unlike the "1" branch, getString throws JSONException if "data" is
                        // absent. This branch neither starts an activity nor finishes.
                        val data =  json.getString("data")
                        wxPay!!.payByNet(data)
                        // The type, price and order type "3" are left in Apps' shared fields,
                        // because this screen passes them to no activity on the "2" path.
                        Apps.pay_type = pay_type
                        Apps.pay_price = price
                        Apps.order_type = "3"
                    }




                }
                else
                {
                    // getString throws if the error reply has no "msg" field.
                    var message= json.getString("msg")
                    showToastShort( message)
                }

            }
            // Reply to getInfo: "data" is mapped to UserInfo with Gson, and only userinfo.balance
            // is shown.
            Config.USER_INFO_CODE ->{

                getLoadingDialog()!!.dismiss()
                val json = JSONObject(reply)
                var code = json.optInt("code")
                if(code  == 200)
                {

                    var data = json.optString("data")
                    var info : UserInfo = getGson()!!.fromJson(data,UserInfo::class.java)
                    findViewById<TextView>(R.id.text_success_balance).setText("余额：¥"+info.userinfo.balance)


                }


            }
        }

    }

    var wxPay : WXPay? = null
    override fun initView() {
        // Must be set before any submit reply, since the "2" branch dereferences wxPay with !!.
        wxPay = WXPay(this)
        // A missing extra leaves activity_id at 0, and postPay sends that 0.
        activity_id = intent.getIntExtra("activity_id",0)
        // Concatenating with "" turns a missing price extra into the text "null", which is then
        // shown and later forwarded as pay_price.
        price = ""+intent.getStringExtra("price")
        findViewById<TextView>(R.id.text_submit_price).setText("¥"+price)


        getInfo()
    }

    /**
     * Sends only the token, and handler routes the reply through USER_INFO_CODE to the balance
     * label.
     */
    private fun getInfo() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(
            Config.USER_INFO_URL, jsonObject.toString(), Config.USER_INFO_CODE,"", handler
        )
    }

    override fun initData() {
        getTitleBar()!!.setTitle("活动报名")
        setStatusBar(R.color.green)
        getTitleBar()!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))

    }

    override fun onResume() {
        super.onResume()

    }
    /**
     * Every option row applies the same pattern: it marks its own icon car_choose and the other
     * four car_not, then sets pay_type (balance "3", wei "2", ali "1", integer "4", glad "5"). A
     * new row has to be added to the resets in all the others.
     */
    override fun initListener() {
        findViewById<Button>(R.id.btn_submit_sure).setOnClickListener {

           name = findViewById<EditText>(R.id.edit_submit_name).text.toString()
           mobile = findViewById<EditText>(R.id.edit_submit_mobile).text.toString()


            // The checks run in order (name, then mobile, then pay_type), and the first empty one
            // shows its toast and stops the click. The text is not trimmed, so a value of only
            // spaces passes.
            if(name == "")
            {
                showToastShort("请输入姓名")
                return@setOnClickListener
            }
            else if(mobile == ""){
                showToastShort("请输入联系方式")
                return@setOnClickListener
            }
            else
            if(pay_type=="")
            {
                showToastShort("请选择支付方式")
                return@setOnClickListener
            }
            else{
                postPay()
            }
        }
        findViewById<RelativeLayout>(R.id.relative_balance).setOnClickListener {
            findViewById<ImageView>(R.id.image_select).setImageResource(R.drawable.car_choose)
            findViewById<ImageView>(R.id.check_wei).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_ali).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_integer).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_glad).setImageResource(R.drawable.car_not)
            pay_type = "3"

        }

        findViewById<RelativeLayout>(R.id.relative_pay_wei).setOnClickListener {
            pay_type = "2"
            findViewById<ImageView>(R.id.check_wei).setImageResource(R.drawable.car_choose)
            findViewById<ImageView>(R.id.image_select).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_ali).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_integer).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_glad).setImageResource(R.drawable.car_not)

        }
        findViewById<RelativeLayout>(R.id.relative_pay_ali).setOnClickListener {
            pay_type = "1"
            findViewById<ImageView>(R.id.check_ali).setImageResource(R.drawable.car_choose)
            findViewById<ImageView>(R.id.image_select).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_wei).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_integer).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_glad).setImageResource(R.drawable.car_not)
        }
        findViewById<RelativeLayout>(R.id.relative_integer).setOnClickListener {
            pay_type = "4"
            findViewById<ImageView>(R.id.check_integer).setImageResource(R.drawable.car_choose)
            findViewById<ImageView>(R.id.image_select).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_wei).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_ali).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_glad).setImageResource(R.drawable.car_not)
        }
        findViewById<RelativeLayout>(R.id.relative_glad).setOnClickListener {
            pay_type = "5"
            findViewById<ImageView>(R.id.check_glad).setImageResource(R.drawable.car_choose)
            findViewById<ImageView>(R.id.image_select).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_wei).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_ali).setImageResource(R.drawable.car_not)
            findViewById<ImageView>(R.id.check_integer).setImageResource(R.drawable.car_not)
        }
    }

    /**
     * The request carries the token, the activity_id from the Intent and the fields captured at
     * click time. The loading dialog shown here is dismissed at the start of the
     * ACTIVITY_SUBMIT_CODE branch in handler.
     */
    private fun postPay() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("activity_id", activity_id)
        jsonObject.put("name", name)
        jsonObject.put("mobile", mobile)
        jsonObject.put("pay_type", pay_type)
        HttpUtil.getInstance().postJson(Config.ACTIVITY_SUBMIT_URL, jsonObject.toString(), Config.ACTIVITY_SUBMIT_CODE,"",handler)
        getLoadingDialog()!!.show()
    }

    /**
     * ProActivity is given this layout id, and the views above are looked up in it.
     */
    override fun setContentView(): Int {
        return R.layout.ui_activity_submit
    }
}
