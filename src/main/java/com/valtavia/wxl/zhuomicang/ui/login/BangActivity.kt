/*
 * Links a third-party login identity to a phone number confirmed by an SMS code. initView copies
 * openid, nickname, headimgurl and sftype from the launching Intent. The get-code button posts the
 * number to the send-code endpoint, and the bind button posts the number, the code and those
 * identity fields to the bind endpoint. Both replies come back through handler, keyed by their
 * request code. A successful bind stores the account, uid and token through Share, then opens
 * MainActivity. A shared TextWatcher keeps the bind button enabled only while both input fields
 * hold text.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.content.Intent
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time
import kotlinx.android.synthetic.main.activity_bang.*
import org.json.JSONObject

class BangActivity : ProActivity() {
    /**
     * Identity values taken from the Intent in initView and sent unchanged in the bind request;
     * until initView runs each is empty.
     */
    var openid = ""
    var nickname = ""
    var headimgurl = ""
    var sftype = ""
    /**
     * Filled from the input fields only when a button is clicked, so later edits do not change
     * them until the next click.
     */
    var yzm = ""
    var mobile = ""

    /**
     * Each message's obj is cast to String. The two request codes carry the server's JSON reply,
     * and what 1234 carries countdown ticks from the Time started below.
     */
    override fun handler(msg: Message) {
        var text = ""
        text = msg.obj as String
        when (msg.what) {
            Config.SEND_CODE_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(text)
                val code = jsonObject.optInt("code")
                if (code == 200) {
                    // Blocks further code requests until a 1234 tick with arg1 at or below zero
                    // makes the view clickable again.
                    text_get_code.isClickable = false
                    // Built with this handler and what 1234, so the ticks land in the 1234 branch
                    // of this method.
                    val time = Time(60, 1234, handler)
                    time.start()
                    val msg1 = jsonObject.optString("msg")
                    showToastShort(msg1)
                } else {
                    val msg1 = jsonObject.optString("msg")
                    showToastShort(msg1)
                }
            }
            Config.BANG_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(text)
                val code = jsonObject.optInt("code")
                if (code == 200) {
                    // Unlike the optInt and optString reads, getJSONObject, getInt and getString
                    // throw if data, id, mobile or token is missing.
                    val jsonObject1 = jsonObject.getJSONObject("data")
                    val id = jsonObject1.getInt("id")
                    val phone = jsonObject1.getString("mobile")
                    val token = jsonObject1.getString("token")
                    Share.saveAccount(this, phone)
                    Share.saveUid(this, id)
                    Share.saveToken(this, token)
                    // Runs before MainActivity is started and this screen is finished.
                    AppManager.getInstance().finishAllActivity()
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    val msg1 = jsonObject.optString("msg")
                    showToastShort(msg1)
                }

            }
            1234 -> {
                // arg1 is shown as a label, so 42 becomes "42 S". Zero or below restores the
                // resend text and re-enables the view.
                val i = msg.arg1
                if (i > 0) {
                    text_get_code.text = "$i S"
                } else {
                    text_get_code.text = "重新发送"
                    text_get_code.isClickable = true
                }
            }
        }
    }

    override fun initView() {
        setTranslucentForImageView(true, linear_all)
        // getStringExtra gives null for a missing extra, and toString on that null yields the text
        // "null", not an empty string.
        openid = intent.getStringExtra("openid").toString()
        nickname = intent.getStringExtra("nickname").toString()
        headimgurl = intent.getStringExtra("headimgurl").toString()
        sftype = intent.getStringExtra("sftype").toString()
        // One watcher serves both fields, so editing either one re-evaluates the bind button.
        text_account.addTextChangedListener(mTextWatcher)

        text_code.addTextChangedListener(mTextWatcher)

    }

    override fun initData() {
        image_close.setOnClickListener { finish() }
    }

    override fun initListener() {
        text_get_code.setOnClickListener {
            // Only emptiness is checked; the number's format is left to the server.
            mobile = text_account.text.toString()
            if (mobile == "") {
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            //开始验证手机号
            sendCode()

        }
        btn_bang.setOnClickListener {
            mobile = text_account.text.toString()
            if (mobile == "") {
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            yzm = text_code.text.toString()
            if (yzm == "") {
                showToastShort("请输入验证码")
                return@setOnClickListener
            }
            sendLogin()
        }
    }

    /**
     * The loading dialog shown here is dismissed in the BANG_CODE branch of handler whichever code
     * the reply carries.
     */
    private fun sendLogin() {
        val jsonObject: JSONObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("yzm", yzm)
        jsonObject.put("sftype", sftype)
        jsonObject.put("nickname", nickname)
        jsonObject.put("openid", openid)
        jsonObject.put("headimgurl", headimgurl)
        HttpUtil.getInstance().postJson(Config.BANG_URL, jsonObject.toString(), Config.BANG_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun sendCode() {
        val jsonObject: JSONObject = JSONObject()
        jsonObject.put("mobile", mobile)
        // The uid is sent empty because no user is logged in yet on this screen.
        jsonObject.put("type", 9)
        jsonObject.put("uid", "")
        HttpUtil.getInstance().postJson(Config.SEND_CODE_URL, jsonObject.toString(), Config.SEND_CODE_CODE, "", handler)
        loadingDialog!!.show()
    }

    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        // Reads both fields instead of s, since s belongs to whichever field changed. If either is
        // empty, the button is grey and disabled.
        override fun afterTextChanged(s: Editable) {
            val account = text_account.text.toString()
            val code = text_code.text.toString()
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(code)  ) {
                btn_bang.setBackgroundResource(R.drawable.btn_green)
                btn_bang.isEnabled = true
            } else {
                btn_bang.setBackgroundResource(R.drawable.btn_grey)
                btn_bang.isEnabled = false
            }
        }
    }
    override fun setContentView(): Int {
        return R.layout.activity_bang
    }
}
