/*
 * Registers an account with a phone number, a verification code, a password and an optional invite
 * code, reusing the activity_find layout. initData relabels that layout and wires the clicks: the
 * code link calls sendCode, and the confirm button validates the fields and calls sendLogin. Each
 * request shows loadingDialog, and handler closes it when the reply with the matching what code
 * arrives, then toasts the server's msg. A successful code request starts a 60-second countdown
 * whose ticks come back to the same handler under 1234. A successful registration opens
 * LoginActivity and closes this screen.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.content.Intent
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time

import kotlinx.android.synthetic.main.activity_find.*

import org.json.JSONObject

class RegisterActivity : ProActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_find
    }

    /**
     * Form values are copied from the edit fields at click time and read by sendCode and
     * sendLogin.
     */
    var mobile = ""
    var password = ""
    var yzm = ""
    var yqm_code = ""

    override fun handler(msg: Message) {
        var result = msg.obj as String
        when (msg.what) {
            Config.REGISTER_CODE -> {
                // The dialog is dismissed before parsing, so it closes even if the reply is not
                // valid JSON and the parse throws.
                loadingDialog!!.dismiss()
                var jsonObject = JSONObject(result)
                if (jsonObject.optInt("code") == 200) {
                    val msg = jsonObject.optString("msg")
                    showToastShort(msg)
                    var intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    var msg = jsonObject.optString("msg")
                    showToastShort(msg)
                }
            }
            Config.SEND_CODE_CODE -> {
                loadingDialog!!.dismiss()
                var jsonObject = JSONObject(result)
                if (jsonObject.optInt("code") == 200) {
                    // 倒计时结束前不可再次获取验证码
                    text_get_code.setClickable(false)
                    // Time is given the same 1234 code that the branch below reads, with arg1
                    // taken as the seconds left. For example, arg1 42 shows "42 S", and a value of
                    // 0 or less restores the resend label and makes the link clickable again.
                    var time = Time(60, 1234, handler)
                    time.start()
                    val msg = jsonObject.optString("msg")
                    showToastShort(msg)
                } else {
                    var msg = jsonObject.optString("msg")
                    showToastShort(msg)
                }
            }
            1234 -> {
                var time = msg.arg1
                if (time > 0) {
                    text_get_code.text = "${time} S"
                } else {
                    text_get_code.text = "重新发送"
                    text_get_code.setClickable(true)
                }
            }
        }
    }

    override fun initView() {
        setTranslucentForImageView(true, linear_all)
    }

    override fun initData() {
        edit_find_account.addTextChangedListener(mTextWatcher)
        edit_find_code.addTextChangedListener(mTextWatcher)
        edit_find_pwd.addTextChangedListener(mTextWatcher)
        edit_find_again.addTextChangedListener(mTextWatcher)
        // The reused fields are relabeled for registration. The password field asks for a new
        // password, the confirm field becomes the invite code input with plain text type, and the
        // button is labeled as register.
        edit_find_pwd.setHint("请设置密码")
        btn_find_sure.setText("注册")
        edit_find_again.setHint("请输入邀请码（可选）")
        image_yao.setImageResource(R.drawable.register_yao)
        edit_find_again.inputType = InputType.TYPE_CLASS_TEXT
        image_close.setOnClickListener {
            finish()
        }
        text_get_code.setOnClickListener {
            mobile = edit_find_account.text.toString()
            // Only an empty number is rejected here; no format check is done before requesting a
            // code.
            if (mobile == "") {
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            sendCode()
        }
        btn_find_sure.setOnClickListener {
            // The checks run in the order number, password, code, and the first empty one shows
            // its toast and stops. The invite code is not checked and is sent even when empty.
            mobile = edit_find_account.text.toString()
            if (mobile == "") {
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            password = edit_find_pwd.text.toString()
            if (password == "") {
                showToastShort("请输入密码")
                return@setOnClickListener
            }
            yzm = edit_find_code.text.toString()
            if (yzm == "") {
                showToastShort("请输入验证码")
                return@setOnClickListener
            }
            yqm_code = edit_find_again.text.toString()
            sendLogin()
        }
    }

    /**
     * 注册
     */
    private fun sendLogin() {
        // Builds the body with the keys mobile, password, yzm and yqm_code; the reply is handled
        // under Config.REGISTER_CODE.
        var jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("password", password)
        jsonObject.put("yzm", yzm)
        jsonObject.put("yqm_code", yqm_code)
        HttpUtil.getInstance().postJson(
            Config.REGISTER_URL, jsonObject.toString(), Config.REGISTER_CODE, "", handler
        )
        loadingDialog!!.show()
    }


    /**
     * 获取验证码
     */
    private fun sendCode() {
        var jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        // type is sent as the string "1" along with the number, and the reply is handled under
        // Config.SEND_CODE_CODE.
        jsonObject.put("type", "1")
        HttpUtil.getInstance().postJson(
            Config.SEND_CODE_URL, jsonObject.toString(), Config.SEND_CODE_CODE, "", handler
        )
        loadingDialog!!.show()
    }

    override fun initListener() {

    }

    /**
     * One watcher is attached to all four fields, so editing any of them rechecks the current text
     * of the three required ones.
     */
    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        // The register button is enabled only when the account, code and password fields are all
        // non-empty. The invite-code field never affects it.
        override fun afterTextChanged(s: Editable) {
            //            判断用户名是否为空
            val userAccount = edit_find_account.text.toString()
            val code = edit_find_code.text.toString()
            val pwd = edit_find_pwd.text.toString()
            if (TextUtils.isEmpty(userAccount)||TextUtils.isEmpty(pwd) || TextUtils.isEmpty(code)){
                btn_find_sure.setBackgroundResource(R.drawable.btn_grey)
                btn_find_sure.isEnabled=false
            }else{
                btn_find_sure.setBackgroundResource(R.drawable.btn_green)
                btn_find_sure.isEnabled=true
            }
        }
    }
}
