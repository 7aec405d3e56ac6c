/*
 * Lists the collection entries for the stored token in a single-column list that is fetched again
 * on each resume while visible. loadData sets page to 1, rebuilds a FindAdapter over collectList
 * and calls getOrder, which posts collect_type "2" and the token to COLLECTION_LIST_URL and shows
 * the loading dialog. handler picks the reply out by COLLECTION_LIST_CODE, dismisses the dialog,
 * replaces the adapter's items and toggles the list against the empty-state view. Pull-to-refresh
 * sets page to 1 and repeats the request; load-more ends at once.
 */
package com.valtavia.wxl.zhuomicang.ui.user.fragment

import android.content.Intent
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
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.find.adapter.FindAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_order.*
import org.json.JSONObject

class CollectionNewsFragment : ProV4Fragment() {
    var type: String = ""
    var adapter: FindAdapter? = null
    var collectList = ArrayList<MessageInfo>()
    var page = 1

    fun newInstance(types: String): CollectionNewsFragment {
        var bundle = Bundle()
        bundle.putString("type", types)
        var fragment = CollectionNewsFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun handler(msg: Message) {
        // Casting msg.obj to String happens for every message, so any message routed here must
        // hold a String.
        var s = msg.obj as String
        if (msg.what == Config.COLLECTION_LIST_CODE) {
            getLoadingDialog()!!.dismiss()
            var json = JSONObject(s)
            if (json.optInt("code") == 200) {
                var str = json.optString("data")
                // A JSON null or missing "data" skips this block, and with no else branch the
                // refresh indicator is not finished in that case.
                if (str != "null" && str != "") {
                    // Gson needs the TypeToken subclass to keep MessageInfo as the list's element
                    // type.
                    var data = getGson()!!.fromJson<ArrayList<MessageInfo>>(
                        json.optString(
                            "data"
                        ), object : TypeToken<ArrayList<MessageInfo>>() {}.type
                    )
                    //刷新列表
                    if (refreshLayout != null) {
                        adapter!!.updateDataClear(data)
                    }
                    refreshLayout.finishRefresh()
                    // Zero items shows the no-data layout; one or more shows the list.
                    if (data.size == 0) {
                        linear_no_data.visibility = View.VISIBLE
                        recycler_team.visibility = View.GONE
                    } else {
                        linear_no_data.visibility = View.GONE
                        recycler_team.visibility = View.VISIBLE
                    }
                }
            } else {
                // A code other than 200, including 0 when "code" is missing, marks the refresh
                // failed, shows the empty view and toasts the server's "msg".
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
        // Together with visable this flag lets loadData run only once the layout is inflated.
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
            // page is set back to 1 here and in loadData, but getOrder does not put it in the
            // request.
            page = 1
            getOrder()
        }
    }

    /**
     * Each call empties collectList and builds a new FindAdapter on it; item clicks read the same
     * collectList by position.
     */
    private fun initAdapter() {
        if (recycler_team != null) {
            collectList.clear()
            recycler_team.layoutManager = LinearLayoutManager(activity!!)
            adapter = FindAdapter(activity!!, collectList)
            recycler_team.adapter = adapter

            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    var intent = Intent(activity!!, FindDetailActivity::class.java)
                    // FindDetailActivity receives a fixed "type" of "2" and the entry's id as
                    // "fid".
                    intent.putExtra("type", "2")
                    intent.putExtra("fid", collectList[position].id)
                    startActivity(intent)
                }

                override fun onLongClick(position: Int) {
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming while visible fetches the whole list again.
        loadData()
    }

    override fun loadData() {
        if (prepared && visable) {
            page = 1
            initAdapter()
            getOrder()
        }
    }

    private fun getOrder() {
        var json = JSONObject()
        // collect_type is fixed at "2" here, where the goods fragment sends "3".
        json.put("collect_type", "2")
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(
            Config.COLLECTION_LIST_URL, json.toString(),
            Config.COLLECTION_LIST_CODE, "", handler
        )
        // Shown after the post is queued; only handler's COLLECTION_LIST_CODE branch dismisses it.
        getLoadingDialog()!!.show()
    }

}
