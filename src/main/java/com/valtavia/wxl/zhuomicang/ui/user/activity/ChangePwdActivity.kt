/*
 * Lets a signed-in user change the password by posting the old and new values with the stored
 * token. The button listener validates the three inputs and fills pass and old_pass before
 * changePwd reads them. On a 200 reply, handler shows the server message, closes the activities
 * tracked by AppManager, clears the stored uid and token and opens LoginActivity. Any other reply
 * only shows the message.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Message
import android.widget.Button
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * 功能描述： 修改密码界面
 */
class ChangePwdActivity: ProActivity() {
    /**
     * Set on each button press and read by changePwd; the confirmation field is compared but never
     * stored.
     */
    var pass : String = ""
    var old_pass : String = ""

    override fun handler(msg: Message) {
        val result: String = msg.obj as String
        when (msg.what) {
            //修改密码
            Config.CHANGE_PWD_CODE -> {
                loadingDialog!!.dismiss()
                val resultInfo = JSONObject(result)
                // optInt gives 0 for a missing code, which is handled as a failure.
                if (resultInfo.optInt("code") == 200) {
                    val message = resultInfo.optString("msg")
                    showToastShort(message)
                    AppManager.getInstance().finishAllActivity()
                    Share.clearUidOrToken(this)
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    val message = resultInfo.optString("msg")
                    showToastShort(message)
                }
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_change
    }

    override fun initData() {
        setStatusBar(R.color.green)
        titleBar!!.setTitle("修改密码")
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
    }

    override fun initView() {

    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            pass = findViewById<EditText>(R.id.edit_new).text.toString()
            old_pass = findViewById<EditText>(R.id.edit_old).text.toString()
            // The match check runs first, so new fields that are both empty pass it and are caught
            // by the emptiness check. For example, new "a" with again "b" reports a mismatch even
            // when the old password is empty.
            if (findViewById<EditText>(R.id.edit_again).text.toString() != pass){
                showToastShort("两次新密码输入不一致")
            }else if (pass == "" || old_pass == "" || findViewById<EditText>(R.id.edit_again).text.toString() == ""){
                showToastShort("新密码和旧密码都不能为空")
            }else{
                changePwd()
            }
        }
    }

    private fun changePwd() {
        val params = JSONObject()
        params.put("token",Share.getToken(this))
        params.put("pass",pass)
        params.put("old_pass",old_pass)
        HttpUtil.getInstance().postJson(
            Config.CHANGE_PWD_URL, params.toString(), Config.CHANGE_PWD_CODE, "",this.handler
        )
    }
}
