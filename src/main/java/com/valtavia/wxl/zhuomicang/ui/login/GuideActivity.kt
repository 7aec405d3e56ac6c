/*
 * Shows a first-launch guide as swipeable image pages fetched from the server. initData checks the
 * first-run flag: on later launches it forwards to StartActivity, and on the first run it posts a
 * request whose reply comes back to handler under Config.QIDONG_CODE. handler turns the reply's
 * yindao list into one inflated page per entry and gives the pages to the ViewPager through
 * MyPagerAdapter. The preference file "share" holds the isFirstRun flag, which both isFirstRun and
 * the last page's click set to false.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.info.GuideInfo
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import java.util.ArrayList

import org.json.JSONObject

/**
 * 启动页 图片滚动
 *
 */
class GuideActivity : ProActivity() {

    /**
     * Pages and their titles are built in handler, one entry in each list per guide image, so the
     * two lists stay the same length when passed to the adapter.
     */
    var views: ArrayList<View?> = ArrayList()
    var titles: ArrayList<String> = ArrayList()

    /**
     * 透明状态栏
     */
    protected fun istransparentToolbar(): Boolean {
        return true
    }

    //    订单编号
    var order_number = ""
    var pay_price = ""
    var status = ""
    var course_id = 0
    var order_id = ""

    override fun setContentView(): Int {
        return R.layout.activity_guide
    }

    override fun initData() {
        // istransparentToolbar always returns true, so the theme and status bar setup run on every
        // launch, before the first-run check.
        if (istransparentToolbar()) {
            setTheme(R.style.transparentTheme)
            statusLan()
        }
        // isFirstRun() also stores false, so only the first call on an install returns true. Later
        // launches go on to StartActivity and close this guide without loading its pages.
        if (!isFirstRun(this)) {
            startActivity(Intent(this, StartActivity::class.java))
            finish()
            return
        }
        // The page listener is attached before any pages exist; the adapter is set later, when
        // handler receives the reply.
        getOrder()
        findViewById<ViewPager>(R.id.viewpager).setOnPageChangeListener(
            MyOnPageChangeListener()
        )

    }

    /**
     * Lets the layout draw under the status bar. On API 21 and up the bar is made transparent, and
     * on 19 and 20 the translucent-status window flag is added instead. On 23 and up the
     * visibility flags are then replaced by the light-status-bar and fullscreen-layout pair, which
     * drops the stable-layout flag set earlier.
     */
    fun statusLan() {
        if (Build.VERSION.SDK_INT >= 21) {
            val decorView = window.decorView
            var option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                val localLayoutParams = window.attributes
                localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or localLayoutParams.flags
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            var option = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.decorView.systemUiVisibility = option
        }
        supportActionBar?.hide()
    }

    override fun handler(msg: Message) {
        var result = msg.obj as String
        when (msg.what) {
            Config.QIDONG_CODE -> {
                // Pages are built only when the reply's code is 200; any other code leaves the
                // pager without an adapter. The data object is asserted non-null, and its yindao
                // string is parsed as a JSON array of GuideInfo.
                val jsonObject = JSONObject(result)
                if (jsonObject.optInt("code") == 200) {
                    var data = jsonObject.optJSONObject("data")
                    var yindao = data!!.optString("yindao")
                    val qidongInfos = gson!!.fromJson(yindao, object : TypeToken<java.util.ArrayList<GuideInfo>>() {}.type) as java.util.ArrayList<GuideInfo>
                    for (i in 0 until qidongInfos.size) {
                        var view = LayoutInflater.from(this).inflate(R.layout.whats_news_gallery_one, null)
                        var imageView = view.findViewById<ImageView>(R.id.iv_image)
                        var btnInto = view.findViewById<Button>(R.id.start_btn)
                        // The image load is skipped once the activity is destroyed, because the
                        // reply can arrive after the user has left.
                        if (!isDestroyed) {
                            ImageUtil.getInstance().loadRoundCircleImage(this@GuideActivity, imageView, qidongInfos.get(i).imgurl, 0, 0)
                        }
                        // Only the last page gets a click action. For example, with three entries
                        // only page index 2 responds, and its image click clears isFirstRun and
                        // opens CodeActivity. The start button is hidden on every page.
                        if (i == qidongInfos.size - 1) {
                            btnInto.visibility = View.GONE
                            imageView.setOnClickListener {
                                val pref = getSharedPreferences("share", MODE_PRIVATE)
                                val editor = pref.edit() //获取Editor
                                //得到Editor后，写入需要保存的数据
                                editor.putBoolean("isFirstRun", false)
                                editor.apply() //提交修改
                                var intent = Intent(this@GuideActivity, CodeActivity::class.java)
                                startActivity(intent)
                            }
                        } else {
                            btnInto.visibility = View.GONE
                        }
                        views.add(view)
                        titles.add("")
                    }
                    val adapter = MyPagerAdapter(views, titles)
                    findViewById<ViewPager>(R.id.viewpager).setAdapter(adapter)
                }
            }
        }
    }

    override fun initView() {
    }

    override fun initListener() {
    }


    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(page: Int) {
        }
    }

    /**
     * 从服务端获取轮播图
     */
    private fun getOrder() {
        // Posts an empty body. The reply is read in handler under Config.QIDONG_CODE, the only
        // case handler acts on.
        HttpUtil.getInstance().postJson(Config.QIDONG_URL, "", Config.QIDONG_CODE, "", handler)
    }

    /**
     * Reads the flag with a default of true, so a fresh install returns true. It then writes false
     * through apply, which saves asynchronously.
     */
    fun isFirstRun(context: Context): Boolean {
        val pref = context.getSharedPreferences("share", Context.MODE_PRIVATE)
        val res = pref.getBoolean("isFirstRun", true)
        val editor = pref.edit() //获取Editor
        //得到Editor后，写入需要保存的数据
        editor.putBoolean("isFirstRun", false)
        editor.apply() //提交修改
        return res
    }


}
