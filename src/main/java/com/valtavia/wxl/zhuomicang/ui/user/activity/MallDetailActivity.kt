/*
 * Shows one redeemable product whose id and order type arrive as intent extras, and lets the user
 * redeem it. initData sets up the image list adapter and calls getInfo. The reply under
 * INTEGER_DETAIL_CODE is parsed into MallDetailInfo and passed to updateInfo, which fills the
 * banner, the texts and the image list and wires the bottom bar. Tapping the bar opens
 * SendActivity1 with the info when pro_type is 1, and otherwise calls postChange, whose reply
 * under CHANGE_CODE closes the screen on success. A scroll listener changes the status bar color
 * as the page moves within or past the first 200 units of scroll offset.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Build
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MallDetailInfo
import com.valtavia.wxl.zhuomicang.ui.main.adapter.DetailImageAdapter
import com.valtavia.wxl.zhuomicang.weight.GradationScrollView
import com.wt.weiutils.banner.CustomBanner
import com.wt.weiutils.utils.HttpUtil

import java.util.ArrayList

import org.json.JSONObject

class MallDetailActivity : ProActivity(){
    var adapter: DetailImageAdapter?= null
    var collectList:ArrayList<String> =ArrayList()
    override fun setContentView(): Int {
        return R.layout.ui_mall_detail
    }

    /**
     * Handles two reply codes: the product detail request and the redeem request. Both dismiss the
     * loading dialog before parsing.
     */
    override fun handler(msg: Message) {
        var result:String= msg.obj as String
        if (msg.what ==Config.INTEGER_DETAIL_CODE){
            loadingDialog!!.dismiss()
            val `object` = JSONObject(result)
            val code = `object`.optInt("code")
            if (code == 200) {
                val data = `object`.optString("data")
                // The data field is read back as a string and deserialized into MallDetailInfo.
                // The screen is filled only on code 200; any other code shows the server message
                // as a toast.
                val info: MallDetailInfo = gson!!.fromJson(data, MallDetailInfo::class.java)
                updateInfo(info)
            } else {
                var msg= `object`.optString("msg")
                showToastShort(msg)
            }
        }else if (msg.what==Config.CHANGE_CODE){
            // On code 200 the activity finishes, but the server message is still shown as a toast
            // in either case.
            loadingDialog!!.dismiss()
            val `object` = JSONObject(result)
            val code = `object`.optInt("code")
            if (code == 200) {
                finish()
            }
            var msg = `object`.optString("msg")
            showToastShort(msg)
        }
    }
    override fun initView() {
        // The banner is sized to a square whose side is the phone width, for example 1080 by 1080.
        val phoneWidth: Int = Apps.getPhoneWidth()
        findViewById<CustomBanner>(R.id.bannerdetaikl).setLayoutParams(
            RelativeLayout.LayoutParams(
                phoneWidth,
                phoneWidth
            )
        )
    }
    var height = 0
    var code = 0
    var pro_type = 0
    override fun initListener() {
        // Near the top, within 200 of offset, the status bar goes transparent once the offset
        // reaches 0. Past 200 it switches to a fixed opaque color on API 21 and above.
        findViewById<GradationScrollView>(R.id.scroll).setOnScrollListener { _, y, isTop ->
            if (!isTop && y <= 200) {
                TitleAlphaChange(y, 200f)
            } else if (!isTop && y > 200) {
                TitleAlphaChange(1, 1f)
                if (Build.VERSION.SDK_INT >= 21) {
                    window.statusBarColor = 0xffff0000.toInt()
                }
            } else if (isTop && y <= 200) {
                TitleAlphaChange(y, 200f)
            }
        }
    }
    /**
     * Maps the offset to an alpha of 0 to 255 and only acts when the result is 0. For example, dy
     * 0 gives 0, so the bar becomes transparent; dy 100 over 200 gives 127, and the bar is left
     * unchanged.
     */
    private fun TitleAlphaChange(dy: Int, mHeaderHeight_px: Float) {
        val alpha = (Math.abs(dy) / Math.abs(mHeaderHeight_px) * 255).toInt()
        if (alpha == 0) {
            window.statusBarColor = 0x00000000
        }
    }
    var data=""
    var product_id = ""
    var order_type = ""
    var mobile = ""
    override fun initData() {
        setTranslucentForImageView(true, getTitleBar()!!)
        // getStringExtra returns null for a missing extra, and toString on that null yields the
        // text "null", which is then sent as the id.
        product_id = intent.getStringExtra("product_id").toString()
        order_type = intent.getStringExtra("order_type").toString()
        initAdapter()
        getInfo()
    }

    /**
     * Posts uid, token, product id and order type to redeem the item; the reply returns through
     * the activity handler under CHANGE_CODE.
     */
    private fun postChange() {
        val `object` = JSONObject()
        `object`.put("uid",Share.getUid(this))
        `object`.put("token",Share.getToken(this))
        `object`.put("product_id",product_id)
        `object`.put("order_type",order_type)
        var data=`object`.toString()
        HttpUtil.getInstance().postJson(Config.CHANGE_URL,data, Config.CHANGE_CODE,"", getHandler())
        loadingDialog!!.show()
    }


    /**
     * Fills the screen from one detail reply. imgarr must be non-null here, because the loop
     * dereferences it with a non-null assertion.
     */
    private fun updateInfo(info:MallDetailInfo) {
        findViewById<GradationScrollView>(R.id.scroll).visibility=View.VISIBLE
        val images: java.util.ArrayList<String> = java.util.ArrayList<String>()
        for (i in 0 until info.imgarr!!.size) {
            images.add(info.imgarr!!.get(i).imgurl)
        }
        // The banner gets one page per image URL, shows a numeric indicator on the right and turns
        // pages automatically every 10000 ms.
        CustomBanner.setPageString1(findViewById<CustomBanner>(R.id.bannerdetaikl), images, this)
        findViewById<CustomBanner>(R.id.bannerdetaikl).setIndicatorStyle(CustomBanner.IndicatorStyle.NUMBER)
        findViewById<CustomBanner>(R.id.bannerdetaikl).setIndicatorGravity(CustomBanner.IndicatorGravity.RIGHT)
        findViewById<CustomBanner>(R.id.bannerdetaikl).setIndicatorInterval(8)
        findViewById<CustomBanner>(R.id.bannerdetaikl).startTurning(10000)
        // The price text is the point number plus one of two unit labels: one when order_type is
        // "3" and the other for every other value.
        findViewById<TextView>(R.id.text_detail_price).text = info.point_num.toString() + if (order_type == "3") "金币" else "积分"
        findViewById<TextView>(R.id.text_detail_title).text = info.title
        findViewById<TextView>(R.id.text_detail_content).text = info.brief
        findViewById<TextView>(R.id.text_detail_end).text="剩余数量："+info.sy_number
        pro_type=info.pro_type
        // The image list is replaced only when content is present; otherwise it keeps its earlier
        // rows.
        if (info.content!=null){
            var content=info.content
            adapter!!.updateDataClear(content)
        }


        // pro_type 1 passes the whole info object as an extra to SendActivity1 for the next step.
        // Any other type redeems at once through postChange.
        findViewById<LinearLayout>(R.id.linear_bottom).setOnClickListener {
            if (pro_type==1){
                var intent = Intent(this,SendActivity1::class.java)
                intent.putExtra("order_id_list",info)
                intent.putExtra("order_type",order_type)
                startActivity(intent)
            }else{
                postChange()
            }
        }


    }

    var new_price="";var pay_price=""
    private fun initAdapter() {
        var linearLayoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_image).setLayoutManager(linearLayoutManager)
        adapter= DetailImageAdapter(this,collectList)
        findViewById<RecyclerView>(R.id.recycler_image).setAdapter(adapter)
    }

    /**
     * Requests the product detail by pid and token and shows the loading dialog until handler
     * receives the reply.
     */
    private fun getInfo() {
        val `object` = JSONObject()
        `object`.put("pid",product_id)
        `object`.put("token",Share.getToken(this))
        var data = `object`.toString()
        HttpUtil.getInstance().postJson(Config.INTEGER_DETAIL_URL, data, Config.INTEGER_DETAIL_CODE, "", handler)
        loadingDialog!!.show()
    }
}
