/*
 * Shows a paged list of new goods (is_new = 1) for the category passed as the "type" argument, in
 * a two-column grid. onActivityCreated reads the type, binds the refresh and load-more listeners,
 * builds the adapter and requests page 1. Each reply comes back through handler tagged
 * GOODS_LIST_CODE, where page decides whether the items replace the grid or are appended. Item
 * taps look up collectList by position and open GoodsDetailActivity with the product id.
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
import com.valtavia.wxl.zhuomicang.info.GoodsInfo.ListBean
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.GoodsAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_goods.*
import org.json.JSONObject

class TodayNewFragment : ProV4Fragment() {
    var adapter: GoodsAdapter? = null
    var type:String=""
    /**
     * The adapter is given this list, and item clicks index it by position, so the two must stay
     * in step.
     */
    var collectList = ArrayList<ListBean>()

    /**
     * A value of 1 means the reply replaces the grid; higher values append to it.
     */
    var page = 1
    var num = ""

    fun newInstance(types: String): TodayNewFragment {
        val args = Bundle()
        args.putString("type", types)

        val fragment = TodayNewFragment()
        fragment.arguments = args
        return fragment
    }

    override fun handler(msg: Message) {
        val json = msg.obj as String
        // Replies with any other tag are ignored, and the dialog stays as it is.
        if (msg.what == Config.GOODS_LIST_CODE) {
            loadingDialog!!.dismiss()

            val jsonObject = JSONObject(json)
            if (jsonObject.optInt("code") == 200) {
                val jsonObjectData = jsonObject.optJSONObject("data")
                // Reads the list field as raw JSON text, which Gson then parses into ListBean
                // items.
                val list = jsonObjectData!!.optString("list")
               val items = gson!!.fromJson<ArrayList<ListBean>>(list,  object : TypeToken<ArrayList<ListBean>>(){}.type)
                // Synthetic lookups return null after the view is destroyed, so a reply that
                // arrives late stops here.
                if(refreshLayout==null)return
                // Example: a page-2 reply with 10 items is appended and the footer finishes
                // normally; with 0 items the footer shows that there is no more data.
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
                        linear_no_data.visibility = View.GONE
                        recycler_team.visibility = View.VISIBLE
                    } else {
                        // An empty first page clears any earlier items and swaps the grid for
                        // linear_no_data.
                        adapter!!.updateDataClear(ArrayList<ListBean>())
                        refreshLayout.finishRefresh()
                        linear_no_data.visibility = View.VISIBLE
                        recycler_team.visibility = View.GONE
                    }
                }
            } else {
                if(refreshLayout==null)return
                if (page != 1) {
                    refreshLayout.finishLoadMoreWithNoMoreData() //无更多数据
                } else {
                    linear_no_data.visibility = View.VISIBLE
                    recycler_team.visibility = View.GONE
                    refreshLayout.finishRefresh(false)
                }
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_goods, container, false)
        // The prepared flag is what loadData checks before doing anything.
        setPrepared(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view starts with linear_not hidden and the grid visible; the empty state in handler
        // uses linear_no_data.
        linear_not.visibility = View.GONE
        recycler_team.visibility = View.VISIBLE
         if (arguments != null) {
             // Appending an empty string makes the value a String; if the key is missing, toString
             // on null yields the text "null".
             type = arguments!!.getString("type").toString() + ""
        }
        // Load-more raises page before the request, so handler sees a page above 1 and appends.
        refreshLayout.setOnLoadMoreListener {
            page++;
            getGoods()
        }
        refreshLayout.setOnRefreshListener {
            page = 1;
            getGoods();
        }
        // The first page is requested here directly, because loadData in this class sends no
        // request.
        page = 1;
        initAdapter()
        getGoods()
    }

    private fun initAdapter() {
        if(recycler_team==null)return
        collectList.clear();
        // Two columns; collectList is emptied before the new adapter wraps it.
        recycler_team!!.layoutManager = GridLayoutManager(activity!!, 2)

        adapter = GoodsAdapter(activity!!, collectList)

        recycler_team!!.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(activity, GoodsDetailActivity::class.java)
                // The item's id is passed as a string under product_id.
                intent.putExtra("product_id", collectList[position].id.toString())
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {}

        })

    }

    override  fun onResume() {
        super.onResume()
        loadData()


    }

    override  fun  loadData() {
        if(!isPrepared()||!isVisable()){
            return
        }


    }


    /**
     * 数据请求
     */
    private fun getGoods() {
        // The body sends type1 as the category, is_new as 1, num as the string "10", and the page
        // number.
        val jsonObject = JSONObject()
        jsonObject.put("type1", type)
        jsonObject.put("is_new", 1)
        jsonObject.put("num", "10")
        jsonObject.put("page", page)
        HttpUtil.getInstance().postJson(Config.GOODS_LIST_URL, jsonObject.toString(), Config.GOODS_LIST_CODE, "", handler)
    }
}
