/*
 * Shows the user's exchange records in a paged, pull-to-refresh list split across two tabs. The
 * chosen tab sets order_type, which getChangeList posts together with token, uid and page; the
 * reply comes back to handler under Config.CHANGE_LIST_CODE. There, page 1 replaces the adapter's
 * data and switches between the list and the empty view, while later pages append and finish the
 * load-more gesture. page, order_type and the loading dialog are shared by the refresh, load-more
 * and tab callbacks, and each callback resets or advances page before it fetches.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.os.Message
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MallDetailInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.ChangeDetailAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class ChangeDetailActivity : ProActivity(){
    var adapter: ChangeDetailAdapter? = null
    var status: String = ""
    /**
     * Starts at "2" to match the first tab, which is selected when the tabs are added but is not
     * reported to the listener.
     */
    var order_type: String = "2"
    var type: String = ""
    var collectList: ArrayList<MallDetailInfo> = ArrayList()
    /**
     * One-based page number sent to the server; when it is 1, the reply replaces the list instead
     * of appending to it.
     */
    var page = 1

    override fun handler(msg: Message) {
        val result: String = msg.obj as String
        when (msg.what) {
            Config.CHANGE_LIST_CODE -> {
                loadingDialog!!.dismiss()
                val jb = JSONObject(result)
                if (jb.optInt("code") == 200) {
                    val jsonData = jb.optString("data")
                    val list: ArrayList<MallDetailInfo> = gson!!.fromJson(jsonData,object :
                        TypeToken<ArrayList<MallDetailInfo>>(){}.type)
                    // Every item's brief is overwritten with the current order_type, tagging each
                    // row with the tab it was fetched for.
                    for (i in 0 until list.size){
                        list[i].brief = order_type
                    }
                    if (page == 1) {
                        adapter!!.updateDataClear(list)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        if (list.size == 0) {
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recycler_team).visibility = View.GONE
                        }else{
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recycler_team).visibility = View.VISIBLE
                        }
                    } else {
                        adapter!!.updateData(list)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                } else {
                    // A non-200 reply on page 1 shows the empty view. On a later page it keeps the
                    // list visible and marks that no more data exists, without lowering page.
                    if (page == 1) {
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycler_team).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }else{
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recycler_team).visibility = View.VISIBLE
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                }
            }
            // On success this branch refetches the list with the current page and order_type and
            // leaves the dialog to that request. On failure it shows the server message and hides
            // the dialog.
            Config.DELETE_ADDRESS_CODE ->{
                val resultInfo = JSONObject(result)
                if (resultInfo.optInt("code") == 200) {
                    getChangeList()
                } else {
                    val message = resultInfo.optString("msg")
                    showToastShort(message)
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.ui_zhiyin
    }

    override fun initData() {
        titleBar!!.setTitle("兑换记录")
        setStatusBar(R.color.green)
        findViewById<TabLayout>(R.id.order_tab_layout).visibility = View.VISIBLE
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))

        //设置文本内容
        val arrayListOf = arrayListOf("积分兑换", "金币兑换")

        initTabLayout(arrayListOf)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
    }

    override fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // page is raised before the request so that handler treats the reply as an append.
            page ++
            getChangeList()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            getChangeList()
        }
    }

    private fun initTabLayout(data: ArrayList<String>) {
        for (tab in data) {
            findViewById<TabLayout>(R.id.order_tab_layout).addTab(
                    findViewById<TabLayout>(R.id.order_tab_layout).newTab().setText(
                            tab
                    )
            )
        }

        // The first fetch is made here explicitly because the listener below is attached after the
        // tabs, so the automatic selection of the first added tab never reaches onTabSelected.
        initAdapter()
        getChangeList()
        //添加监听
        findViewById<TabLayout>(R.id.order_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
               // Tab position 0 gives type "1" and order_type "2"; position 1 gives type "2" and
               // order_type "3".
               type = (tab.position + 1).toString()

                order_type = if (type == "1") "2" else "3"
                // Resetting page to 1 makes handler replace the adapter's data through
                // updateDataClear rather than append the new tab's records.
                page = 1
                collectList.clear()
                getChangeList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recycler_team).layoutManager = LinearLayoutManager(this)
        // The adapter is built on collectList, the same list the tab listener clears.
        adapter = ChangeDetailAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recycler_team).adapter = adapter
    }

    private fun getChangeList() {
        val params = JSONObject()
        params.put("token",Share.getToken(this))
        params.put("uid", Share.getUid(this))
        params.put("order_type", order_type)
        params.put("page",page)
        HttpUtil.getInstance().postJson(Config.CHANGE_LIST_URL,params.toString() ,Config.CHANGE_LIST_CODE,"",this.handler)
        // The dialog is shown after the post is queued and is dismissed in handler when the list
        // reply arrives.
        loadingDialog!!.show()
    }

}
