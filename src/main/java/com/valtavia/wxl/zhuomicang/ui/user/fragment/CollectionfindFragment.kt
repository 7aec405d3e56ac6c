/*
 * Shows the user's collected items (collect_type "1") in a two-column grid, loaded from the
 * collection list endpoint into the shared activity_order layout. Each onResume calls loadData,
 * which rebuilds the adapter around collectList_goods and posts the request. The response comes
 * back as a Message to handler, which hands the parsed list to the adapter and switches between
 * the grid and linear_no_data. Pull-to-refresh posts the same request again, while load-more only
 * closes its indicator, so no second page is ever fetched.
 */
package com.valtavia.wxl.zhuomicang.ui.user.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.find.adapter.FindGoodsAdapter
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.activity_order.*

import org.json.JSONObject

class CollectionfindFragment : ProV4Fragment() {

    var type: String=""
    var collectList_goods = ArrayList<MessageInfo>()
    var adapter: FindGoodsAdapter? = null
    var page: Int = 1

    /**
     * Called on an existing instance, this builds a separate fragment whose "type" argument is
     * read back in onActivityCreated.
     */
    fun newInstance(types: String):CollectionfindFragment {
        val args = Bundle()
        args.putString("type", types)
        val fragment = CollectionfindFragment()
        fragment.arguments = args
        return fragment
    }


    override fun handler(msg: Message) {
        // The cast runs before the what check, so every Message delivered here must carry a String
        // in obj.
        val resultStr = msg.obj as String
        if (msg.what == Config.COLLECTION_LIST_CODE) {
                loadingDialog!!.dismiss()
                val job = JSONObject(resultStr)
                val code = job.optInt("code")
                if (code == 200) {
                    val jdata = job.optString("data")
                    // optString gives "" for a missing key and "null" for a JSON null. In both
                    // cases the dialog is dismissed, but the refresh indicator and views are left
                    // untouched.
                    if (jdata != "null" && jdata != "") {
                        val list = gson!!.fromJson<ArrayList<MessageInfo>>(
                            jdata,
                            object : TypeToken<ArrayList<MessageInfo>>() {
                            }.type
                        )
                        if( refreshLayout!=null){
                            adapter!!.updateDataClear(list)
                        }
                        refreshLayout.finishRefresh()
                        // A body of "data":[] parses to size 0, so the empty view is shown and the
                        // grid hidden.
                        if (list.size==0){
                            linear_no_data.setVisibility(View.VISIBLE)
                            recycler_team.setVisibility(View.GONE)
                        }else{
                            linear_no_data.setVisibility(View.GONE)
                            recycler_team.setVisibility(View.VISIBLE)
                        }
                    }
                } else {
                    // Any code other than 200 marks the refresh as failed, shows the empty view
                    // and toasts the server's msg text.
                    if( refreshLayout!=null){
                        refreshLayout.finishRefresh(false)
                    }
                    linear_no_data.setVisibility(View.VISIBLE)
                    recycler_team.setVisibility(View.GONE)
                    val msg = job.optString("msg")
                    this.showToastShort(activity!!, msg)
                }

            }

    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_order, container, false)
        // loadData returns early until this flag is set, so no request goes out before the view
        // exists.
        isPrepared = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            val bundle = arguments
            // Appending "" turns a missing value into the text "null" rather than a null
            // reference.
            type = bundle!!.getString("type")+""
        }
            refreshLayout.setOnLoadMoreListener {
                refreshLayout.finishLoadMore()
            }
            //刷新
            refreshLayout.setOnRefreshListener {
                // A refresh re-requests without rebuilding the adapter, unlike loadData.
                page = 1
                getOrder()
            }
    }


    private fun initAdapter() {
        // The list is cleared before it is handed to the new adapter, so each load starts from an
        // empty list that the adapter shares.
        collectList_goods.clear()
        recycler_team.layoutManager = GridLayoutManager(activity, 2)
        adapter = FindGoodsAdapter(activity!!, collectList_goods)
        recycler_team.adapter = adapter
        adapter!!.getListener(object : ItemClickListener{
            override fun onItemClick(position: Int) {
                val intent = Intent(activity!!, FindDetailActivity::class.java)
                intent.putExtra("type","1")
                // The tapped item's id is sent as "fid" along with type "1".
                intent.putExtra("fid",collectList_goods[position].id)//发现id
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {

            }

        })
    }
    override fun onResume() {
        super.onResume()
        this.loadData()
    }

    override fun loadData() {
        // Requests are sent only once the view has been created and the fragment is visible.
        if (!isPrepared || !isVisable) return

        page = 1
        initAdapter()
        getOrder()
    }

    /**
     * 我的收藏
     */
    private fun getOrder() {
        val json = JSONObject()
        // The body holds only the fixed collect_type and the stored token; page is not sent.
        json.put("collect_type", "1")
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.COLLECTION_LIST_URL,json.toString(), Config.COLLECTION_LIST_CODE, "", handler)
        // The dialog is shown after posting and dismissed in handler when the COLLECTION_LIST_CODE
        // reply arrives.
        loadingDialog!!.show()
    }

}
