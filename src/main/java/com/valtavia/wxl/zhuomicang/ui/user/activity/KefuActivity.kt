/*
 * Contact screen: it colours the status bar and title bar green, fills two contact fields from
 * values stored in Share, and opens FeedbackActivity from either of two entries. handler reacts
 * only to EDIT_INFO_CODE replies by toasting the server message.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Message
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class KefuActivity : ProActivity() {
    override fun setContentView(): Int {
        return  R.layout.activity_kefu
    }
    override fun initView() {

    }

    /**
     * No network request is made here; both contact values come from Share.
     */
    override fun initData() {
        getTitleBar()!!.setTitle("联系我们")
        setStatusBar(R.color.green)
        getTitleBar()!!.setBackgroundColor(ContextCompat.getColor(
                this,
                R.color.green))
        findViewById<TextView>(R.id.text_user_wei).text=Share.getWei(this)
        findViewById<TextView>(R.id.text_user_qq).text=Share.getBao(this)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_feedback).setOnClickListener {
            startActivity(Intent(this,FeedbackActivity::class.java))
        }
        // text_tousu opens the same FeedbackActivity as text_feedback, with no extras in the
        // Intent.
        findViewById<TextView>(R.id.text_tousu).setOnClickListener {
            startActivity(Intent(this,FeedbackActivity::class.java))
        }
    }
    /**
     * Posts the stored token to USER_INFO_URL and tags the reply with USER_INFO_CODE.
     */
    private fun getInfo(){
        var json = JSONObject()
        json.put("token",Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.USER_INFO_URL, json.toString(),Config.USER_INFO_CODE,"",handler)
    }
    /**
     * For EDIT_INFO_CODE replies, it dismisses the loading dialog and toasts msg whatever the code
     * is; all other message codes are ignored.
     */
    override fun handler(msg: Message) {
        var result = msg.obj as String
        var json: JSONObject
        if (msg.what == Config.EDIT_INFO_CODE){
            loadingDialog!!.dismiss()
            json = JSONObject(result)
            if (json.optInt("code") == 200) {
                var msg=json.optString("msg")
                showToastShort(msg)
            }else{
                var msg=json.optString("msg")
                showToastShort(msg)
            }
        }
    }
}
