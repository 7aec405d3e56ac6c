/*
 * Shows a paged list of activities. Each request posts the token, the current page and a page size
 * of 10 as JSON, then shows the loading dialog. Resume and pull-to-refresh request page 1, and
 * load-more first increments page. The reply comes back through handler under
 * Config.ACTIVITY_LIST_CODE. There the page value at that moment decides whether rows replace or
 * extend the adapter data, and which refresh-layout finish call ends the gesture. Tapping a row
 * opens ActivityDetailActivity with that row's id.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.ActivityInfo
import com.valtavia.wxl.zhuomicang.ui.main.adapter.ActivityAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class ActivityActivity : ProActivity() {
    var adapter: ActivityAdapter? = null
    var status: String =""
    /**
     * The page number is 1-based and is shared by getList and handler, so it must be set before
     * each request. A failed load-more leaves it at the page that was requested.
     */
    var page :Int = 1
    /**
     * Item clicks look up the id here by adapter position, so this list must hold the same rows,
     * in the same order, as the adapter shows.
     */
    var collectList = arrayListOf<ActivityInfo>()
    override fun initView() {
    }

    override fun initData() {
        titleBar!!.setTitle("活动")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this@ActivityActivity,R.color.green));
        initAdapter()
    }

    /**
     * Reloads on every resume from page 1, so the list is replaced rather than the current page
     * appended again.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        getList()
    }

    override fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Incrementing before the request makes the reply see page > 1, so the new rows are
            // appended rather than replacing the list.
            page++
            getList()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            getList()
        }
    }

    private fun initAdapter(){
        findViewById<RecyclerView>(R.id.recycler_team).layoutManager = LinearLayoutManager(this)
        adapter = ActivityAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recycler_team).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                startActivity(
                    Intent(
                        this@ActivityActivity,
                        ActivityDetailActivity::class.java
                    ).putExtra("activity_id",collectList.get(position).id))
            }

            override fun onLongClick(position: Int) {
            }
        })
    }

    override fun setContentView(): Int = R.layout.ui_activity

    override fun handler(msg: Message) {
        val string = msg.obj as String
        when (msg.what) {
            // The dialog is dismissed before parsing, so it closes even when the server code is
            // not 200.
            Config.ACTIVITY_LIST_CODE ->{
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(string)
                if (jsonObject.optInt("code") == 200) {
                    val dataInfo = jsonObject.optJSONObject("data")
                    val s = dataInfo!!.optString("list")
                    // The TypeToken subclass keeps the generic ArrayList<ActivityInfo> type that
                    // erasure would otherwise lose, so Gson builds ActivityInfo objects rather
                    // than maps.
                    val fromJson = gson!!.fromJson<ArrayList<ActivityInfo>>(s,object : TypeToken<ArrayList<ActivityInfo>>(){}.type)
                    // For page 1 the adapter data is replaced. An empty result, such as a refresh
                    // returning 0 rows, swaps the recycler for the no-data layout.
                    if (page == 1){
                        adapter!!.updateDataClear(fromJson)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        if (fromJson.size == 0){
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility =View.VISIBLE
                            findViewById<RecyclerView>(R.id.recycler_team).visibility =View.GONE
                        }else{
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility =View.GONE
                            findViewById<RecyclerView>(R.id.recycler_team).visibility =View.VISIBLE
                        }
                    }else{
                        adapter!!.updateData(fromJson)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                }else{
                    // On a non-200 reply, the first page falls back to the empty state. A later
                    // page marks the footer as having no more data, which stops further load-more
                    // callbacks.
                    if (page == 1){
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility =View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycler_team).visibility =View.GONE
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }else{
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }

                }
            }
            // Success reloads the list with the current page; only failure dismisses the dialog
            // here, since getList shows it again.
            Config.DELETE_ADDRESS_CODE ->{
                val jsonObject = JSONObject(string)
                if (jsonObject.optInt("code") == 200) {
                    getList()
                } else {
                    val message = jsonObject.optString("msg")
                    showToastShort(message)
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    private fun getList() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("page", page)
        // Page size is sent as the string "10", not as a number.
        jsonObject.put("num", "10")
        HttpUtil.getInstance().postJson(Config.ACTIVITY_LIST_URL, jsonObject.toString(), Config.ACTIVITY_LIST_CODE, "", handler)
        // The dialog is shown after the request is queued; the ACTIVITY_LIST_CODE branch of
        // handler dismisses it.
        loadingDialog!!.show()
    }
}
