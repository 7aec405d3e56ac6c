/*
 * Displays one product's detail page and turns the buyer's spec choices into a cart request or a
 * checkout launch. initData reads product_id and calls getInfo, and the reply comes back through
 * handler under Config.GOODS_DETAIL_CODE. handler parses it into goods_info and passes it to
 * updateInfo, which fills the banner, texts and shop block, resets the spec tree and binds the
 * click handlers for the cart and buy buttons. Quantity edits from GuigeAdapter come back through
 * listener and getmTitle1, which change icon counts in the product > spec_price > son_spec tree
 * held in collectListGuige. The cart and buy buttons walk that tree and send every sub-spec whose
 * icon is above 0. Collecting the product and following the shop both go through postCollection,
 * told apart by type 3 or 4, and local state changes only after a code-200 reply.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.GoodsDetailInfo1
import com.valtavia.wxl.zhuomicang.info.ShareContent
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.DetailImageAdapter
import com.valtavia.wxl.zhuomicang.ui.main.adapter.GuigeAdapter
import com.valtavia.wxl.zhuomicang.ui.user.activity.CarActivity
import com.valtavia.wxl.zhuomicang.utils.HHLog
import com.valtavia.wxl.zhuomicang.weight.GradationScrollView
import com.valtavia.wxl.zhuomicang.weight.PopCallBackListener
import com.valtavia.wxl.zhuomicang.weight.SharePop2
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.wt.weiutils.banner.CustomBanner
import com.wt.weiutils.image.ImagePagerActivity
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import kotlinx.android.synthetic.main.ui_goods_detail_news.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every server call is asynchronous: the request code passed to HttpUtil decides which branch of
 * handler receives the reply, and the loading dialog shown after each post is dismissed there.
 */
class GoodsDetailActivity : ProActivity() {
    /**
     * Adapter for the long description images; updateInfo refills it from details.content.
     */
    var adapter: DetailImageAdapter? = null
    /**
     * Adapter for the spec tree; it is created with collectListGuige and listener, so row clicks
     * come back into this class.
     */
    var adapterGuige: GuigeAdapter? = null
    var msg_share: String = ""
    var data: String = ""
    var bitmap: Bitmap?= null
    var code: Int = 0
    var product_id: String = ""
    var mobile: String = ""
    var goods_img: String = ""
    /**
     * position, specPosition and sonPosition are the last indexes decoded from a row tag, as in
     * "2&0&1", giving product 2, spec 0, sub-spec 1.
     */
    var position: Int = 0
    var specPosition: Int = 0
    var sonPosition: Int = 0
    /**
     * Set to 1 by getmTitle1 when a count is typed in; the global layout listener clears it and
     * refreshes the row once the keyboard is hidden.
     */
    var jian_flag: Int = 0
    /**
     * Cleared by onRightClick; nothing in this class reads it.
     */
    var flag: Boolean = true
    var collectList: ArrayList<String> = ArrayList()
    var collectListGuige: ArrayList<GoodsDetailInfo1.DetailsBean.ProductBean> = ArrayList()

    var goods_info: GoodsDetailInfo1? = null
    /**
     * 3 means collect or uncollect this product, 4 means follow or unfollow the shop; handler
     * reads it again when the reply arrives.
     */
    var type: Int = 0
    var height: Int = 0
    var new_price: String = ""
    var pay_price: String = ""
    /**
     * Shop id taken from league.id, sent as fid for follow requests and as pid to
     * TuanDetailActivity.
     */
    var fid: String = ""
    /**
     * 1 means followed; together with follow_num it is flipped locally after a successful follow
     * request.
     */
    var follow_status: Int = 0
    var follow_num: Int = 0
    var number: Int = 0
    var num: Int = 1
    /**
     * 1 means the product is collected; it decides which of the two collection icons is visible.
     */
    var collection: Int = 0
    var status: String = ""
    var spec_price_id: String = ""
    /**
     * Checkout payload built by the buy button: an array holding one object with pro_num and
     * product_id.
     */
    var product_info: JSONArray = JSONArray()
    /**
     * Cart payload built by the cart button: one object per sub-spec with a positive count.
     */
    var son_pro_num: JSONArray = JSONArray()
    /**
     * addtype and screen_type are sent unchanged to the cart endpoint; the cart button sets both
     * to "1" before each request.
     */
    var addtype: String = "1"
    var screen_type: String = "1"
    var three_typeid: String = ""
    /**
     * Copy of details.end_status; the cart and buy handlers check info.details.end_status directly
     * instead.
     */
    var end_status: Int = 0
    var popupWindows: PopupWindow? = null
    override fun setContentView(): Int {
        return R.layout.ui_goods_detail_news
    }

    override fun initView() {
        // The banner height is 1.05 times the screen width, so a 1080 px wide phone gets a 1080 x
        // 1134 banner.
        val phoneWidth = Apps.getPhoneWidth()
        bannerdetaikl.layoutParams = RelativeLayout.LayoutParams(phoneWidth, (phoneWidth * 1.05).toInt())
    }

    /**
     * Handles the plus, minus and spec-header views inside GuigeAdapter rows, and reads their
     * indexes from the tag of the clicked view.
     */
    private var listener: View.OnClickListener = View.OnClickListener {
        when (it.id) {
            R.id.image_guige_jia -> {
                // The tag must be a String with at least three "&" parts that parse as Int, or the
                // cast or toInt throws.
                val tag = it.tag as String
                var list = tag.split("&")
                position = list.get(0).toInt()
                specPosition = list.get(1).toInt()
                sonPosition = list.get(2).toInt()
                log("position===========>"+position)
                log("specPosition===========>"+specPosition)
                log("sonPosition===========>"+sonPosition)
                // Adds one only while icon is below xgnumber, so with xgnumber 5 the count stops
                // at 5 and further taps do nothing.
                if(collectListGuige.get(position).spec_price.get(specPosition).son_spec.get(sonPosition).icon<collectListGuige.get(position).spec_price.get(specPosition).son_spec.get(sonPosition).xgnumber){
                    collectListGuige.get(position).spec_price.get(specPosition).son_spec.get(sonPosition).icon += 1
                    // The "111" payload asks RecyclerView for a partial rebind of this one product
                    // row, not a full rebind.
                    adapterGuige!!.notifyItemChanged(position,"111")
                }
            }
            R.id.image_guige_jian -> {
                val tag = it.tag as String
                var list = tag.split("&")
                position = list.get(0).toInt()
                specPosition = list.get(1).toInt()
                sonPosition = list.get(2).toInt()
                // Subtracts only while icon is at least 1, so a count never goes below zero.
                if(collectListGuige.get(position).spec_price.get(specPosition).son_spec.get(sonPosition).icon>=1) {
                    collectListGuige.get(position).spec_price.get(specPosition).son_spec.get(sonPosition).icon -= 1
                    adapterGuige!!.notifyItemChanged(position,"111")
                }
            }
            R.id.linear_guige_all -> {
                // Only the first two tag parts are read here: product index and spec index.
                val tag = it.tag as String
                var list = tag.split("&")
                this.position = list.get(0).toInt()
                this.specPosition = list.get(1).toInt()
                // Works like a radio group: the tapped spec gets status 1 and every other spec of
                // the same product gets 0.
                for (k in 0 until collectListGuige.get(position).spec_price.size) {
                    if (specPosition == k) {
                        collectListGuige.get(position).spec_price.get(specPosition).status = 1
                    } else {
                        collectListGuige.get(position).spec_price.get(k).status = 0
                    }
                }
                // recycler_chang cannot scroll by itself, so its height is reset to WRAP_CONTENT
                // so that the expanded spec rows are fully laid out inside the outer scroll view.
                var layoutParams = recycler_chang.getLayoutParams()
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                recycler_chang.setLayoutParams(layoutParams)
                adapterGuige!!.notifyItemChanged(this.position,"111")
            }
        }
    }

    /**
     * Getter and setter for listener; the adapter already holds the listener object that existed
     * when initAdapter ran.
     */
    fun getmTitle(): View.OnClickListener {
        return listener
    }

    fun setmTitle(title: View.OnClickListener?) {
        // A null argument throws a NullPointerException because of the !! operator.
        listener = title!!
    }

    // tag holds the "product&spec&subspec" positions of the edited item
    fun getmTitle1(tag: String, num: Int) {
        var list = tag.split("&")
        position = list.get(0).toInt()
        specPosition = list.get(1).toInt()
        sonPosition = list.get(2).toInt()
        // The row is not refreshed here, because that would disturb the field being edited;
        // setListenerToRootView does it after the keyboard closes.
        jian_flag = 1
        collectListGuige.get(position).spec_price.get(specPosition).son_spec.get(sonPosition).icon = num
        addtype = "1"
    }

    override fun initData() {
        setTranslucentForImageView(true,relative_top)
        // If the extra is missing, calling toString on the null value gives the text "null", which
        // is then sent as product_id.
        product_id = intent.getStringExtra("product_id").toString()
        // share_url is the product share link and is used by every share option and the copy
        // action.
        share_url = "http://share.example/home/share/product_details/product_id/" + product_id
        // Adapters are created before getInfo so that they exist when the reply reaches
        // updateInfo.
        initAdapter()
        // The spec panel is shown first and the image description tab is hidden.
        rl_image.visibility = View.GONE
        rl_chang.visibility = View.VISIBLE
        getInfo()
    }

    override fun handler(msg: Message) {
        // Every branch expects msg.obj to be the raw JSON String; any other type makes the cast
        // throw.
        val result = msg.obj as String
        when (msg.what) {
            Config.GOODS_DETAIL_CODE -> {
                // Only the detail reply is guarded against a destroyed activity, because it
                // updates many views.
                if (!isDestroyed) {
                    if (loadingDialog!!.isShowing) {
                        loadingDialog!!.dismiss()
                    }
                    val json = JSONObject(result)
                    val state = json.optInt("code")
                    if (state == 200) {
                        var str = json.optString("data")
                        // A null product list is rewritten as an empty array, so product.size
                        // checks in the button handlers see 0 and do not hit a null list.
                        if(str.contains("\"product\":null")){
                            str = str.replace("\"product\":null","\"product\":[]")
                        }
                        // gson comes from the base class; the !! operators assume it and the
                        // parsed object are present.
                        goods_info = gson!!.fromJson(str, GoodsDetailInfo1::class.java)
                        updateInfo(goods_info!!)
                    } else {
                        val msg = json.optString("msg")
                        showToastShort(msg)
                    }
                }
            }
            Config.COLLECTION_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(result)
                val state = json.optInt("code")
                if (state == 200) {
                    // type still holds the value set by the click that sent this request, and it
                    // picks which toggle to apply.
                    if (type == 3) {
                        if (collection == 1) {
                            collection = 0
                            image_detail_collection.visibility = View.GONE
                            image_detail_collection1.visibility = View.VISIBLE
                        } else {
                            collection = 1
                            image_detail_collection.visibility = View.VISIBLE
                            image_detail_collection1.visibility = View.GONE
                        }
                    } else {
                        if (follow_status == 1) {
                            follow_status = 0
                            // The count shown is adjusted locally by one instead of being fetched
                            // again; for example 12 followers becomes 11 on unfollow.
                            follow_num -= 1
                            text_detail_she_like.text = "+关注"
                            text_detail_she_follow.text = follow_num.toString() + "关注"
                        } else {
                            follow_status = 1
                            follow_num += 1
                            text_detail_she_like.text = "已关注"
                            text_detail_she_follow.text = follow_num.toString() + "关注"
                        }
                    }
                } else {
                    val msg = json.optString("msg")
                    showToastShort(msg)
                }
            }
            Config.ADD_CAR_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(result)
                val state = json.optInt("code")
                if (state == 200) {
                    // After a successful add, every count in the tree is zeroed and the whole list
                    // is redrawn, so the next add starts from an empty selection.
                    spec_price_id = ""
                    val msg = json.optString("msg")
                    showToastShort(msg)
                    for (i in 0 until collectListGuige.size) {
                        for (j in 0 until collectListGuige.get(i).spec_price.size) {
                            for (k in 0 until collectListGuige.get(i).spec_price.get(j).son_spec.size) {
                                if (collectListGuige.get(i).spec_price.get(j).son_spec.get(k).icon > 0) {
                                    collectListGuige.get(i).spec_price.get(j).son_spec.get(k).icon = 0
                                }
                            }
                        }
                    }
                    adapterGuige!!.notifyDataSetChanged()
                } else {
                    val msg = json.optString("msg")
                    showToastShort(msg)
                }
            }
        }
    }


    private fun getInfo() {
        // The token may be empty for guests; the detail request is sent anyway.
        val params1 = JSONObject()
        params1.put("product_id", product_id)
        params1.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.GOODS_DETAIL_URL, params1.toString(), Config.GOODS_DETAIL_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun postCollection() {
        val params2 = JSONObject()
        params2.put("type", type)
        // For type 3, fid is the product id; for type 4 it is the shop id filled in by updateInfo.
        if (type == 3) {
            params2.put("fid", product_id)
        } else {
            params2.put("fid", fid)
        }
        params2.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.COLLECTION_URL, params2.toString(), Config.COLLECTION_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun addCar() {
        // son_pro_num must already be built by the cart button; this only wraps it with the ids
        // and the session fields.
        val json = JSONObject()
        json.put("screen_type", screen_type)
        json.put("product_id", product_id)
        json.put("addtype", addtype)
        json.put("three_typeid", three_typeid)
        json.put("son_pro_num", son_pro_num)
        json.put("uid", Share.getUid(this))
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.ADD_CAR_URL, json.toString(), Config.ADD_CAR_CODE, "", handler)
        loadingDialog!!.show()
    }
    override fun onRightClick(view: View) {
        // code 0 only clears flag; code 200 dismisses the popup when a bitmap is set and clears
        // flag when it is not; any other code shows msg_share.
        when (code) {
            0 -> {
                flag = false
            }
            200 -> {
                if (bitmap != null) {
                    if (popupWindows != null) {
                        if (popupWindows!!.isShowing()) {
                            popupWindows!!.dismiss()
                        }
                    }
                } else {
                    flag = false
                }
            }
            else -> showToastShort(msg_share)
        }
    }



    private fun initAdapter() {
        // Both layout managers refuse vertical scrolling and nested scrolling is off, so each list
        // takes its full height and scrolls with the outer GradationScrollView.
        val manager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recycler_image.setHasFixedSize(true)
        recycler_image.isNestedScrollingEnabled = false
        recycler_image.setLayoutManager(manager)
        adapter = DetailImageAdapter(this, collectList)
        recycler_image.setAdapter(adapter)

        val managerS = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recycler_chang.setHasFixedSize(true)
        recycler_chang.isNestedScrollingEnabled = false
        recycler_chang.setLayoutManager(managerS)
        adapterGuige = GuigeAdapter(this, collectListGuige, listener)
        recycler_chang.setAdapter(adapterGuige)
    }
    override fun initListener() {
        // The two tab handlers style one tab filled and the other outlined, and switch between
        // rl_image and rl_chang.
        linear_detail.setOnClickListener {
            text_detail.setBackgroundResource(R.drawable.btn_green)
            text_detail.setTextColor(Color.parseColor("#ffffff"))
            text_goods.setBackgroundResource(R.drawable.btn_green_line)
            text_goods.setTextColor(Color.parseColor("#7dcdbb"))
            rl_image.visibility = View.VISIBLE
            rl_chang.visibility = View.GONE
        }
        linear_goods.setOnClickListener {
            text_detail.setBackgroundResource(R.drawable.btn_green_line)
            text_detail.setTextColor(Color.parseColor("#7dcdbb"))
            text_goods.setBackgroundResource(R.drawable.btn_green)
            text_goods.setTextColor(Color.parseColor("#ffffff"))
            rl_image.visibility = View.GONE
            rl_chang.visibility = View.VISIBLE
        }
        linear_share.setOnClickListener {
            this@GoodsDetailActivity.showShare()
        }
        linear_kefu.setOnClickListener {
            phoneCall()
        }
        // Collecting needs a login, and an empty token opens LoginActivity; the follow handler
        // below posts without this check.
        linear_detail_collection.setOnClickListener {
            if (Share.getToken(this) == "") {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                type = 3
                postCollection()
            }
        }
        text_detail_she_like.setOnClickListener {
            type = 4
            postCollection()
        }
        linear_detail_tuan.setOnClickListener {
            val intent = Intent(this, TuanDetailActivity::class.java)
            intent.putExtra("pid", fid)
            startActivity(intent)
        }
        image_back.setOnClickListener {
            finish()
        }
        // Opens MainActivity on tab 0, then finishes all activities tracked by AppManager and this
        // one.
        image_main.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("position", 0)
            startActivity(intent)
            AppManager.getInstance().finishAllActivity()
            finish()
        }
        image_car.setOnClickListener {
            if (Share.getToken(this) == "") {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                startActivity(Intent(this, CarActivity::class.java))
            }
        }
        // Within the top 200 px the scroll offset goes to TitleAlphaChange; past 200 the status
        // bar turns green on API 21 and above.
        scroll.setOnScrollListener(GradationScrollView.ScrollViewListener { scrollX, scrollY, isTop ->
            if (!isTop && scrollY <= 200) {
                this@GoodsDetailActivity.TitleAlphaChange(scrollY, 200f)
            } else if (!isTop && scrollY > 200) {
                this@GoodsDetailActivity.TitleAlphaChange(1, 1.0F)
                if (Build.VERSION.SDK_INT >= 21) {
                    window.statusBarColor = resources.getColor(R.color.green)
                }
            } else if (isTop && scrollY <= 200) {
                this@GoodsDetailActivity.TitleAlphaChange(scrollY, 200f)
            }
        })
        this@GoodsDetailActivity.setListenerToRootView()
    }
    /**
     * A global layout callback runs after every layout pass, so this check runs often but
     * refreshes the row only once per edit, because jian_flag is cleared before the notify.
     */
    private fun setListenerToRootView() {
        val rootView: View = getWindow().getDecorView()
        rootView.getViewTreeObserver().addOnGlobalLayoutListener {
            if (!isKeyboardShown(rootView)) {
                if(jian_flag == 1){
                    jian_flag = 0
                    adapterGuige!!.notifyItemChanged(position,"111")
                }
            }
        }
    }

    /**
     * The keyboard counts as shown when the decor view's bottom lies more than 100 dp below the
     * visible frame's bottom; at density 3 that threshold is 300 px.
     */
    private fun isKeyboardShown(rootView: View): Boolean {
        val SOFT_KEY_BOARD_MIN_HEIGHT = 100
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val dm: DisplayMetrics = rootView.getResources().getDisplayMetrics()
        val heightDiff: Int = rootView.getBottom() - r.bottom
        return heightDiff > SOFT_KEY_BOARD_MIN_HEIGHT * dm.density
    }
    /**
     * Computes 255 * dy / |height| and acts only when the truncated value is 0: dy 0 with height
     * 200 gives 0 and a transparent status bar, while dy 1 gives 1.275, truncated to 1, and
     * changes nothing.
     */
    private fun TitleAlphaChange(dy: Int, mHeaderHeight_px: Float) {
        var mAlph = 255f
        val ld = dy / Math.abs(mHeaderHeight_px)
        mAlph *= ld
        val i = Math.abs(mAlph).toInt()
        if (i == 0) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Opens the full-screen image pager at the tapped banner index, with the same URL list the
     * banner shows.
     */
    protected fun imageBrower(position: Int, urls2: ArrayList<String>) {
        val intent = Intent(context, ImagePagerActivity::class.java)
        intent.putExtra("image_urls", urls2)
        intent.putExtra("image_index", position)
        startActivity(intent)
    }
    /**
     * Runs on the UI thread from handler each time a detail reply arrives, and binds the cart and
     * buy click handlers again each time.
     */
    private fun updateInfo(info: GoodsDetailInfo1) {
        scroll.visibility = View.VISIBLE
        val urls = arrayListOf<String>()
        for (i in 0 until info.details.imgarr.size) {
            urls.add(info.details.imgarr.get(i).imgurl)
        }
        // The first banner image is kept as the picture for QQ sharing; with no images goods_img
        // stays empty.
        if (info.details.imgarr.size > 0) {
            goods_img = info.details.imgarr.get(0).imgurl
        }
        mobile = info.details.mobile
        CustomBanner.setPageString1(this@GoodsDetailActivity.bannerdetaikl, urls,this)
        bannerdetaikl.setIndicatorStyle(CustomBanner.IndicatorStyle.NUMBER)
        bannerdetaikl.setIndicatorGravity(CustomBanner.IndicatorGravity.RIGHT)
        bannerdetaikl.setIndicatorInterval(8)
        bannerdetaikl.startTurning(3000)
        bannerdetaikl.setOnPageClickListener { position, _ ->
            imageBrower(position,urls)
        }
        text_detail_price.text = info.details.group_price + "起"
        text_detail_title.text = info.details.group_name
        text_detail_content.text = info.details.group_desc
        // bref and title feed every share option, so sharing before this reply sends empty texts.
        bref = info.details.group_desc
        title = info.details.group_name
        end_status = info.details.end_status
        // The label shows a countdown only for 1; the cart and buy buttons refuse the sale only
        // when end_status is 0.
        if (info.details.end_status == 1) {
            text_detail_end.text = "距离结束还剩：" + info.details.end_date.toString()
        } else {
            text_detail_end.text = "已结束"
        }
        follow_status = info.league.follow_status
        three_typeid = info.details.typeid.toString()
        text_detail_she_name.text = info.league.title
        text_detail_she_follow.text = info.league.follow_num.toString() + "关注"
        follow_num = info.league.follow_num
        ImageUtil.getInstance().loadCircleImage(context, image_detail_she_icon, info.league.imgurl, 0)
        if (follow_status == 1) {
            text_detail_she_like.text = "已关注"
        } else {
            text_detail_she_like.text = "关注"
        }

        fid = info.league.id.toString()
        if (info.details.content != null) {
            adapter!!.updateDataClear(info.details.content)
        }
        collection = info.details.is_collect
        if (collection == 1) {
            image_detail_collection.visibility = View.VISIBLE
            image_detail_collection1.visibility = View.GONE
        } else {
            image_detail_collection.visibility = View.GONE
            image_detail_collection1.visibility = View.VISIBLE
        }
        // The cart handler reads end_status from the info captured here but reads product size and
        // counts from goods_info and collectListGuige.
        image_detail_car.setOnClickListener {
            if (Share.getToken(this) == "") {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                if (info.details.end_status == 0) {
                    showToastShort("当前商品已截止售卖！")
                    return@setOnClickListener
                }
                status = "2"
                if (goods_info!!.details.product.size == 0) {
                    showToastShort("商品信息未完善")
                    return@setOnClickListener
                }
                var jsonTo: JSONObject
                // son_pro_num is rebuilt from scratch on every tap, so earlier selections are not
                // sent twice.
                son_pro_num = JSONArray()
                for (i in 0 until collectListGuige.size) {
                    for (j in 0 until collectListGuige.get(i).spec_price.size) {
                        // A spec whose num is 0 is skipped whole, even if some of its sub-specs
                        // have a positive icon.
                        if (collectListGuige.get(i).spec_price.get(j).num > 0) {
                            for (k in 0 until collectListGuige.get(i).spec_price.get(j).son_spec.size) {
                                jsonTo = JSONObject()
                                if (collectListGuige.get(i).spec_price.get(j).son_spec.get(k).icon > 0) {
                                    log("collectListGuige[i].spec_price[j].son_spec[k].title==============>"+collectListGuige.get(i).spec_price.get(j).son_spec.get(k).title)
                                    // A spec with num 2 whose sub-specs have icons [0, 3] yields
                                    // one entry: the second sub-spec's id and title, number 3, the
                                    // product id and an empty spec_cg.
                                    jsonTo.put("spec_price_id", collectListGuige.get(i).spec_price.get(j).son_spec.get(k).id)
                                    jsonTo.put("number", collectListGuige.get(i).spec_price.get(j).son_spec.get(k).icon)
                                    jsonTo.put("title", collectListGuige.get(i).spec_price.get(j).son_spec.get(k).title)
                                    jsonTo.put("id", collectListGuige.get(i).id)
                                    jsonTo.put("spec_cg", JSONArray())
                                    son_pro_num.put(jsonTo)
                                }
                            }
                        }
                    }
                }
                log("son_pro_num=========>" + son_pro_num)
                if (son_pro_num.length() > 0) {
                    addtype = "1"
                    screen_type = "1"
                    addCar()
                } else {
                    showToastShort("请选择商品规格")
                }
            }
        }
        // Before the list goes to the adapter, the first spec of each product is selected, and
        // every spec num and every sub-spec status and icon are set to 0.
        for (i in 0 until info.details.product.size) {
            for (j in 0 until info.details.product.get(i).spec_price.size) {
                if (j == 0) {
                    info.details.product.get(i).spec_price.get(j).status = 1
                } else {
                    info.details.product.get(i).spec_price.get(j).status = 0
                }
                info.details.product.get(i).spec_price.get(j).num = 0
                for (k in 0 until info.details.product.get(i).spec_price.get(j).son_spec.size) {
                    info.details.product.get(i).spec_price.get(j).son_spec.get(k).status = 0
                    info.details.product.get(i).spec_price.get(j).son_spec.get(k).icon = 0
                }
            }
        }
        adapterGuige!!.updateDataClear(info.details.product)
        // Buy builds the same sub-spec entries as the cart, but nests them under pro_num with
        // product_id and passes them to SettlementActivity instead of posting them.
        image_detail_buy.setOnClickListener {
            if (Share.getToken(this) == "") {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                if (info.details.end_status == 0) {
                    showToastShort("当前商品已截止售卖！")
                    return@setOnClickListener
                } else {
                    status = "1"
                    if (goods_info!!.details.product.size == 0) {
                        showToastShort("商品信息未完善")
                        return@setOnClickListener
                    }
                    var json: JSONObject
                    var jsonTo: JSONObject
                    product_info = JSONArray()
                    json = JSONObject()
                    val jsonArray = JSONArray()
                    for (i in 0 until collectListGuige.size) {
                        for (j in 0 until collectListGuige.get(i).spec_price.size) {
                            if (collectListGuige.get(i).spec_price.get(j).num > 0) {
                                for (k in 0 until collectListGuige.get(i).spec_price.get(j).son_spec.size) {
                                    jsonTo = JSONObject()
                                    // json is replaced by a new empty object on each inner step,
                                    // so the object that later receives pro_num never holds stale
                                    // keys.
                                    json = JSONObject()
                                    if (collectListGuige.get(i).spec_price.get(j).son_spec.get(k).icon > 0) {
                                        jsonTo.put("spec_price_id", collectListGuige.get(i).spec_price.get(j).son_spec.get(k).id)
                                        jsonTo.put("number", collectListGuige.get(i).spec_price.get(j).son_spec.get(k).icon)
                                        jsonTo.put("title", collectListGuige.get(i).spec_price.get(j).son_spec.get(k).title)
                                        jsonTo.put("id", collectListGuige.get(i).id)
                                        jsonTo.put("spec_cg", JSONArray())
                                        jsonArray.put(jsonTo)
                                    }
                                }
                            }
                        }
                    }
                    json.put("pro_num", jsonArray)
                    json.put("product_id", product_id)
                    product_info.put(json)

                    // With no positive counts, the product_info wrapper is still built, but
                    // checkout does not start and a toast asks for a spec.
                    if (jsonArray.length() > 0) {
                        val intent = Intent(this, SettlementActivity::class.java)
                        intent.putExtra("product_info", product_info.toString())
                        intent.putExtra("enter_type", 1)
                        intent.putExtra("type", 1)
                        intent.putExtra("car_id", "")
                        startActivity(intent)
                    } else {
                        showToastShort("请选择规格")
                    }
                }
            }
        }
    }

    /**
     * ACTION_CALL dials at once, which needs the CALL_PHONE permission, so this is reached only
     * through phoneCall or the permission result.
     */
    private fun phoneCallDialog() {
        AlertDialog.Builder(this)
                .setMessage("是否拨打电话?")
                .setPositiveButton("拨打") { dialog, which ->
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val data = Uri.parse("tel:" + mobile)
                    intent.data = data
                    startActivity(intent)
                    dialog.dismiss()
                }.setNegativeButton("取消") { dialog, which -> }.show()
    }

    /**
     * 234 is the request code matched in onRequestPermissionsResult; if permission is granted
     * later, the same dialog appears.
     */
    private fun phoneCall() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            phoneCallDialog()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 234)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            234 -> {
                // If permission is denied or the request is cancelled, grantResults is empty or
                // denied and nothing happens.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phoneCallDialog()
                }
            }
        }
    }
    private fun buildTransaction(type: String?): String {
        // A null type gives only the current milliseconds; "text" gives "text" followed by those
        // digits.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
    private fun showShare() {
        // The window is dimmed to 0.6 while the share popup is open, and every callback sets it
        // back to 1.0 and dismisses the popup.
        val sharePop = SharePop2(this)
        this@GoodsDetailActivity.setAlpha(0.6F)
        sharePop.show(object : PopCallBackListener{
            override fun onShareWeChat() {
                val shareContent = ShareContent()
                shareContent.title = title
                shareContent.content = bref
                shareContent.url = share_url
                shareContent.type = 1
                // The WeChat and friend options send the same content and differ only in the last
                // argument to Share.share1, 1 or 2.
                Share.share1(this@GoodsDetailActivity, shareContent, 1)
                sharePop.dismiss()
                this@GoodsDetailActivity.setAlpha(1.0f)
            }

            override fun onShareFriend() {
                val shareContent = ShareContent()
                shareContent.title = title
                shareContent.content = bref
                shareContent.url = share_url
                shareContent.type = 1
                Share.share1(this@GoodsDetailActivity, shareContent, 2)
                sharePop.dismiss()
                this@GoodsDetailActivity.setAlpha(1.0f)
            }

            override fun onShareWeibo() {
                val wbShareHandler = WbShareHandler(this@GoodsDetailActivity)
                // registerApp is called before shareMessage on a new handler for each share.
                wbShareHandler.registerApp()
                val weiboMultiMessage = WeiboMultiMessage()
                weiboMultiMessage.textObject= getTextObj()
                wbShareHandler.shareMessage(weiboMultiMessage, false)
                this@GoodsDetailActivity.setAlpha(1.0f)
                sharePop.dismiss()
            }

            override fun onShareQQ() {
                val bundle = Bundle()
                bundle.putInt("req_type", 1)
                bundle.putString("title", title)
                bundle.putString("summary", bref)
                bundle.putString("targetUrl", share_url)
                bundle.putString("imageUrl", goods_img)
                bundle.putString("appName", "桌迷藏")
                // The QQ share sends title, summary, link and the first product image, and its
                // result goes to qqShareListener.
                val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this@GoodsDetailActivity, "com.valtavia.wxl.zhuomicang.provider")
                tencent.shareToQQ(this@GoodsDetailActivity, bundle, qqShareListener)
                this@GoodsDetailActivity.setAlpha(1.0f)
                sharePop.dismiss()
            }
            override fun onShareLianjie() {
               // copy returns false when the clipboard call throws, which picks the failure toast.
               if(copy(share_url)){
                   showToastShort("复制成功")
               }else{
                   showToastShort("复制失败")
               }
                this@GoodsDetailActivity.setAlpha(1.0f)
                sharePop.dismiss()
            }
            override fun onSaveOrCancel() {
               this@GoodsDetailActivity.setAlpha(1.0f)
                sharePop.dismiss()
            }

        })
    }
    /**
     * title and bref are filled by updateInfo and share_url by initData; until then they are empty
     * strings.
     */
    var title: String = ""
    var bref: String = ""
    var share_url: String = ""

    private fun getTextObj(): TextObject {
        val textObject = TextObject()
        textObject.text = getSharedText()
        textObject.actionUrl = share_url
        return textObject
    }

    private fun getSharedText(): String {
        // Title and link are joined with no separator, so title "Tea" becomes "Tea" followed
        // directly by the URL.
        return title + share_url
    }
    /**
     * Changes the whole window's alpha, where 1.0 is fully opaque; poponDismissListener uses it to
     * restore full opacity.
     */
    fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = getWindow().getAttributes()
        lp.alpha = bgAlpha
        getWindow().setAttributes(lp)
    }

    //////////////////////////////////////////////////////////////分享//////////////////////////////////////////////////
    var qqShareListener: IUiListener = object : IUiListener {
        // Each QQ share outcome only shows a toast; errors are also logged with their code, detail
        // and message, and warnings are ignored.
        override fun onCancel() {
            showToastShort("取消分享")
        }

        override fun onComplete(response: Any) {
            showToastShort("分享成功")
        }

        override fun onError(e: UiError) {
            HHLog.e("TAG", e.errorCode.toString() + ">>>>>>>>" + e.errorDetail + ">>>>>>" + e.errorMessage)
            showToastShort("分享失败")
        }

        override fun onWarning(p0: Int) {
        }
    }

    private fun copy(copyStr: String): Boolean {
        // Any exception, from the service lookup through setPrimaryClip, is caught and reported as
        // false instead of being thrown.
        return try {
            //获取剪贴板管理器：
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", copyStr)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            true
        } catch (e: Exception) {
            false
        }
    }
    /**
     * When used as a popup's dismiss listener, it puts the window back to full opacity on any
     * dismissal, whether or not a share option was picked.
     */
    inner class poponDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            this@GoodsDetailActivity.setBackgroundAlpha(1.0f)
        }
    }
}
