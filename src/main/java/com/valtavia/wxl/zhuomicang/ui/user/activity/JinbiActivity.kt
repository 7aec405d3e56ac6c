/*
 * Shows the user's gold-coin history as a paged list with the current balance, and lets the user
 * filter by month, view the earning rules and exchange coins. onResume, pull-to-refresh, load-more
 * and the month picker each set page and call getData, which posts a JSON request. The reply comes
 * back through handler under JINBI_LIST_CODE, which stores info and bili and either replaces the
 * adapter's data (page 1) or appends to it. dialogRule reads info.grade from the last reply, and
 * dialogChange sends gold_num through postChange, whose reply is shown as a toast. The mutable
 * fields page, month, info, bili and gold_num are shared by all these paths.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.app.AlertDialog
import android.app.Dialog
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import com.valtavia.wxl.zhuomicang.ui.user.adapter.RuleAdapter
import com.valtavia.wxl.zhuomicang.ui.user.adapter.WalletAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.time.DatePickDialog
import com.wt.weiutils.time.bean.DateType
import com.wt.weiutils.utils.HttpUtil

import java.text.SimpleDateFormat

import org.json.JSONObject

class JinbiActivity : ProActivity() {
    /**
     * Backing list handed to WalletAdapter; it is cleared before the page-1 reloads in onResume
     * and after a month is picked.
     */
    var collectList=ArrayList<BalanceInfo.ListBean>()
    /**
     * Data from the last list reply with code 200; it stays null until such a reply arrives.
     */
    var info:BalanceInfo?=null
    /**
     * Year-month string from the date picker, sent as the month filter; it stays empty until a
     * month is picked.
     */
    var month:String=""
    /**
     * One-based page index sent with each list request; handler replaces the list when it is 1 and
     * appends for higher values.
     */
    var page=1
    var adapter:WalletAdapter?=null
    override fun setContentView(): Int {
        return  R.layout.ui_wallet
    }
    var status:String=""
    var start_time:String=""
    var end_time:String=""
    /**
     * Rate from the last reply, used to preview an exchange: entering 50 with a bili of 0.1 shows
     * 5.0.
     */
    var bili=0.0
    /**
     * Holds whichever of the rule or exchange dialogs was opened last; mTextWatcher and the button
     * listeners look up their views through it.
     */
    private var dialog_tips:Dialog?=null
    /**
     * Amount text to exchange, kept in step by mTextWatcher and set again on confirm, just before
     * postChange sends it.
     */
    var gold_num:String=""
    override fun initView() {

    }

    override fun initData() {
        getTitleBar()!!.setTitle("我的金币")
        findViewById<TextView>(R.id.text_title).text = "我的金币"
        findViewById<TextView>(R.id.text_wallet_recharge).text="获取规则"
        setTranslucentForImageView(true,getTitleBar()!!)
        initAdapter()
    }
    private fun initAdapter(){
        findViewById<RecyclerView>(R.id.recycler_team).layoutManager = LinearLayoutManager(this)
        adapter = WalletAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recycler_team).adapter = adapter
    }

    /**
     * Clears the list and reloads it from page 1 each time the screen comes back into view, so
     * the handler's page==1 check makes the data replace the list.
     */
    override fun onResume() {
        super.onResume()
        collectList.clear()
        page=1
        getData()
    }
    override fun initListener() {
        // Load-more advances the page without clearing the list, so handler takes its append
        // branch.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            page+=1
            getData()
        }
        // Resetting to page 1 makes handler replace the adapter data through updateDataClear.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page=1
            getData()
        }
        findViewById<ImageView>(R.id.image_team_time).setOnClickListener {
            var dialog=DatePickDialog(this)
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
            dialog.setOnSureLisener {
                // The pattern matches the picker's message format, so the chosen date becomes a
                // year-month string for the month filter.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM")
                val date = simpleDateFormat.format(it);
                dialog.dismiss()
                month=date
                findViewById<TextView>(R.id.text_team_time).text=month
                // Clearing the list and resetting to page 1 makes the new month's data replace the
                // previous month's rows.
                collectList.clear()
                page=1
                getData()



            }
        }
        findViewById<TextView>(R.id.text_wallet_recharge).setOnClickListener {
            dialogRule()
        }
        findViewById<TextView>(R.id.text_wallet_change).setOnClickListener {
            dialogChange()
        }
    }

    /**
     * Dispatches HTTP replies by msg.what, with msg.obj holding the response body as a string;
     * both branches dismiss the loading dialog shown by getData or postChange.
     */
    override fun handler(msg: Message) {
        var result = msg.obj as String
        var json: JSONObject
        if (msg.what == Config.JINBI_LIST_CODE){
            loadingDialog!!.dismiss()
            json = JSONObject(result)
            if (json.optInt("code") == 200) {
                var data=json.optString("data")
                info=gson!!.fromJson<BalanceInfo>(data,BalanceInfo::class.java)
                // Every item in the reply has its status set to 2 before it reaches the adapter.
                for (i in 0 until info!!.list.size){
                    info!!.list[i].status=2
                }
                // The exchange button is shown only when is_point is 1, and nothing here hides it
                // again.
                if (info!!.is_point==1){
                    findViewById<TextView>(R.id.text_wallet_change).visibility=View.VISIBLE
                }
                bili= info!!.bili.toDouble()
                // On page 1 the list is replaced and the empty view is toggled by the size of this
                // page; later pages only append and end the load-more spinner.
                if (page==1){
                    adapter!!.updateDataClear(info!!.list)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    if (info!!.list.size == 0) {
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycler_team).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recycler_team).visibility = View.VISIBLE
                    }
                }else{
                    adapter!!.updateData(info!!.list)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
                findViewById<TextView>(R.id.text_balance).text=info!!.gold
            }else{
                // On any non-200 code, both the refresh and the load-more end, and further
                // load-more is marked as having no more data.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            }
        }else if (msg.what== Config.CHANGE_JIFEN_CODE){
            loadingDialog!!.dismiss()
            json = JSONObject(result)
            // The server's msg is toasted whether or not the code is 200.
            if (json.optInt("code") == 200){
                var msg=json.optString("msg")
                showToastShort(msg)
            }else{
                var msg=json.optString("msg")
                showToastShort(msg)
            }
        }
    }
    /**
     * Requests page `page` of 10 items for `month`, which is empty when no month has been picked,
     * with the stored token; handler receives the reply under JINBI_LIST_CODE.
     */
    private fun getData(){
        var json = JSONObject()
        json.put("month",month)
        json.put("page",page)
        json.put("num","10")
        json.put("token",Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.JINBI_LIST_URL, json.toString(),Config.JINBI_LIST_CODE,"",handler)
        loadingDialog!!.show()
    }
    /**
     * Sends the current gold_num as the amount to exchange; handler receives the reply under
     * CHANGE_JIFEN_CODE.
     */
    private fun postChange(){
        var json = JSONObject()
        json.put("gold_num",gold_num)
        json.put("token",Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.CHANGE_JIFEN_URL, json.toString(),Config.CHANGE_JIFEN_CODE,"",handler)
        loadingDialog!!.show()
    }
    private fun dialogRule() {
        val inflater = layoutInflater
        //引用布局
        val view: View = inflater.inflate(R.layout.dialog_rule, null)
        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent) //去背景
        dialog_tips!!.show() //显示了以后才setContentView
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)

        view.findViewById<RecyclerView>(R.id.recycler_goods).layoutManager = LinearLayoutManager(this)
        // info is null until a list reply with code 200 arrives; the rules list is then empty.
        var grade=info?.grade ?: ArrayList()
        var adapter = RuleAdapter(this, grade)
        view.findViewById<RecyclerView>(R.id.recycler_goods).adapter = adapter
        dialog_tips!!.findViewById<ImageView>(R.id.image_close).setOnClickListener { dialog_tips!!.dismiss() }

    }
    /**
     * Opens the exchange dialog, whose confirm button posts the entered amount and whose field
     * previews the result through mTextWatcher.
     */
    private fun dialogChange() {
        val inflater = layoutInflater
        //引用布局
        val view: View = inflater.inflate(R.layout.dialog_change_jinbi, null)

        var builder =  AlertDialog.Builder(this)
        var edit=EditText(this)
        builder.setView(edit)
        dialog_tips= builder.create()
        dialog_tips!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent) //去背景
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)

        dialog_tips!!.setCanceledOnTouchOutside(true)
        dialog_tips!!.findViewById<Button>(R.id.btn_change).setOnClickListener {
            var inputNum=dialog_tips!!.findViewById<EditText>(R.id.text_yqm_code).text.toString()
            // Only empty input is rejected here; any other text is sent exactly as typed.
            if (inputNum==""){
                showToastShort("请输入兑换数量")
            }else {
                gold_num=dialog_tips!!.findViewById<EditText>(R.id.text_yqm_code).text.toString()

                postChange()
            }
        }
        dialog_tips!!.findViewById<EditText>(R.id.text_yqm_code).addTextChangedListener(mTextWatcher)
        dialog_tips!!.findViewById<Button>(R.id.btn_cancel).setOnClickListener { dialog_tips!!.dismiss() }


    }
    /**
     * Recomputes text_jifen as the typed amount times bili after every edit, looking up the field
     * through dialog_tips.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            // Keeps gold_num equal to the field so the value sent matches the preview.
            gold_num=dialog_tips!!.findViewById<EditText>(R.id.text_yqm_code).text.toString()
            // empty or partial input counts as zero
            dialog_tips!!.findViewById<TextView>(R.id.text_jifen).setText(((gold_num.toDoubleOrNull() ?: 0.0)*bili).toString())
        }
    }
}
