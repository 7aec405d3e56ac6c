/*
 * Checks the user's current phone number with an SMS code before opening ChangeNewActivity. The
 * account field is prefilled from Share. The code link posts the number, uid and type 5 to the
 * send-code URL, and the confirm button posts the number and code to the account check endpoint.
 * Both replies come back through handler, keyed by Config.SEND_CODE_CODE and Config.LOGIN_CODE. A
 * successful send starts a Time countdown whose 1234 ticks relabel the code link and finally
 * re-enable it.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.content.Intent
import android.os.Message
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time
import org.json.JSONObject

class ChangePhoneActivity : ProActivity() {

    /**
     * Filled from the account field by either click listener just before sendCode or sendLogin
     * reads it; yzm is filled the same way by the confirm listener.
     */
    var mobile = ""
    var yzm = ""

    override fun handler(msg: Message) {
        // Every branch, ticks included, casts obj to String, so each message routed here must
        // carry a String.
        val str = msg.obj as String
        if (msg.what == Config.LOGIN_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(str)
            // Only code 200 counts as success; any other value, or a missing field (optInt gives
            // 0), just shows the server's msg and stays on this screen.
            if (json.optInt("code") == 200) {
                startActivity(Intent(this, ChangeNewActivity::class.java))
                showToastShort(json.optString("msg"))
            } else {
                showToastShort(json.optString("msg"))
            }
        } else if (msg.what == Config.SEND_CODE_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(str)
            if (json.optInt("code") == 200) {
                // The link stays unclickable until the tick branch sees 0 remaining, so a second
                // send cannot start during the countdown.
                findViewById<TextView>(R.id.text_get_code).isClickable = false
                // The 1234 given here must equal the what value tested by the tick branch below.
                val time = Time(60, 1234, handler)
                time.start()
                showToastShort(json.optString("msg"))
            } else {
                showToastShort(json.optString("msg"))
            }
        } else if (msg.what == 1234) {
            // countdown tick posted by Time; arg1 holds the remaining seconds
            val time = msg.arg1
            if (time > 0) {
                findViewById<TextView>(R.id.text_get_code).text = time.toString() + " S"
            } else {
                findViewById<TextView>(R.id.text_get_code).text = "重新发送"
                findViewById<TextView>(R.id.text_get_code).isClickable = true
            }
        }
    }

    override fun setContentView(): Int = R.layout.activity_old

    override fun initView() {

        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
        titleBar!!.title = "修改手机号"
    }

    override fun initData() {
        // An empty stored account leaves the field blank for the user to type.
        if (Share.getAccount(this@ChangePhoneActivity) != "") {
            findViewById<EditText>(R.id.text_account).setText(Share.getAccount(this@ChangePhoneActivity))
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_get_code).setOnClickListener {
            mobile = findViewById<EditText>(R.id.text_account).text.toString()
            if (mobile == "") {
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            sendCode()
        }
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            mobile = findViewById<EditText>(R.id.text_account).text.toString()
            mobile = findViewById<EditText>(R.id.text_account).text.toString()
            if (mobile == "") {
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            yzm = findViewById<EditText>(R.id.text_code).text.toString()
            if (yzm == "") {
                showToastShort("请输入验证码")
                return@setOnClickListener
            }
            sendLogin()
        }
    }


    private fun sendLogin() {

        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("yzm", yzm)

        HttpUtil.getInstance().postJson("${Config.IP}/Account/check_yzm ", jsonObject.toString(), Config.LOGIN_CODE, "", handler)
        // The dialog shown here is dismissed in the LOGIN_CODE branch of handler, whatever code
        // the server returns.
        loadingDialog!!.show()
    }

    private fun sendCode() {

        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("uid", Share.getUid(this@ChangePhoneActivity))
        jsonObject.put("type", 5)

        HttpUtil.getInstance().postJson(Config.SEND_CODE_URL, jsonObject.toString(), Config.SEND_CODE_CODE, "", handler)
        loadingDialog!!.show()
    }

}
