/*
 * Resets a forgotten password using an SMS code. One TextWatcher on the four inputs (account,
 * code, new password and repeat) turns the confirm button green and enables it only while all four
 * are non-empty. The code link posts the number with type "3" to the send-code URL. Confirm
 * rechecks the fields, requires both passwords to match, then posts mobile, password and yzm to
 * Config.FIND_PWD_URL. Replies come back through handler, keyed by the Config request codes. A
 * successful reset closes the screen, and a successful send starts the same 1234-tick countdown
 * that keeps the code link disabled until it reaches zero.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time
import org.json.JSONObject

/**
 * 找回密码
 * */
class FindActivity : ProActivity() {

    /**
     * These are copied from the inputs by the click listeners right before sendCode or sendLogin
     * puts them into the request body.
     */
    var yzm = ""
    var passwordAgain = ""
    var mobile = ""
    var password = ""

    /**
     * Only afterTextChanged does any work. It rereads every field instead of using s, so an edit
     * to any one input re-evaluates the whole form.
     */
    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            val account = findViewById<EditText>(R.id.edit_find_account).text.toString()
            val code = findViewById<EditText>(R.id.edit_find_code).text.toString()
            val pwd = findViewById<EditText>(R.id.edit_find_pwd).text.toString()
            val again = findViewById<EditText>(R.id.edit_find_again).text.toString()

            // Example: account and password filled but code empty gives a grey, disabled button.
            // This check covers emptiness only; matching passwords are checked on click.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(code)&&!TextUtils.isEmpty(again)) {
                findViewById<Button>(R.id.btn_find_sure).setBackgroundResource(R.drawable.btn_green)
                findViewById<Button>(R.id.btn_find_sure).isEnabled = true
            } else {
                findViewById<Button>(R.id.btn_find_sure).setBackgroundResource(R.drawable.btn_grey)
                findViewById<Button>(R.id.btn_find_sure).isEnabled = false
            }
        }
    }

    override fun handler(msg: Message) {
        val str = msg.obj as String
        if (msg.what == Config.FIND_PWD_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(str)
            // On code 200 the toast shows first, then finish returns to the previous screen. Other
            // codes keep the form open for another try.
            if (json.optInt("code") == 200) {
                showToastShort(json.optString("msg"))
                this.finish()
            } else {
                showToastShort(json.optString("msg"))
            }
        } else if (msg.what == Config.SEND_CODE_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(str)
            if (json.optInt("code") == 200) {
                findViewById<TextView>(R.id.text_get_code).isClickable = false
                // The 1234 passed here is the what value the tick branch below matches on.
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

    override fun setContentView(): Int = R.layout.activity_find

    override fun initView() {
        val linear_all = findViewById<LinearLayout>(R.id.linear_all)
        setTranslucentForImageView(true, linear_all)

        findViewById<EditText>(R.id.edit_find_account).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.edit_find_code).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.edit_find_pwd).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.edit_find_again).addTextChangedListener(mTextWatcher)
    }

    override fun initData() {
        findViewById<EditText>(R.id.edit_find_account).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.edit_find_code).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.edit_find_pwd).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.edit_find_again).addTextChangedListener(mTextWatcher)

        // Closing finishes the activity without sending any request.
        findViewById<ImageView>(R.id.image_close).setOnClickListener {
            this@FindActivity.finish()
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_get_code).setOnClickListener {
            mobile = findViewById<EditText>(R.id.edit_find_account).text.toString()
            if (mobile == ""){
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            sendCode()
        }
        // Checks run in this order: number, password, code, then match. The first failure toasts
        // and returns, so each tap shows at most one message.
        findViewById<Button>(R.id.btn_find_sure).setOnClickListener {
            mobile = findViewById<EditText>(R.id.edit_find_account).text.toString()
            if (mobile == ""){
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            password = findViewById<EditText>(R.id.edit_find_pwd).text.toString()
            if (password == ""){
                showToastShort("请输入密码")
                return@setOnClickListener
            }
            yzm = findViewById<EditText>(R.id.edit_find_code).text.toString()
            if (yzm == ""){
                showToastShort("请输入验证码")
                return@setOnClickListener
            }
            passwordAgain = findViewById<EditText>(R.id.edit_find_again).text.toString()
            // An empty repeat against a non-empty password fails here because the strings differ.
            if (passwordAgain != password){
                showToastShort("两次密码输入不一致")
                return@setOnClickListener
            }
            sendLogin()
        }
    }

    private fun sendCode() {

        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        // Here type is sent as the string "3", while ChangePhoneActivity sends the integer 5 for
        // its own code request.
        jsonObject.put("type", "3")

        HttpUtil.getInstance().postJson(Config.SEND_CODE_URL, jsonObject.toString(), Config.SEND_CODE_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Posts the reset request. The reply is handled in the FIND_PWD_CODE branch, which dismisses
     * the loading dialog shown below whatever code the server returns.
     */
    private fun sendLogin() {

        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("password", password)
        jsonObject.put("yzm", yzm)

        HttpUtil.getInstance().postJson(Config.FIND_PWD_URL, jsonObject.toString(), Config.FIND_PWD_CODE, "", handler)
        loadingDialog!!.show()
    }
}
