/*
 * Runs a sign-in screen that logs in with a phone number and a code sent by the server, and also
 * offers QQ and WeChat sign-in. initView attaches a watcher that enables the login button only
 * when both fields hold text. initListener sends HttpUtil requests whose replies come back as
 * Messages to handler, which branches on msg.what. A successful reply stores token, pay password,
 * account and uid through Share, opens MainActivity and finishes every activity through
 * AppManager. QQ sign-in runs loginListener, then initOpenidAndToken, then server request 99, then
 * updateUserInfo on code 202, then mHandler, which opens BangActivity.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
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
import com.valtavia.wxl.zhuomicang.qq.Util
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.open.log.SLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time
import org.json.JSONException
import org.json.JSONObject

/**
 * Every sign-in path (code, WeChat, QQ) first requires is_check, and the agreement dialog is shown
 * on start until its confirm button stores a value through Share.saveLat.
 */
class CodeActivity : ProActivity() {
    /**
     * State of the agreement checkbox, toggled by image_check; it starts false, so each sign-in
     * attempt only toasts until the user taps the checkbox once.
     */
    var is_check: Boolean = false
    /**
     * The same watcher is attached to text_account and text_code; it ignores the changed text and
     * rereads both fields, so an edit to either one re-evaluates the pair.
     */
    private val mTextWatcher: TextWatcher= object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            val account: String = findViewById<EditText>(R.id.text_account).text.toString()
            val code: String = findViewById<EditText>(R.id.text_code).text.toString()
            // Example: account filled and code empty gives a grey, disabled button; typing one
            // code character makes both non-empty, so the button turns green and enabled. The
            // click handler still checks is_check separately.
            if (!TextUtils.isEmpty(account) &&!TextUtils.isEmpty(code)) {
                findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.btn_green)
                findViewById<Button>(R.id.btn_login).isEnabled=true
            } else {
                findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.btn_grey)
                findViewById<Button>(R.id.btn_login).isEnabled=false
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_code
    }

    /**
     * msg.obj is cast to String before the what check, so every message routed here must carry a
     * String in obj.
     */
    override fun handler(msg: Message) {
        val ret: String = msg.obj as String
        // Reply to sendLogin; the loading dialog shown there is dismissed here whatever the
        // result.
        if (msg.what == Config.LOGIN_CODE) {
            getLoadingDialog()!!.dismiss()
            val obj: JSONObject = JSONObject(ret)
            // Only code 200 counts as success; any other code just toasts the server's msg. On
            // success a missing "data" object throws at the !! below.
            if (obj.optInt("code")==200) {
                showToastShort(obj.optString("msg"))
                val data: JSONObject = obj.optJSONObject("data")!!
                val token: String = data.optString("token")
                val pay_pwd: String = data.optString("pay_pwd")
                val uid: Int = data.optInt("uid")
                Share.saveToken(this, token)
                Share.savePay(this, pay_pwd)
                // mobile is the field filled by the click listener before the request, not a value
                // from the reply.
                Share.saveAccount(this, mobile)
                Share.saveUid(this,uid)
                startActivity(Intent(this, MainActivity::class.java))
                intent.putExtra("position",0)
                // Finishing all activities and then this one clears the back stack, so Back from
                // MainActivity cannot return to the sign-in screens.
                AppManager.getInstance().finishAllActivity()
                finish()
            } else {
                showToastShort(obj.optString("msg"))
            }

        } else if (msg.what == Config.SEND_CODE_CODE) {
            // Reply to sendCode; on 200 the resend label is made unclickable until the countdown
            // below reaches zero.
            getLoadingDialog()!!.dismiss()
            val obj: JSONObject = JSONObject(ret)
            if (obj.optInt("code")==200) {
                showToastShort(obj.optString("msg"))
                findViewById<TextView>(R.id.text_get_code).isClickable = false
                // Time is given 60, the what value 1234 matched further down, and this handler, so
                // its messages come back into this method.
                Time(60, 1234, handler).start()
            } else {
                showToastShort(obj.optString("msg"))
            }

        } else if (msg.what == 99) {
            // Reply to the three_login request posted with what 99 by initOpenidAndToken.
            getLoadingDialog()!!.dismiss()
            val obj: JSONObject = JSONObject(ret)
            var code: Int = obj.optInt("code")
            if (code==200) {
                showToastShort(obj.optString("msg"))
                val data: JSONObject = obj.optJSONObject("data")!!
                val token: String = data.optString("token")
                val pay_pwd: String = data.optString("pay_pwd")
                // The uid here comes from the key "id", while the LOGIN_CODE branch reads "uid".
                val uid: Int = data.optInt("id")
                Share.saveToken(this, token)
                Share.savePay(this, pay_pwd)
                Share.saveAccount(this, mobile)
                Share.saveUid(this,uid)
                startActivity(Intent(this, MainActivity::class.java))
                intent.putExtra("position",0)
                AppManager.getInstance().finishAllActivity()
                finish()
            } else if (code==202) {
                // Code 202 shows no toast; it fetches the QQ profile, whose result ends in
                // mHandler opening BangActivity.
                updateUserInfo()
            }else {
                showToastShort(obj.optString("msg"))
            }

        } else if (msg.what == 1234) {
            // Countdown tick: arg1 of 42 shows "42 S"; at 0 or below the label reverts and becomes
            // clickable again.
            val times: Int = msg.arg1
            if (times > 0) {
                findViewById<TextView>(R.id.text_get_code).text="$times S"
            } else {
                findViewById<TextView>(R.id.text_get_code).setText("重新发送")
                findViewById<TextView>(R.id.text_get_code).isClickable = true
            }
        }
    }

    override fun initView() {
        val linear_all: LinearLayout =findViewById(R.id.linear_all)
        setTranslucentForImageView(true, linear_all)
        findViewById<EditText>(R.id.text_account).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.text_code).addTextChangedListener(mTextWatcher)
    }

    /**
     * An empty value from Share.getLat means the agreement dialog has not been confirmed yet, so
     * it is shown and no auto sign-in happens.
     */
    override fun initData() {
        if (Share.getLat(this) ==""){
            dialog_Explain()
        }else {
            // A stored token skips this screen; the account check below still runs before the
            // activity closes.
            if (Share.getToken(this) != "") {
                startActivity(Intent(this, MainActivity::class.java))
                intent.putExtra("position", 0)
                finish()
            }
            if (Share.getAccount(this) != "") {
                findViewById<EditText>(R.id.text_account).setText(Share.getAccount(this))
            }
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_register).setOnClickListener{
            startActivity(Intent(this, RegisterActivity::class.java))
        }
        findViewById<TextView>(R.id.text_login_pwd).setOnClickListener{
            startActivity(Intent(this, LoginActivity::class.java))
        }
        findViewById<TextView>(R.id.text_get_code).setOnClickListener {
            // mobile is stored before sendCode because sendCode reads the field, not the EditText.
            mobile = findViewById<EditText>(R.id.text_account).text.toString()
            if(mobile.equals("")){
                showToastShort("请输入电话号码")
            }else{
                sendCode()
            }
        }
        findViewById<ImageView>(R.id.image_check).setOnClickListener{
            if (!is_check) {
                is_check = true
                findViewById<ImageView>(R.id.image_check).setImageResource(R.drawable.xieyi_yes)
            } else {
                is_check = false
                findViewById<ImageView>(R.id.image_check).setImageResource(R.drawable.xieyi_not)
            }
        }
        findViewById<Button>(R.id.btn_login).setOnClickListener{
            // Checks run in order: phone, then code, then agreement; only when all pass is the
            // request sent.
            mobile = findViewById<EditText>(R.id.text_account).text.toString()
            yzm = findViewById<EditText>(R.id.text_code).text.toString()
            if (mobile.isEmpty()) {
                showToastShort("请输入手机号")
            }else if (yzm.isEmpty()) {
                showToastShort("请输入验证码")
            }else if (!is_check) {
                showToastShort("请同意服务使用协议和隐私政策")
            } else {
                sendLogin()
            }
        }

        findViewById<TextView>(R.id.text_info_xie).setOnClickListener{
            dialog_Explain()
        }
        findViewById<TextView>(R.id.text_info_zheng).setOnClickListener{
            dialog_Explain()
        }

        findViewById<LinearLayout>(R.id.linear_wei).setOnClickListener{
            if (!is_check) {
                showToastShort("请同意服务使用协议和隐私政策")
            } else {
                // The WeChat API object is created and registered once and then reused on later
                // clicks.
                if (api == null) {
                    api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true)
                    api!!.registerApp("WECHAT_APP_ID")
                }
                // Share records 0 before the SendAuth request is sent.
                Share.saveIsShareOrLogin(this, 0)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                api!!.sendReq(req)
            }
        }
        findViewById<LinearLayout>(R.id.linear_qq).setOnClickListener{
            if (!is_check) {
                showToastShort("请同意服务使用协议和隐私政策")
            } else {
                Tencent.setIsPermissionGranted(true)
                // A new Tencent instance replaces mTencent on every click; initOpenidAndToken and
                // updateUserInfo use this latest one.
                mTencent = Tencent.createInstance("QQ_APP_ID", applicationContext)
                if (mTencent!!.isQQInstalled(this)) {
                    onClickLogin()
                } else {
                    showToastShort("请安装手机QQ")
                }
            }
        }
    }

    /**
     * Posts {mobile, yzm} as JSON; the reply arrives in handler with what Config.LOGIN_CODE, which
     * dismisses the loading dialog shown here.
     */
    private fun sendLogin(){
        val obj = JSONObject()
        obj.put("mobile",mobile)
        obj.put("yzm",yzm)
        HttpUtil.getInstance().postJson(Config.LOGIN_URL_CODE,obj.toString(),Config.LOGIN_CODE,"",handler)
        getLoadingDialog()!!.show()
    }

    /**
     * Posts the phone with type "6"; the reply arrives in handler with what Config.SEND_CODE_CODE.
     */
    private fun sendCode(){
        val obj = JSONObject()
        obj.put("mobile",mobile)
        obj.put("type","6")
        HttpUtil.getInstance().postJson(Config.SEND_CODE_URL,obj.toString(),Config.SEND_CODE_CODE,"",handler)
        getLoadingDialog()!!.show()
    }

    /**
     * Set by the click listeners just before sendCode or sendLogin read them; handler also saves
     * mobile as the account after a login.
     */
    var mobile: String = ""
    var yzm: String = ""

    var mInfo: UserInfo?  = null
    /**
     * Does nothing unless mTencent exists and has a valid session, which initOpenidAndToken sets
     * up with setAccessToken and setOpenId.
     */
    private fun updateUserInfo() {
        if (mTencent != null && mTencent!!.isSessionValid) {
            val listener: IUiListener = object : IUiListener {
                override fun onError(e: UiError) {

                }

                // The raw profile goes to mHandler as what 0, which opens BangActivity; the avatar
                // download follows separately.
                override fun onComplete(response: Any) {
                    val msg: Message = Message()
                    msg.obj = response
                    msg.what = 0
                    mHandler.sendMessage(msg)
                    // The bitmap is fetched off the main thread and handed back through mHandler
                    // as what 1, but only when the response has "figureurl". The URL itself is
                    // read from "figureurl_qq_2".
                    object : Thread() {

                        override fun run() {
                            var json: JSONObject = response as JSONObject
                            if (json.has("figureurl")) {
                                var bitmap: Bitmap? = null
                                try {
                                    bitmap =Util.getbitmap(json.getString("figureurl_qq_2"))
                                } catch (e: JSONException) {
                                    SLog.e("toby", "Util.getBitmap() jsonException : " + e.message)
                                }

                                val msg: Message = Message()
                                msg.obj = bitmap
                                msg.what = 1
                                mHandler.sendMessage(msg)
                            }
                        }

                    }.start()
                }

                override fun onCancel() {

                }

                override fun onWarning(code: Int) {

                }
            }
            mInfo =  UserInfo(this,mTencent!!.qqToken)
            mInfo!!.getUserInfo(listener)
        }
    }

    /**
     * Passed both to mTencent.login and to Tencent.onActivityResultData; doComplete forwards the
     * auth JSON to initOpenidAndToken, and a null values throws at the !!.
     */
    var loginListener: IUiListener = object : BaseUiListener() {
        override fun doComplete(values: JSONObject?) {
            Log.d("toby", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime())
            initOpenidAndToken(values!!)
        }
    }

    var openid:String=""
    var nickname:String=""
    var headimgurl:String=""
    /**
     * For what 0 it reads nickname and figureurl_qq_2 with getString, which throws if either is
     * missing. It then opens BangActivity with the openid stored earlier by initOpenidAndToken and
     * sftype "2".
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val response: JSONObject = msg.obj as JSONObject
                log("response------------"+response)
                nickname = response.getString("nickname")
                headimgurl=response.getString("figureurl_qq_2")
                val intent =  Intent(this@CodeActivity, BangActivity::class.java)
                intent.putExtra("openid",openid)
                intent.putExtra("nickname",nickname)
                intent.putExtra("sftype","2")
                intent.putExtra("headimgurl",headimgurl)
                startActivity(intent)
            }
        }
    }

    var mTencent: Tencent? = null
    /**
     * Reads access_token, expires_in and openid, and applies them to mTencent only when all three
     * are non-empty. It then posts openid with sftype 2 to three_login, whose reply reaches
     * handler as what 99.
     */
    fun initOpenidAndToken(jsonObject: JSONObject) {
        try {
            val token: String = jsonObject.getString("access_token")
            val expires: String = jsonObject.getString("expires_in")
             openid = jsonObject.getString(com.tencent.connect.common.Constants.PARAM_OPEN_ID)
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openid)) {
                mTencent!!.setAccessToken(token, expires)
                mTencent!!.setOpenId(openid)
            }

            var obj=JSONObject()
            obj.put("openid",openid)
            obj.put("sftype",2)
            HttpUtil.getInstance().postJson(Config.IP + "/account/three_login",obj.toString(), 99,"",handler)
        } catch (e: Exception) {

        }

    }

    private fun onClickLogin() {
        mTencent!!.login(this, "all", loginListener)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only these two request codes are forwarded to the Tencent SDK with loginListener; every
        // result still reaches super.
        if (requestCode == 10102 || requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private var api: IWXAPI? = null
    private var dialog_tips: Dialog?=null

    /**
     * 服务协议和隐私政策提示
     */
    private fun dialog_Explain() {
        // Builds a modal agreement dialog that can't be closed by touching outside it or by Back;
        // only the confirm or cancel views close it.
        val layoutInflater =layoutInflater
        val  view: View = layoutInflater.inflate(R.layout.dialog_xieyi, null)
        dialog_tips = AlertDialog.Builder(this).create()

        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(false)
        dialog_tips!!.setCancelable(false)

        val d = this.windowManager.defaultDisplay // 获取屏幕宽、高用
        val p = dialog_tips!!.window!!.attributes // 获取对话框当前的参数值
        // The dialog spans the full display width, and its vertical offset y is set to the display
        // height.
        p.width = d.width
        p.y=d.height

        dialog_tips!!.window!!.attributes = p
        // builder holds the intro, the first title and the joining word. builder1 holds the second
        // title and the closing sentence. builder2 joins them, and appending a Spanned into a
        // SpannableStringBuilder keeps its spans, so both links survive into the text set last.
        val builder = SpannableStringBuilder()
        val builder1 = SpannableStringBuilder()
        val builder2 = SpannableStringBuilder()
        builder.append("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息，你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n你可阅读")
                .append("《服务协议》")
                .append("和")

        builder1.append("《隐私政策》")
                .append("了解详细信息。如你同意请点击“同意”开始接受我们的服务")
        //设置部分文字点击事件
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent=Intent(this@CodeActivity, WebViewActivity::class.java)
                // WebViewActivity receives type "1" from this link and type "2" from the second
                // link.
                intent.putExtra("type","1")
                startActivity(intent)
            }
        }
        // The fixed offsets 113 to 118 index into builder, so editing the intro string shifts
        // which characters become clickable and coloured.
        builder.setSpan(clickableSpan, 113, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置部分文字颜色
        var foregroundColorSpan= ForegroundColorSpan(Color.parseColor("#7dcdbb"))
        builder.setSpan(foregroundColorSpan, 113, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //配置给TextView
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).setMovementMethod(LinkMovementMethod.getInstance())
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).setText(builder)

        //设置部分文字点击事件
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent=Intent(this@CodeActivity, WebViewActivity::class.java)
                intent.putExtra("type","2")
                startActivity(intent)
            }
        }
        // 0 to 6 covers exactly the six characters of 《隐私政策》 at the start of builder1.
        builder1.setSpan(clickableSpan1, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).setText(builder1)

        //设置部分文字颜色
        var foregroundColorSpan1= ForegroundColorSpan(Color.parseColor("#7dcdbb"))
        builder1.setSpan(foregroundColorSpan1, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //配置给TextView
        builder2.append(builder).append(builder1)
        // This final setText on the same TextView replaces the two earlier ones, so builder2 is
        // what the dialog displays.
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).setText(builder2)

        dialog_tips!!.findViewById<TextView>(R.id.text_order_sure).setOnClickListener {
            // Any non-empty value here makes initData's Share.getLat check pass on later launches,
            // so the dialog stops appearing.
            Share.saveLat(this,"111")

            dialog_tips!!.dismiss()
        }
        dialog_tips!!.findViewById<TextView>(R.id.text_cancel).setOnClickListener(View.OnClickListener {
            // Declining closes this activity along with the dialog.
            finish()
            dialog_tips!!.dismiss()
        })

    }

}
