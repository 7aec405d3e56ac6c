/*
 * Shows two paged lists in one RecyclerView: a two-column grid of find posts when type is "1" and
 * a single-column news list when type is "2". Each request goes out through HttpUtil with a
 * request code, and handler receives the response and dispatches on msg.what. The category
 * response either builds the top tabs or fills arrayList for a popup of subcategories, depending
 * on type and pid. The fields type, pid, type1, type2, typeid, sort and page together form the
 * request state. Every tab, popup or sort change sets page to 1 and installs a fresh adapter for
 * the current mode before it sends the request.
 */
package com.valtavia.wxl.zhuomicang.ui.find.fragment

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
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
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindReleaseActivity
import com.valtavia.wxl.zhuomicang.ui.find.adapter.FindAdapter
import com.valtavia.wxl.zhuomicang.ui.find.adapter.FindGoodsAdapter
import com.valtavia.wxl.zhuomicang.ui.zhong.adapter.ZhongreasonAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.fragment_find.*
import org.json.JSONObject

class FindFragment : ProV4Fragment() {
    /**
     * Runs for each HTTP response posted with one of three request codes; msg.obj is cast to
     * String, so each response must carry the raw JSON body.
     */
    override fun handler(msg: Message) {
        val json = msg.obj as String
        var jsonObject: JSONObject
        when(msg.what){
            Config.FIND_SORT_CODE ->{
                // The loading dialog is dismissed before the body is parsed, so it closes even
                // when code is not 200 or parsing throws.
                loadingDialog!!.dismiss()
                jsonObject = JSONObject(json)
                if(jsonObject.optInt("code") == 200){
                    val list: ArrayList<MessageInfo> = gson!!.fromJson(
                        jsonObject.getString("data"),
                        object : TypeToken<ArrayList<MessageInfo>>() {}.type
                    )
                    // A "文章" entry with an empty id is appended after the server categories. The
                    // tab listener treats position list.size - 1 as the news tab, so with 3 server
                    // categories there are 4 tabs and index 3 opens the news list.
                    val info = MessageInfo()
                    info.setId("")
                    info.setTitle("文章")
                    list.add(info)
                    // With type "1" and an empty pid (the first load), the categories become the
                    // top tabs. With a pid set by a tab, and always in news mode, the same
                    // response fills the subcategory popup.
                    if(type == "1"){
                        if(!pid.equals("")){
                            val info = MessageInfo()
                            info.setId("")
                            info.setTitle("全部分类")
                            // "全部分类" is placed first with an empty id, so choosing it sends an
                            // empty type2 or typeid.
                            arrayList.add(info)
                            // data is parsed again so that the popup entries do not include the
                            // "文章" entry appended to the first list.
                            val list: ArrayList<MessageInfo> = gson!!.fromJson(
                                jsonObject.getString("data"),
                                object : TypeToken<ArrayList<MessageInfo>>() {}.type
                            )
                            arrayList.addAll(list)
                            dialogPai()
                        }else{
                            initTabLayout(list)
                        }
                    }else{
                        val info = MessageInfo()
                        info.setId("")
                        info.setTitle("全部分类")
                        arrayList.add(info)
                        val list: ArrayList<MessageInfo> = gson!!.fromJson(
                            jsonObject.getString("data"),
                            object : TypeToken<ArrayList<MessageInfo>>() {}.type
                        )
                        arrayList.addAll(list)
                        dialogPai()
                    }
                }
            }
            // When page is above 1, rows are appended, and an empty page ends load-more. When page
            // is 1, rows are replaced, and an empty result swaps the recycler for the no-data
            // placeholder.
            Config.FIND_LIST_CODE ->{//发现列表
                loadingDialog!!.dismiss()
                jsonObject = JSONObject(json)
                if(jsonObject.optInt("code") == 200){
                    val objects = jsonObject.optJSONObject("data")
                    val list:ArrayList<MessageInfo> = gson!!.fromJson(
                        objects!!.optString("list"),
                        object : TypeToken<ArrayList<MessageInfo>>(){}.type)

                    // The whole update is skipped when refreshLayout is null, so a response that
                    // arrives after the layout's views are gone changes nothing.
                    if(refreshLayout != null){
                        if(page != 1){
                            //上拉加载
                            adapter_goods!!.updateData(list)
                            if(list.size != 0){
                                refreshLayout!!.finishLoadMore()
                            }else{
                                refreshLayout!!.finishLoadMoreWithNoMoreData()
                            }
                        }else{
                            if(list.size != 0){
                                adapter_goods!!.updateDataClear(list)
                                refreshLayout!!.finishRefresh()
                                linear_no_data!!.visibility = View.GONE
                                recycler_goods!!.visibility = View.VISIBLE
                            }else{
                                adapter_goods!!.updateDataClear(ArrayList())
                                refreshLayout!!.finishRefresh()
                                linear_no_data!!.visibility = View.VISIBLE
                                recycler_goods!!.visibility = View.GONE
                            }
                        }
                    }
                }else{
                    // When code is not 200, a later page is treated as the end of the data. A
                    // first page shows the placeholder and ends the refresh with a failure flag.
                    if(refreshLayout != null){
                        if(page != 1){
                            refreshLayout!!.finishLoadMoreWithNoMoreData();
                        }else{
                            linear_no_data!!.visibility = View.VISIBLE
                            recycler_goods!!.visibility = View.GONE
                            refreshLayout!!.finishRefresh(false)
                        }
                    }
                }
            }
            // Mirrors the find-list branch but feeds adapter, the news adapter installed by
            // initAdapter, which shares recycler_goods with the goods grid.
            Config.NEWS_LIST_CODE ->{//资讯列表
                loadingDialog!!.dismiss()
                jsonObject = JSONObject(json)
                if(jsonObject.optInt("code") == 200){
                    val objects = jsonObject.optJSONObject("data")
                    val list:ArrayList<MessageInfo> = gson!!.fromJson(
                        objects!!.optString("list"),
                        object : TypeToken<ArrayList<MessageInfo>>(){}.type)

                    if(refreshLayout != null){
                        if(page != 1){
                            //上拉加载
                            adapter!!.updateData(list)
                            if(list.size != 0){
                                refreshLayout!!.finishLoadMore()
                            }else{
                                refreshLayout!!.finishLoadMoreWithNoMoreData()
                            }
                        }else{
                            if(list.size != 0){
                                adapter!!.updateDataClear(list)
                                refreshLayout!!.finishRefresh()
                                linear_no_data!!.visibility = View.GONE
                                recycler_goods!!.visibility = View.VISIBLE
                            }else{
                                adapter!!.updateDataClear(ArrayList())
                                refreshLayout!!.finishRefresh()
                                linear_no_data!!.visibility = View.VISIBLE
                                recycler_goods!!.visibility = View.GONE
                            }
                        }
                    }
                }else{
                    if(refreshLayout != null){
                        if(page != 1){
                            refreshLayout!!.finishLoadMoreWithNoMoreData();
                        }else{
                            linear_no_data!!.visibility = View.VISIBLE
                            recycler_goods!!.visibility = View.GONE
                            refreshLayout!!.finishRefresh(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * "1" selects the find list and "2" selects the news list. Every reload in this class branches
     * on this value.
     */
    var type:String = "1"
    /**
     * Category id sent by getInfo. When it is empty and type is "1", the category response builds
     * the tabs instead of the popup.
     */
    var pid:String = ""
    /**
     * Subcategory id chosen in the popup while in news mode.
     */
    var typeid:String = ""
    /**
     * Id of the selected find tab, sent as the first-level filter.
     */
    var type1:String = ""
    /**
     * Subcategory id chosen in the popup while in find mode; a tab change clears it.
     */
    var type2:String = ""
    /**
     * Cycles "" → "time" → "time1" → "" on each tap of the sort control.
     */
    var sort:String = ""
    /**
     * 1-based page number. Refresh and every filter change reset it to 1, load-more increments it,
     * and handler decides between replacing and appending by whether it equals 1.
     */
    var page:Int = 1
    var adapter : FindAdapter?=null
    var adapter_goods : FindGoodsAdapter?=null
    /**
     * Backing list for adapter_goods; initGoodsAdapter clears it and hands it to a new adapter.
     */
    var collectList_goods : ArrayList<MessageInfo> = ArrayList()//列表信息
    var collectList : ArrayList<MessageInfo> = ArrayList()//列表信息
    /**
     * Popup entries; the filter control clears it before each getInfo so entries do not pile up.
     */
    var arrayList: ArrayList<MessageInfo> = ArrayList()
    /**
     * Inflated once and returned again on later createView calls.
     */
    var rootView : View?=null
    private var popupWindow: PopupWindow? = null
    override fun createView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        // Set before anything else so that loadData can pass its guard.
        isPrepared = true
        // The inflated view is kept and reused. It must leave its old parent, if it still has one,
        // before it is returned again, because a view can have only one parent. On reuse, the
        // current list is reloaded.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_find,null)
        }else{
            val parent = rootView!!.parent as? ViewGroup
            parent?.removeView(rootView)
            if(type.equals("1")){
                getFind()
            }else{
                getNews()
            }
        }

        return rootView!!
    }

    /**
     * Wires every listener, then sends the first category request with type "1" and pid "", so the
     * response builds the tabs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setStatusBar(R.color.green)
        loadData()
        image_release!!.setOnClickListener {
            startActivity(Intent(activity!!,FindReleaseActivity::class.java))
        }
        refreshLayout!!.setOnLoadMoreListener {
            // page is incremented before the request, so handler treats the result as an append.
            page++
            if(type.equals("1")){
                getFind()
            }else{
                getNews()
            }
        }
        refreshLayout!!.setOnRefreshListener {
            page = 1
            if(type.equals("1")){
                getFind()
            }else{
                getNews()
            }
        }
        // Each tap moves sort to its next state and updates the label and arrow icon. The current
        // list is then reloaded from page 1 with a new adapter, which drops the old rows.
        linear_zhong_zan!!.setOnClickListener {
            when(sort){
                "" ->{//时间排序
                    sort = "time"
                    text_zhong_zan!!.text = "时间排序"
                    image_pai!!.setImageResource(R.drawable.green_down_03)
                }
                "time" ->{
                    sort = "time1"
                    text_zhong_zan!!.text = "时间排序"
                    image_pai!!.setImageResource(R.drawable.green_up_03)
                }
                "time1" ->{//取消排序（默认排序
                    sort = ""
                    text_zhong_zan!!.text = "默认排序"
                    image_pai!!.setImageResource(R.drawable.green_center)
                }
            }
            if(type.equals("1")){
                initGoodsAdapter()
                page = 1
                loadingDialog!!.show()
                getFind()
            }else{
                initAdapter()
                page = 1
                loadingDialog!!.show()
                getNews()
            }
        }
        // Opens the subcategory popup by asking for the children of the current pid. In news mode
        // pid is "", so the request is for type "2" at the top level.
        linear_zhong_time!!.setOnClickListener {
            arrayList.clear()
            getInfo()
        }
        // The dialog shown here is dismissed in the FIND_SORT_CODE branch of handler.
        loadingDialog!!.show()
        type = "1"
        pid = ""
        getInfo()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 懒加载
     */
    override fun loadData() {
        // Returns until createView has set isPrepared.
        if (!isPrepared) {
            return
        }
        isVisable
    }

    /**
     * 资讯分类
     */
    private fun getInfo() {
        // Sends only type and pid. handler then routes the result to the tabs or the popup, as
        // described above.
        val jsonObject = JSONObject()
        jsonObject.put("type",type)
        jsonObject.put("pid",pid)
        HttpUtil.getInstance().postJson(
            Config.FIND_SORT_URL, jsonObject.toString(),
            Config.FIND_SORT_CODE, "", handler
        )
    }

    /**
     * 资讯列表
     */
    private fun getNews() {
        // Asks for 10 rows per page, filtered by typeid and ordered by sort.
        val jsonObject = JSONObject()
        jsonObject.put("typeid",typeid)
        jsonObject.put("sort",sort)
        jsonObject.put("page",page)
        jsonObject.put("limit","10")
        HttpUtil.getInstance().postJson(
            Config.NEWS_LIST_URL, jsonObject.toString(),
            Config.NEWS_LIST_CODE, "", handler
        )
    }

    /**
     * 发现列表
     */
    private fun getFind() {
        // Asks for 10 rows per page, filtered by tab (type1) and subcategory (type2) and ordered
        // by sort.
        val jsonObject = JSONObject()
        jsonObject.put("type1",type1)
        jsonObject.put("type2",type2)
        jsonObject.put("sort",sort)
        jsonObject.put("page",page)
        jsonObject.put("limit","10")
        HttpUtil.getInstance().postJson(
            Config.FIND_LIST_URL, jsonObject.toString(),
            Config.FIND_LIST_CODE, "", handler
        )
    }

    /**
     * 添加tab布局
     */
    private fun initTabLayout(list: ArrayList<MessageInfo>) {
        // Existing tabs are removed first, so rebuilding from a new list does not duplicate them.
        if(order_tab_layout != null){
            order_tab_layout!!.removeAllTabs()
            for (category in list){
                order_tab_layout!!.addTab(order_tab_layout!!.newTab().setText(category.getTitle()))
            }
            initGoodsAdapter()
            // The first tab's id becomes both the list filter and the parent for later subcategory
            // requests. If the server returns no categories, index 0 is the "文章" entry and type1
            // is sent empty.
            type1 = list.get(0).getId()
            pid = list.get(0).getId()
            getFind()
            order_tab_layout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                override fun onTabReselected(tab: TabLayout.Tab) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Only the last tab, the appended "文章" entry, switches to the news list; every
                    // other tab filters the find list by its own category id.
                    if(tab.position == list.size - 1){
                        // The news tab resets the mode, sort, subcategory and labels, then loads
                        // news page 1.
                        initAdapter()
                        type = "2"
                        pid = ""
                        page = 1
                        text_zhong_time!!.text = "全部分类"
                        sort = ""
                        text_zhong_zan!!.text = "默认排序"
                        typeid = ""
                        image_pai!!.setImageResource(R.drawable.green_center)
                        getNews()
                    }else{
                        initGoodsAdapter()
                        type = "1"
                        // The tab's id drives both the find list and the next subcategory popup,
                        // through pid.
                        type1 = list.get(tab.position).getId()
                        pid = list.get(tab.position).getId()
                        page = 1
                        text_zhong_time!!.text = "全部分类"
                        sort = ""
                        type2 = ""
                        text_zhong_zan!!.text = "默认排序"
                        image_pai!!.setImageResource(R.drawable.green_center)
                        getFind()

                    }
                }
            })
        }
    }

    /**
     * Installs a two-column grid over a cleared collectList_goods. Taps open FindDetailActivity
     * with type "1" and the row's id, looked up in collectList_goods by position, so the lookup
     * works only while the adapter's rows are held in that list.
     */
    private fun initGoodsAdapter() {
        collectList_goods.clear()
        recycler_goods!!.setHasFixedSize(true)
        recycler_goods!!.setNestedScrollingEnabled(false)
        recycler_goods!!.setLayoutManager(GridLayoutManager(activity,2))
        adapter_goods = FindGoodsAdapter(activity!!, collectList_goods)
        recycler_goods!!.setAdapter(adapter_goods)
        //item点击
        adapter_goods!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(activity!!, FindDetailActivity::class.java)
                intent.putExtra("type","1")
                intent.putExtra("fid",collectList_goods.get(position).getId())
                startActivity(intent)
            }
            override fun onLongClick(position: Int) {
            }
        })
    }

    /**
     * Installs a vertical list over a cleared collectList. The layout manager reports that it
     * cannot scroll vertically, so the recycler never scrolls on its own. Taps open the detail
     * screen with type "2".
     */
    private fun initAdapter() {
        collectList.clear()
        val layoutManager: LinearLayoutManager =
            object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false){
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        recycler_goods!!.setHasFixedSize(true)
        recycler_goods!!.setNestedScrollingEnabled(false)
        recycler_goods!!.setLayoutManager(layoutManager)
        adapter = FindAdapter(activity!!, collectList)
        recycler_goods!!.setAdapter(adapter)
        //item点击
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(activity!!, FindDetailActivity::class.java)
                intent.putExtra("type","2")
                intent.putExtra("fid",collectList.get(position).getId())
                startActivity(intent)
            }
            override fun onLongClick(position: Int) {
            }
        })
    }

    /**
     * 分类弹框
     */
    private fun dialogPai() {
        // Builds a popup as wide as the display, listing arrayList, and anchors it below
        // linear_zhong_zan.
        val view =
            LayoutInflater.from(activity).inflate(R.layout.dialog_reason, null)

        popupWindow = PopupWindow(
            view,
            activity!!.getWindowManager().getDefaultDisplay().getWidth(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        )
        popupWindow!!.setClippingEnabled(false)
        popupWindow!!.setFocusable(true)
        popupWindow!!.setOutsideTouchable(true)
        // Setting a background drawable, together with outside-touchable, lets a tap outside the
        // popup dismiss it.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_reason)
        val btnConfirm: Button = view.findViewById(R.id.btn_sure)
        val text_ttle: TextView = view.findViewById(R.id.text_ttle)
        // The title and confirm button are hidden, so a tap on an item makes the choice.
        text_ttle.visibility = View.GONE
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        val adapter = ZhongreasonAdapter(activity!!, arrayList)
        recyclerView.setAdapter(adapter)
        adapter.notifyDataSetChanged()
        btnConfirm.visibility = View.GONE
        adapter.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
            // The chosen entry sets the label and closes the popup. It then resets page and the
            // adapter and sends its id as type2 in find mode or typeid in news mode. The first
            // entry, "全部分类", sends an empty id.
            val category = arrayList[position]
                run {
                    text_zhong_time!!.text = category.getTitle()
                    popupWindow!!.dismiss()
                    page = 1
                    if(type.equals("1")){
                        initGoodsAdapter()
                        type2 = (arrayList.get(position)).getId()
                        getFind()
                    }else{
                        initAdapter()
                        typeid = (arrayList.get(position)).getId()
                        getNews()
                    }

                }
            }
            override fun onLongClick(position: Int) {
            }
        })
        if (popupWindow!!.isShowing()) {
            popupWindow!!.dismiss()
        } else {
            popupWindow!!.showAsDropDown(linear_zhong_zan);
        }
    }
}
