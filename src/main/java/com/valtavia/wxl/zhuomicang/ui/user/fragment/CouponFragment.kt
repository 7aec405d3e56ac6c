/*
 * Lists the user's coupons of the type given in the arguments in a vertical list, loaded from the
 * coupon endpoint. Each onResume calls loadData, which recreates the adapter with the click
 * listener and posts the request with that type and the token. handler passes the parsed list to
 * the adapter and toggles the empty view. Refresh and load-more both resend the identical request.
 * Tapping a row's linear_all opens the goods list.
 */
package com.valtavia.wxl.zhuomicang.ui.user.fragment

import android.content.Intent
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
import com.valtavia.wxl.zhuomicang.info.CouponInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.CouponAdapter
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.activity_order.*

import org.json.JSONObject

class CouponFragment : ProV4Fragment() {
    var type: String=""
    var collectList = ArrayList<CouponInfo>()
    var adapter: CouponAdapter? = null
    /**
     * Holds the Int tag of the last tapped row, written by the click listener.
     */
    var position: Int=0

    /**
     * Called on an existing instance, this returns a new fragment whose "type" argument is read in
     * onActivityCreated and sent with each request.
     */
    fun newInstance(types: String):CouponFragment {
        val args = Bundle()
        args.putString("type", types)
        val fragment = CouponFragment()
        fragment.arguments = args
        return fragment
    }


    override fun handler(msg: Message) {
        // Every Message reaching here must carry a String, because the cast runs before the what
        // check.
        val resultStr = msg.obj as String
        if (msg.what == Config.POST_COUPON_CODE) {
            loadingDialog!!.dismiss()
            val job = JSONObject(resultStr)
            val code = job.optInt("code")
            if (code == 200) {
                val jdata = job.optString("data")
                // With a missing or null data field, only the dialog is dismissed. The refresh and
                // load-more indicators keep running.
                if (jdata != "null" && jdata != "") {
                    val list = gson!!.fromJson<ArrayList<CouponInfo>>(
                        jdata,
                        object : TypeToken<ArrayList<CouponInfo>>() {}.type
                    )
                    if( refreshLayout!=null){
                        adapter!!.updateDataClear(list)
                        // Load-more triggers a full reload, so its indicator is closed once the
                        // fresh list has been applied.
                        refreshLayout.finishLoadMore()
                    }
                    if (list.size==0){
                        linear_no_data.setVisibility(View.VISIBLE)
                        recycler_team.setVisibility(View.GONE)
                    }else{
                        linear_no_data.setVisibility(View.GONE)
                        recycler_team.setVisibility(View.VISIBLE)
                    }
                    refreshLayout.finishRefresh()
                }
            } else {
                // On a non-200 code, load-more is marked as having no more data and the refresh as
                // failed. The list and empty view keep their previous state, and the msg text is
                // toasted.
                refreshLayout.finishLoadMoreWithNoMoreData()
                refreshLayout.finishRefresh(false)
                val msg = job.optString("msg")
                this.showToastShort(activity!!, msg)
            }

        }

    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_order, container, false)
        isPrepared = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            val bundle = arguments
            // A missing argument becomes the text "null", which is then sent as the request's
            // type.
            type = bundle!!.getString("type")+""
        }
        if (text_order_content!=null){
            // The shared layout's text_order_content is hidden for this list.
            text_order_content.visibility = View.GONE
        }
        refreshLayout.setOnLoadMoreListener {
            // No page is sent, so load-more fetches the same full list again rather than appending
            // to it.
            this.getOrder()
        }
        //刷新
        refreshLayout.setOnRefreshListener {
            this.getOrder()
        }
    }

    private fun initAdapter() {
        // The synthetic view lookup is null before the view exists, so the adapter is built only
        // after createView.
        if (recycler_team!=null){
            collectList.clear()
            recycler_team.layoutManager = LinearLayoutManager(activity!!)
            // The listener is handed to the adapter, so each linear_all it binds must carry its
            // position as an Int tag.
            adapter = CouponAdapter(activity!!, collectList,listener)
            recycler_team.adapter = adapter
        }

    }
    override fun onResume() {
        super.onResume()
        this.loadData()
    }

    override fun loadData() {
        // Both flags must be true; until then onResume does nothing.
        if (!isPrepared || !isVisable) return
        initAdapter()
        this.getOrder()
    }

    private fun getOrder() {
        val json = JSONObject()
        // The type comes from the fragment arguments and is sent unchanged on every request.
        json.put("type", type)
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.POST_COUPON_URL,json.toString(), Config.POST_COUPON_CODE, "", handler)
        this.loadingDialog!!.show()
    }

    /**
     * 按钮点击事件
     */
    private val listener = View.OnClickListener { v ->
        when (v.id) {
            // Only clicks on linear_all are handled, and their tag must be an Int position set by
            // the adapter.
            R.id.linear_all //使用
            -> {
                position= v.tag as Int
                // The goods list opens with type1 "1", a fixed title and empty filters; no coupon
                // data is passed along.
                val intent = Intent(activity!!, GoodsActivity::class.java)
                intent.putExtra("type1", "1")
                intent.putExtra("type2", "")
                intent.putExtra("name", "商品列表")
                intent.putExtra("tab_id", "")
                intent.putExtra("label", "")
                intent.putExtra("keywords", "")
                intent.putExtra("typeid", "")
                startActivity(intent)
            }
        }
    }
}
