/*
 * Runs a keyword search for the host SearchListActivity and shows the MessageInfo results from
 * SHE_LIST_URL in a three-column grid with pull-to-refresh. onResume calls loadData, which runs
 * only once the view is prepared and visible. loadData reads the keyword from the activity,
 * requests page 1 and binds the activity's search button. Each reply comes back through handler
 * tagged SHE_LIST_CODE, and the page value decides whether the results replace the grid or are
 * appended. Item taps look up collectList by position and open TuanDetailActivity.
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
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.SearchListActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.TuanDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.SheAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_she.*
import org.json.JSONObject

class SheFragment : ProV4Fragment() {
    var adapter: SheAdapter? = null
    var type:String=""
    var collectList = ArrayList<MessageInfo>()

    /**
     * A value of 1 means a fresh search whose results replace the grid; any higher value appends
     * to it.
     */
    var page = 1
    /**
     * Copied from the host activity's title text before each request; an empty value stops the
     * search button from sending a request.
     */
    var keywords = ""

    /**
     * Called on an existing instance, but it builds and returns a new fragment whose arguments
     * hold the type under the key "type".
     */
    fun newInstance(types: String): SheFragment {
        val args = Bundle()
        args.putString("type", types)

        val fragment = SheFragment()
        fragment.arguments = args
        return fragment
    }

    override fun handler(msg: Message) {
        val json = msg.obj as String
        // Only replies tagged SHE_LIST_CODE are processed; any other tag leaves the views and the
        // dialog unchanged.
        if (msg.what == Config.SHE_LIST_CODE) {
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(json)
            if (jsonObject.optInt("code") == 200) {
                val jsonObjectData = jsonObject.optJSONObject("data")
                // st_list is taken as a raw JSON string, then Gson parses it into MessageInfo
                // items using a TypeToken for the generic list type.
                val list = jsonObjectData!!.optString("st_list")
                val items = gson!!.fromJson<ArrayList<MessageInfo>>(list,  object : TypeToken<ArrayList<MessageInfo>>(){}.type)
                // Synthetic view lookups give null once the fragment's view is gone, so a reply
                // that arrives late stops here.
                if(refreshLayout==null)return
                // Example: page 3 with 0 items appends nothing and marks no more data, while page
                // 1 with 0 items empties the grid and shows linear_not.
                if (page != 1) {
                    adapter!!.updateData(items)
                    if (items.size != 0) {
                        refreshLayout.finishLoadMore() //加载完成
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData() //无更多数据
                    }
                } else {
                    if (items.size != 0) {
                        adapter!!.updateDataClear(items)
                        refreshLayout.finishRefresh()
                        linear_not.visibility = View.GONE
                        recycler_team.visibility = View.VISIBLE
                    } else {
                        // Clearing with an empty list keeps results from an earlier search from
                        // staying on screen under the empty view.
                        adapter!!.updateDataClear(ArrayList<MessageInfo>())
                        refreshLayout.finishRefresh()
                        linear_not.visibility = View.VISIBLE
                        recycler_team.visibility = View.GONE
                    }
                }
            }else{
                if(refreshLayout==null)return
                if (page != 1) {
                    refreshLayout.finishLoadMoreWithNoMoreData() //无更多数据
                } else {
                    // A failed first-page request ends the refresh as unsuccessful and shows the
                    // empty view instead of the grid.
                    refreshLayout.finishRefresh(false)
                    linear_not.visibility = View.VISIBLE
                    recycler_team.visibility = View.GONE
                }
            }
        }
    }

    override
    fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_she, container, false)
        // Setting this flag lets loadData, which checks isPrepared, go ahead.
        setPrepared(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This cast throws if any other activity hosts the fragment.
        var activity = (activity as SearchListActivity);
        keywords = "" + activity.getmTitle();
        refreshLayout.setOnLoadMoreListener {
            page++;
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        // Pull-to-refresh starts again from page 1 with the current keywords.
        refreshLayout.setOnRefreshListener {
            page = 1;
            getGoods();
        }
        initAdapter()
    }

    private fun initAdapter() {
        if(recycler_team==null)return
        collectList.clear();
        recycler_team!!.layoutManager = GridLayoutManager(activity!!, 3)

        adapter = SheAdapter(activity!!, collectList)

        recycler_team!!.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(activity!!, TuanDetailActivity::class.java)
                // The item's id is passed as a string under pid.
                intent.putExtra("pid", collectList[position].id.toString())
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {}

        })
    }

    override  fun onResume() {
        super.onResume()
        loadData()


    }

    override fun loadData() {
        // Both checks must pass, so onResume alone does not start a request while the fragment is
        // hidden.
        if(!isPrepared()||!isVisable()){
            return
        }

        keywords = "" + (activity as SearchListActivity).getmTitle();
        page = 1
        getGoods()
        //点击搜索
        (activity as SearchListActivity).mclick!!.setOnClickListener {
            keywords = "" + (activity as SearchListActivity).getmTitle();
            if(keywords == ""){
                showToastShort(activity!!,"搜索内容不能为空");
            }else{
                // initAdapter empties collectList and installs a new adapter before the first page
                // of the new search arrives.
                initAdapter();
                page = 1
                getGoods();
            }

        }
    }


    /**
     * 数据请求
     */
    private fun getGoods() {
        // The body holds page, keywords and an empty first_name, and the reply reaches handler
        // tagged SHE_LIST_CODE.
        val jsonObject = JSONObject()
        jsonObject.put("page", page)
        jsonObject.put("keywords", keywords)
        jsonObject.put("first_name", "")
        HttpUtil.getInstance().postJson(Config.SHE_LIST_URL, jsonObject.toString(), Config.SHE_LIST_CODE, "", handler)
    }
}
