/*
 * Shows one tab of a paged order list, whose status comes from the "type" argument, in a
 * RecyclerView. getOrder builds a JSON request from type, page and keywords and shows the loading
 * dialog. The reply returns through handler under FA_LIST_CODE, which dismisses the dialog and
 * either replaces the list (page 1) or appends to it. Pull-to-refresh resets page to 1, load-more
 * raises it, and the host TunActivity's mclick view restarts at page 1 using the host's current
 * title as keywords. Loading only starts once isPrepared and isVisable are both true.
 */
package com.valtavia.wxl.zhuomicang.ui.user.fragment

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.TunFaInfo
import com.valtavia.wxl.zhuomicang.ui.user.activity.TunActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.TunFaAdapter
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.activity_tuan.*

import org.json.JSONObject

class TunFaFragment : ProV4Fragment(){
     var position : Int = 0
     var type: String = ""
     var page: Int = 1
     var keywords: String = ""
     var adapter: TunFaAdapter? = null
     var collectList: ArrayList<TunFaInfo> = arrayListOf()
    private val listener = View.OnClickListener {
        when(it.id){

        }
    }

    /**
     * Called on an existing instance, but returns a new fragment holding types under "type", which
     * onActivityCreated reads back.
     */
    fun newInstance(types: String): TunFaFragment {
        val bundle = Bundle()
        bundle.putString("type", types)
        val fragment = TunFaFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun handler(msg: Message) {
        val data = msg.obj as String
        when(msg.what){
            Config.FA_LIST_CODE ->{
                // Pairs with the show in getOrder and runs before the code is checked, so the
                // dialog closes on success and on error alike.
                loadingDialog!!.dismiss()
                val json = JSONObject(data)
                if (json.optInt("code") == 200) {
                    val dataString = json.optString("data")
                    // optString gives "" for a missing key and "null" for a JSON null; both skip
                    // the list update but still end the refresh or load-more.
                    if (dataString != "null" && dataString != ""){
                        var tempList: ArrayList<TunFaInfo> = gson!!.fromJson(dataString, object : TypeToken<ArrayList<TunFaInfo>>() {}.type)
                        val count = tempList.size
                        // tag each item with this tab's order status
                        for (i in 0 until count) {
                            tempList.get(i).type = type.toInt()
                        }
                        // The synthetic view lookup yields null once the fragment's view is gone,
                        // so a late reply skips all view work.
                        if (refreshLayout != null){
                            // Page 1 means a refresh: after two load-mores page is 3, a pull sets
                            // it back to 1, and this branch clears the adapter before filling it.
                            if (page == 1){
                                adapter!!.updateDataClear(tempList)
                                refreshLayout.finishRefresh()
                                // An empty first page swaps the list for the no-data view; an
                                // empty later page only ends the load-more.
                                if (tempList.size == 0){
                                    linear_no_data.visibility = View.VISIBLE
                                    recycler_team.visibility = View.GONE
                                }else{
                                    linear_no_data.visibility = View.GONE
                                    recycler_team.visibility = View.VISIBLE
                                }
                            }else{
                                adapter!!.updateData(tempList)
                                refreshLayout.finishLoadMore()
                            }
                        }
                    }else if (refreshLayout != null){
                        if (page == 1) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                    }
                }else{
                    if (refreshLayout != null){
                        // Passing false ends the refresh or load-more as failed rather than
                        // finished.
                        if (page == 1) refreshLayout.finishRefresh(false) else refreshLayout.finishLoadMore(false)
                    }
                    // activity2 is the host kept at onCreate, so a reply after the page is gone
                    // still has a context.
                    showToastShort(activity2, json.optString("msg"))
                }

            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_tuan,container,false)
        setPrepared(true)
        return view
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null){
            // The string template turns a missing "type" value into the text "null".
            type = "${arguments!!.getString("type")}"
        }
        relative_search.visibility = View.GONE
        relative_bottom.visibility = View.GONE
        refreshLayout.setOnLoadMoreListener {
            page++
            getOrder()
        }
        refreshLayout.setOnRefreshListener {
            page = 1
            getOrder()
        }
        loadData()
    }


    private fun initAdapter(){
        if (recycler_team != null){
            // The adapter is rebuilt over collectList each time loadData passes its check, so old
            // rows are dropped first.
            collectList.clear()
            recycler_team!!.setLayoutManager(LinearLayoutManager(activity!!))
            adapter = TunFaAdapter(activity!!, collectList , listener)
            recycler_team!! . adapter = adapter
        }

    }

    override fun onResume() {
        super.onResume()
    }
    override fun loadData() {
        if (isPrepared && isVisable) {
            // Casting requires the host to be TunActivity.
            keywords = "${(activity as TunActivity).getmTitle()}"
            (activity as TunActivity).mclick!!.setOnClickListener {
                keywords = "${(activity as TunActivity).getmTitle()}"
                page = 1
                getOrder()
            }
            initAdapter()
            getOrder()
        }
    }
    private fun getOrder(){
        var jsonObject = JSONObject()
        jsonObject.put("order_status",type)
        jsonObject.put("page",page)
        // a missing title is stringified as "null"
        if (keywords != "null"){
            jsonObject.put("keywords",keywords)
        }
        jsonObject.put("uid", Share.getUid(activity!!))
        jsonObject.put("token",Share.getToken(activity!!))
        // The reply is delivered to handler tagged FA_LIST_CODE, which is the only code handler
        // acts on.
        HttpUtil.getInstance().postJson(Config.FA_LIST_URL,jsonObject.toString(),Config.FA_LIST_CODE,"",handler)
        // The dialog is shown after the request is queued and stays up until handler dismisses it.
        loadingDialog!!.show()
    }
}
