/*
 * Shows a three-tab screen that fetches items from the server ten at a time and lays them out in a
 * two-column grid. The first tab posts to MAIN_GRAS_URL and gets both a banner carousel and a list
 * whose likes can be toggled. The other two tabs post to GRASS_KAI_URL with the tab index and an
 * optional category filter. The fields page, sort, type1 and type are shared: click listeners set
 * them before a request, and handler(msg) reads page again when the reply arrives to decide
 * whether to replace or append. Sort, tab and filter changes rebuild the adapter through
 * initAdapter or initGoodsAdapter before fetching, so a new first page starts from an empty list.
 */
package com.valtavia.wxl.zhuomicang.ui.zhong.fragment

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.info.ZhongInfo
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.SearchActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.WebviewActivity
import com.valtavia.wxl.zhuomicang.ui.zhong.activity.ZhongReleaseActivity
import com.valtavia.wxl.zhuomicang.ui.zhong.adapter.ZhongGoodsAdapter
import com.valtavia.wxl.zhuomicang.ui.zhong.adapter.ZhongXiangAdapter
import com.valtavia.wxl.zhuomicang.ui.zhong.adapter.ZhongreasonAdapter
import com.wt.weiutils.banner.CustomBanner
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.fragment_zhong.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Uses activity_2, gson, log, showToastShort, setPrepared and isPrepared without declaring them
 * here. Each postJson call passes a request code as its third argument, and handler(msg) switches
 * on msg.what against those same codes.
 */
class ZhongFragment : ProV4Fragment(){
    /**
     * Grid adapter for the first tab, replaced on every initAdapter call. The MAIN_GRAS and
     * GRASS_COLLECTION replies dereference it with !!, so it must exist before they arrive.
     */
    var adapter: ZhongXiangAdapter? = null
    var adapter_goods: ZhongGoodsAdapter? = null
    /**
     * Counts time-header clicks, and the parity picks the direction: the first click gives 1 (odd)
     * and time_desc, the second gives 2 and time_asc.
     */
    var limit_time = 0
    /**
     * Counts like-header clicks on the first tab, and its parity picks collect_desc (odd) or
     * collect_asc (even). A time click resets it to 0, so the next like click starts again at
     * descending.
     */
    var limit_zan = 0
    private var popupWindow: PopupWindow? = null//赛选
    /**
     * Index of the row whose like button was last tapped. The GRASS_COLLECTION reply updates that
     * row, so a second tap before the reply moves the target.
     */
    var position = 0
    /**
     * Rebuilt on each first-page reply in the same order as the image URLs given to the carousel,
     * so a clicked page index maps to its entry here.
     */
    var banners: ArrayList<MessageInfo>? = ArrayList<MessageInfo>()
    var banner_title: ArrayList<MessageInfo>? = ArrayList<MessageInfo>()
    /**
     * 1-based page number. Refresh, sort changes and tab changes reset it to 1, and load-more
     * increments it. Replies treat 1 as replace and any other value as append.
     */
    var page = 1
    /**
     * Category id picked in the filter popup. Only getGoods sends it, and sort and tab changes
     * clear it.
     */
    var type1=""
    /**
     * Server sort key: collect_asc/collect_desc or time_asc/time_desc on the first tab, "time" on
     * the others, and empty after a tab change.
     */
    var sort=""
    /**
     * Selected tab index as a string, sent by getGoods and compared with "1" when tagging item
     * status.
     */
    var type=""
    var tabNumber = 1
    /**
     * Backing list handed to ZhongXiangAdapter. initAdapter clears it, and the like reply indexes
     * into it by position.
     */
    var collectList = ArrayList<ZhongInfo>()
    /**
     * Backing list for ZhongGoodsAdapter. The item click looks up a product id in it by position.
     */
    var collectList_goods = ArrayList<ZhongInfo>()
    /**
     * Id of the item whose like is toggled, set just before getCollection.
     */
    var gid = ""//id
    /**
     * Marks the fragment prepared once the view is inflated, so loadData can proceed.
     */
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_zhong, container, false)
        setPrepared(true)
        return view
    }

    /**
     * Wires every listener after the synthetic view references are available, then loads the first
     * tab.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setStatusBar(R.color.white)
        initTabLayout(arrayListOf("我想团","开团","截团"))
        // page is incremented before the request, so the reply sees a page other than 1 and
        // appends.
        refreshLayout.setOnLoadMoreListener {
            page++
            if (tabNumber==1) {
                getInfo()
            }else{
                getGoods()
            }
        }
        // Refresh goes back to page 1, so the reply replaces the list.
        refreshLayout.setOnRefreshListener {
            page = 1
            if (tabNumber==1) {
                getInfo()
            }else{
                getGoods()
            }
        }

        // The same header acts as the like-count sort on the first tab and as a filter menu on the
        // other tabs. type1 is cleared in both cases.
        linear_zhong_zan.setOnClickListener {
            type1 = ""
            if (tabNumber ==1){
                limit_zan++
                if (limit_zan % 2 == 0) {
                    sort="collect_asc"
                    image_mo.setImageResource(R.drawable.green_up_03)
                } else {
                    sort="collect_desc"
                    image_mo.setImageResource(R.drawable.green_down_03)
                }
                page = 1
                // A new adapter over an emptied list means the page-1 reply fills a fresh grid
                // under the new sort.
                initAdapter()
                getInfo()
            }else{
                dialogPai()
            }
        }
        // linktype picks the destination: 1 opens a product detail with url as product_id, 2 opens
        // a web view on url, 3 opens a find detail with url as fid, and 4 opens a generic goods
        // list. Any other value does nothing, and the size check ignores pages beyond the stored
        // banners.
        bannerViewPager.setOnPageClickListener { pos, _ ->
            if(pos < banners!!.size) {
                if (banners!![pos].url == "") {
                    if (banners!![pos].url == "/") {
                        return@setOnPageClickListener
                    }
                }
                if (banners!![pos].linktype == "1") {
                    val intent = Intent(activity_2!!, GoodsDetailActivity::class.java)
                    intent.putExtra("product_id", banners!![pos].url.toString())
                    startActivity(intent)
                } else if (banners!![pos].linktype == "2") {
                    val intent = Intent(activity_2, WebviewActivity::class.java)
                    log("banner_id!![position].url--------------->${banners!![pos].url}")
                    intent.putExtra("url", banners!![pos].url)
                    startActivity(intent)
                } else if (banners!![pos].linktype == "3") {
                    val intent = Intent(activity_2!!, FindDetailActivity::class.java)
                    intent.putExtra("type", "2")
                    intent.putExtra("fid", banners!![pos].url)
                    startActivity(intent)
                } else if (banners!![pos].linktype == "4") {
                    val intent = Intent(activity_2!!, GoodsActivity::class.java)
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
        }
        // A time click also resets the like-sort counter and the category filter. On tabs 2 and 3
        // it sends plain "time" with no direction and does not change the arrow icon.
        linear_zhong_time.setOnClickListener {
            limit_zan = 0
            page=1
            type1=""
            // Pre-increment, so the parity check sees the new count.
            val i=++limit_time
            if (tabNumber ==1){
                if (i % 2 == 0) {
                    sort="time_asc"
                    image_time.setImageResource(R.drawable.green_up_03)
                } else {
                    sort="time_desc"
                    image_time.setImageResource(R.drawable.green_down_03)
                }
                initAdapter()
                getInfo()
            }else{
                sort="time"
                initGoodsAdapter()
                getGoods()
            }
        }
        // Opens the release screen.
        image_release.setOnClickListener {
            startActivity(Intent(activity_2!!, ZhongReleaseActivity::class.java))
        }
        // Opens the search screen.
        image_search.setOnClickListener {
            startActivity(Intent(activity_2!!, SearchActivity::class.java))
        }
        // The first tab is the default (tabNumber=1), so the first load is getInfo.
        loadData()
        getInfo()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Runs isVisable only after createView has set the prepared flag.
     */
    override fun loadData() {
        if(isPrepared()) {
            isVisable()
        }
    }


    override fun onStop() {
        super.onStop()
    }
    /**
     * Request for the first tab: token, page, sort and a fixed limit of 10. The reply is handled
     * under MAIN_GRAS_CODE.
     */
    private fun getInfo() {
        val json = JSONObject()
        json.put("token", Share.getToken(activity_2!!))
        json.put("page", page)
        json.put("sort", sort)
        json.put("limit", 10)
        HttpUtil.getInstance().postJson(Config.MAIN_GRAS_URL, json.toString(), Config.MAIN_GRAS_CODE, "", handler)
    }
    /**
     * Request for tabs 2 and 3. It adds the category filter type1 and the tab index type to the
     * fields that getInfo sends.
     */
    private fun getGoods() {
        val json = JSONObject()
        json.put("token", Share.getToken(activity_2!!))
        json.put("page", page)
        json.put("sort", sort)
        json.put("type1", type1)
        json.put("type", type)
        json.put("limit", 10)
        HttpUtil.getInstance().postJson(Config.GRASS_KAI_URL, json.toString(), Config.GRASS_KAI_CODE, "", handler)
    }
    /**
     * Asks the server to toggle the like state of item gid. The reply flips the local copy at
     * position.
     */
    private fun getCollection() {
        val json = JSONObject()
        json.put("token", Share.getToken(activity_2!!))
        json.put("gid", gid)
        HttpUtil.getInstance().postJson(Config.GRASS_COLLECTION_URL, json.toString(), Config.GRASS_COLLECTION_CODE, "", handler)
    }

    /**
     * Tabs are added in list order, so tab.position 0, 1 and 2 match the three titles. The
     * first-tab adapter is created here before any data arrives.
     */
    private fun initTabLayout(titles: ArrayList<String>) {
        for (s in titles) {
            order_tab_layout.addTab(order_tab_layout.newTab().setText(s))
        }
        text_zhong_zan.text="点赞量"
        initAdapter()
        //添加Tab选择监听
        order_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // tabNumber is 1-based and selects the request (1 for getInfo, 2 or 3 for getGoods),
                // while type is the 0-based tab index sent as a string. For example, the "开团" tab
                // gives tabNumber=2 and type="1".
                tabNumber = tab.position + 1
                type = tab.position.toString()
                // Both branches reset paging, sort and filter. The first tab shows neutral green
                // arrows and the like label, while the others show grey arrows with a default-sort
                // label and switch to the goods adapter.
                if (tabNumber==1){
                    page = 1
                    sort=""
                    type1=""
                    image_mo.setImageResource(R.drawable.green_center)
                    image_time.setImageResource(R.drawable.green_center)
                    text_zhong_zan.text="点赞量"
                    initAdapter()
                    getInfo()
                }else{
                    page = 1
                    sort=""
                    type1=""
                    image_time.setImageResource(R.drawable.grey_down)
                    image_mo.setImageResource(R.drawable.grey_down)
                    text_zhong_zan.text="默认排序"
                    initGoodsAdapter()
                    getGoods()
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }
    /**
     * msg.obj is cast to String and parsed as JSON in each branch, so a non-string or non-JSON
     * reply throws.
     */
    override fun handler(msg: Message) {
        val s = msg.obj as String
        when (msg.what) {
            Config.GRASS_COLLECTION_CODE -> {
                val json = JSONObject(s)
                if (json.optInt("code") == 200) {
                    // The toggle works on the row whose index was stored by the last linear_zhong_bt
                    // click. The server's success only confirms the flip, and the local is_collect
                    // and zan_num are changed to match.
                    if (collectList[position].is_collect=="0"){
                        collectList[position].is_collect="1"
                        collectList[position].zan_num += 1
                    }else{
                        collectList[position].is_collect="0"
                        collectList[position].zan_num -=1
                    }
                    // Only the touched row is redrawn.
                    adapter!!.notifyItemChanged(position)
                } else {
                    // Any code other than 200 leaves the list unchanged and shows the server's
                    // msg.
                    showToastShort(activity_2!!, json.getString("msg"))
                }
            }
            // First-tab list reply. The banners are read only when page is 1.
            Config.MAIN_GRAS_CODE ->{
                // Only a first page rebuilds the banners, so only it empties their targets.
                if (page == 1) {
                    banners = ArrayList<MessageInfo>()
                    banner_title = ArrayList<MessageInfo>()
                }
                val json = JSONObject(s)
                if (json.optInt("code") == 200) {
                    val data = json.optJSONObject("data")
                    val string = data!!.optString("list")
                    val listInfo: JSONArray = data.getJSONArray("banner")
                    val info: List<ZhongInfo> = gson!!.fromJson(string, object : TypeToken<List<ZhongInfo?>?>() {}.type)
                    val list = ArrayList<String>()
                    // Builds two parallel lists with one entry per banner: image URLs for the
                    // carousel and link data for the click handler. Index i refers to the same
                    // banner in both.
                    if (page == 1) {
                        for (i in 0 until listInfo.length()) {
                            list.add(listInfo.getJSONObject(i).getString("imgurl"))
                            val messageInfo = MessageInfo()
                            messageInfo.linktype = listInfo.getJSONObject(i).getString("linktype")
                            messageInfo.url = listInfo.getJSONObject(i).getString("url")
                            messageInfo.id = listInfo.getJSONObject(i).getString("id")
                            banners!!.add(messageInfo)
                        }
                        // The view may already be gone when a reply arrives, so every view update
                        // is guarded by a null check.
                        if (bannerViewPager != null) {
                            CustomBanner.setPageString1(bannerViewPager, list, activity_2)
                            bannerViewPager.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY)
                            bannerViewPager.setIndicatorGravity(CustomBanner.IndicatorGravity.CENTER)
                            bannerViewPager.setIndicatorInterval(8)
                            bannerViewPager.startTurning(3000)
                        }
                    }
                    // Appends on later pages and replaces on page 1. An empty later page calls
                    // finishLoadMoreWithNoMoreData, which tells the refresh layout that the end of
                    // the data has been reached.
                    if (refreshLayout != null) {
                        if (page != 1) {
                            adapter!!.updateData(info as ArrayList<ZhongInfo>)
                            if (info.isNotEmpty()) {
                                refreshLayout.finishLoadMore()
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            }
                        } else {
                            refreshLayout.finishRefresh()
                            if (info.isNotEmpty()) {
                                adapter!!.updateDataClear(info as ArrayList<ZhongInfo>)
                                refreshLayout.finishRefresh()
                                linear_no_data.visibility = View.GONE
                                recycler_goods.visibility = View.VISIBLE
                            } else {
                                // An empty first page clears the grid and shows the no-data view
                                // in its place.
                                adapter!!.updateDataClear(ArrayList<ZhongInfo>())
                                linear_no_data.visibility = View.VISIBLE
                                recycler_goods.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    // On failure, a later page is marked as having no more data. A first page
                    // shows the empty state and ends the refresh as unsuccessful.
                    if (refreshLayout != null) {
                        if (page != 1) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            linear_no_data.visibility = View.VISIBLE
                            recycler_goods.visibility = View.GONE
                            refreshLayout.finishRefresh(false)
                        }
                    }
                }
            }
            // Goods reply for tabs 2 and 3. It also refreshes the category list used by the filter
            // popup.
            Config.GRASS_KAI_CODE->{
                val json = JSONObject(s)
                if (json.optInt("code")==200){
                    val data = json.optJSONObject("data")
                    val string = data!!.optString("list")
                    val info: List<ZhongInfo> = gson!!.fromJson(string, object : TypeToken<List<ZhongInfo?>?>() {}.type)
                    val s2 = json.getString("data")
                    // Categories are read only when the raw data text does not contain an empty
                    // catelist array. If it does, for example when data holds "catelist":[],
                    // arrayList keeps its previous contents.
                    if (!s2.contains("\"catelist\":[]")) {
                        val catelist = data.optJSONObject("catelist")
                        val string1 = catelist!!.optString("data")
                        val info1: List<MessageInfo> = gson!!.fromJson(string1,object : TypeToken<List<MessageInfo?>?>() {}.type)
                        arrayList.clear()
                        arrayList.addAll(info1)
                    }
                    // Each item is tagged with status 1 when type is "1" (the second tab) and with
                    // 2 otherwise, before it reaches ZhongGoodsAdapter.
                    if (type==1.toString()){
                        for (i in 0 until info.size){
                            info[i].status=1
                        }
                    }else{
                        for (i in 0 until info.size){
                            info[i].status=2
                        }
                    }
                    // Appends on later pages and replaces on page 1, toggling between the no-data
                    // view and the grid the same way as the first-tab reply.
                    if (refreshLayout != null) {
                        if (page != 1) {
                            adapter_goods!!.updateData(info as ArrayList<ZhongInfo>)
                            if (info.isNotEmpty()) {
                                refreshLayout.finishLoadMore()
                            } else {
                                refreshLayout.finishLoadMore()
                            }
                        } else {
                            refreshLayout.finishRefresh()
                            if (info.isNotEmpty()) {
                                adapter_goods!!.updateDataClear(info as ArrayList<ZhongInfo>)
                                linear_no_data.visibility = View.GONE
                                recycler_goods.visibility = View.VISIBLE
                            } else {
                                adapter_goods!!.updateDataClear(ArrayList<ZhongInfo>())
                                linear_no_data.visibility = View.VISIBLE
                                recycler_goods.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    // On failure, a later page only ends the load. A first page shows the empty
                    // state.
                    if (refreshLayout != null) {
                        if (page != 1) {
                            refreshLayout.finishLoadMore()
                        } else {
                            linear_no_data.visibility = View.VISIBLE
                            recycler_goods.visibility = View.GONE
                            refreshLayout.finishRefresh(false)
                        }
                    }
                }
            }
        }
    }
    /**
     * Given to ZhongXiangAdapter. Each like button's tag must hold its row index as an Int, or the
     * cast throws.
     */
    private val listener = View.OnClickListener { v ->
        when (v.id) {
            R.id.linear_zhong_bt -> {
                position = v.tag as Int
                // The id is read before the request, so getCollection sends the item that was
                // tapped.
                gid = collectList[position].id.toString()
                getCollection()
            }
        }
    }
    /**
     * Clears the shared list and installs a new two-column adapter over it. Item clicks and long
     * clicks do nothing on this tab.
     */
    private fun initAdapter() {
        collectList.clear()
        if (recycler_goods != null) {
            recycler_goods.layoutManager = GridLayoutManager(activity_2, 2)
            adapter = ZhongXiangAdapter(activity_2!!,collectList, listener)
            recycler_goods.adapter = adapter
            adapter!!.getListener(object :ItemClickListener {
                override fun onItemClick(position: Int) {

                }
                override fun onLongClick(position: Int) {
                }
            })
        }
    }
    /**
     * Same reset for tabs 2 and 3. A tap opens the product detail for the tapped row's id.
     */
    private fun initGoodsAdapter() {
        collectList_goods.clear()
        if (recycler_goods != null) {
            recycler_goods.layoutManager = GridLayoutManager(activity_2, 2)
            adapter_goods = ZhongGoodsAdapter(activity_2!!,collectList_goods)
            recycler_goods.adapter = adapter_goods
            adapter_goods!!.getListener(object :ItemClickListener{
                override fun onItemClick(position: Int) {
                    val intent = Intent(activity_2!!, GoodsDetailActivity::class.java)
                    intent.putExtra("product_id", collectList_goods[position].id.toString())
                    startActivity(intent)
                }
                override fun onLongClick(position: Int) {

                }

            })
        }
    }

    /**
     * Categories from the last goods reply that carried a catelist, listed by the filter popup.
     */
    val arrayList = ArrayList<MessageInfo>()
    /**
     * Builds a new popup each time, as wide as the display, focusable and dismissed by outside
     * touches. Picking a row sets type1 to that category's id, clears sort and reloads the goods.
     */
    private fun dialogPai() {//赛选
        val view2 = LayoutInflater.from(activity_2).inflate(R.layout.dialog_reason, null)
        val width = activity_2!!.windowManager.defaultDisplay.width
        popupWindow = PopupWindow(view2, width, RelativeLayout.LayoutParams.WRAP_CONTENT, false)
        popupWindow!!.isClippingEnabled = false
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true // 设置非PopupWindow区域可触摸
        // A background drawable is set so that outside touches can dismiss the popup on older
        // Android versions.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        val recyclerView=view2.findViewById<RecyclerView>(R.id.recycler_reason)
        val button=view2.findViewById<Button>(R.id.btn_sure)
        // The title, confirm button and fixed-size list are set so that a single tap on a row
        // applies the filter.
        view2.findViewById<TextView>(R.id.text_ttle).visibility = View.GONE
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity_2)
        val adapter=ZhongreasonAdapter(activity_2!!,arrayList)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        button.visibility = View.GONE
        adapter.getListener(object :ItemClickListener{
            override fun onItemClick(position: Int) {
                type1=arrayList[position].id
                sort=""
                popupWindow!!.dismiss()
                initGoodsAdapter()
                getGoods()
            }
            override fun onLongClick(position: Int) {

            }
        })
        if (popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        } else {
            // The popup opens just below the sort header.
            popupWindow!!.showAsDropDown(text_zhong_zan)
        }
    }
}
