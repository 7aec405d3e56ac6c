/*
 * Hosts the app's main screen, a paged view driven by a bottom radio group, and checks for a newer
 * app version at start. initData posts a version request whose reply arrives later in handler.
 * When the server's version number is above the installed one, handler opens a dialog that is
 * either dismissible or blocking. The cart and person tabs send the user to login while no token
 * is stored. A second back press within two seconds ends every activity and the process.
 */
package com.valtavia.wxl.zhuomicang.activity

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.NameNotFoundException
import android.net.Uri
import android.os.Message
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.adapter.MainPagerAdapter
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.weight.NoScrollViewPager
import com.tencent.tauth.Tencent
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ValuesUtils

import org.json.JSONException
import org.json.JSONObject

class MainActivity : ProActivity() {
    /**
     * Filled from the version reply in handler before dialogNoScore is called.
     */
    var content = ""
    var is_gengxin = ""
    var vsersion_code = 0
    var filePath: String? = null
    private var adapter: MainPagerAdapter? = null
    override fun setContentView(): Int {
        return R.layout.activity_main
    }

    /**
     * Clears the stored keyword and city values each time the screen is built.
     */
    override fun initView() {
        Share.saveKeywords(this, "")
        Share.saveCity(this, "")
        Tencent.setIsPermissionGranted(true)

    }

    /**
     * The reply comes back through handler with what set to Config.VERSION_CODE, and handler
     * dismisses the loading dialog shown here.
     */
    private fun checkNew() {
        val `object` = JSONObject()
        try {
            `object`.put("platform", "1")
            HttpUtil.getInstance().postJson(Config.VERSION_URL, `object`.toString(), Config.VERSION_CODE, "", handler)
            loadingDialog!!.show()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Despite the name, this asks for the two location permissions under request code 2345;
     * onRequestPermissionsResult only passes the result to super.
     */
    fun checkPhoto() {
        ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ), 2345)

           }

    /**
     * Gives the installed versionCode, or 0 if the lookup throws, so any server version above 0
     * would then count as newer.
     */
    private fun packageCode(context: Context): Int {
        val manager = context.packageManager
        var code = 0
        try {
            val info = manager.getPackageInfo(context.packageName, 0)
            code = info.versionCode
        } catch (e: NameNotFoundException) {
            e.printStackTrace()
        }

        return code
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


    }

    /**
     * Starts the version request, then builds the pager without waiting for the reply.
     */
    override fun initData() {
        checkNew()
        initPager()
    }

    /**
     * The position extra defaults to 0. Any nonzero position checks the cart button but still
     * opens page `position`; for example, 3 checks cart and shows page 3.
     */
    private fun initPager() {
        val position = intent.getIntExtra("position", 0)
        adapter = MainPagerAdapter(supportFragmentManager, "")
        if (null != findViewById<View>(R.id.viewpager)) {
            findViewById<NoScrollViewPager>(R.id.viewpager)!!.adapter = adapter
            // A limit of 4 keeps all five pages, indexes 0 to 4, alive from any current page.
            findViewById<NoScrollViewPager>(R.id.viewpager)!!.offscreenPageLimit = 4
            if (position == 0) {
                // These buttons are checked before the listener is attached, so the first
                // selection skips the token check.
                findViewById<RadioButton>(R.id.bottom_main)!!.isChecked = true
            } else {
                findViewById<RadioButton>(R.id.bottom_car)!!.isChecked = true
            }
            findViewById<NoScrollViewPager>(R.id.viewpager)!!.currentItem = position
        }
        // Clears the stored goods, bao and order values when the pager is set up.
        Share.saveGoods(this, "")
        Share.saveBao(this, "")
        Share.saveOrder(this, "")
        // Buttons map to pages as main 0, classify 1, consult 2, cart 3, person 4. Only classify
        // scrolls with animation.
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.bottom_main -> {
                    setTranslucentForImageView(true, findViewById(R.id.viewpager))
                    findViewById<NoScrollViewPager>(R.id.viewpager)!!.setCurrentItem(0, false)
                    // Clears the message badge when the main tab is picked; classify does the
                    // same.
                    Apps.myMessageBadge1?.setBadgeNumber(0)
                }

                R.id.bottom_car -> {
                    // The cart and person pages need a token. With an empty token, login opens and
                    // the current page stays as it is, its button checked again (the buttons are in
                    // page order), so a later tap on this one fires again.
                    if (Share.getToken(this) == "") {
                        val intent_login = Intent(this@MainActivity, LoginActivity::class.java)
                        startActivity(intent_login)
                        (group.getChildAt(findViewById<NoScrollViewPager>(R.id.viewpager)!!.currentItem) as RadioButton).isChecked = true
                        return@setOnCheckedChangeListener
                    }

                    setTranslucentForImageView(true, findViewById(R.id.viewpager))
                    findViewById<NoScrollViewPager>(R.id.viewpager)!!.setCurrentItem(3, false)
                }

                R.id.bottom_person -> {
                    if (Share.getToken(this) == "") {
                        val intent_login = Intent(this@MainActivity, LoginActivity::class.java)
                        startActivity(intent_login)
                        (group.getChildAt(findViewById<NoScrollViewPager>(R.id.viewpager)!!.currentItem) as RadioButton).isChecked = true
                        return@setOnCheckedChangeListener
                    }

                    setTranslucentForImageView(true, findViewById(R.id.viewpager))
                    findViewById<NoScrollViewPager>(R.id.viewpager)!!.setCurrentItem(4, false)
                }

                R.id.bottom_consult -> {
                    setTranslucentForImageView(true, findViewById(R.id.viewpager))
                    findViewById<NoScrollViewPager>(R.id.viewpager)!!.setCurrentItem(2, false)
                }

                R.id.bottom_classify -> {
                    setTranslucentForImageView(true, findViewById(R.id.viewpager))
                    findViewById<NoScrollViewPager>(R.id.viewpager)!!.setCurrentItem(1, true)
                    Apps.myMessageBadge1?.setBadgeNumber(0)
                }
            }
        }
    }

    /**
     * Only replies tagged Config.VERSION_CODE are handled, and msg.obj is read as a String before
     * the tag is checked.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.VERSION_CODE -> {
                loadingDialog!!.dismiss()
                try {
                    val object1 = JSONObject(result)
                    val code = object1.optInt("code")
                    if (code == 200) {
                        val data = object1.optString("data")
                        // optString turns a JSON null into the text "null", so a missing or null
                        // data field ends the handling here.
                        if (data != "" && data != "null") {
                            val dataJson = object1.optJSONObject("data")
                            vsersion_code = dataJson!!.optInt("vsersion_code")
                            content = dataJson.optString("content")
                            is_gengxin = dataJson.optString("is_gengxin")
                            filePath = dataJson.optString("file")
                            // For example, a server vsersion_code of 12 against an installed 11
                            // shows the dialog, and 11 or lower shows nothing.
                            if (vsersion_code > packageCode(this)) {
                                // An is_gengxin of 0 gives a dismissible dialog. Any other number
                                // forces the update; an empty or non-numeric flag counts as 0.
                                dialogNoScore(content, is_gengxin.toIntOrNull() ?: 0, dataJson.optString("url"))
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

    }

    override fun initListener() {

    }

    private var dialog_tips: Dialog? = null
    /**
     * Shows the update dialog. type 0 lets the user cancel it and shows the close icon. Any other
     * type blocks back and outside touches and hides the icon.
     */
    private fun dialogNoScore(explain: String?, type: Int, url: String) {
        val inflater = layoutInflater
        val viewDialog = inflater.inflate(R.layout.dialog_go_down, null)
        dialog_tips = AlertDialog.Builder(this, R.style.inputDialog).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog is shown before setContentView so the custom layout replaces the
        // AlertDialog's own content.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(viewDialog)
        val d = windowManager.defaultDisplay
        val p = dialog_tips!!.window!!.attributes
        // The dialog is four fifths of the display width, with integer division first. A
        // 1082-pixel display gives 1082 / 5 = 216, then 216 * 4 = 864.
        p.width = d.width / 5 * 4
        dialog_tips!!.window!!.attributes = p //设置生效
        viewDialog.findViewById<TextView>(R.id.text_no_content).text = explain
        when (type) {
            0 -> {
                dialog_tips!!.setCanceledOnTouchOutside(true)
                dialog_tips!!.setCancelable(true)
                viewDialog.findViewById<ImageView>(R.id.image_no_close).visibility = View.VISIBLE
            }
            else -> {
                dialog_tips!!.setCanceledOnTouchOutside(false)
                dialog_tips!!.setCancelable(false)
                viewDialog.findViewById<ImageView>(R.id.image_no_close).visibility = View.GONE
            }
        }

        // Opens the url with a VIEW intent, then dismisses the dialog. This happens in the
        // blocking mode too.
        viewDialog.findViewById<TextView>(R.id.text_go_score)
            .setOnClickListener(View.OnClickListener {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                val content_url = Uri.parse(url)
                intent.data = content_url
                startActivity(intent)

                dialog_tips!!.dismiss()
            })
        viewDialog.findViewById<ImageView>(R.id.image_no_close).setOnClickListener { dialog_tips!!.dismiss() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 999 runs the version check again.
        if (requestCode == 999) {
            log("------------------------------")
            checkNew()
        }
    }

    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    private var exitTime: Long = 0
    /**
     * A back press at t=10000 shows the toast and stores 10000. One at 11500 (1500 ms later)
     * exits, while one at 12500 (2500 ms later) shows the toast again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToastShort(ValuesUtils.getString(this, R.string.exit) + applicationInfo.loadLabel(packageManager))
                exitTime = System.currentTimeMillis()
            } else {
                finish()
                // After finishing this screen, the app closes every activity AppManager tracks,
                // calls onTerminate and kills its own process.
                AppManager.getInstance().finishAllActivity()
                Apps.getApps().onTerminate()
                Process.killProcess(Process.myPid())
            }
            // The back press is consumed on both branches, so the default back handling never runs
            // for it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
