/*
 * Shows the user's browsing history as a two-column grid of goods, fetched page by page from the
 * server, and opens the goods detail screen when an item is tapped. getHistory posts the current
 * page number, and the reply comes back through handler. handler either replaces the list (page 1)
 * or appends to it (later pages), then finishes the matching refresh or load-more gesture. The
 * page field is the shared state: onResume and pull-to-refresh reset it to 1, load-more increments
 * it, and handler reads it when the reply arrives.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Message
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.GoodsInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.HistoryAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.ui_zhiyin.*
import org.json.JSONObject

class HistoryActivity : ProActivity() {

    var adapter: HistoryAdapter? = null
    var status: String = ""
    var collectList: ArrayList<GoodsInfo.ListBean> = arrayListOf()
    /**
     * Page requested by the last getHistory call; handler reads it on reply, so it decides whether
     * that reply is appended or replaces the list.
     */
    var page: Int = 1

    override fun handler(msg: Message) {
        val obj = msg.obj as String
        when (msg.what) {
            Config.HISTORY_INFO_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(obj)
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.optString("data")
                    val collectInfo: ArrayList<GoodsInfo.ListBean> =
                        gson!!.fromJson(
                            data,
                            object : TypeToken<ArrayList<GoodsInfo.ListBean>>() {}.type
                        )
                    // Later pages append, and an empty page ends paging; for example, an empty
                    // array on page 3 calls finishLoadMoreWithNoMoreData, so the load-more gesture
                    // stops offering more.
                    if (page != 1) {
                        adapter!!.updateData(collectInfo)
                        if (collectInfo.size != 0) {
                            refreshLayout.finishLoadMore()
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    } else {
                        // Page 1 replaces whatever was shown; an empty first page clears the
                        // adapter and swaps the grid for the no-data view, so items from an
                        // earlier load don't remain.
                        if (collectInfo.size != 0) {
                            adapter!!.updateDataClear(collectInfo)
                            refreshLayout.finishRefresh()
                            linear_no_data.visibility = View.GONE
                            recycler_team.visibility = View.VISIBLE
                        } else {
                            adapter!!.updateDataClear(arrayListOf())
                            refreshLayout.finishRefresh()
                            linear_no_data.visibility = View.VISIBLE
                            recycler_team.visibility = View.GONE
                        }
                    }
                }
            }
            // On success this reloads the history with the current page value; on failure it shows
            // the server's msg and hides the loading dialog here, since no new request is made.
            Config.DELETE_ADDRESS_CODE -> {
                val jsonObject = JSONObject(obj)
                if (jsonObject.optInt("code") == 200) {
                    getHistory()
                } else {
                    showToastShort(jsonObject.optString("msg"))
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    override fun initData() {
        titleBar!!.setTitle("浏览历史")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        initAdapter()
    }

    override fun initView() {
    }

    /**
     * Reloads every time the screen comes back, from page 1, so the reply replaces the list.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        getHistory()
    }

    override fun initListener() {
        refreshLayout.setOnLoadMoreListener {
            // Incremented before the request, so getHistory asks for the next page.
            page++
            getHistory()
        }
        refreshLayout.setOnRefreshListener {
            page = 1
            getHistory()
        }
    }

    private fun initAdapter() {
        recycler_team.layoutManager = GridLayoutManager(this, 2)
        adapter = HistoryAdapter(this, collectList)
        recycler_team.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(this@HistoryActivity, GoodsDetailActivity::class.java)
                // The tapped position indexes collectList, the list passed to the adapter, and the
                // goods id is sent as a string under product_id.
                intent.putExtra("product_id",  collectList[position].id.toString())
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {
            }
        })
    }

    private fun getHistory() {
        val jsonObject = JSONObject()
        // Asks for 10 items at the current page, identified by the stored uid and token; the
        // request code given to postJson is the one handler matches on, and the loading dialog
        // shown here is dismissed there.
        jsonObject.put("num", 10)
        jsonObject.put("page", page)
        jsonObject.put("uid", Share.getUid(this))
        jsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.HISTORY_INFO_URL, jsonObject.toString(), Config.HISTORY_INFO_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun setContentView(): Int {
        return R.layout.ui_zhiyin
    }

}
