package com.valtavia.wxl.zhuomicang.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valtavia.wxl.zhuomicang.base.Share
import com.wt.weiutils.utils.CustomToast

/**
 * WeChat hands share and sign-in replies to this activity by name. Share.share1 stores
 * shareOrLogin 1 before a share, the login screens store 0 before SendAuth. A share reply is
 * toasted; a sign-in reply is toasted only when it was not granted.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        if (!api!!.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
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
            showToastShort("用户取消")
        }
        finish()
    }

    private fun showToastShort(message: String) {
        CustomToast.showToast(this, Gravity.CENTER, Toast.LENGTH_SHORT, message)
    }
}
