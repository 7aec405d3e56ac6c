package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.ReleaseInfo
import com.valtavia.wxl.zhuomicang.info.ZhongInfo
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.ReleaseAdapter
import com.valtavia.wxl.zhuomicang.ui.zhong.adapter.ZhongXiangAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * Shows the user's own releases as a paged two-column list with pull-to-refresh and load-more.
 * getData posts the current page with a page size of 10. handler parses the ANLI_LIST_CODE reply
 * with gson into ReleaseInfo rows. Page 1 replaces the list and switches between the list and the
 * empty view, while later pages append and close the load-more indicator. The field page is the
 * shared state: onResume and refresh reset it to 1, and load-more increments it before requesting.
 * Tapping a row opens FindDetailActivity only for items whose examine_status is 1.
 */
class ReleaseActivity : ProActivity() {
    var adapter : ReleaseAdapter? = null
    var adapter1 : ZhongXiangAdapter? = null
    var status = ""
    var collectList : ArrayList<ReleaseInfo> = ArrayList()
    var collectList1 : ArrayList<ZhongInfo> = ArrayList()
    private val listener = View.OnClickListener {
        when(it.id){
        }
    }
    /**
     * Sent as page in getData. handler compares it with 1 to decide between replacing and
     * appending rows.
     */
    var page = 1

    override fun initView() {
    }

    override fun initData() {
        titleBar!!.setTitle("我的发布")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.green
            )
        )
        initAdapter()
    }

    override fun onResume() {
        super.onResume()
        // Each return to this screen requests page 1 again, so the reply replaces the list.
        page = 1
        getData()
    }

    override fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page number is incremented before the request, so handler sees page != 1 and
            // appends the reply rather than replacing the list.
            page += 1
            getData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Resetting to 1 makes the reply go through the replace branch, which also finishes
            // the refresh indicator.
            page = 1
            getData()
        }
    }

    private fun initAdapter(){
        // Two columns, matching the layout used for this list.
        findViewById<RecyclerView>(R.id.recycler_team).layoutManager = GridLayoutManager(this@ReleaseActivity, 2)
        adapter = ReleaseAdapter(this@ReleaseActivity, collectList)
        findViewById<RecyclerView>(R.id.recycler_team).adapter = adapter
        adapter!!.getListener(object : ItemClickListener{
            override fun onItemClick(position: Int) {
                // Only items with examine_status 1 open the detail screen, with type "1" and the
                // item id as a string under "fid". Any other status shows a toast and nothing
                // opens.
                if (collectList[position].examine_status == 1){
                    val intent = Intent(this@ReleaseActivity, FindDetailActivity::class.java)
                    intent.putExtra("type", "1")
                    intent.putExtra("fid", collectList[position].id.toString())//发布找样订单ID
                    startActivity(intent)
                }else{
                    showToastShort("审核通过后才可查看详情")
                }
            }
            override fun onLongClick(position: Int) {

            }
        })
    }
    private fun initAdapter1(){
        findViewById<RecyclerView>(R.id.recycler_team).layoutManager = GridLayoutManager(this@ReleaseActivity, 2)
        adapter1 = ZhongXiangAdapter(this@ReleaseActivity, collectList1, listener)
        findViewById<RecyclerView>(R.id.recycler_team).adapter = adapter1
        adapter1!!.getListener(object : ItemClickListener{
            override fun onItemClick(position: Int) {
                if (collectList[position].examine_status == 1){
                    val intent = Intent(this@ReleaseActivity, FindDetailActivity::class.java)
                    intent.putExtra("type", "1")
                    intent.putExtra("fid", collectList[position].id.toString())//发布找样订单ID
                    startActivity(intent)
                }else{
                    showToastShort("审核通过后才可查看详情")
                }
            }
            override fun onLongClick(position: Int) {

            }
        })
    }

    override fun handler(msg: Message) {
        // The response body arrives as a String in msg.obj.
        val result = msg.obj as String
        val jsonObject: JSONObject
        when{
            msg.what == Config.ANLI_LIST_CODE ->{
                // Closes the dialog that getData opened, before the reply is parsed.
                loadingDialog!!.dismiss()
                jsonObject = JSONObject(result)
                //根据响应的code，做出相应的响应：200代表成功
                when (jsonObject.optInt("code")) {
                    200 -> {
                            val data = jsonObject.optString("data")
                            val typeToken: TypeToken<ArrayList<ReleaseInfo>> = object : TypeToken<ArrayList<ReleaseInfo>>() {}
                            // This local list shadows the field of the same name. The parsed rows
                            // reach the screen only through the adapter calls below.
                            val collectList: ArrayList<ReleaseInfo> = gson!!.fromJson(data, typeToken.type)
                            // For later pages, rows are always appended. For example, a page 3
                            // with rows calls finishLoadMore, while an empty page 3 calls
                            // finishLoadMoreWithNoMoreData so that load-more stops offering more.
                            if (page != 1){
                                adapter!!.updateData(collectList)
                                if (collectList.size != 0){
                                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                                }else{
                                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                                }
                            }else{
                                // For page 1, a non-empty reply replaces the rows and shows the
                                // list. An empty reply clears the adapter with a fresh list, shows
                                // linear_no_data and hides the RecyclerView.
                                if (collectList.size != 0){
                                    adapter!!.updateDataClear(collectList)
                                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                                    findViewById<RecyclerView>(R.id.recycler_team).visibility = View.VISIBLE
                                }else{
                                    adapter!!.updateDataClear(java.util.ArrayList())
                                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.recycler_team).visibility = View.GONE
                                }
                        }
                    }
                }
            }
        }
    }
    /**
     * 获取我的发布列表
     */
    private fun getData() {
        //{"token":"用户token","num":"10","page":"1"}
        val json = JSONObject()
        // Ten rows are requested per page.
        json.put("num", 10)
        json.put("page", page)//页数
        json.put("token", Share.getToken(this@ReleaseActivity))//用户token
        // The reply comes back to handler under ANLI_LIST_CODE.
        HttpUtil.getInstance().postJson(Config.ANLI_LIST_URL, json.toString(), Config.ANLI_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }
    override fun setContentView(): Int {
        return R.layout.ui_zhiyin
    }
}
