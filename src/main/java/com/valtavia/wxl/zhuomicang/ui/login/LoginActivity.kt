/*
 * Runs the login screen: password login against the app's backend, plus QQ and WeChat sign-in, all
 * gated by an agreement checkbox. Password login posts JSON through HttpUtil, and the reply comes
 * back to handler() tagged Config.LOGIN_CODE. QQ login goes Tencent.login, then onActivityResult,
 * then loginListener, then initOpenidAndToken, which posts the openid; that reply comes back
 * tagged 99. A 200 reply stores the token, pay password, account and uid through Share, starts
 * MainActivity and closes the tracked activities. A 202 on the QQ path fetches the QQ profile,
 * which mHandler forwards to BangActivity.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.qq.BaseUiListener
import com.tencent.connect.UserInfo
import com.tencent.connect.common.Constants
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class LoginActivity : ProActivity() {


    /**
     * Filled from the input fields only when the login button is tapped. handler() saves mobile as
     * the account on any 200 reply, including on the QQ path, where it keeps whatever the button
     * last read.
     */
    var mobile = ""
    var password = ""
    private var api: IWXAPI? = null
    private var dialog_tips: Dialog? = null
    /**
     * Agreement checkbox state, toggled by image_check. The login button and both third-party
     * buttons refuse to continue while it is false.
     */
    var is_check = false
    override fun setContentView(): Int {
        return R.layout.activity_login
    }

    /**
     * Both branches parse msg.obj as a JSON string carrying an integer code, and JSONObject throws
     * on a malformed body. Replies tagged Config.LOGIN_CODE come from sendLogin; replies tagged 99
     * come from initOpenidAndToken.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.LOGIN_CODE -> {
                // Dismissed before parsing, so the dialog that sendLogin showed also closes on
                // non-200 codes.
                getLoadingDialog()!!.dismiss()
                val mObject = JSONObject(result)
                var code = mObject.optInt("code")
                if (code == 200) {
                    var messages = mObject.optString("msg")
                    showToastShort(messages)

                    var mData = mObject.optJSONObject("data")
                    // A 200 reply must carry a data object, otherwise the !! throws.
                    var access_token = mData!!.optString("token")
                    var pay_pwd = mData.optString("pay_pwd")
                    var uid = mData.optInt("uid")
                    Share.saveToken(this@LoginActivity, access_token)
                    Share.savePay(this@LoginActivity, pay_pwd)
                    Share.saveAccount(this@LoginActivity, mobile)
                    Share.saveUid(this@LoginActivity, uid)

                    val intent =
                        Intent(this@LoginActivity, MainActivity::class.java)
                    getIntent().putExtra("position", 0)
                    startActivity(intent)
                    // Closes every activity AppManager tracks after MainActivity has been started,
                    // then finish() ends this one.
                    AppManager.getInstance().finishAllActivity()
                    finish()
                } else {
                    var messages = mObject.optString("msg")
                    showToastShort(messages)
                }
            }
            99 -> {
                getLoadingDialog()!!.dismiss()
                val mObject = JSONObject(result)
                var code = mObject.optInt("code")
                when (code) {
                    200 -> {
                        var messages = mObject.optString("msg")
                        showToastShort(messages)

                        var mData = mObject.optJSONObject("data")
                        var access_token = mData!!.optString("token")
                        var pay_pwd = mData.optString("pay_pwd")
                        // This path reads the user id from "id", whereas the password path reads
                        // "uid".
                        var uid = mData.optInt("id")
                        Share.saveToken(this@LoginActivity, access_token)
                        Share.savePay(this@LoginActivity, pay_pwd)
                        Share.saveAccount(this@LoginActivity, mobile)
                        Share.saveUid(this@LoginActivity, uid)

                        val intent =
                            Intent(this@LoginActivity, MainActivity::class.java)

                        getIntent().putExtra("position", 0)
                        startActivity(intent)
                        AppManager.getInstance().finishAllActivity()
                        finish()
                    }
                    // 202 does not log in. It fetches the QQ profile, which mHandler then forwards
                    // to BangActivity together with the stored openid.
                    202 -> {
                        updateUserInfo()
                    }
                    else -> {
                        var messages = mObject.optString("msg")
                        showToastShort(messages)
                    }
                }
            }
        }
    }

    override fun initView() {
        setTranslucentForImageView(true, findViewById(R.id.linear_all))
        // Both fields share mTextWatcher, so editing either one re-evaluates whether the login
        // button is enabled.
        findViewById<EditText>(R.id.text_account).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.text_password).addTextChangedListener(mTextWatcher)
    }

    override fun initData() {
        // Prefills the phone number stored by Share.saveAccount after an earlier successful login.
        if (Share.getAccount(this@LoginActivity) != "")
            findViewById<EditText>(R.id.text_account).setText(
                Share.getAccount(
                    this@LoginActivity
                )
            )
        findViewById<ImageView>(R.id.image_close).setOnClickListener {
            finish()
        }

        // Both agreement links open the same notice dialog.
        findViewById<TextView>(R.id.text_info_xie).setOnClickListener {
            dialog_Explain()
        }
        findViewById<TextView>(R.id.text_info_zheng).setOnClickListener {
            dialog_Explain()
        }
    }

    override fun initListener() {

        findViewById<TextView>(R.id.text_register).setOnClickListener {
            startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
        }

        findViewById<TextView>(R.id.text_login_code).setOnClickListener {

            startActivity(Intent(this@LoginActivity, CodeActivity::class.java))
        }

        findViewById<TextView>(R.id.text_forget).setOnClickListener {
            val intent = Intent(this@LoginActivity, FindActivity::class.java)
            intent.putExtra("status", "1")
            startActivity(intent)
        }

        findViewById<ImageView>(
            R.id.image_check
        ).setOnClickListener {

            // Both branches negate is_check, so each tap toggles it and swaps the image to match
            // the new state.
            if (!is_check) {
                is_check = !is_check
                findViewById<ImageView>(R.id.image_check).setImageResource(R.drawable.xieyi_yes)
            } else {
                is_check = !is_check
                findViewById<ImageView>(R.id.image_check).setImageResource(R.drawable.xieyi_not)
            }
        }

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            mobile = findViewById<EditText>(R.id.text_account).text.toString()
            password = findViewById<EditText>(R.id.text_password).text.toString()
            // Checks run in order (phone, then password, then agreement), so only the first
            // failure is shown.
            if (mobile == "")
                showToastShort("请输入手机号")
            else if (password == "")
                showToastShort("请输入密码")
            else if (!is_check)
                showToastShort("请同意服务使用协议和隐私政策")
            else
                sendLogin()

        }

        findViewById<LinearLayout>(R.id.linear_wei).setOnClickListener {
            if (!is_check)
                showToastShort("请同意服务使用协议和隐私政策")
            else {
                // The WeChat API object is created and registered on the first tap only, then
                // reused.
                if (api == null) {
                    api =
                        WXAPIFactory.createWXAPI(
                            this@LoginActivity,
                            "YOUR_WECHAT_APP_ID",
                            true
                        )
                    api!!.registerApp("YOUR_WECHAT_APP_ID")
                }
                Share.saveIsShareOrLogin(this@LoginActivity, 0)
                val req = SendAuth.Req()
                // snsapi_userinfo asks WeChat for profile access, and state is echoed back in the
                // auth response.
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                //向微信发送请求
                api!!.sendReq(req)
            }
        }

        findViewById<LinearLayout>(R.id.linear_qq).setOnClickListener {
            if (!is_check)
                showToastShort("请同意服务使用协议和隐私政策")
            else {
                // A new Tencent instance is created on every tap and replaces mTencent, which
                // initOpenidAndToken and updateUserInfo later use.
                Tencent.setIsPermissionGranted(true)
                mTencent =
                    Tencent.createInstance(
                        "YOUR_QQ_APP_ID",
                        application,
                        "com.valtavia.wxl.zhuomicang.provider"
                    )
                if (mTencent!!.isQQInstalled(this@LoginActivity)) {
                    onClickLogin();
                } else {
                    showToastShort("请安装手机QQ");
                }
            }
        }

    }

    private val mTextWatcher = object : TextWatcher {
        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        // Background and enabled state change together. For example, an account typed with an
        // empty password gives a grey, disabled button; filling both gives green and enabled.
        override fun afterTextChanged(s: Editable) {
            val etId = findViewById<EditText>(R.id.text_account).text.toString()
            val etPwd = findViewById<EditText>(R.id.text_password).text.toString()
            if (!TextUtils.isEmpty(etId) && !TextUtils.isEmpty(etPwd)) {
                findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.btn_green)
                findViewById<Button>(R.id.btn_login).isEnabled = true
            } else {
                findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.btn_grey)
                findViewById<Button>(R.id.btn_login).isEnabled = false
            }
        }
    }

    /**
     * Posts {mobile, password} as JSON, and HttpUtil delivers the reply to handler with what =
     * Config.LOGIN_CODE. The loading dialog shown here is dismissed there.
     */
    private fun sendLogin() {
        val mObject = JSONObject()
        mObject.put("mobile", mobile)
        mObject.put("password", password)
        HttpUtil.getInstance().postJson(
            Config.LOGIN_URL,
            mObject.toString(), Config.LOGIN_CODE, "", handler
        )
        getLoadingDialog()!!.show()
    }

    var mTencent: Tencent? = null
    /**
     * Receives QQ authorization results routed through Tencent.onActivityResultData. values is
     * asserted non-null and passed on for token and openid extraction.
     */
    var loginListener: IUiListener = object : BaseUiListener() {
        override fun doComplete(values: JSONObject?) {
            Log.d("tobyss", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime())
            initOpenidAndToken(values!!)
        }
    }
    /**
     * Does nothing unless mTencent holds a valid session from the login flow. On success the
     * profile is posted to mHandler as what 0, and UpdateUserInfoThread starts with the same
     * response. onError and onCancel do nothing.
     */
    private fun updateUserInfo() {
        if (mTencent != null && mTencent!!.isSessionValid()) {
            val listener = object : IUiListener {
                override fun onWarning(code: Int) {
                }

                override fun onComplete(response: Any) {
                    val msg = Message()
                    msg.obj = response
                    msg.what = 0
                    mHandler.sendMessage(msg)
                    // The thread posts what 1, which falls into mHandler's empty else branch.
                    UpdateUserInfoThread(response, this@LoginActivity).start()
                }

                override fun onError(e: UiError) {

                }

                override fun onCancel() {

                }
            }
            mInfo = UserInfo(this@LoginActivity, mTencent!!.qqToken)
            mInfo!!.getUserInfo(listener)
        }
    }

    /**
     * Holds the UserInfo request built by updateUserInfo and is replaced on each call.
     */
    var mInfo: UserInfo? = null

    /**
     * getString throws when any of the three keys is missing, and the empty catch swallows it, so
     * no backend request goes out. The token is applied to mTencent only if all three values are
     * non-empty, but the openid is posted either way.
     */
    fun initOpenidAndToken(jsonObject: JSONObject) {
        try {
            val token = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN)
            val expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN)
            // Kept in a field because mHandler later passes it to BangActivity.
            openid = jsonObject.getString(Constants.PARAM_OPEN_ID)
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                && !TextUtils.isEmpty(openid)
            ) {
                mTencent!!.setAccessToken(token, expires)
                mTencent!!.setOpenId(openid)
            }
            val params = JSONObject()
            params.put("openid",openid)
            // The reply returns to handler tagged 99, where 202 starts the profile fetch. This
            // sftype 2 is also sent to BangActivity as the string "2".
            params.put("sftype",2)
            HttpUtil.getInstance().postJson(
                Config.IP+"/account/three_login",
                params.toString(), 99, "", handler
            )

        } catch (e: Exception) {
        }
    }

    private fun onClickLogin() {
        // The login result returns through onActivityResult to loginListener.
        mTencent!!.login(this@LoginActivity, "all", loginListener)
    }

    var openid = ""
    var nickname = ""
    var headimgurl = ""
    /**
     * The no-argument Handler binds to the creating thread's Looper, here the main thread. what 0
     * carries the QQ profile JSON from updateUserInfo.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    val response = msg.obj as JSONObject
                    log("response------------" + response)
                    // getString throws if nickname or figureurl_qq_2 is missing, so BangActivity
                    // is then not started.
                    nickname = response.getString("nickname")
                    headimgurl = response.getString("figureurl_qq_2")


                    val intent =
                        Intent(this@LoginActivity, BangActivity::class.java)
                    intent.putExtra("openid", openid)
                    intent.putExtra("nickname", nickname)
                    intent.putExtra("sftype", "2")
                    intent.putExtra("headimgurl", headimgurl)
                    startActivity(intent)

                }
                else -> {
                }
            }
        }
    }

    /**
     * Builds the agreement notice from two SpannableStringBuilders. Each gets a clickable,
     * coloured link, and they are joined into new_result, which is the text left showing.
     */
    private fun dialog_Explain() {
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.dialog_xieyi, null)
        dialog_tips = AlertDialog.Builder(this@LoginActivity).create()
        dialog_tips!!.window!!
            .setBackgroundDrawableResource(android.R.color.transparent)
        // show() comes before setContentView because AlertDialog installs its own content on first
        // show, which would replace a layout set earlier. The findViewById calls below need this
        // layout in place.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(layout)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val dm = windowManager.defaultDisplay
        val params = dialog_tips!!.window!!.attributes
        // The width is the full display width, and the y offset is the display height.
        params.width = dm.width
        params.y = dm.height
        dialog_tips!!.window!!.attributes = params
        var ss = SpannableStringBuilder()
        var ss1 = SpannableStringBuilder()
        var new_result = SpannableStringBuilder()
        var cs: CharSequence? = null
        var cs1: CharSequence? = null
        ss.append("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息，你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n你可阅读")
        ss.append("《服务协议》")
        ss.append("和")
        ss1.append("《隐私政策》")
        ss1.append("了解详细信息。如你同意请点击“同意”开始接受我们的服务")
        // 113 to 118 is a hard-coded offset into ss, so any edit to the text before the link moves
        // it. Tapping it opens WebViewActivity with type "1".
        ss.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent =
                        Intent(this@LoginActivity, WebViewActivity::class.java)
                    intent.putExtra("type", "1")
                    startActivity(intent)
                }
            }, 113, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            ForegroundColorSpan(
                Color.parseColor("#7dcdbb")
            ), 113, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi)
            .setMovementMethod(LinkMovementMethod.getInstance())
        cs = ss
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).setText(cs)
        // Offsets 0 to 6 cover the six characters of the first string appended to ss1. Tapping it
        // opens WebViewActivity with type "2".
        ss1.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent =
                        Intent(this@LoginActivity, WebViewActivity::class.java)
                    intent.putExtra("type", "2")
                    startActivity(intent)
                }
            }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        cs1 = ss1
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).setText(cs1)
        // Colour added after setText still reaches the final text, because cs1 is this same
        // builder and is appended to new_result only afterwards.
        ss1.setSpan(
            ForegroundColorSpan(
                Color.parseColor("#7dcdbb")
            ), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Joins both spanned parts. This last setText replaces the two earlier ones.
        new_result.append(cs)
        new_result.append(cs1)
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi)
            .setText(new_result)
        // Both buttons only dismiss the dialog; neither changes is_check.
        dialog_tips!!.findViewById<TextView>(R.id.text_order_sure)
            .setOnClickListener { dialog_tips!!.dismiss() }
        dialog_tips!!.findViewById<TextView>(R.id.text_cancel)
            .setOnClickListener { dialog_tips!!.dismiss() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("toby", "-->onActivityResult $requestCode resultCode=$resultCode")
        // QQ login and app bar request codes
        if (requestCode == 10102 || requestCode == 11101) {
            // Hands the result to the SDK, which calls loginListener and so leads to
            // initOpenidAndToken.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }
        super.onActivityResult(requestCode, resultCode, data)

    }
}
