/*
 * Changes the logged-in user's phone number after an SMS code is sent to the new number. The
 * get-code button posts the new number to the send-code endpoint and starts the same 1234-tick
 * countdown as the bind screen. The confirm button posts the old number from Share together with
 * the new number, the code, the token and the uid. On success the new number is saved as the
 * account, uid and token are cleared, and LoginActivity is opened, so the user must log in again.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.content.Intent
import android.os.Message
import androidx.core.content.ContextCompat
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time
import kotlinx.android.synthetic.main.activity_new.*
import org.json.JSONObject

class ChangeNewActivity : ProActivity() {
    var mobile = ""
    var yzm = ""

    /**
     * Each message's obj is cast to String. Replies to the two requests are parsed as JSON, and
     * 1234 messages are countdown ticks whose arg1 drives the label.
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
                    // The view stays unclickable until a tick with arg1 at or below zero
                    // re-enables it.
                    text_get_code.isClickable = false
                    val time = Time(60, 1234, handler)
                    time.start()
                    val msg1 = jsonObject.optString("msg")
                    showToastShort(msg1)
                } else {
                    val msg1 = jsonObject.optString("msg")
                    showToastShort(msg1)
                }
            }

            1234 -> {
                val i = msg.arg1
                if (i > 0) {
                    text_get_code.text = "$i S"
                } else {
                    text_get_code.text = "重新发送"
                    text_get_code.isClickable = true
                }
            }
            Config.BANG_PHONE_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(text)
                val code = jsonObject.optInt("code")
                if (code == 200) {
                    showToastShort(jsonObject.optString("msg"))
                    // The account is overwritten before uid and token are cleared. This leaves the
                    // new number stored while the saved session is dropped.
                    Share.saveAccount(this,mobile)
                    Share.clearUidOrToken(this)
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                    // Called after this activity's own finish.
                    AppManager.getInstance().finishAllActivity()
                } else {
                    val msg1 = jsonObject.optString("msg")
                    showToastShort(msg1)
                }

            }
        }
    }

    override fun initView() {
        setStatusBar(R.color.green)
        // titleBar is dereferenced with !!, so the base class must have created it by the time
        // initView runs.
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        titleBar!!.setTitle("修改手机号")

    }

    override fun initListener() {
        text_get_code.setOnClickListener {
            mobile = text_account.text.toString()
            if (mobile == "") {
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            //开始验证手机号
            sendCode()

        }
        // No TextWatcher is attached on this screen, so the button is always enabled and emptiness
        // is checked only here.
        btn_sure.setOnClickListener {
            mobile = text_account.text.toString()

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

    private fun sendLogin() {

        val jsonObject = JSONObject()
        // Read from Share at send time. It still holds the old number because the new one is saved
        // only after a 200 reply.
        jsonObject.put("last_mobile", Share.getAccount(this)) //用户原手机号
        jsonObject.put("mobile", mobile) //用户新手机号
        jsonObject.put("yzm", yzm) //新的验证码
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("uid", Share.getUid(this))
        HttpUtil.getInstance().postJson(Config.BANG_PHONE_URL, jsonObject.toString(), Config.BANG_PHONE_CODE, "", handler)
        loadingDialog!!.show()

    }

    private fun sendCode() {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        // The type is sent as the string "2", while the bind screen sends a number.
        jsonObject.put("type", "2")
        HttpUtil.getInstance().postJson(Config.SEND_CODE_URL, jsonObject.toString(), Config.SEND_CODE_CODE, "", handler)
        loadingDialog!!.show()

    }

    /**
     * Intentionally empty; all setup happens in initView and initListener.
     */
    override fun initData() {

    }

    override fun setContentView(): Int {
        return R.layout.activity_new
    }
}
