/*
 * Shows a two-column grid of goods, fetched page by page from the goods-list endpoint, with popups
 * that narrow the list by category, by four groups of tag filters and by sort order. Each change
 * of filter, sort, page or refresh updates fields on the activity and then calls getGoods, which
 * posts all of them as one JSON body. The reply comes back through handler, which either appends a
 * page or replaces the grid. The parsed reply is kept in info and also feeds the popups: its
 * typelist fills the category list, and its attribute, style, material and place lists become
 * filter chips whose selection lives in each item's type flag. All three popups share the
 * popupWindow field, so it holds only the most recently opened one.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.info.GoodsInfo
import com.valtavia.wxl.zhuomicang.ui.main.adapter.ClassreasonAdapter
import com.valtavia.wxl.zhuomicang.ui.main.adapter.GoodsAdapter
import com.valtavia.wxl.zhuomicang.utils.StatusBarUtil
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.ui_goods.*

import org.json.JSONObject

class GoodsActivity : ProActivity() {
    var name = ""
    /**
     * Each field from type1 to sort is sent by getGoods under its own name. type1, type2, typeid,
     * tab_id, keywords and label start from intent extras, and the popups change the rest.
     */
    var type1 = ""
    var type2 = ""
    var typeid = ""
    var keywords = ""
    var tab_id = ""
    var place = ""
    var material = ""
    var style = ""
    var attribute = ""
    var sort = ""
    /**
     * Page number sent with each request. A value of 1 makes handler replace the grid, and any
     * higher page makes it append.
     */
    var page = 1
    var num = ""
    /**
     * Sort direction sent along with sort: "", "1" or "2", set from the counters in dialogPai.
     */
    var sort_type = ""
    var adapter:GoodsAdapter?=null
    var label = ""
    var type = "0"
    /**
     * One counter per sort option. A tap raises its own counter and zeroes the other three, so at
     * most one counter is non-zero at a time.
     */
    var count_mo = 0
    var count_price = 0
    var count_time = 0
    var count_xiao = 0
    /**
     * Last successful reply, replaced on every page. It is null until the first reply arrives.
     */
    var info: GoodsInfo? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Chip containers of the filter popup, bound each time dialog_Type inflates it. addGg, addPp,
     * addcaizhi and addchan need them bound before they run.
     */
    private lateinit var pop_shuxing: FlexboxLayout
    private lateinit var pop_style: FlexboxLayout
    private lateinit var pop_caizhi: FlexboxLayout
    private lateinit var pop_chan: FlexboxLayout
    /**
     * Backing list handed to GoodsAdapter. initAdapter swaps in a new empty list on every call.
     */
    var collectList: ArrayList<GoodsInfo.ListBean> = ArrayList()
    /**
     * Filter groups that dialog_Type points at the same list objects as info, so setting an item's
     * type here marks that item inside info.
     */
    var shuxing_class: ArrayList<GoodsInfo.AttributeBean> = ArrayList()
    var style_class: ArrayList<GoodsInfo.StyleBean> = ArrayList()
    var caizhi_class: ArrayList<GoodsInfo.MaterialBean> = ArrayList()
    var chan_class: ArrayList<GoodsInfo.PlaceBean> = ArrayList()
    /**
     * Category entries for dialogClass. They are built on the first tap of linear_goods_jia that
     * finds arrayList empty and are reused after that.
     */
    var arrayList:ArrayList<GoodsInfo.AttributeBean> = ArrayList()

    override fun setContentView(): Int {
        return R.layout.ui_goods
    }

    override fun initView() {

    }

    override fun initData() {
        // getStringExtra gives null for an absent key, and Kotlin's toString on null yields the
        // text "null". A missing extra is therefore stored, and later sent, as that word rather
        // than as an empty string.
        name = intent.getStringExtra("name").toString()
        titleBar!!.setTitle(name)
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        type1 = intent.getStringExtra("type1").toString()
        type2 = intent.getStringExtra("type2").toString()
        tab_id = intent.getStringExtra("tab_id").toString()
        keywords = intent.getStringExtra("keywords").toString()
        typeid = intent.getStringExtra("typeid").toString()
        label = intent.getStringExtra("label").toString()
        // Only type1 "3" shows the filter entry. Otherwise linear_goods_xuan keeps whatever
        // visibility the layout gives it.
        if (type1 == "3") {
            linear_goods_xuan.visibility = View.VISIBLE
        }
        // The adapter must exist before getGoods runs, because handler calls adapter!! when the
        // reply arrives.
        initAdapter()
        loadingDialog!!.show()
        getGoods()
    }

    override fun onRightClick(v: View) {

    }

    override fun initListener() {
        // Load more asks for the next page, so handler sees a page above 1 and appends.
        refreshLayout.setOnLoadMoreListener {
            page++
            getGoods()
        }
        refreshLayout.setOnRefreshListener { //下拉刷新
            // Resetting to page 1 makes handler replace the grid instead of appending to it.
            page = 1
            getGoods()
        }
        linear_goods_mo.setOnClickListener {
            dialogPai()
        }
        // The click listener below captures this value, so it keeps the level of typelist's first
        // entry from one tap to the next.
        var level = ""
        linear_goods_jia.setOnClickListener {
            // Needs info, which only a successful list response sets; a tap before that does nothing.
            if (info == null) return@setOnClickListener
            if (info!!.typelist.size > 0) {
                // The "全部分类" entry borrows this level, so picking it writes its empty id into
                // whichever of type1, type2 or typeid that level selects. For example, if
                // typelist's level is "2", type2 becomes "" and that category filter is dropped.
                level = info!!.typelist[0].level!!
            }
            // The list is built only when empty, so later taps reuse the same entries even though
            // info changes with each reply.
            if (arrayList.size == 0) {
                var bean = GoodsInfo.AttributeBean()
                bean.title = "全部分类"
                bean.id = ""
                bean.level = level
                arrayList.add(bean)
                if(type_class == ""){
                    arrayList.addAll(info!!.typelist)
                }
            }
            dialogClass()
        }
        linear_goods_xuan.setOnClickListener {
            // The filter groups come from info, so a tap before the first list response does nothing.
            if (info == null) return@setOnClickListener
            dialog_Type()
        }
    }


    //获取商品列表
    private fun getGoods() {
        // Every filter field goes into the body on each call, empty ones included, and the page
        // size is sent as the fixed "10".
        val json = JSONObject()
        json.put("type1", type1)
        json.put("sort_type", sort_type)
        json.put("type2", type2)
        json.put("typeid", typeid)
        json.put("tab_id", tab_id)
        json.put("num", "10")
        json.put("keywords", keywords)
        json.put("place", place)
        json.put("material", material)
        json.put("style", style)
        json.put("attribute", attribute)
        json.put("sort", sort)
        json.put("label", label)
        json.put("page", page)
        // handler is passed to HttpUtil. The reply is read in handler under GOODS_LIST_CODE, which
        // is the only what value handler acts on.
        HttpUtil.getInstance().postJson(Config.GOODS_LIST_URL, json.toString(), Config.GOODS_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        // The cast runs before the what check, so every message that reaches here must carry a
        // String in obj.
        val s = msg.obj as String
        if (msg.what == Config.GOODS_LIST_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(s)
            // Only code 200 parses data. Any other code ends the refresh or load-more and leaves
            // info as it was.
            if (json.optInt("code") == 200) {
                val data = json.optString("data")
                // info is replaced on every successful page, so popups opened later read the
                // filter groups and typelist from the latest reply.
                info = gson!!.fromJson(data, GoodsInfo::class.java)
                // All view updates are skipped when the synthetic lookup finds no refreshLayout.
                if (refreshLayout != null) {
                    // A later page appends its items. An empty later page marks the layout as out
                    // of data, which ends the load-more sequence.
                    if (page != 1) {
                        adapter!!.updateData((info as GoodsInfo).list)
                        if ((info as GoodsInfo).list.size != 0) {
                            refreshLayout.finishLoadMore()
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    } else {
                        // Page 1 replaces the grid. An empty first page clears the grid and swaps
                        // in the no-data view.
                        if ((info as GoodsInfo).list.size != 0) {
                            adapter!!.updateDataClear((info as GoodsInfo).list)
                            refreshLayout.finishRefresh()
                            linear_no_data.visibility = View.GONE
                            recycler_bao.visibility = View.VISIBLE
                        } else {
                            adapter!!.updateDataClear(ArrayList<GoodsInfo.ListBean>())
                            refreshLayout.finishRefresh()
                            linear_no_data.visibility = View.VISIBLE
                            recycler_bao.visibility = View.GONE
                        }
                    }
                }
            } else {
                if (refreshLayout != null) {
                    // On a failed later page the layout is marked as out of data, and the items
                    // already loaded stay in place.
                    if (page != 1) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        linear_no_data.visibility = View.VISIBLE
                        recycler_bao.visibility = View.GONE
                        // Passing false reports the refresh to the layout as failed.
                        refreshLayout.finishRefresh(false)
                    }
                }
            }
        }
    }

    //初始化适配器
    private fun initAdapter() {
        // Each call creates a fresh empty list and a new adapter, so a sort change clears the grid
        // until the page 1 reply fills it again.
        collectList= ArrayList()
        recycler_bao.layoutManager = GridLayoutManager(this,2)
        adapter = GoodsAdapter(this,collectList)
        recycler_bao.adapter = adapter
        adapter!!.getListener(object :ItemClickListener{
            override fun onItemClick(position: Int) {
                val intent = Intent(this@GoodsActivity,GoodsDetailActivity::class.java)
                // The id is read from collectList, the list given to the adapter, at the clicked
                // position, and is passed on as a string extra.
                intent.putExtra("product_id",collectList[position].id.toString())
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    //筛选弹窗
    private fun dialog_Type() {
        // These are plain assignments with no copying: the four fields share info's list objects,
        // so the selections live on info's items.
        shuxing_class = info!!.attribute
        style_class = info!!.style
        caizhi_class = info!!.material
        chan_class = info!!.place
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_xuan, null)
        val display = windowManager.defaultDisplay
        // Width is the display width minus 100, and height is the display height plus the status
        // bar. Placed at x 100 by showAtLocation, a 1080-wide display gives a 980-wide panel
        // spanning x 100 to 1080.
        val i = display.width - 100
        val j = display.height + StatusBarUtil.getStatusBarHeight(this)
        popupWindow = PopupWindow(contentView, i, j, false)
        // Turning clipping off lets the panel extend past the screen bounds, which is what allows
        // the added status-bar height to be used.
        popupWindow!!.isClippingEnabled = false
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true
        // Dims the whole activity window behind the panel. poponDismissListener restores it when
        // the panel closes.
        setBackgroundAlpha(0.5f)
        // A background drawable is set together with outside touch so that a tap outside the panel
        // dismisses it.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        pop_shuxing = contentView.findViewById(R.id.pop_shuxing)
        pop_style = contentView.findViewById(R.id.pop_style)
        pop_caizhi = contentView.findViewById(R.id.pop_caizhi)
        pop_chan = contentView.findViewById(R.id.pop_chan)
        val text_pop_sure = contentView.findViewById<TextView>(R.id.text_pop_sure)
        val text_chong = contentView.findViewById<TextView>(R.id.text_chong)
        val text_shuxing_more = contentView.findViewById<TextView>(R.id.text_shuxing_more)
        val text_style_more = contentView.findViewById<TextView>(R.id.text_style_more)
        val text_caizhi_more = contentView.findViewById<TextView>(R.id.text_caizhi_more)
        val text_chan_more = contentView.findViewById<TextView>(R.id.text_chan_more)
        // Expand state for each group during this opening: "1" is collapsed and "2" is expanded.
        // The closures below read and flip these values, and they start at "1" again each time the
        // popup is rebuilt.
        var shuxing_type = "1"
        var type_brand = "1"
        var type_caizhi = "1"
        var type_chan = "1"
        // A displayed list is either the first three items of its group or the full list itself.
        // Either way, index i in the displayed list names the same item as index i in the full
        // list.
        var shuxing_class1 = ArrayList<GoodsInfo.AttributeBean>()
        var style_class1 = ArrayList<GoodsInfo.StyleBean>()
        var caizhi_class1 = ArrayList<GoodsInfo.MaterialBean>()
        var chan_class1 = ArrayList<GoodsInfo.PlaceBean>()
        // A group with more than three items shows only its first three. A group with three or
        // fewer shows all of them, sharing the full list as the displayed one.
        if (shuxing_class.size > 3) {
            shuxing_class1 = ArrayList()
            for (i in 0..2) {
                shuxing_class1.add(shuxing_class[i])
            }
            addGg(shuxing_class, shuxing_class1)
        } else {
            shuxing_class1 = shuxing_class
            addGg(shuxing_class, shuxing_class1)
        }
        if (caizhi_class.size > 3) {
            caizhi_class1 = ArrayList()
            for (i in 0..2) {
                caizhi_class1.add(caizhi_class[i])
            }
            addcaizhi(caizhi_class, caizhi_class1)
        } else {
            caizhi_class1 = caizhi_class
            addcaizhi(caizhi_class, caizhi_class1)
        }

        if (style_class.size > 3) {
            style_class1 = ArrayList()
            for (i in 0..2) {
                style_class1.add(style_class[i])
            }
            addPp(style_class, style_class1)
        } else {
            style_class1 = style_class
            addPp(style_class, style_class1)
        }
        if (chan_class.size > 3) {
            chan_class1 = ArrayList()
            for (i in 0..2) {
                chan_class1.add(chan_class[i])
            }
            addchan(chan_class, chan_class1)
        } else {
            chan_class1 = chan_class
            addchan(chan_class, chan_class1)
        }

        // Expanding shows the whole group, and collapsing rebuilds a prefix of at most three
        // items. The button text flips along with the state.
        text_shuxing_more.setOnClickListener {
            if (shuxing_type == "1") {
                shuxing_type = "2"
                text_shuxing_more.text = "收回"
                shuxing_class1 = ArrayList()
                shuxing_class1 = shuxing_class
                addGg(shuxing_class, shuxing_class1)
            } else {
                shuxing_type = "1"
                text_shuxing_more.text = "展开"
                shuxing_class1 = ArrayList()
                if (shuxing_class.size > 3) {
                    for (i in 0..2) {
                        shuxing_class1.add(shuxing_class[i])
                    }
                } else {
                    shuxing_class1.addAll(shuxing_class)
                }
                // Passing the collapsed list as the choice list still colours the chips correctly,
                // because it holds the same first items as shuxing_class.
                addGg(shuxing_class1, shuxing_class1)
            }
        }
        text_style_more.setOnClickListener {
            if (type_brand == "1") {
                type_brand = "2"
                text_style_more.text = "收回"
                style_class1 = ArrayList()
                style_class1 = style_class
                addPp(style_class, style_class1)
            } else {
                type_brand = "1"
                text_style_more.text = "展开"
                style_class1 = ArrayList()
                if (style_class.size > 3) {
                    for (i in 0..2) {
                        style_class1.add(style_class[i])
                    }
                } else {
                    style_class1.addAll(style_class)
                }
                addPp(style_class, style_class1)
            }
        }

        text_caizhi_more.setOnClickListener {
            if (type_caizhi == "1") {
                type_caizhi = "2"
                text_caizhi_more.text = "收回"
                caizhi_class1 = ArrayList()
                caizhi_class1 = caizhi_class
                addcaizhi(caizhi_class, caizhi_class1)
            } else {
                type_caizhi = "1"
                text_caizhi_more.text = "展开"
                caizhi_class1 = ArrayList()
                if (caizhi_class.size > 3) {
                    for (i in 0..2) {
                        caizhi_class1.add(caizhi_class[i])
                    }
                } else {
                    caizhi_class1.addAll(caizhi_class)
                }
                addcaizhi(caizhi_class, caizhi_class1)
            }
        }
        text_chan_more.setOnClickListener {
            if (type_chan == "1") {
                type_chan = "2"
                text_chan_more.text = "收回"
                chan_class1 = ArrayList()
                chan_class1 = chan_class
                addchan(chan_class, chan_class1)
            } else {
                type_chan = "1"
                text_chan_more.text = "展开"
                chan_class1 = ArrayList()
                if (chan_class.size > 3) {
                    for (i in 0..2) {
                        chan_class1.add(chan_class[i])
                    }
                } else {
                    chan_class1.addAll(chan_class)
                }
                addchan(chan_class, chan_class1)
            }
        }
        // Joins the ids of items whose type is 1 in each group into a comma-separated string. For
        // example, style items with ids 4 and 9 selected give style "4,9", and a group with
        // nothing selected sends "".
        text_pop_sure.setOnClickListener {
            place = ""
            material = ""
            style = ""
            attribute = ""
            for (x in style_class.indices) {
                if (style_class[x].type==1) {
                    if (style == "") {
                        style = "${style_class[x].id}"
                    } else {
                        style = "$style" + "," + "${style_class[x].id}"
                    }
                }
            }
            for (x in shuxing_class.indices) {
                if (shuxing_class[x].type==1) {
                    if (attribute == "") {
                        attribute = "${shuxing_class[x].id}"
                    } else {
                        attribute = "$attribute" + "," + "${shuxing_class[x].id}"
                    }
                }
            }
            for (x in chan_class.indices) {
                if (chan_class[x].type==1) {
                    if (place == "") {
                        place = "${chan_class[x].id}"
                    } else {
                        place = "$place" + "," + "${chan_class[x].id}"
                    }
                }
            }
            for (x in caizhi_class.indices) {
                if (caizhi_class[x].type==1) {
                    if (material == "") {
                        material = "${caizhi_class[x].id}"
                    } else {
                        material = "$material" + "," + "${caizhi_class[x].id}"
                    }
                }
            }

            // Confirming restarts from page 1 and drops any keywords from the intent before
            // fetching.
            page = 1
            keywords = ""
            popupWindow!!.dismiss()
            getGoods()

        }
        // Reset clears the flag on every item in all four groups and redraws each group with its
        // current displayed list, so the expand state stays as it was. It neither fetches nor
        // closes the popup.
        text_chong.setOnClickListener {

            for (x in shuxing_class.indices) {
                shuxing_class[x].type = 0
            }
            for (x in style_class.indices) {
                style_class[x].type = 0
            }
            for (x in caizhi_class.indices) {
                caizhi_class[x].type = 0
            }
            for (x in chan_class.indices) {
                chan_class[x].type = 0
            }
                addGg(shuxing_class, shuxing_class1)
                addPp(style_class, style_class1)
                addcaizhi(caizhi_class, caizhi_class1)
                addchan(chan_class, chan_class1)

        }
        // Only this popup gets the dismiss listener, so only its closing restores the window
        // alpha.
        popupWindow!!.setOnDismissListener(poponDismissListener())
        if (popupWindow!!.isShowing) {
            setBackgroundAlpha(0.0f)
            popupWindow!!.dismiss()
        } else {
            popupWindow!!.showAtLocation(linear_goods_xuan, Gravity.NO_GRAVITY, 100, 0)
        }
    }

    /**
     * Changes the alpha of the whole activity window: 0.5 is half transparent and 1 is opaque.
     * Assigning the attributes back to the window is what applies the change.
     */
    fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }

    /**
     * Restores full opacity however the filter popup closes, whether by confirm or by a tap
     * outside it.
     */
    inner class poponDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            setBackgroundAlpha(1f)
        }
    }

    /**
     * Stays "" until a category is picked in dialogClass, then becomes "1". initListener checks it
     * when building arrayList.
     */
    var type_class = ""
    //分类选择
    private fun dialogClass() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_reason, null)
        val display = windowManager.defaultDisplay
        // Spans the full display width, with a height that wraps the list, and is shown as a
        // drop-down below linear_goods_jia.
        popupWindow = PopupWindow(contentView, display.width, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindow!!.isClippingEnabled = false
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        val recycler_reason = contentView.findViewById<RecyclerView>(R.id.recycler_reason)
        val btnSure = contentView.findViewById<Button>(R.id.btn_sure)
        var text_ttle = contentView.findViewById<TextView>(R.id.text_ttle)
        // The title and confirm button are hidden, so a single tap on a row applies the category.
        text_ttle.visibility = View.GONE
        recycler_reason.setHasFixedSize(true)
        recycler_reason.layoutManager = LinearLayoutManager(this)
        log("arrayList------------" + gson!!.toJson(arrayList))
        val adapter: ClassreasonAdapter
        adapter = ClassreasonAdapter(this, arrayList)
        recycler_reason.adapter = adapter
        adapter.notifyDataSetChanged()
        btnSure.visibility = View.GONE
        adapter.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The picked title replaces the category label, and the next fetch starts from
                // page 1.
                text_goods_jia.text = arrayList[position].title
                popupWindow!!.dismiss()
                page = 1
                // The entry's level picks the field that receives its id: "1" sets type1, "2" sets
                // type2 and "3" sets typeid. Any other level changes no field but still refetches;
                // this includes the "" that 全部分类 gets when typelist was empty.
                when (arrayList[position].level) {
                    "1" -> {
                        type1 = arrayList[position].id.toString()
                    }
                    "2" -> {
                        type2 = arrayList[position].id.toString()
                    }
                    "3" -> {
                        typeid = arrayList[position].id.toString()
                    }
                }
                type_class = "1"
                getGoods()
            }

            override fun onLongClick(position: Int) {

            }

        })

        if (popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        } else {
            popupWindow!!.showAsDropDown(linear_goods_jia)
        }

    }

    //排序选择
    private fun dialogPai() {
        // The popup is built anew on every opening, so its arrow icons come from the counters left
        // by earlier picks.
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_paixu, null)
        val display = windowManager.defaultDisplay
        popupWindow = PopupWindow(contentView, display.width, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindow!!.isClippingEnabled = false
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        val text_paixu_mo = contentView.findViewById<LinearLayout>(R.id.text_paixu_mo)
        val text_paixu_xiao = contentView.findViewById<LinearLayout>(R.id.text_paixu_xiao)
        val text_paixu_price = contentView.findViewById<LinearLayout>(R.id.text_paixu_price)
        val text_paixu_time = contentView.findViewById<LinearLayout>(R.id.text_paixu_time)


        // Each sort counter cycles through three states: %3 == 0 means no direction (""), 1 sends
        // "1" and 2 sends "2". Example: a counter of 4 gives 4 % 3 = 1, so sort_type is "1".
        // Opening the popup leaves sort_type alone for a counter at 0, so the unpicked sorts do
        // not clear the direction of the one in use.
        if (count_mo%3 == 1) {
            sort_type = "1"
            contentView.findViewById<ImageView>(R.id.image_mo).setImageResource(R.drawable.green_up_03)
        } else if (count_mo%3 == 2) {
            sort_type = "2"
            contentView.findViewById<ImageView>(R.id.image_mo).setImageResource(R.drawable.green_down_03)
        } else if (count_mo%3 == 0) {
            contentView.findViewById<ImageView>(R.id.image_mo).setImageResource(R.drawable.green_center)
        }
        // Default option: sort is sent as "", and the direction follows count_mo.
        text_paixu_mo.setOnClickListener {
            sort = ""
            page = 1
            // Zeroing the other counters makes any other option restart its cycle at 1. For
            // example, tap price once (count_price 1), then tap default: count_mo becomes 1 and
            // count_price 0, so a later price tap sends sort_type "1" again, not "2".
            count_mo++
            count_time = 0
            count_price = 0
            count_xiao = 0
            if (count_mo%3 == 1) {
                sort_type = "1"
                contentView.findViewById<ImageView>(R.id.image_mo).setImageResource(R.drawable.green_down_03)
            } else if (count_mo%3 == 2) {
                sort_type = "2"
                contentView.findViewById<ImageView>(R.id.image_mo).setImageResource(R.drawable.green_up_03)
            } else if (count_mo%3 == 0) {
                sort_type = ""
                contentView.findViewById<ImageView>(R.id.image_mo).setImageResource(R.drawable.green_center)
            }
            text_goods_mo.text = "默认排序"
            loadingDialog!!.show()
            // initAdapter empties the grid before the page 1 request, so old results do not linger
            // under the new order.
            initAdapter()
            getGoods()
            popupWindow!!.dismiss()
        }

        // Same opening check for the sales counter. Because at most one counter is non-zero, at
        // most one of these four blocks sets sort_type.
        if (count_xiao%3 == 1) {
            sort_type = "1"
            contentView.findViewById<ImageView>(R.id.image_xiao).setImageResource(R.drawable.green_down_03)
        } else if (count_xiao%3 == 2) {
            sort_type = "2"
            contentView.findViewById<ImageView>(R.id.image_xiao).setImageResource(R.drawable.green_up_03)
        } else if (count_xiao%3 == 0) {
            contentView.findViewById<ImageView>(R.id.image_xiao).setImageResource(R.drawable.green_center)
        }
        // Sales option, with sort "sale". Repeated taps on one option cycle the direction: counts
        // 1, 2 and 3 give remainders 1, 2 and 0, which send "1", "2" and "" in turn.
        text_paixu_xiao.setOnClickListener {
            page = 1
            sort = "sale"
            count_xiao++
            count_mo = 0
            count_price = 0
            count_time = 0
            if (count_xiao%3 == 1) {
                sort_type = "1"
                contentView.findViewById<ImageView>(R.id.image_xiao).setImageResource(R.drawable.green_down_03)
            } else if (count_xiao%3 == 2) {
                sort_type = "2"
                contentView.findViewById<ImageView>(R.id.image_xiao).setImageResource(R.drawable.green_up_03)
            } else if (count_xiao%3 == 0) {
                sort_type = ""
                contentView.findViewById<ImageView>(R.id.image_xiao).setImageResource(R.drawable.green_center)
            }
            text_goods_mo.text = "销量排序"
            loadingDialog!!.show()
            initAdapter()
            getGoods()
            popupWindow!!.dismiss()
        }

        if (count_price%3 == 1) {
            sort_type = "1"
            contentView.findViewById<ImageView>(R.id.image_price).setImageResource(R.drawable.green_down_03)
        } else if (count_price%3 == 2) {
            sort_type = "2"
            contentView.findViewById<ImageView>(R.id.image_price).setImageResource(R.drawable.green_up_03)
        } else if (count_price%3 == 0) {
            contentView.findViewById<ImageView>(R.id.image_price).setImageResource(R.drawable.green_center)
        }
        // Price option, with sort "price": the same three-step cycle and the same reset of the
        // other counters.
        text_paixu_price.setOnClickListener {
            sort = "price"
            page = 1
            count_price++
            count_mo = 0
            count_time=0
            count_xiao = 0
            if (count_price%3 == 1) {
                sort_type = "1"
                contentView.findViewById<ImageView>(R.id.image_price).setImageResource(R.drawable.green_down_03)
            } else if (count_price%3 == 2) {
                sort_type = "2"
                contentView.findViewById<ImageView>(R.id.image_price).setImageResource(R.drawable.green_up_03)
            } else if (count_price%3 == 0) {
                sort_type = ""
                contentView.findViewById<ImageView>(R.id.image_price).setImageResource(R.drawable.green_center)
            }
            text_goods_mo.text = "价格排序"
            loadingDialog!!.show()
            initAdapter()
            getGoods()
            popupWindow!!.dismiss()
        }

        if (count_time%3 == 1) {
            sort_type = "1"
            contentView.findViewById<ImageView>(R.id.image_time).setImageResource(R.drawable.green_down_03)
        } else if (count_time%3 == 2) {
            sort_type = "2"
            contentView.findViewById<ImageView>(R.id.image_time).setImageResource(R.drawable.green_up_03)
        } else if (count_time%3 == 0) {
            contentView.findViewById<ImageView>(R.id.image_time).setImageResource(R.drawable.green_center)
        }
        // Time option, with sort "time", following the same cycle.
        text_paixu_time.setOnClickListener {
            sort = "time"
            count_time++
            count_mo = 0
            page = 1
            count_price = 0
            count_xiao = 0
            if (count_time%3 == 1) {
                sort_type = "1"
                contentView.findViewById<ImageView>(R.id.image_time).setImageResource(R.drawable.green_down_03)
            } else if (count_time%3 == 2) {
                sort_type = "2"
                contentView.findViewById<ImageView>(R.id.image_time).setImageResource(R.drawable.green_up_03)
            } else if (count_time%3 == 0) {
                sort_type = ""
                contentView.findViewById<ImageView>(R.id.image_time).setImageResource(R.drawable.green_center)
            }
            text_goods_mo.text = "时间排序"
            loadingDialog!!.show()
            initAdapter()
            getGoods()
            popupWindow!!.dismiss()
        }

        if (popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        } else {
            // Shown below linear_goods_jia, the same anchor the category list uses.
            popupWindow!!.showAsDropDown(linear_goods_jia)
        }

    }

    /**
     * Rebuilds the attribute chip row from the displayed list, one item_search view per entry.
     * Each view takes the title as text, the id as hint and the display index as tag. Colour comes
     * from arrayList_choose at the same index: green with white text when type is 1, grey
     * otherwise. arrayList_choose must hold at least as many entries as the displayed list.
     */
    private fun addGg(
        arrayList_choose: ArrayList<GoodsInfo.AttributeBean>,
        shuxing_class1: ArrayList<GoodsInfo.AttributeBean>
    ) {
        pop_shuxing.removeAllViews()
        val i = shuxing_class1.size
        for (i1 in 0 until i) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.item_search, null)
            val btn_search_name =
                contentView.findViewById<TextView>(R.id.text_search_name)
            btn_search_name.text = shuxing_class1[i1].title
            btn_search_name.hint = shuxing_class1[i1].id.toString()
            btn_search_name.tag = i1
            if (arrayList_choose[i1].type == 1) {
                btn_search_name.setBackgroundResource(R.drawable.btn_green_cricle)
                btn_search_name.setTextColor(resources.getColor(R.color.white))
            } else {
                btn_search_name.setBackgroundResource(R.drawable.btn_grey_cricle)
                btn_search_name.setTextColor(resources.getColor(R.color.black3))
            }

            // The loop flips type only at the tapped index of the full shuxing_class, and
            // checkShuxing then redraws the row so the colour follows the new flag. A first tap
            // sets type to 1, and a second tap sets it back to 0.
            btn_search_name.setOnClickListener {
                val index = btn_search_name.tag as Int
                val size = shuxing_class1.size
                for (j in 0 until size) {
                    if (j == index) {
                        if (shuxing_class[j].type == 1) {
                            shuxing_class[j].type = 0
                        } else {
                            shuxing_class[j].type = 1
                        }
                    }
                }
                checkShuxing(shuxing_class1)
            }
            pop_shuxing.addView(contentView)
        }
    }

    /**
     * Redraws the attribute row, reading selection from the full shuxing_class but keeping the
     * given displayed list, so the expand state survives a tap.
     */
    private fun checkShuxing(
        shuxing_class1: ArrayList<GoodsInfo.AttributeBean>
    ) {
        pop_shuxing.removeAllViews()
        addGg(shuxing_class, shuxing_class1)
    }

    /**
     * Same chip row for the style group: drawn into pop_style, colours read from arrayList_choose,
     * and taps toggling flags on style_class.
     */
    private fun addPp(
        arrayList_choose: ArrayList<GoodsInfo.StyleBean>,
        style_class1: ArrayList<GoodsInfo.StyleBean>
    ) {
        pop_style.removeAllViews()
        val i = style_class1.size
        for (i1 in 0 until i) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.item_search, null)
            val btn_search_name =
                contentView.findViewById<TextView>(R.id.text_search_name)
            btn_search_name.text = style_class1[i1].title
            btn_search_name.hint = "${style_class1[i1].id}"
            btn_search_name.tag = i1
            if (arrayList_choose[i1].type == 1) {
                btn_search_name.setBackgroundResource(R.drawable.btn_green_cricle)
                btn_search_name.setTextColor(resources.getColor(R.color.white))
            } else {
                btn_search_name.setBackgroundResource(R.drawable.btn_grey_cricle)
                btn_search_name.setTextColor(resources.getColor(R.color.black3))
            }

            btn_search_name.setOnClickListener {
                val index = btn_search_name.tag as Int
                val size = style_class1.size
                for (j in 0 until size) {
                    if (j == index) {
                        if (style_class[j].type == 1) {
                            style_class[j].type = 0
                        } else {
                            style_class[j].type = 1
                        }
                    }
                }
                checkStyle(style_class1)
            }
            pop_style.addView(contentView)
        }
    }

    /**
     * Redraws the style row against the full style_class with the current displayed list.
     */
    private fun checkStyle(
        style_class1: ArrayList<GoodsInfo.StyleBean>
    ) {
        pop_style.removeAllViews()
        addPp(style_class, style_class1)
    }

    /**
     * Same chip row for the material group, drawn into pop_caizhi, with taps toggling
     * caizhi_class.
     */
    private fun addcaizhi(
        arrayList_choose: ArrayList<GoodsInfo.MaterialBean>,
        caizhi_class1: ArrayList<GoodsInfo.MaterialBean>
    ) {
        pop_caizhi.removeAllViews()
        val i = caizhi_class1.size
        for (i1 in 0 until i) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.item_search, null)
            val btn_search_name =
                contentView.findViewById<TextView>(R.id.text_search_name)
            btn_search_name.text = caizhi_class1[i1].title
            btn_search_name.hint = "${caizhi_class1[i1].id}"
            btn_search_name.tag = i1
            if (arrayList_choose[i1].type == 1) {
                btn_search_name.setBackgroundResource(R.drawable.btn_green_cricle)
                btn_search_name.setTextColor(resources.getColor(R.color.white))
            } else {
                btn_search_name.setBackgroundResource(R.drawable.btn_grey_cricle)
                btn_search_name.setTextColor(resources.getColor(R.color.black3))
            }

            // Flips caizhi_class at the tapped index and redraws through checkCaizhi.
            btn_search_name.setOnClickListener {
                val index = btn_search_name.tag as Int
                val size = caizhi_class1.size
                for (j in 0 until size) {
                    if (j == index) {
                        if (caizhi_class[j].type == 1) {
                            caizhi_class[j].type = 0
                        } else {
                            caizhi_class[j].type = 1
                        }
                    }
                }
                checkCaizhi(caizhi_class1)
            }
            pop_caizhi.addView(contentView)
        }
    }

    private fun checkCaizhi(
        caizhi_class1: ArrayList<GoodsInfo.MaterialBean>
    ) {
        pop_caizhi.removeAllViews()
        addcaizhi(caizhi_class, caizhi_class1)
    }

    /**
     * Same chip row for the place group, drawn into pop_chan, with taps toggling chan_class.
     */
    private fun addchan(
        arrayList_choose: ArrayList<GoodsInfo.PlaceBean>,
        chan_class1: ArrayList<GoodsInfo.PlaceBean>
    ) {
        pop_chan.removeAllViews()
        val i = chan_class1.size
        for (i1 in 0 until i) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.item_search, null)
            val btn_search_name =
                contentView.findViewById<TextView>(R.id.text_search_name)
            btn_search_name.text = chan_class1[i1].title
            btn_search_name.hint = "${chan_class1[i1].id}"
            btn_search_name.tag = i1
            if (arrayList_choose[i1].type == 1) {
                btn_search_name.setBackgroundResource(R.drawable.btn_green_cricle)
                btn_search_name.setTextColor(resources.getColor(R.color.white))
            } else {
                btn_search_name.setBackgroundResource(R.drawable.btn_grey_cricle)
                btn_search_name.setTextColor(resources.getColor(R.color.black3))
            }

            // Flips chan_class at the tapped index and redraws through checkChan.
            btn_search_name.setOnClickListener {
                val index = btn_search_name.tag as Int
                val size = chan_class1.size
                for (j in 0 until size) {
                    if (j == index) {
                        if (chan_class[j].type == 1) {
                            chan_class[j].type = 0
                        } else {
                            chan_class[j].type = 1
                        }
                    }
                }
                checkChan(chan_class1)
            }
            pop_chan.addView(contentView)
        }
    }

    /**
     * Redraws the place row against the full chan_class, keeping the displayed list so a collapsed
     * group stays collapsed.
     */
    private fun checkChan(
        chan_class1: ArrayList<GoodsInfo.PlaceBean>
    ) {
        pop_chan.removeAllViews()
        addchan(chan_class, chan_class1)
    }
}
