/*
 * Shows a paged list of point records for a chosen month. initData sets the green title bar and
 * binds a WalletAdapter over collectList. onResume, pull-to-refresh, load-more and the month
 * picker each set page and call getData, which posts the query to INTEGER_LIST_URL and shows the
 * loading dialog. HttpUtil hands the reply back through handler under INTEGER_LIST_CODE, where
 * page 1 replaces the adapter data and later pages append to it. handler uses adapter with !!, so
 * initAdapter must have run before the first reply arrives.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.annotation.SuppressLint
import android.os.Message
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.BalanceInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.WalletAdapter
import com.wt.weiutils.time.DatePickDialog
import com.wt.weiutils.time.bean.DateType
import com.wt.weiutils.utils.HttpUtil
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.ui_integer_detail.*
import org.json.JSONObject

class IntegerDetailActivity : ProActivity() {
    var adapter: WalletAdapter?=null

    var status="";
    var start_time="";
    var end_time="";
    /**
     * Passed to the adapter in initAdapter and cleared before each month change or resume.
     */
    var collectList=ArrayList<BalanceInfo.ListBean>();
    /**
     * Set by the picker in yyyy-MM form and sent as "month" in every request.
     */
    var month="";
    /**
     * One-based page number: 1 makes handler replace the list, anything higher makes it append.
     */
    var page=1;
    override fun setContentView(): Int {
        return R.layout.ui_integer_detail
    }

    @SuppressLint("WrongConstant")
    override fun initView() {
    }
    override fun handler(msg: Message) {
        // The reply body arrives as a String in msg.obj, and the cast fails on anything else.
        var obj=msg.obj as String
        var what=msg.what
       when(what){
            Config.INTEGER_LIST_CODE->{
                loadingDialog!!.dismiss()
                var jsonObject= JSONObject(obj)
                if (jsonObject.optInt("code")==200){
                    var  data=jsonObject.optString("data");
                    // Parses the "data" array into a fresh list, and each item gets status 1
                    // before it reaches the adapter.
                    var collectList=gson!!.fromJson<ArrayList<BalanceInfo.ListBean>>(data, object : TypeToken<ArrayList<BalanceInfo.ListBean>>() {}.type)
                    for (i in 0..collectList.size-1) {
                        collectList[i].status=1
                    }
                    // On a first page with zero items, the recycler is hidden and linear_no_data
                    // is shown in its place.
                    if (page==1){
                        adapter!!.updateDataClear(collectList)
                        refreshLayout.finishRefresh()
                        if (collectList.size==0){
                            linear_no_data.visibility=View.VISIBLE
                            recycler_team.visibility=View.GONE
                        }else{
                            linear_no_data.visibility=View.GONE
                            recycler_team.visibility=View.VISIBLE
                        }
                    }else{
                        // Later pages are appended and only the load-more spinner is stopped.
                        adapter!!.updateData(collectList)
                        refreshLayout.finishLoadMore()
                    }

                }else{
                    // A non-200 code stops both spinners, marks the refresh as failed and disables
                    // further load-more.
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    refreshLayout.finishRefresh(false)

                }
            }
            // On success the list is requested again, and getData shows the loading dialog once
            // more. The dialog is dismissed here only on failure.
            Config.DELETE_ADDRESS_CODE->{
                var jsonObject= JSONObject(obj)
                if (jsonObject.optInt("code")==200){
                  getData()
                }else{
                    var errMsg=jsonObject.optString("msg")
                    showToastShort(errMsg)
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    override fun initData() {
        titleBar!!.setTitle("积分明细")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        initAdapter()
    }

    override fun onResume() {
        super.onResume()
        collectList.clear()
        // Refetches on every resume from page 1 of the current month.
        page=1
        getData()
    }

    override fun initListener() {
        refreshLayout.setOnLoadMoreListener {
            // Advances to the next page, for example 2 to 3, before fetching it.
            page++
            getData();
        }
        refreshLayout.setOnRefreshListener {
            page=1
            getData();
        }
        image_team_time.setOnClickListener {
            // A year-month picker, and its chosen date is formatted and stored in month on
            // confirm.
            var dialog =  DatePickDialog(this);
            dialog.setYearLimt(5);
            dialog.setTitle("选择日期");
            dialog.setType(DateType.TYPE_YM);
            dialog.setMessageFormat("yyyy-MM");
            dialog.setOnChangeLisener(null);
            dialog.show();
            dialog.setOnSureLisener({
                date ->
                val formatter = SimpleDateFormat("yyyy-MM")
                // The formatted value is a four-digit year, a dash and a two-digit month.
                var pickedMonth = formatter.format(date)
                dialog.dismiss()
                month= pickedMonth
                text_team_time.text=month
                collectList.clear()
                // A new month restarts at page 1 so handler replaces the old month's rows.
                page=1;
                getData();
            })
        }
    }
    private fun initAdapter(){
        recycler_team.layoutManager = LinearLayoutManager(this)
        adapter = WalletAdapter(this,collectList)
        recycler_team.adapter = adapter
    }
    private fun getData() {
        var jsonObject=JSONObject()
        jsonObject.put("month",month)
        jsonObject.put("page",page)
        // Page size of 10, sent as a string. The loading dialog shown below is dismissed by
        // handler when the list reply arrives.
        jsonObject.put("num","10")
        jsonObject.put("token",Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.INTEGER_LIST_URL,
                jsonObject.toString(), Config.INTEGER_LIST_CODE,"",handler)
        loadingDialog!!.show()
    }
}
