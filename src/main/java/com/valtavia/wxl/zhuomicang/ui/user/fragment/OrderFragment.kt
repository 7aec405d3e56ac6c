/*
 * Shows one status-filtered, paged list of the user's orders, with pull-to-refresh, load-more and
 * a keyword search. Every request posts through HttpUtil with the fragment's handler, and each
 * reply comes back to handler(), which picks a branch by msg.what. The page, keywords and
 * collectList fields are shared between the request builders and that reply code. The item button
 * listener first stores the tapped row's position and id in fields, and only then opens a dialog
 * or sends a request that reads them. initAdapter must run before the first list reply, because
 * handler() dereferences the adapter with !!.
 */
package com.valtavia.wxl.zhuomicang.ui.user.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.OrderInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.SettlementSuccessActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.AfterActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.OrderActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.OrderDetailActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.WuliuActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.OrderAdapter
import com.valtavia.wxl.zhuomicang.utils.HHLog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.utils.HttpUtil
import com.yanzhenjie.alertdialog.AlertDialog

import java.text.DecimalFormat
import java.util.ArrayList

import org.json.JSONObject

class OrderFragment : ProV4Fragment() {
    var adapter: OrderAdapter? = null
    /**
     * Status filter sent with every list request. It is read from the "type" argument, so it stays
     * empty until onActivityCreated runs.
     */
    var type = ""
    /**
     * The literal text "null" means no keyword, because getOrder leaves the keywords field out in
     * that case.
     */
    var keywords = ""
    var collectList: ArrayList<OrderInfo> = ArrayList()
    /**
     * 1-based page index. Refresh and search reset it to 1, and load-more increments it before
     * fetching.
     */
    var page = 1
    /**
     * Row index of the last tapped item button, read out of the button's tag.
     */
    var position = 0
    /**
     * Holds the tapped order's id, not its order_number field. postCancle and postRefund send it
     * as order_id.
     */
    var order_number = ""
    /**
     * Set from the tapped row just before getSure sends it.
     */
    var order_id = 0
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v: View = inflater.inflate(R.layout.activity_order, container, false)
        // Flags the view as built, which is one of the two conditions loadData checks before
        // fetching.
        isPrepared = true
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            val bundle: Bundle = this.arguments!!
            // If the "type" key is missing, getString returns null, and toString turns that into
            // the text "null", which is then sent as the status.
            type = bundle.getString("type").toString()
        }
        requireView().findViewById<RelativeLayout>(R.id.relative_search)
            .visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // Load-more asks for the next page. handler() appends the result because page is
                // no longer 1.
                page++
                getOrder()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                page = 1
                getOrder()
            }
        // Search takes the typed keyword, rebuilds the adapter over an emptied collectList, and
        // then fetches page 1.
        requireView().findViewById<TextView>(R.id.text_order_search).setOnClickListener(View.OnClickListener {
            keywords = requireView().findViewById<EditText>(R.id.edit_search_keyword).text.toString()
            page = 1
            initAdapter()
            getOrder()
        })
        initAdapter()
        loadData()
    }

    private fun initAdapter() {
        // Guards against a layout that lacks the list. In that case no adapter is created.
        if (requireView().findViewById<RecyclerView>(R.id.recycler_team) != null) {
            collectList.clear()
            requireView().findViewById<RecyclerView>(R.id.recycler_team).layoutManager = LinearLayoutManager(activity!!)
            // The adapter is built over collectList and receives the shared button listener, so
            // its item buttons land in the when block at the bottom.
            adapter = OrderAdapter(activity!!, collectList, listener)
            requireView().findViewById<RecyclerView>(R.id.recycler_team).adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    // order types 2, 4 and 5 have no detail page
                    if (collectList[position].order_type != "4" && collectList[position].order_type != "5" && collectList[position].order_type != "2") {
                        val intent = Intent(activity!!, OrderDetailActivity::class.java)
                        // The order's id is sent under the "order_number" key.
                        intent.putExtra("order_number", collectList[position].id.toString())
                        startActivity(intent)
                    }
                }

                override fun onLongClick(position: Int) {}
            })
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun loadData() {
        // Does nothing until createView has run and the base class reports the fragment as
        // visible.
        if (!isPrepared || !isVisable) {
            return
        }
        // The keyword comes from the host OrderActivity, so the cast fails under any other host.
        // If mTitle is null, the keyword becomes "null" and is therefore ignored by getOrder.
        keywords = (this.activity as OrderActivity).mTitle.toString()
        (this.activity as OrderActivity).mclick!!.setOnClickListener { v: View? ->
            keywords = (this.activity as OrderActivity).mTitle.toString()
            page = 1
            getOrder()
        }
        page = 1
        getOrder()
    }

    /**
     * Builds a separate fragment whose "type" argument onActivityCreated later reads back as the
     * status filter.
     */
    fun newInstance(types: String): OrderFragment {
        val fragment = OrderFragment()
        val bundle = Bundle()
        bundle.putString("type", types)
        fragment.arguments = bundle
        return fragment
    }

    override fun handler(msg: Message) {
        // Each branch treats the reply as a JSON string with "code" and "msg" fields.
        val json = msg.obj as String
        if (msg.what == Config.GOODS_ORDER_LIST_CODE) {
            // Closes the loading dialog that getOrder opened.
            getLoadingDialog()!!.dismiss()
            val `object` = JSONObject(json)
            HHLog.e("toby", json)
            if (`object`.optInt("code") == 200) {
                val data = `object`.optString("data")
                val month_num = `object`.optString("month_num")
                val month_price = `object`.optString("month_price")
                if (requireView().findViewById<TextView>(R.id.text_order_content) != null) {
                    requireView().findViewById<TextView>(R.id.text_order_content).visibility = View.VISIBLE
                    // Formats the month total to two decimals. For example, "12.5" shows as 12.50
                    // in the "orders this month, total yuan" summary line.
                    val df = DecimalFormat("0.00")
                    requireView().findViewById<TextView>(R.id.text_order_content)
                        .setText("本月共" + month_num + "笔订单，共计" + df.format(month_price.toDouble()) + "元")
                }
                // optString yields "null" for a JSON null and "" for a missing key. Both cases
                // skip the list update.
                if (data != "null" && data != "") {
                    val lists = gson!!.fromJson<ArrayList<OrderInfo>>(
                        data,
                        object : TypeToken<ArrayList<OrderInfo?>?>() {}.type
                    )
                    val list = ArrayList<OrderInfo>()

                    // only orders that carry status info are shown
                    for (i in lists.indices) {
                        if (lists[i].status_info != null) {
                            list.add(lists[i])
                        }
                    }
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                        // On a later page, for example page 2 after a load-more, the rows are
                        // appended. On page 1 the list is replaced, and the empty view is shown
                        // when no rows pass the filter.
                        if (page != 1) {
                            adapter!!.updateData(list)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishLoadMore()
                        } else {
                            adapter!!.updateDataClear(list)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            if (list.size == 0) {
                                requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.recycler_team).visibility = View.GONE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.recycler_team).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } else {
                if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                    if (page != 1) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMoreWithNoMoreData()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                        requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recycler_team).visibility = View.GONE
                    }
                }
                // Whatever message the server sent is shown to the user.
                showToastShort(this.activity!!, `object`.optString("msg"))
            }
        } else if (msg.what == Config.BAO_ORDER_CANCLE_CODE) {
            // Cancel reply. On success the list is emptied and reloaded from page 1. The toast is
            // shown whether or not the request succeeded.
            val `object` = JSONObject(json)
            if (`object`.optInt("code") == 200) {
                page = 1
                collectList.clear()
                getOrder()
            }
            showToastShort(this.activity!!, `object`.optString("msg"))
        } else if (msg.what == Config.GOODS_ORDER_SURE_CODE) {
            // Dismisses the dialog that getSure opened. postCancle and postRefund open none.
            getLoadingDialog()!!.dismiss()
            val `object` = JSONObject(json)
            if (`object`.optInt("code") == 200) {
                page = 1
                collectList.clear()
                getOrder()
            }
            showToastShort(this.activity!!, `object`.optString("msg"))
        } else if (msg.what == Config.REFUND_CODE) {
            val `object` = JSONObject(json)
            // Refund reply. It reloads page 1 without clearing collectList first.
            if (`object`.optInt("code") == 200) {
                page = 1
                getOrder()
            }
            showToastShort(this.activity!!, `object`.optString("msg"))
        }
    }

    private fun getOrder() {
        val `object` = JSONObject()
        `object`.put("page", page)
        `object`.put("status", type)
        // The keywords field is left out when keywords is the text "null".
        if (keywords != "null") {
            `object`.put("keywords", keywords)
        }
        // Asks for 15 orders per page.
        `object`.put("num", "15")
        `object`.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(
            Config.GOODS_ORDER_LIST_URL,
            `object`.toString(), Config.GOODS_ORDER_LIST_CODE, "", handler
        )
        // The dialog is shown after the post call. The GOODS_ORDER_LIST_CODE branch of handler()
        // dismisses it.
        getLoadingDialog()!!.show()
    }

    private fun getRefund() {
        val `object` = JSONObject()
        `object`.put("page", page)
        `object`.put("num", "15")
        `object`.put("token", Share.getToken(activity!!))
        // Sends its reply under GOODS_ORDER_LIST_CODE, so handler() renders it like a normal list
        // page.
        HttpUtil.getInstance().postJson(
            Config.IP + "/order/refund_order",
            `object`.toString(), Config.GOODS_ORDER_LIST_CODE, "", handler
        )
        getLoadingDialog()!!.show()
    }

    private fun showRefundDialog() {
        AlertDialog.newBuilder(context)
            .setCancelable(false)
            .setTitle("提示")
            .setMessage("是否确定退款？")
            .setPositiveButton(
                "确定"
            ) { dialog, which ->
                dialog.dismiss()
                // Sends the refund for the order_number stored by the button listener.
                postRefund()
            }
            .setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
            .show()
    }

    private fun getSure() {
        val `object` = JSONObject()
        `object`.put("order_id", order_id)
        // Fixed enter_type "2", the same value the logistics button passes to WuliuActivity.
        `object`.put("enter_type", "2")
        `object`.put("uid", Share.getUid(this.activity!!))
        `object`.put("token", Share.getToken(this.activity!!))
        HttpUtil.getInstance().postJson(
            Config.GOODS_ORDER_SURE_URL,
            `object`.toString(), Config.GOODS_ORDER_SURE_CODE, "", handler
        )
        getLoadingDialog()!!.show()
    }

    private fun showCancelDialog() {
        AlertDialog.newBuilder(context)
            .setCancelable(false)
            .setTitle("提示")
            .setMessage("是否取消该订单？")
            .setPositiveButton(
                "确定"
            ) { dialog, which ->
                dialog.dismiss()
                // Runs only after the user confirms, and cancels the order stored in order_number.
                postCancle()
            }
            .setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
            .show()
    }

    private fun postCancle() {
        val `object` = JSONObject()
        // order_number holds the order's id, taken from the tapped row.
        `object`.put("order_id", order_number)
        `object`.put("uid", Share.getUid(this.activity!!))
        `object`.put("token", Share.getToken(this.activity!!))
        HttpUtil.getInstance().postJson(
            Config.BAO_ORDER_CANCLE_URL,
            `object`.toString(), Config.BAO_ORDER_CANCLE_CODE, "", handler
        )
    }

    private fun postRefund() {
        val `object` = JSONObject()
        `object`.put("order_id", order_number)
        `object`.put("uid", Share.getUid(this.activity!!))
        `object`.put("token", Share.getToken(this.activity!!))
        HttpUtil.getInstance().postJson(
            Config.REFUND_URL,
            `object`.toString(), Config.REFUND_CODE, "", handler
        )
    }

    // the clicked item's list position is carried in the view's tag
    private val listener = View.OnClickListener { v ->
        when (v.id) {
            R.id.text_order_cancel -> {
                // The tag is cast straight to Int here, while other branches convert it with
                // toString().toInt().
                position = v.tag as Int
                order_number = collectList[position].id.toString()
                showCancelDialog()
            }
            R.id.text_order_wuliu -> {
                // Opens tracking for the order and uses its first child item's image, so son_list
                // must have at least one entry.
                position = v.tag.toString().toInt()
                val intent_order = Intent(activity, WuliuActivity::class.java)
                intent_order.putExtra("order_id", collectList[position].id.toString())
                intent_order.putExtra("order_number", collectList[position].order_number.toString())
                intent_order.putExtra("img", collectList[position].son_list[0].imgurl)
                intent_order.putExtra("enter_type", "2")
                startActivity(intent_order)
            }
            R.id.text_order_tui -> {
                position = v.tag as Int
                // Only stores the id and opens the after-sale screen. No request is sent from
                // here.
                order_number = collectList[position].id.toString()
                val intent = Intent(activity, AfterActivity::class.java)
                intent.putExtra("order_id", collectList[position].id.toString())
                startActivity(intent)
            }
            R.id.text_order_sure -> {
                position = v.tag.toString().toInt()
                // The id must be stored before getSure, because getSure reads it from the field.
                order_id = collectList[position].id
                getSure()
            }
            R.id.text_order_pay -> {
                position = v.tag as Int
                val intent = Intent(this.activity, SettlementSuccessActivity::class.java)
                intent.putExtra("order_number", collectList[position].order_number)
                intent.putExtra("pay_price", collectList[position].pay_price)
                // status_info is dereferenced with !!. handler() passes only orders with non-null
                // status_info to the adapter.
                intent.putExtra("order_close_time", collectList[position].status_info!!.end_minute)
                startActivity(intent)
            }
        }
    }
}
