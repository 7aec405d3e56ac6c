/*
 * Shows the user agreement or the privacy policy as HTML. initView reads the type extra, sets the
 * title, sends the request through sendLogin and shows a loading dialog. handler hides the dialog
 * and, on code 200, loads the returned content into the WebView. Any type other than "1" or "2"
 * sends no request and leaves the page blank.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.os.Message
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class WebViewActivity : ProActivity() {


    var status = ""
    var type = ""
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        when (msg.what) {
            Config.GET_DATE_CODE -> {
                // The loading dialog is dismissed before the code check, so it also closes when
                // the reply is not 200.
                loadingDialog!!.dismiss()
                val json = JSONObject(obj)
                if (json.optInt("code") == 200) {
                    val jsonData = json.optJSONObject("data")
                    var data = jsonData!!.optString("content")

                    // The prepended script runs on page load and sets each img to full width with
                    // auto height; the base URL only sets the page origin.
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                        "http://webhost.net",
                        "<script type='text/javascript'> window.onload = function(){var \$img = document.getElementsByTagName('img');for(var p in  \$img){\$img[p].style.width = '100%'; \$img[p].style.height ='auto'}}</script>" + data,
                        "text/html",
                        "UTF-8",
                        null
                    )
                }

            }
        }
    }

    override fun initView() {
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        // toString turns a missing extra into the text "null", which matches neither branch.
        type = intent.getStringExtra("type").toString()
        if (type.equals("1")) {
            titleBar!!.setTitle("用户协议")
            sendLogin()
        } else if (type.equals("2")) {
            titleBar!!.setTitle("隐私政策")
            sendLogin()
        }

    }

    private fun sendRule() {

        HttpUtil.getInstance()
            .postJson(Config.GET_RULE_URL, "", Config.GET_DATE_CODE, "", handler)
        loadingDialog!!.show()
    }


    /**
     * The request body is a JSON object with the single field type, and the reply comes back to
     * handler under GET_DATE_CODE.
     */
    private fun sendLogin() {
        var obj = JSONObject()
        obj.put("type", type)
        HttpUtil.getInstance()
            .postJson(Config.GET_DATE_URL, obj.toString(), Config.GET_DATE_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun setContentView()=R.layout.ui_text


    override fun initData() {

    }

    override fun initListener() {

    }


}
