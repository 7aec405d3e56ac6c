/*
 * Shows one activity fetched by the id passed in the intent. initView reads activity_id and sets
 * up the image list, and each onResume posts the token and that id. handler then fills the images,
 * texts, content image list and sign-up button from the parsed ActivityInfo. It also stores the
 * price, which the button passes to ActivitySubmitActivity together with activity_id. When the
 * stored token is the empty string, the button opens LoginActivity instead. A scroll listener
 * switches the status bar between transparent and green through TitleAlphaChange.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.bar.TitleBar
import com.luck.picture.lib.tools.ScreenUtils
import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.ActivityInfo
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.DetailImageAdapter
import com.valtavia.wxl.zhuomicang.weight.GradationScrollView
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import org.json.JSONObject

class ActivityDetailActivity : ProActivity() {
    /**
     * This falls back to 0 when the intent carries no activity_id extra.
     */
    var activity_id : Int =0
    var adapter: DetailImageAdapter? = null
    var status: String =""
    var collectList = ArrayList<String>()
    var price : String =""
    override fun initView() {
        activity_id = intent.getIntExtra("activity_id",0)
        initAdapter()
    }

    override fun initData() {
        val titleBar: TitleBar = this.titleBar!!
        setTranslucentForImageView(true, titleBar)
        val phoneWidth = Apps.getPhoneWidth()
        // The placeholder view is sized to the full screen width and the status-bar height, so it
        // covers the area beneath the translucent status bar.
        findViewById<View>(R.id.view_title_bar).setLayoutParams(RelativeLayout.LayoutParams(phoneWidth, ScreenUtils.getStatusBarHeight(this)))
        // Status bar stays transparent at the top and turns green once scrolled past 100px
        findViewById<GradationScrollView>(R.id.scroll).setOnScrollListener { _, y, flag ->
            if (!flag && y <= 100) {
                TitleAlphaChange(y, 100.0f)
            } else if (!flag && y > 100) {
                // Passing (1, 1f) gives a ratio of 1 and an alpha of 255, which always selects
                // green.
                TitleAlphaChange(1, 1f)
                // Window.statusBarColor can only be set from API 21 on.
                if (Build.VERSION.SDK_INT >= 21) {
                    window.statusBarColor = resources.getColor(R.color.green)
                }
            } else if (flag && y > 100) {
            } else if (flag && y <= 100) {
                TitleAlphaChange(y, 100.0f)
            }
        }
    }
    /**
     * The ratio is |dy|/|height| scaled to 0–255 and truncated, but only zero versus non-zero
     * matters. For example, y = 0 gives alpha 0 and a transparent bar. y = 1 gives 1/100*255 =
     * 2.55, truncated to 2, so the bar is already green.
     */
    private fun TitleAlphaChange(dy: Int, mHeaderHeight_px: Float) {
        val de:Float = Math.abs(dy) / Math.abs(mHeaderHeight_px)
        val alpha:Int = (de * 255).toInt()
        if(alpha == 0){
            window.statusBarColor = Color.TRANSPARENT
        }else{
            window.statusBarColor = resources.getColor(R.color.green)
        }
    }
    private fun initAdapter(){
        findViewById<RecyclerView>(R.id.recycler_image).layoutManager = LinearLayoutManager(this)
        adapter = DetailImageAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recycler_image).adapter = adapter

    }
    override fun onResume() {
        super.onResume()
        getDetail()
    }
    override fun initListener() {
        findViewById<TextView>(R.id.text_detail_bao).setOnClickListener{
            // Tapping with an empty stored token sends the user to LoginActivity. Otherwise it
            // opens submission with the id and the last loaded price.
            if (Share.getToken(this) == ""){
                startActivity(
                    Intent(
                        this@ActivityDetailActivity,
                        LoginActivity::class.java
                    ))
            }else{
                startActivity(
                    Intent(
                        this@ActivityDetailActivity,
                        ActivitySubmitActivity::class.java
                    ).putExtra("activity_id",activity_id)
                        .putExtra("price",price))
            }

        }
    }

    override fun setContentView(): Int =R.layout.ui_activity_detail

    override fun handler(msg: Message) {
        val string = msg.obj as String
        when (msg.what) {
            Config.ACTIVITY_DETAIL_CODE ->{
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(string)
                if (jsonObject.optInt("code") == 200) {
                    val datas = jsonObject.optString("data")
                    // The data field is read as a raw string and parsed into a single
                    // ActivityInfo.
                    val info = gson!!.fromJson(datas, ActivityInfo::class.java)
                    ImageUtil.getInstance().loadBlurImage(getContext(), findViewById<ImageView>(R.id.image_detail_bg), info.imgurl,0,50)
                    ImageUtil.getInstance().loadCustRoundCircleImage(getContext(),findViewById<ImageView>(R.id.image_detail_head), info.imgurl,0)
                    findViewById<TextView>(R.id.text_detail_title).text =info.title
                    findViewById<TextView>(R.id.text_detail_time).text =info.start_time+"-"+ info.end_time
                    findViewById<TextView>(R.id.text_detail_bao_time).text ="报名时间："+ info.start_time+"-"+ info.end_time
                    // Area and address are joined with no separator.
                    findViewById<TextView>(R.id.text_detail_address).text =info.add_area+ info.address
                    findViewById<TextView>(R.id.text_detail_area).text =info.add_area
                    findViewById<TextView>(R.id.text_detail_price).text =info.price
                    findViewById<TextView>(R.id.text_detail_sign).text =info.sign_num.toString()+" 人已报名"
                    findViewById<TextView>(R.id.text_detail_content).text =info.noite
                    // When content is null, the adapter keeps the images from any earlier load.
                    if (info.content != null){
                        val tempList: ArrayList<String> = info.content
                        adapter!!.updateDataClear(tempList)
                    }
                    // price stays as the empty string until the first successful reply, so a tap
                    // before then passes an empty price.
                    price = info.price
                    // Statuses 1–3 show fixed text and disable the button. Status 4 depends on
                    // is_full. Any other value leaves the button's text and clickability as they
                    // were. Because setOnClickListener makes a view clickable again, these
                    // setClickable calls only hold if the listener is set before them.
                    if (info.sign_status == 1){
                        findViewById<TextView>(R.id.text_detail_bao).text ="未开始"
                        findViewById<TextView>(R.id.text_detail_bao).setClickable(false)
                    }else if(info.sign_status == 2){
                        findViewById<TextView>(R.id.text_detail_bao).text ="已结束"
                        findViewById<TextView>(R.id.text_detail_bao).setClickable(false)
                    }else if(info.sign_status == 3){
                        findViewById<TextView>(R.id.text_detail_bao).text ="已报名"
                        findViewById<TextView>(R.id.text_detail_bao).setClickable(false)
                    }else if(info.sign_status ==4){
                        if (info.is_full ==1){
                            findViewById<TextView>(R.id.text_detail_bao).text ="已满员"
                            findViewById<TextView>(R.id.text_detail_bao).setClickable(false)
                        }else{
                            findViewById<TextView>(R.id.text_detail_bao).text ="我要报名"
                            findViewById<TextView>(R.id.text_detail_bao).setClickable(true)
                        }
                    }
                }
            }
            // Success refetches the detail. Failure shows the server msg and dismisses the dialog.
            Config.DELETE_ADDRESS_CODE ->{
                val jsonObject = JSONObject(string)
                if (jsonObject.optInt("code") == 200) {
                    getDetail()
                } else {
                    val message = jsonObject.optString("msg")
                    showToastShort(message)
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    private fun getDetail() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("activity_id", activity_id)
        HttpUtil.getInstance().postJson(Config.ACTIVITY_DETAIL_URL, jsonObject.toString(), Config.ACTIVITY_DETAIL_CODE, "", handler)
        // The ACTIVITY_DETAIL_CODE branch dismisses this dialog whatever the reply code.
        loadingDialog!!.show()
    }
}
