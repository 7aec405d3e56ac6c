/*
 * Shows the collected goods for the stored token as a two-column grid that is fetched again each
 * time the fragment resumes while visible. loadData builds a fresh adapter over collectList and
 * calls getOrder, which posts collect_type "3" and the token to COLLECTION_LIST_URL and shows the
 * loading dialog. The reply comes back through handler under COLLECTION_LIST_CODE, which dismisses
 * the dialog, swaps the adapter's items and switches between the grid and the empty-state view.
 * Pull-to-refresh repeats only the request, and load-more ends at once, so the whole list arrives
 * in one response.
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
import com.valtavia.wxl.zhuomicang.info.GoodsInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.GoodsAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_order.*
import org.json.JSONObject

class CollectionGoodsFragment : ProV4Fragment() {
    var type: String = ""
    var adapter: GoodsAdapter? = null
    var collectList = ArrayList<GoodsInfo.ListBean>()

    /**
     * Builds a separate fragment rather than setting up this one; the "type" string travels in its
     * arguments Bundle and is read into type in onActivityCreated.
     */
    fun newInstance(types: String): CollectionGoodsFragment {
        var bundle = Bundle()
        bundle.putString("type", types)
        var fragment = CollectionGoodsFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun handler(msg: Message) {
        // msg.obj is cast before what is checked, so every message reaching this handler must
        // carry a String or the cast throws.
        var s = msg.obj as String
        if (msg.what == Config.COLLECTION_LIST_CODE) {
            getLoadingDialog()!!.dismiss()
            // JSONObject throws on a reply that is not a JSON object; optInt gives 0 for a missing
            // "code", and 0 falls into the failure branch below.
            var json = JSONObject(s)
            if (json.optInt("code") == 200) {
                var str = json.optString("data")
                // If "data" is JSON null or missing, the list and empty-state views stay as they
                // were; the refresh still ends.
                if (str != "null" && str != "") {
                    // The anonymous TypeToken subclass keeps GoodsInfo.ListBean as the list's
                    // element type, which Gson could not learn from a plain ArrayList class.
                    var data = getGson()!!.fromJson<ArrayList<GoodsInfo.ListBean>>(
                        json.optString(
                            "data"
                        ), object : TypeToken<ArrayList<GoodsInfo.ListBean>>() {}.type
                    )
                    //刷新列表
                    if (refreshLayout != null) {
                        adapter!!.updateDataClear(data)
                    }
                    refreshLayout.finishRefresh()
                    // An empty array, such as "data":[], shows the no-data layout instead of an
                    // empty grid.
                    if (data.size == 0) {
                        linear_no_data.visibility = View.VISIBLE
                        recycler_team.visibility = View.GONE
                    } else {
                        linear_no_data.visibility = View.GONE
                        recycler_team.visibility = View.VISIBLE
                    }
                } else if (refreshLayout != null) {
                    refreshLayout.finishRefresh()
                }
            } else {
                // Any code other than 200 ends the refresh as failed and shows the server's "msg"
                // text as a toast.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false)
                }
                linear_no_data.visibility = View.VISIBLE
                recycler_team.visibility = View.GONE
                showToastShort(activity!!, json.optString("msg"))
            }
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.activity_order, container, false)
        // prepared and visable together gate loadData, so no request runs before this layout
        // exists.
        prepared = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            type = arguments!!.getString("type").toString()
        }
        refreshLayout.setOnLoadMoreListener {
            refreshLayout.finishLoadMore()
        }
        refreshLayout.setOnRefreshListener {
            getOrder()
        }
    }

    /**
     * Each call empties collectList and hands it to a new GoodsAdapter; the click handler below
     * indexes collectList, the same list the adapter was built with.
     */
    private fun initAdapter() {
        if (recycler_team != null) {
            collectList.clear()
            recycler_team.layoutManager = GridLayoutManager(activity!!, 2)
            adapter = GoodsAdapter(activity!!, collectList)
            recycler_team.adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    var intent = Intent(activity!!, GoodsDetailActivity::class.java)
                    // The detail screen gets the item id converted to a String under "product_id".
                    intent.putExtra("product_id", collectList[position].id.toString())
                    startActivity(intent)
                }

                override fun onLongClick(position: Int) {
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the detail screen fetches the collection
        // again.
        loadData()
    }

    override fun loadData() {
        if (prepared && visable) {
            initAdapter()
            getOrder()
        }
    }

    private fun getOrder() {
        var json = JSONObject()
        // The body is a JSON string with a fixed collect_type of "3" and the token from Share; no
        // page field is sent.
        json.put("collect_type", "3")
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(
            Config.COLLECTION_LIST_URL, json.toString(),
            Config.COLLECTION_LIST_CODE, "", handler
        )
        // The dialog is dismissed only when a COLLECTION_LIST_CODE reply reaches handler.
        getLoadingDialog()!!.show()
    }
}
