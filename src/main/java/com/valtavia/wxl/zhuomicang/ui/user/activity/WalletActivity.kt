/*
 * Shows the account balance and a paged list of balance records, optionally filtered by a month
 * picked in a dialog. A refresh, a resume or a newly picked month resets page to 1 and calls
 * getData, while pulling up for more first increments page. Replies come back to handler keyed by
 * request code: page 1 replaces the adapter's data and toggles the empty-state view, and later
 * pages are appended. The page and month fields are the state that the listeners, getData and
 * handler share.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.BalanceInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.WalletAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.time.DatePickDialog
import com.wt.weiutils.time.bean.DateType
import com.wt.weiutils.utils.HttpUtil
import java.text.SimpleDateFormat
import java.util.ArrayList
import org.json.JSONObject

class WalletActivity : ProActivity() {
    override fun handler(msg: Message) {
        val data = msg.obj as String
        when (msg.what) {
            // On code 200 the balance list reply fills or extends the list; any other code ends
            // both refresh and load-more.
            Config.BALANCE_LIST_CODE -> {
                loadingDialog!!.dismiss()
                var jsonObject = JSONObject(data)
                if (jsonObject.optInt("code") == 200) {
                    var data = jsonObject.optString("data")
                    val mBalanceInfo = gson!!.fromJson(data, BalanceInfo::class.java)
                    for (index in 0 until mBalanceInfo.list.size) {
                        // Every record's status is reset to 0 before it reaches the adapter.
                        mBalanceInfo.list[index].status = 0
                    }
                    // page 1 comes from a refresh, a resume or a month change, so the list is
                    // replaced; higher pages are appended.
                    if (page == 1) {
                        adapter!!.updateDataClear(mBalanceInfo.list)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        // The empty-state view is toggled only on page 1; an empty later page just
                        // appends nothing.
                        if (mBalanceInfo.list.size == 0) {
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recycler_team).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recycler_team).visibility = View.VISIBLE
                        }
                    } else {
                        adapter!!.updateData(mBalanceInfo.list)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }

                    // The balance label is updated from every successful reply, whatever the page.
                    findViewById<TextView>(R.id.text_balance).text = mBalanceInfo.balance
                } else {
                    // A non-200 reply is treated as the end of the data: load-more is disabled and
                    // the refresh is marked failed, whichever gesture started the request.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                }
            }

            // On code 200 this reloads the current page and month through getData; on failure it
            // shows the server's msg and hides the dialog.
            Config.DELETE_ADDRESS_CODE -> {
                val jsonObject = JSONObject(data)
                if (jsonObject.optInt("code") == 200) {
                    getData()
                } else {
                    var msg = jsonObject.optString("msg")
                    showToastShort(msg)

                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Created in initAdapter; handler dereferences it with !!, so it must exist before a balance
     * reply arrives.
     */
    var adapter: WalletAdapter? = null

    override fun initData() {
        titleBar!!.setTitle("我的钱包")
        setTranslucentForImageView(true, titleBar!!)
        /** 列表设置*/
        initAdapter()
    }

    var status = ""
    /**
     * This list is handed to WalletAdapter at construction; onResume and month changes clear it
     * before reloading.
     */
    var collectList = ArrayList<BalanceInfo.ListBean>()

    override fun onResume() {
        super.onResume()
        collectList.clear()
        // Reloads from page 1 each time the screen returns to the front, e.g. after coming back
        // from RechargeActivity.
        page = 1
        getData()
    }

    override fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {

                // page is advanced before fetching: after page 1 is shown, pulling up requests
                // page 2, which handler appends.
                page++
                getData()
            }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                page = 1
                getData()
            }

        findViewById<TextView>(R.id.text_wallet_recharge).setOnClickListener {
            startActivity(Intent(this@WalletActivity, RechargeActivity::class.java))
        }
        findViewById<ImageView>(R.id.image_team_time).setOnClickListener {
            val dialog = DatePickDialog(this)
            //设置上下年分限制
            dialog.setYearLimt(5)
            //设置标题
            dialog.setTitle("选择日期")
            //设置类型
            dialog.setType(DateType.TYPE_YM)
            //设置消息体的显示格式，日期格式
            dialog.setMessageFormat("yyyy-MM")
            //设置选择回调
            dialog.setOnChangeLisener(null)
            dialog.show()
            //设置点击确定按钮回调
            dialog.setOnSureLisener { date ->
                var sim = SimpleDateFormat("yyyy-MM")
                // The confirmed date becomes a four-digit year, a dash and a two-digit month, and
                // is sent as month in later requests.
                val data = sim.format(date)
                dialog.dismiss()
                month = data
                findViewById<TextView>(R.id.text_team_time).text = month
                collectList.clear()
                // A new month restarts paging, so the reply replaces the list instead of adding to
                // it.
                page = 1
                getData()
            }
        }

    }

    override fun initView() {
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recycler_team).layoutManager = LinearLayoutManager(this)
        adapter = WalletAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recycler_team).adapter = adapter
    }

    var month = ""
    /**
     * The 1-based page the next getData call requests.
     */
    var page = 1

    /**
     * Sends month, page and a page size of 10 with the token; HttpUtil passes the reply to handler
     * under BALANCE_LIST_CODE.
     */
    private fun getData() {
        val json = JSONObject()
        json.put("month", month)
        json.put("page", page)
        json.put("num", "10")
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.BALANCE_LIST_URL, json.toString(), Config.BALANCE_LIST_CODE, "", handler)
        // The dialog is shown after posting and dismissed in handler when the reply arrives.
        loadingDialog!!.show()
    }


    override fun setContentView(): Int {
        return R.layout.ui_wallet
    }
}
