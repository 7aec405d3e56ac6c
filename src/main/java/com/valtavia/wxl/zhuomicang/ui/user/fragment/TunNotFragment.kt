/*
 * Shows a paged list of orders filtered by a type string. It fetches them by posting JSON to a
 * list endpoint, and the reply arrives in handler. loadData runs once the view is prepared and
 * visible: it reads keywords from the host TunActivity, builds the adapter and calls getOrder.
 * Pull-to-refresh sets page to 1 and load-more increments it, then both call getOrder. handler
 * replaces the adapter's items on page 1, appends them on later pages, and ends the pending
 * refresh or load-more. getOrder reads page, type and keywords, so they must be set before it is
 * called.
 */
package com.valtavia.wxl.zhuomicang.ui.user.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.TunInfo
import com.valtavia.wxl.zhuomicang.ui.user.activity.TunActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.TunNotAdapter
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.activity_tuan.*

import org.json.JSONObject

//未提货订单
class TunNotFragment : ProV4Fragment() {
    var adapter: TunNotAdapter? = null
    var type = ""
    var collectList: ArrayList<TunInfo> = ArrayList()
    var page = 1

    /**
     * Because this is an instance member, it is called on an existing fragment, yet it returns a
     * new one whose arguments carry the type that onActivityCreated later reads.
     */
    fun newInstance(types:String): TunNotFragment {
        var bundle = Bundle()
        bundle.putString("type", types)
        var fragment = TunNotFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun handler(msg: Message) {
        // msg.obj is cast to String before msg.what is checked, so every message reaching this
        // handler must carry a String.
        var result = msg.obj as String
        if (msg.what == Config.TUN_LIST_CODE) {
            loadingDialog!!.dismiss()
            var json = JSONObject(result)
            if (json.optInt("code") == 200) {
                val data = json.optString("data")
                // optString gives the text "null" for a JSON null, so both that and an empty
                // string mean no list; the refresh or load-more still ends.
                if (data != "null" && data != "") {
                    var collectList: ArrayList<TunInfo> = gson!!.fromJson(data, object : TypeToken<ArrayList<TunInfo>>() {}.type)
                    // Every child item gets after_status from type, so type must be an integer
                    // string or toInt throws; for example, type "2" gives after_status 2 to each
                    // child.
                    for (i in 0 until collectList.size) {
                        for (j in 0 until collectList[i].son_list!!.size) {
                            collectList[i].son_list!![j].after_status = type.toInt()
                        }
                    }
                    // The reply can arrive after the view is gone, so the list and refresh UI are
                    // touched only while refreshLayout still exists.
                    if (refreshLayout != null) {
                        if (page == 1) {
                            adapter!!.updateDataClear(collectList)
                            // An empty first page hides the list and shows the no-data view
                            // instead.
                            if (collectList.size == 0) {
                                linear_no_data.visibility = View.VISIBLE
                                recycler_team.visibility = View.GONE
                            } else {
                                linear_no_data.visibility = View.GONE
                                recycler_team.visibility = View.VISIBLE
                            }
                            refreshLayout.finishRefresh()
                        } else {
                                adapter!!.updateData(collectList)
                                refreshLayout.finishLoadMore()
                            }
                    }
                } else if (refreshLayout != null) {
                    if (page == 1) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                }
            } else {
                if (refreshLayout != null) {
                    // A failed later page keeps the loaded items and asks for the same page next
                    // time; a failed first page shows the empty view.
                    if (page != 1) {
                        page--
                        refreshLayout.finishLoadMore(false)
                    } else {
                        refreshLayout.finishRefresh(false)
                        linear_no_data.visibility = View.VISIBLE
                        recycler_team.visibility = View.GONE
                    }
                }
                showToastShort(activity2, json.optString("msg"))
            }

        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var view = inflater.inflate(R.layout.activity_tuan, container, false)
        setPrepared(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            var bundle = arguments
            // A missing "type" argument becomes the text "null" through toString.
            type = bundle!!.getString("type").toString()
        }
        relative_bottom.visibility = View.GONE
        refreshLayout.setOnLoadMoreListener {
            page++
            getOrder()
        }
        refreshLayout.setOnRefreshListener {
            page = 1
            collectList.clear()
            getOrder()
        }
        // The search button takes keywords from the edit box, rebuilds the adapter (clearing the
        // shared list) and requests page 1.
        text_order_search.setOnClickListener {
            keywords = edit_search_keyword.text.toString()
            page = 1
            initAdapter()
            getOrder()
        }

        relative_search.visibility = View.GONE

        loadData()
    }

    private fun initAdapter() {
        if(recycler_team!=null){
        // collectList is the list object handed to the adapter, so clearing it first makes each
        // new adapter start empty.
        collectList.clear()
        recycler_team.layoutManager = LinearLayoutManager(activity)
        adapter = TunNotAdapter(activity!!, collectList)
        recycler_team.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onLongClick(position: Int) {
            }

            override fun onItemClick(position: Int) {

            }
        })}
    }

    override fun onResume() {
        super.onResume()
    }

    var keywords=""

    override fun loadData() {
        // createView sets the prepared flag, so this runs only after the view exists and the
        // fragment is visible.
        if (isPrepared && isVisable) {
            this.keywords=(activity as TunActivity).getmTitle().toString()
            (activity as TunActivity).mclick!!.setOnClickListener {
                this.keywords=(activity as TunActivity).getmTitle().toString()
                page = 1
                getOrder()
            }

            log("个人中心可见----------->$type")
            initAdapter()
            getOrder()
        }
    }

    private fun getOrder() {
        var jsonObject = JSONObject()
        jsonObject.put("hoard_status", type)
        jsonObject.put("page", page)
        // keywords is "null" when the host title was null and toString converted it; in that case
        // no keywords field is sent.
        if(keywords!="null"){
            jsonObject.put("keywords", keywords)
        }
        jsonObject.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.TUN_LIST_URL, jsonObject.toString(), Config.TUN_LIST_CODE, "", handler)
        // The dialog is shown after the request is queued and dismissed in handler when the
        // TUN_LIST_CODE reply arrives.
        loadingDialog!!.show()
    }
}
