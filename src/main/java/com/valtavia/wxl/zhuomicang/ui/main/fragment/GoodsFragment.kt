/*
 * Shows goods search results for the text in the host SearchListActivity's title as a paged
 * two-column grid, and opens a detail screen when an item is tapped. Pull-to-refresh sets page to
 * 1 and load-more increments it; both call getGoods, which posts a JSON query whose reply comes
 * back to handler under GOODS_LIST_CODE. The shared page field decides whether a reply replaces
 * the list or adds to it, so it must be set before each request. loadData fetches page one on
 * every resume, but only once the view is inflated and the fragment is visible.
 */
package com.valtavia.wxl.zhuomicang.ui.main.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.bagua.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.info.GoodsInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.SearchListActivity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.SearchGoodsAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_goods.*
import org.json.JSONObject

class GoodsFragment :ProV4Fragment() {
    var adapter:SearchGoodsAdapter?=null
    var collectList = ArrayList<GoodsInfo.ListBean>()

    var name = ""
    var type1 = ""
    var type2 = ""
    var typeid = ""
    var keywords = ""
    var tab_id="" //标签ID
    var place="" //地址
    var material="" //材质
    var style="" //风格
    var attribute="" //基础属性

    var sort=""
    var page = 1

    var num=""
    /**
     * Builds a separate fragment carrying the given type in its arguments; the instance this is
     * called on is not changed.
     */
    fun newInstance(types: String): GoodsFragment {
        val args = Bundle()
        args.putString("type", types)
        val fragment = GoodsFragment()
        fragment.arguments = args
        return fragment
    }

    override fun createView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_goods, container, false)
        // loadData checks this flag, so no request is sent before the layout exists.
        isPrepared = true

        return  view
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast assumes the host is always SearchListActivity; any other host throws here.
        keywords = "${(activity as SearchListActivity).getmTitle()}"//标题

        refreshLayout.setOnLoadMoreListener {
            // Incremented before the request so the reply takes the page != 1 branch in handler
            // and is added to the list instead of replacing it.
            page += 1
            getGoods()
        }
        refreshLayout.setOnRefreshListener {
            page = 1
            getGoods()
        }
        initAdapter()
    }

    private fun initAdapter() {
        // The synthetic view can be null if the layout is not present, in which case the grid and
        // its listener are not set up.
        recycler_team?.let {
            collectList.clear()

            recycler_team.layoutManager = GridLayoutManager(activity!!, 2)
             adapter =
                SearchGoodsAdapter(activity!!, collectList)
            recycler_team.adapter = adapter
            adapter!!.getListener(object :
                ItemClickListener {
                override fun onItemClick(position: Int) {
                    // Guards against a click position past the end of collectList, which would
                    // otherwise throw.
                    if (position < collectList.size) {
                        val intent = Intent(activity, GoodsDetailActivity::class.java)
                        intent.putExtra("product_id","${collectList[position].id}")
                        startActivity(intent)
                    }
                }

                override fun onLongClick(position: Int) {

                }
            })
        }
    }

    override fun handler(msg: Message) {
        val s=msg.obj as String
        when(msg.what){
            Config.GOODS_LIST_CODE ->{
                // Dismissed before the response code is checked, so the dialog closes on both
                // success and error replies.
                loadingDialog!!.dismiss()
                val json = JSONObject(s)
                val code = json.optInt("code")
                if (code == 200) {
                    val s1 = json.optString("data")
                    val bean = gson!!.fromJson<GoodsInfo>(s1, GoodsInfo::class.java)
                    refreshLayout?.let {
                        // Example: a reply for page 3 with 0 items calls
                        // finishLoadMoreWithNoMoreData and stops further loading, while page 1
                        // with 0 items clears the grid and shows linear_not.
                        if (page != 1) {
                            adapter!!.updateData(bean!!.list)
                            if (bean.list.size != 0){
                                refreshLayout?.finishLoadMore()
                            }else{
                                refreshLayout?.finishLoadMoreWithNoMoreData()
                            }
                        } else {
                            if (bean!!.list.size != 0) {
                                adapter!!.updateDataClear(bean.list)
                                refreshLayout?.finishRefresh()
                                linear_not.visibility = View.GONE
                                recycler_team.visibility = View.VISIBLE
                            } else {
                                adapter!!.updateDataClear(ArrayList())
                                refreshLayout?.finishRefresh()
                                linear_not.visibility = View.VISIBLE
                                recycler_team.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    refreshLayout?.let {
                        // On a non-200 reply, a later page ends load-more as if nothing were left,
                        // while page 1 marks the refresh as failed and shows the empty view.
                        if (page != 1) {
                            refreshLayout?.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout?.finishRefresh(false)
                            linear_not.visibility = View.VISIBLE
                            recycler_team.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun loadData() {
        if (isPrepared && isVisable ){
            keywords = "${(activity as SearchListActivity).getmTitle()}"
            (activity as SearchListActivity).mclick!!.setOnClickListener {
                keywords = "${(activity as SearchListActivity).getmTitle()}"

                if (keywords==""){
                    showToastShort(activity!!, "搜索内容不能为空")
                    return@setOnClickListener
                }
                page = 1
                getGoods()
            }
            page = 1
            getGoods()
        }
    }

    private fun getGoods(){
        val json = JSONObject()
        json.put("type1",type1)
        json.put("type2",type2)
        json.put("typeid",typeid)
        json.put("tab_id",tab_id)
        // Each request asks for ten items per page.
        json.put("num","10")
        json.put("keywords",keywords)
        json.put("place",place)
        json.put("material",material)
        json.put("style", style)
        json.put("attribute", attribute)
        json.put("sort", sort)
        json.put("page",page)
        // All filter fields start as empty strings and are sent as they are; the response is
        // delivered to handler with GOODS_LIST_CODE.
        HttpUtil.getInstance().postJson(Config.GOODS_LIST_URL, json.toString(), Config.GOODS_LIST_CODE,"",handler)
    }
}
