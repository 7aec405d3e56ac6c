/*
 * Receives WeChat SDK replies and branches on a flag saved in Share before the request. Share
 * results become toasts, refused sign-ins become a toast, and granted sign-ins go to the server
 * with the openid. Every path ends in finish(). The granted sign-in returns early and finishes
 * only in the handler after the server replies, so the activity stays open while that request
 * runs.
 */
package com.valtavia.wxl.zhuomicang.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.widget.Toast

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.ui.login.BangActivity
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.CustomToast
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

/**
 * WeChat hands share and sign-in replies to this activity by name. Share.share1 stores
 * shareOrLogin 1 before a share, the login screens store 0 before SendAuth. A share reply is
 * toasted; a sign-in reply that was not granted is toasted, a granted one goes on as the QQ path
 * does (LoginActivity: three_login with the openid; 200 logs in, 202 opens BangActivity).
 * sftype 1 stands for WeChat here, QQ being 2.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        // handleIntent returns false when the intent holds no SDK reply, and then there is nothing
        // to wait for.
        if (!api!!.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaced so that getIntent() returns the newest reply when the activity is reused.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (Share.getShareOrLogin(this) == 1) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> showToastShort("分享成功")
                BaseResp.ErrCode.ERR_USER_CANCEL -> showToastShort("取消分享")
                else -> showToastShort("分享失败")
            }
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            // Any non-OK code, not only a cancel, is toasted with the same text.
            showToastShort("用户取消")
        } else {
            // Kept in a field because the 202 branch forwards it to BangActivity after the reply.
            openid = resp.openId ?: ""
            val params = JSONObject()
            params.put("openid", openid)
            // Sent as the number 1, while BangActivity receives it as the string "1".
            params.put("sftype", 1)
            // 99 is the request code; handleMessage treats any other what as a network failure.
            HttpUtil.getInstance().postJson(Config.IP + "/account/three_login", params.toString(), 99, "", handler)
            return
        }
        finish()
    }

    private var openid = ""
    /**
     * Bound to the main looper so that toasts and activity starts run on the UI thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what != 99) {
                showToastShort("网络连接超时，请检查网络!")
            } else {
                val obj = JSONObject(msg.obj as String)
                when (obj.optInt("code")) {
                    200 -> {
                        showToastShort(obj.optString("msg"))
                        // A 200 reply must carry a data object; its token, pay password and user
                        // id are stored before MainActivity starts.
                        val data = obj.optJSONObject("data")!!
                        Share.saveToken(this@WXEntryActivity, data.optString("token"))
                        Share.savePay(this@WXEntryActivity, data.optString("pay_pwd"))
                        Share.saveUid(this@WXEntryActivity, data.optInt("id"))
                        startActivity(Intent(this@WXEntryActivity, MainActivity::class.java))
                        AppManager.getInstance().finishAllActivity()
                    }
                    // WeChat's reply carries no profile, so nickname and headimgurl go empty
                    202 -> startActivity(Intent(this@WXEntryActivity, BangActivity::class.java).putExtra("openid", openid)
                        .putExtra("sftype", "1").putExtra("nickname", "").putExtra("headimgurl", ""))
                    else -> showToastShort(obj.optString("msg"))
                }
            }
            // Reached after each branch of the reply handling.
            finish()
        }
    }

    private fun showToastShort(message: String) {
        CustomToast.showToast(this, Gravity.CENTER, Toast.LENGTH_SHORT, message)
    }
}
