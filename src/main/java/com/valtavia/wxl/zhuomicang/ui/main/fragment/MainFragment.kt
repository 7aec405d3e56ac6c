/*
 * Builds the app's home screen: it requests one index payload and spreads it over three image
 * banners, a message badge, two horizontal lists, a row of category tabs and a two-column goods
 * grid. createView marks the fragment prepared, then onActivityCreated calls loadData, which
 * builds the list adapters before getInfo posts the request, so the response handler can update
 * them. The handler dismisses the loading dialog that loadData shows, and it reveals the scroll
 * container only after a code-200 response. Banner and tab taps turn the parsed lists into intents
 * by position, and the badge view is shared through Apps.myMessageBadge1.
 */
package com.valtavia.wxl.zhuomicang.ui.main.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bagua.forum.ui.listener.ItemClickListener
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.info.SheInfo
import com.valtavia.wxl.zhuomicang.info.TodayInfo
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.ActivityActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.CityActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.MoreSheActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.SearchActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.TodayNewsActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.TuanDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.WebviewActivity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.MainGoodsAdapter
import com.valtavia.wxl.zhuomicang.ui.main.adapter.MainNewAdapter
import com.valtavia.wxl.zhuomicang.ui.main.adapter.MainSheAdapter
import com.valtavia.wxl.zhuomicang.ui.user.activity.IntegerActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.MessageActivity
import com.wt.weiutils.banner.CustomBanner
import com.wt.weiutils.banner.CustomBanner1
import com.wt.weiutils.banner.CustomBanner2
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ValuesUtils
import org.json.JSONObject
import q.rorbin.badgeview.QBadgeView

class MainFragment : ProV4Fragment() {


    /**
     * Inflated once and kept, so a later createView returns the same view tree instead of
     * inflating again.
     */
    var rootView: View? = null
    /**
     * Tab entries for the category TabLayout. loadData replaces this list before each request and
     * the handler only appends to it, so one response yields a fixed leading entry followed by the
     * response's product types.
     */
    var array_title = ArrayList<MessageInfo>()
    /**
     * Link targets for bannerViewPager, one per banner image and in the same order. The page click
     * listener reads entry [position]. banner_id1 and banner_id2 do the same for the other two
     * banners.
     */
    var banner_id: ArrayList<MessageInfo>? = null
    var banner_id1: ArrayList<MessageInfo>? = null
    var banner_id2: ArrayList<MessageInfo>? = null
    var banner_title: ArrayList<MessageInfo>? = null

    /**
     * Created in initAdapter over collectList, and non-null only when recycler_new exists. The
     * handler calls updateData on it with !!.
     */
    var adapter: MainNewAdapter? = null
    var collectList = ArrayList<TodayInfo>()

    var adapter_she: MainSheAdapter? = null
    var collectList_she = ArrayList<SheInfo>()

    var adapter_goods: MainGoodsAdapter? = null
    var collectList_goods = ArrayList<TodayInfo>()

    /**
     * Only responses tagged Config.MAIN_INDEX_CODE are handled. msg.obj must be a String, or the
     * cast throws. JSONObject throws on text that is not a JSON object, and getJSONArray,
     * getString and getInt throw when a key is missing or has the wrong type, so a code-200 reply
     * must carry every key read below.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        when (msg.what) {
            Config.MAIN_INDEX_CODE -> {
                // Closes the dialog that loadData opened, whatever code the reply carries.
                loadingDialog!!.dismiss()
                val `object` = JSONObject(obj)
                val code = `object`.optInt("code")
                if (code == 200) {
                    // Fresh lists on every code-200 response; any other code keeps the banners and
                    // their lists together. The page click listeners index into them by position,
                    // so each list must match the image order passed to setPageString.
                    banner_id = ArrayList()
                    banner_id1 = ArrayList()
                    banner_id2 = ArrayList()
                    banner_title = ArrayList()
                    // optJSONObject returns null when "data" is absent, and the !! then throws.
                    val json = `object`.optJSONObject("data")!!
                    val bannerArray = json.getJSONArray("banner")
                    // The count from the server replaces the badge: the old badge is zeroed first,
                    // then showNofaBadge_Left builds a new one showing message_num.
                    val message = json.getInt("message_num")
                    if (Apps.myMessageBadge1 != null) {
                        Apps.myMessageBadge1!!.setBadgeNumber(0)
                    }
                    showNofaBadge_Left(message)
                    var banner = ArrayList<String>()
                    // Each element supplies one image URL and one MessageInfo, so banner and
                    // banner_id stay the same length. Example: three elements give images 0..2,
                    // and a tap on page 1 reads banner_id[1].
                    for (i in 0 until bannerArray.length()) {
                        banner.add(bannerArray.getJSONObject(i).getString("imgurl"))
                        val mi = MessageInfo()
                        mi.linktype = bannerArray.getJSONObject(i).getString("linktype")
                        mi.url = bannerArray.getJSONObject(i).getString("url")
                        // id is filled from "url" as well, so both fields hold the same value.
                        mi.id = bannerArray.getJSONObject(i).getString("url")
                        banner_id!!.add(mi)
                    }
                    // findViewById returns null when the layout has no such view. In that case the
                    // images are not shown, but banner_id is still filled.
                    if (requireView().findViewById<CustomBanner>(R.id.bannerViewPager) != null) {
                        CustomBanner.setPageString(
                            requireView().findViewById(R.id.bannerViewPager),
                            banner,
                            activity2
                        )
                        requireView().findViewById<CustomBanner>(R.id.bannerViewPager)
                            .setIndicatorStyle(CustomBanner.IndicatorStyle.NONE)
                        requireView().findViewById<CustomBanner>(R.id.bannerViewPager)
                            .setIndicatorGravity(CustomBanner.IndicatorGravity.CENTER)
                        requireView().findViewById<CustomBanner>(R.id.bannerViewPager)
                            .setIndicatorInterval(8)
                        // Turning is started with 3000 and then, with one image or none, stopped
                        // again right away, so a single image stays still.
                        requireView().findViewById<CustomBanner>(R.id.bannerViewPager)
                            .startTurning(3000)
                        if (banner.size > 1) {
                            requireView().findViewById<CustomBanner>(R.id.bannerViewPager)
                                .isTurning(true)
                        } else {
                            requireView().findViewById<CustomBanner>(R.id.bannerViewPager)
                                .stopTurning()
                        }
                    }

                    // getString returns the JSON text of the array, and Gson parses that text back
                    // into a typed list.
                    val today = json.getString("today_num")
                    val listBean: ArrayList<TodayInfo> =
                        gson!!.fromJson(today, object : TypeToken<ArrayList<TodayInfo>>() {}.type)

                    // The "today" block is hidden when the list is empty, so no empty strip is
                    // shown. Example: [] gives GONE, and one item gives VISIBLE.
                    if (requireView().findViewById<RelativeLayout>(R.id.relative_new) != null){
                        if (listBean.size == 0){
                            requireView().findViewById<RelativeLayout>(R.id.relative_new).setVisibility(View.GONE)
                        }else{
                            requireView().findViewById<RelativeLayout>(R.id.relative_new).setVisibility(View.VISIBLE)
                        }

                    }
                    // Fails if initAdapter did not create the adapter, which happens when
                    // recycler_new is missing.
                    adapter!!.updateData(listBean)


                    var banner1 = ArrayList<String>()
                    // Second banner: same element layout as "banner", stored in banner_id1 for
                    // bannerViewPager1's click listener.
                    val bannerArray1 = json.getJSONArray("new_today_ad")
                    for (i in 0 until bannerArray1.length()) {
                        banner1.add(bannerArray1.getJSONObject(i).getString("imgurl"))
                        val mi = MessageInfo()
                        mi.linktype = bannerArray1.getJSONObject(i).getString("linktype")
                        mi.url = bannerArray1.getJSONObject(i).getString("url")
                        mi.id = bannerArray1.getJSONObject(i).getString("url")
                        banner_id1!!.add(mi)
                    }

                    if (requireView().findViewById<CustomBanner1>(R.id.bannerViewPager1) != null
                    ) {
                        CustomBanner1.setPageString(requireView().findViewById<CustomBanner1>(R.id.bannerViewPager1), banner1, activity2)
                        requireView().findViewById<CustomBanner1>(R.id.bannerViewPager1).setIndicatorStyle(CustomBanner1.IndicatorStyle.NONE)
                        requireView().findViewById<CustomBanner1>(R.id.bannerViewPager1).setIndicatorGravity(CustomBanner1.IndicatorGravity.CENTER)
                        requireView().findViewById<CustomBanner1>(R.id.bannerViewPager1)
                            .setIndicatorInterval(8)
                        requireView().findViewById<CustomBanner1>(R.id.bannerViewPager1)
                            .startTurning(3000)
                        if (banner1.size > 1) {
                            requireView().findViewById<CustomBanner1>(R.id.bannerViewPager1).isTurning(
                                true)
                        } else {
                            requireView().findViewById<CustomBanner1>(R.id.bannerViewPager1).stopTurning()
                        }
                    }


                    var banner2 = ArrayList<String>()
                    // Third banner, read from "new_st_ad" into banner_id2 for bannerViewPager2.
                    val bannerArray2 = json.getJSONArray("new_st_ad")
                    for (i in 0 until bannerArray2.length()) {
                        banner2.add(bannerArray2.getJSONObject(i).getString("imgurl"))
                        val mi = MessageInfo()
                        mi.linktype = bannerArray2.getJSONObject(i).getString("linktype")
                        mi.url = bannerArray2.getJSONObject(i).getString("url")
                        mi.id = bannerArray2.getJSONObject(i).getString("url")
                        banner_id2!!.add(mi)
                    }

                    if (requireView().findViewById<CustomBanner2>(R.id.bannerViewPager2) != null
                    ) {
                        CustomBanner2.setPageString(
                            requireView().findViewById(R.id.bannerViewPager2),
                            banner2,
                            activity2
                        )
                        requireView().findViewById<CustomBanner2>(R.id.bannerViewPager2)
                            .setIndicatorStyle(CustomBanner2.IndicatorStyle.NONE)
                        requireView().findViewById<CustomBanner2>(R.id.bannerViewPager2)
                            .setIndicatorGravity(CustomBanner2.IndicatorGravity.CENTER)
                        requireView().findViewById<CustomBanner2>(R.id.bannerViewPager2)
                            .setIndicatorInterval(8)
                        requireView().findViewById<CustomBanner2>(R.id.bannerViewPager2)
                            .startTurning(3000)
                        if (banner2.size > 1) {
                            requireView().findViewById<CustomBanner2>(R.id.bannerViewPager2)
                                .isTurning(true)
                        } else {
                            requireView().findViewById<CustomBanner2>(R.id.bannerViewPager2)
                                .stopTurning()
                        }
                    }

                    // Parsed the same way as today_num and shown in the horizontal main_she list.
                    val shuju = json.getString("st_list")
                    val shuju_info: ArrayList<SheInfo> = gson!!.fromJson(
                        shuju,
                        object : TypeToken<ArrayList<SheInfo>>() {}.type
                    )
                    adapter_she!!.updateData(shuju_info)


                    // A fixed entry with an empty id goes first, so tab 0 always means the goods
                    // grid on this page. Response types start at tab 1.
                    val array = json.getJSONArray("flag_product_type")
                    val mi = MessageInfo()
                    mi.id = ""
                    mi.title = "商品精选"
                    array_title.add(mi)

                    // optString yields an empty string for a missing id or title, so a malformed
                    // type still gets a tab.
                    for (i in 0 until array.length()) {
                        val mi = MessageInfo()
                        mi.id = array.getJSONObject(i).optString("id")
                        mi.title = array.getJSONObject(i).optString("title")
                        array_title.add(mi)
                    }
                    // Rebuilds the tabs from the accumulated list. It also recreates
                    // adapter_goods, which is why the goods update comes after this call.
                    initTabLayout(array_title)

                    // The generic type allows null elements, and the list goes straight to
                    // adapter_goods, which initTabLayout has just recreated.
                    val data = json.getString("flag_product")
                    val goodsList: ArrayList<TodayInfo> =
                        gson!!.fromJson(data, object : TypeToken<ArrayList<TodayInfo?>?>() {}.type)
                    adapter_goods!!.updateData(goodsList)

                    // The page becomes visible only after every section above parsed without
                    // throwing.
                    requireView().findViewById<NestedScrollView>(R.id.scroll).setVisibility(View.VISIBLE)


                }
            }
        }
    }

    /**
     * 左侧消息红点显示
     */
    fun showNofaBadge_Left(count: Int) {
        // Clearing the shared reference first makes the null check pass on every call, so a new
        // badge view is built each time the target exists. Callers zero the previous badge before
        // calling.
        Apps.myMessageBadge1 = null
        if (Apps.myMessageBadge1 == null) {
            if (requireView().findViewById<LinearLayout>(R.id.linear_user_tun) != null) {
                // The badge attaches to linear_user_tun at its top-end corner. Its offset and text
                // size come from dimension resources, and the count shows what the caller passed.
                Apps.myMessageBadge1 = QBadgeView(activity2!!)
                Apps.myMessageBadge1!!.bindTarget(requireView().findViewById<LinearLayout>(R.id.linear_user_tun))
                    .setGravityOffset(
                        0f,
                        ValuesUtils.getDimen(context, R.dimen.qb_px_15).toFloat(),
                        false
                    )
                    .setBadgeTextSize(
                        ValuesUtils.getDimen(context, R.dimen.qb_px_20).toFloat(),
                        false
                    )
                    .setBadgeBackgroundColor(Color.parseColor("#FF8F2D"))
                    .setBadgeTextColor(Color.parseColor("#ffffff"))
                    .setBadgeGravity(Gravity.END or Gravity.TOP)
                    .setBadgeNumber(count)
            }
        }
    }

    /**
     * Returns the cached rootView when it exists, detached from its old parent first, because a
     * view can have only one parent.
     */
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Marks the fragment prepared before loadData can run, since loadData returns early unless
        // isPrepared() is true.
        setPrepared(true)
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, null)
        } else {
            // The parent is null when the old view was already removed from its container.
            val parent = rootView!!.parent as? ViewGroup
            parent?.removeView(rootView)
        }
        return rootView!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Starts the request before the listeners are attached. Clicks can only arrive after this
        // method returns, and by then the adapters and banner lists either exist or are still
        // null.
        loadData()

        Apps.getPhoneWidth()

        // The address row is hidden, but its listener is still set. A tap would open CityActivity
        // with request code 333.
        requireView().findViewById<LinearLayout>(R.id.linear_address).setVisibility(View.GONE)
        requireView().findViewById<LinearLayout>(R.id.linear_address).setOnClickListener {
            startActivityForResult(
                Intent(activity2, CityActivity::class.java),
                333
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.relative_main_search).setOnClickListener {
            startActivity(
                Intent(activity2!!, SearchActivity::class.java)
            )
        }

        requireView().findViewById<LinearLayout>(R.id.linear_main_activity)
            .setOnClickListener {
                // An empty stored token means the user is not logged in, so the user is sent to
                // login instead of ActivityActivity.
                if (Share.getToken(activity2!!) == "") {
                    startActivity(
                        Intent(context, LoginActivity::class.java)
                    )
                } else {
                    startActivity(
                        Intent(activity2!!, ActivityActivity::class.java)
                    )
                }
            }
        // position indexes banner_id, which the handler fills in image order. A tap before the
        // first code-200 response finds banner_id still null, and the !! throws.
        requireView().findViewById<CustomBanner>(R.id.bannerViewPager)
            .setOnPageClickListener { position, bannerView ->
                log("banner_id!![position].url--------------->" + gson!!.toJson(banner_id))
                // linktype selects the target. "1" opens a product with url as product_id, "2"
                // opens url in a WebView, "3" opens FindDetailActivity with type "2" and url as
                // fid, and "4" opens the general goods list. Any other value does nothing.
                if (banner_id!![position].linktype == "1") {     //商品
                    val intent = Intent(activity2!!, GoodsDetailActivity::class.java)
                    intent.putExtra("product_id", banner_id!![position].url.toString())
                    startActivity(intent)
                } else if (banner_id!![position].linktype == "2") {
                    //web
                    log("banner_id!![position].url--------------->" + banner_id!![position].linktype)
                    val intent = Intent(activity2, WebviewActivity::class.java)
                    intent.putExtra("url", banner_id!![position].url)
                    startActivity(intent)
                } else if (banner_id!![position].linktype == "3") {
                    val intent = Intent(activity2!!, FindDetailActivity::class.java)
                    intent.putExtra("type", "2")
                    intent.putExtra("fid", banner_id!![position].url)
                    startActivity(intent)
                } else if (banner_id!![position].linktype == "4") {
                    val intent = Intent(activity2!!, GoodsActivity::class.java)
                    intent.putExtra("type1", "1")
                    intent.putExtra("type2", "")
                    intent.putExtra("label", "")
                    intent.putExtra("name", "商品列表")
                    intent.putExtra("tab_id", "")
                    intent.putExtra("keywords", "")
                    intent.putExtra("typeid", "")
                    startActivity(intent)
                }
            }

        // Same linktype mapping as the first banner, read from banner_id1.
        requireView().findViewById<CustomBanner1>(R.id.bannerViewPager1).setOnPageClickListener { position, bannerView ->
            log("banner_id!![position].url--------------->" + gson!!.toJson(banner_id1))
            if (banner_id1!![position].linktype == "1") {     //商品
                val intent = Intent(activity2!!, GoodsDetailActivity::class.java)
                intent.putExtra("product_id", banner_id1!![position].url.toString())
                startActivity(intent)
            } else if (banner_id1!![position].linktype == "2") {
                //web
                log("banner_id!![position].url--------------->" + banner_id1!![position].linktype)
                val intent = Intent(activity2, WebviewActivity::class.java)
                intent.putExtra("url", banner_id1!![position].url)
                startActivity(intent)
            } else if (banner_id1!![position].linktype == "3") {
                val intent = Intent(activity2!!, FindDetailActivity::class.java)
                intent.putExtra("type", "2")
                intent.putExtra("fid", banner_id1!![position].url)
                startActivity(intent)
            } else if (banner_id1!![position].linktype == "4") {
                val intent = Intent(activity2!!, GoodsActivity::class.java)
                intent.putExtra("type1", "1")
                intent.putExtra("type2", "")
                intent.putExtra("label", "")
                intent.putExtra("name", "商品列表")
                intent.putExtra("tab_id", "")
                intent.putExtra("keywords", "")
                intent.putExtra("typeid", "")
                startActivity(intent)
            }
        }

        // Same linktype mapping again, read from banner_id2.
        requireView().findViewById<CustomBanner2>(R.id.bannerViewPager2).setOnPageClickListener { position, bannerView ->
            log("banner_id!![position].url--------------->" + gson!!.toJson(banner_id2))
            if (banner_id2!![position].linktype == "1") {     //商品
                val intent = Intent(activity2!!, GoodsDetailActivity::class.java)
                intent.putExtra("product_id", banner_id2!![position].url.toString())
                startActivity(intent)
            } else if (banner_id2!![position].linktype == "2") {
                //web
                log("banner_id!![position].url--------------->" + banner_id2!![position].linktype)
                val intent = Intent(activity2, WebviewActivity::class.java)
                intent.putExtra("url", banner_id2!![position].url)
                startActivity(intent)
            } else if (banner_id2!![position].linktype == "3") {
                val intent = Intent(activity2!!, FindDetailActivity::class.java)
                intent.putExtra("type", "2")
                intent.putExtra("fid", banner_id2!![position].url)
                startActivity(intent)
            } else if (banner_id2!![position].linktype == "4") {
                val intent = Intent(activity2!!, GoodsActivity::class.java)
                intent.putExtra("type1", "1")
                intent.putExtra("type2", "")
                intent.putExtra("label", "")
                intent.putExtra("name", "商品列表")
                intent.putExtra("tab_id", "")
                intent.putExtra("keywords", "")
                intent.putExtra("typeid", "")
                startActivity(intent)
            }
        }


        requireView().findViewById<TextView>(R.id.text_main_new).setOnClickListener {
            startActivity(Intent(activity2!!, TodayNewsActivity::class.java))
        }

        // Each category row opens GoodsActivity with its own type1 ("3", "2", "13", "14") and a
        // display name. The other extras are empty strings so that every key is present.
        requireView().findViewById<LinearLayout>(R.id.linear_main_shou).setOnClickListener {
            val intent = Intent(activity2!!, GoodsActivity::class.java)
            intent.putExtra("type1", "3")
            intent.putExtra("type2", "")
            intent.putExtra("name", "手帐")
            intent.putExtra("label", "")
            intent.putExtra("tab_id", "")
            intent.putExtra("keywords", "")
            intent.putExtra("typeid", "")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.linear_main_wen).setOnClickListener {
            val intent = Intent(activity2!!, GoodsActivity::class.java)
            intent.putExtra("type1", "2")
            intent.putExtra("label", "")
            intent.putExtra("type2", "")
            intent.putExtra("name", "文具")
            intent.putExtra("tab_id", "")
            intent.putExtra("keywords", "")
            intent.putExtra("typeid", "")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.linear_main_mang).setOnClickListener {
            val intent = Intent(activity2!!, GoodsActivity::class.java)
            intent.putExtra("type1", "13")
            intent.putExtra("type2", "")
            intent.putExtra("label", "")
            intent.putExtra("name", "余量")
            intent.putExtra("tab_id", "")
            intent.putExtra("keywords", "")
            intent.putExtra("typeid", "")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.linear_main_qita).setOnClickListener {
            val intent = Intent(activity2!!, GoodsActivity::class.java)
            intent.putExtra("type1", "14")
            intent.putExtra("type2", "")
            intent.putExtra("label", "")
            intent.putExtra("name", "其他小物")
            intent.putExtra("tab_id", "")
            intent.putExtra("keywords", "")
            intent.putExtra("typeid", "")
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.text_main_she).setOnClickListener {
            startActivity(Intent(activity2!!, MoreSheActivity::class.java))
        }

        requireView().findViewById<ImageView>(R.id.image_main_msg).setOnClickListener {
            startActivity(Intent(activity2!!, MessageActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.image_main_sign).setOnClickListener {
            startActivity(Intent(activity2!!, IntegerActivity::class.java))
        }

        // Opens the unfiltered goods list, with the same extras as linktype "4".
        requireView().findViewById<TextView>(R.id.text_goods_more).setOnClickListener {

            val intent = Intent(activity2!!, GoodsActivity::class.java)
            intent.putExtra("type1", "1")
            intent.putExtra("type2", "")
            intent.putExtra("label", "")
            intent.putExtra("name", "商品列表")
            intent.putExtra("tab_id", "")
            intent.putExtra("keywords", "")
            intent.putExtra("typeid", "")
            startActivity(intent)
        }
    }

    /**
     * Runs on every resume. It refreshes the city text from stored settings and rebuilds the badge
     * from Apps.count, not from the index response.
     */
    override fun onResume() {
        super.onResume()

        requireView().findViewById<TextView>(R.id.text_main_city).setText(Share.getCity(activity2!!))


        /**
         * 消息角标清0
         */

        if (Apps.myMessageBadge1 != null) {
            // The old badge is zeroed before showNofaBadge_Left replaces the shared reference with
            // a new badge.
            Apps.myMessageBadge1!!.setBadgeNumber(0)
        }
        showNofaBadge_Left(Apps.count)
    }

    override fun loadData() {
        // No work happens until the fragment is both prepared by createView and visible. A call
        // that fails either check sends no request and shows no dialog.
        if (!isPrepared() || !isVisable()) {
            return
        }
        // Adapters must exist before the response arrives, because the handler calls updateData on
        // them with !!.
        initAdapter()
        // A fresh list here keeps tabs from a previous load out of this load's tab row.
        array_title = ArrayList()
        // The handler dismisses this dialog when the MAIN_INDEX_CODE message arrives.
        loadingDialog!!.show()
        getInfo()

    }

    /**
     * Sets up the two horizontal lists. Each adapter is built over a list that belongs to this
     * fragment, and each click listener reads that same list by position.
     */
    private fun initAdapter() {//今日更新
        if (requireView().findViewById<RecyclerView>(R.id.recycler_new) != null) {
            // Cleared before a new adapter is attached, so a reload starts from an empty list.
            collectList.clear()
            val linearLayoutManager = LinearLayoutManager(activity2)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            requireView().findViewById<RecyclerView>(R.id.recycler_new)
                .setLayoutManager(linearLayoutManager)
            adapter = MainNewAdapter(activity2!!, collectList)
            requireView().findViewById<RecyclerView>(R.id.recycler_new).setAdapter(adapter)
            // Opens the product detail, passing that item's id as product_id.
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    var intent = Intent(activity2!!, GoodsDetailActivity::class.java)
                    intent.putExtra("product_id", "${collectList[position].id}")
                    startActivity(intent)
                }

                override fun onLongClick(position: Int) {
                }
            })
        }

        // Same setup for main_she. A tap passes the item's id as "pid" to TuanDetailActivity.
        if (requireView().findViewById<RecyclerView>(R.id.main_she) != null) {
            collectList_she.clear()
            val linearLayoutManager = LinearLayoutManager(activity2)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            requireView().findViewById<RecyclerView>(R.id.main_she).setLayoutManager(linearLayoutManager)
            adapter_she = MainSheAdapter(activity2!!, collectList_she)
            requireView().findViewById<RecyclerView>(R.id.main_she).setAdapter(adapter_she)
            adapter_she!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    val intent = Intent(activity2!!, TuanDetailActivity::class.java)
                    intent.putExtra("pid", "${collectList_she[position].id}")
                    startActivity(intent)
                }

                override fun onLongClick(position: Int) {
                }
            })
        }
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * The body is a JSON object holding only the stored token. HttpUtil delivers the reply to
     * handler tagged Config.MAIN_INDEX_CODE.
     */
    private fun getInfo() {
        val json = JSONObject()
        json.put("token", Share.getToken(activity2!!))
        HttpUtil.getInstance().postJson(
            Config.MAIN_INDEX_URL, json.toString(),
            Config.MAIN_INDEX_CODE, "", handler
        )
    }

    /**
     * Tab positions match indexes in titles. Example: with two product types, titles holds three
     * entries, and tapping tab 2 sends titles[2].id as typeid.
     */
    private fun initTabLayout(titles: ArrayList<MessageInfo>) {
        // Tabs and listeners are cleared first, so a second response does not stack duplicate tabs
        // or listeners.
        requireView().findViewById<TabLayout>(R.id.order_tab_layout).removeAllTabs()
        requireView().findViewById<TabLayout>(R.id.order_tab_layout)
            .clearOnTabSelectedListeners()
        for (info in titles) {
            requireView().findViewById<TabLayout>(R.id.order_tab_layout).addTab(
                requireView().findViewById<TabLayout>(R.id.order_tab_layout).newTab().setText(info.title)
            )
        }

        // The listener is added only after the tabs exist. TabLayout selects the first tab it
        // adds, and because that happens before this listener is attached, tab 0's initial
        // selection opens nothing.
        initAdapter1()

        requireView().findViewById<TabLayout>(R.id.order_tab_layout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val position = tab.position
                    // Tab 0 is the entry inserted by the handler, and it shows the on-page goods
                    // grid.
                    if (position == 0) {
                        requireView().findViewById<RecyclerView>(R.id.recycler_goods).visibility = View.VISIBLE
                    } else {
                        log("----------------------->")
                        requireView().findViewById<RecyclerView>(R.id.recycler_goods).visibility = View.GONE
                        val intent = Intent(activity2!!, GoodsActivity::class.java)
                        intent.putExtra("type1", "")
                        intent.putExtra("type2", "")
                        intent.putExtra("label", "")
                        intent.putExtra("name", titles[position].title)
                        intent.putExtra("tab_id", "")
                        intent.putExtra("keywords", "")
                        intent.putExtra("typeid", titles[position].id)
                        startActivity(intent)
                        // After launching the list, the tab row snaps back to tab 0. That
                        // selection triggers this listener again with position 0, which makes
                        // recycler_goods visible again.
                        val tabAt = requireView().findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(
                            0
                        )
                        tabAt!!.select()
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
    }

    /**
     * 商品集合初始化
     */
    private fun initAdapter1() {
        // Recreated on every initTabLayout call, which is why the handler updates adapter_goods
        // only after the tabs are built.
        collectList_goods.clear()
        // Vertical scrolling and nested scrolling are turned off, so the two-column grid lays out
        // at full height and the surrounding NestedScrollView scrolls the page.
        requireView().findViewById<RecyclerView>(R.id.recycler_goods).setLayoutManager(object :
            GridLayoutManager(activity2, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_goods).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.recycler_goods).setNestedScrollingEnabled(false)
        adapter_goods = MainGoodsAdapter(activity2!!, collectList_goods)
        requireView().findViewById<RecyclerView>(R.id.recycler_goods).setAdapter(adapter_goods)
        adapter_goods!!.getListener(object : ItemClickListener {
            // Opens product detail with the tapped item's id, read from collectList_goods by
            // position.
            override fun onItemClick(position: Int) {
                val intent = Intent(activity2!!, GoodsDetailActivity::class.java)
                intent.putExtra("product_id", "${collectList_goods[position].id}")
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {}
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            ActivityCompat
                .checkSelfPermission(activity2!!, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }
}
