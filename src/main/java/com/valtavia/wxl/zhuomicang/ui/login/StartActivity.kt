/*
 * Runs the launch screen: it requests a launch image from the server, and handler draws the reply
 * into the image view. It also chooses between a consent dialog and a timed move to CodeActivity.
 * When Share.getLat returns an empty value, initView shows the agreement dialog. Agreeing stores a
 * value, so later launches skip the dialog. Both paths wait three seconds on a background thread,
 * then start CodeActivity and finish. The dialog's two links open WebViewActivity with type "1" or
 * "2", which selects the page it loads.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import org.json.JSONObject

/**
启动页
 */
class StartActivity : ProActivity() {

    /**
     * Kept so the button listeners can dismiss the dialog; it stays null until dialog_Explain
     * runs.
     */
    private var dialog_tips: Dialog? = null


    /**
     * Receives the reply that HttpUtil posts for getOrder's request and handles only QIDONG_CODE.
     * The image is loaded only when code is 200 and the activity is not destroyed, because the
     * reply can arrive after the screen has closed.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        when (msg.what) {
            Config.QIDONG_CODE -> {
                val json = JSONObject(obj)
                if (json.optInt("code") == 200) {
                    val jsonData = json.optJSONObject("data")
                    // Both data and qidong are asserted non-null, so a 200 reply that lacks either
                    // one throws here.
                    var json_qidong = jsonData!!.optJSONObject("qidong")
                    if (!isDestroyed) {
                        ImageUtil.getInstance().loadRoundCircleImage(
                            this,
                            findViewById<ImageView>(R.id.image_qidong),
                            json_qidong!!.optString("imgurl"),
                            0,
                            1
                        )
                    }

                }
            }


        }
    }

    override fun initView() {
        // An empty stored value means the user has not agreed yet, so the consent dialog is shown
        // instead of the timed move.
        if (Share.getLat(this) == "") {
            dialog_Explain()
        } else {
            // The three-second wait runs off the main thread, so the launch screen stays drawn
            // while it waits.
            object : Thread() {
                override fun run() {
                    // Looper.prepare must come before Looper.loop, which is called last because it
                    // blocks this thread.
                    Looper.prepare()
                    try {
                        sleep(3000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    val intent = Intent(this@StartActivity, CodeActivity::class.java)
                    startActivity(intent)
                    finish()
                    Looper.loop()
                }
            }.start()
        }

    }

    /**
     * istransparentToolbar always returns true, so the transparent theme and status bar are always
     * applied before the launch-image request is sent.
     */
    override fun initData() {
        /**
        沉浸式状态栏
         */

        if (istransparentToolbar()) {
            setTheme(R.style.transparentTheme)
            statusLan()
        }

        getOrder()
    }


    /**
    沉浸式透明状态栏
     */
    fun statusLan() {
        // Lollipop and later lay the content under a transparent status bar, KitKat only gets the
        // translucent flag, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val localLayoutParams = window.attributes
            localLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or localLayoutParams.flags
        }

        //修改状态栏文字颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later this overwrites the flags set above: it keeps the full-screen layout,
            // drops LAYOUT_STABLE and asks for dark status-bar icons.
            window
                .decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        supportActionBar?.hide()
    }

    /**
     * Posts an empty body; the answer comes back to handler tagged with QIDONG_CODE.
     */
    private fun getOrder() {
        HttpUtil.getInstance()
            .postJson(Config.QIDONG_URL, "", Config.QIDONG_CODE, "", handler)
    }

    private fun dialog_Explain() {
        val inflater = layoutInflater
        //找到你自定义布局的根view
        val view: View = inflater.inflate(R.layout.dialog_xieyi, null)
        //创建dialog的对象
        dialog_tips = AlertDialog.Builder(this).create()
        // The transparent background lets the custom layout's own shape show, and setContentView
        // after show replaces the AlertDialog's default content with the inflated layout.
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        // A tap outside does not dismiss the dialog, so the user chooses agree or cancel.
        dialog_tips!!.setCanceledOnTouchOutside(false)
        //获取屏幕宽度，这个宽度参数可以用来设置dialog的宽度
        val wm =
            windowManager
        val d = wm.defaultDisplay // 获取屏幕宽、高用
        val dialogWindow = dialog_tips!!.window
        // The dialog is made as wide as the screen, and y is set to the full screen height as an
        // offset from the dialog's gravity position.
        val lp = dialogWindow!!.attributes
        //获取屏幕宽度
        lp.width = d.width //宽度为屏幕宽度
        //设置对话框距离底部的高度
        lp.y = d.height
        dialogWindow.attributes = lp
        // spannableString holds the notice and the first link, url holds the second link and the
        // closing text, and url1 joins the two.
        val spannableString = SpannableStringBuilder()
        val url = SpannableStringBuilder()
        val url1 = SpannableStringBuilder()

        spannableString.append("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息，你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n你可阅读")
            .append("《用户协议》").append("和")


        url.append("《隐私政策》").append("了解详细信息。如你同意请点击“同意”开始接受我们的服务")


        // The click and colour spans use the fixed offsets 113 to 118 in spannableString, so any
        // edit to the leading notice shifts which characters become the link.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(this@StartActivity, WebViewActivity::class.java)
                intent.putExtra("type", "1")
                startActivity(intent)
            }
        }, 113, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#7dcdbb")),
            113,
            118,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val text = dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi)
        // LinkMovementMethod is needed for taps on a ClickableSpan to reach onClick.
        text.movementMethod = LinkMovementMethod.getInstance()
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text =
            spannableString


        // Offsets 0 to 6 cover the six characters of 《隐私政策》 at the start of url.
        url.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(this@StartActivity, WebViewActivity::class.java)
                intent.putExtra("type", "2")
                startActivity(intent)
            }
        }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text =
            url

        url.setSpan(
            ForegroundColorSpan(Color.parseColor("#7dcdbb")),
            0,
            6,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Appending a Spanned copies its spans, so url1 carries both links and both colours.
        url1.append(spannableString)
            .append(url)


        // Only this last assignment stays on screen; it replaces the two texts set above.
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text =
            url1


        // Agreeing stores a non-empty value, so later launches take the timed path in initView. It
        // then waits three seconds off the main thread and opens CodeActivity with position 0.
        dialog_tips!!.findViewById<TextView>(R.id.text_order_sure).setOnClickListener {
            Share.saveLat(this, "111")

            object : Thread() {
                override fun run() {
                    Looper.prepare()
                    try {
                        sleep(3000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    val intent = Intent(this@StartActivity, CodeActivity::class.java)
                    intent.putExtra("position", 0)
                    startActivity(intent)
                    finish()
                    Looper.loop()
                }
            }.start()
            // The dialog is dismissed at once while the thread is still waiting.
            dialog_tips!!.dismiss()
        }

        // Cancelling closes the launch screen without storing consent, so the dialog appears again
        // on the next launch.
        dialog_tips!!.findViewById<TextView>(R.id.text_cancel).setOnClickListener {
            this.finish()
            dialog_tips!!.dismiss()
        }


    }


    protected fun istransparentToolbar() = true


    override fun initListener() {

    }

    override fun setContentView() = R.layout.ui_start
}
