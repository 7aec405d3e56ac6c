/*
 * Shows one status's orders in a paged, searchable list and lets the user confirm receipt, pay or
 * view logistics for a row. loadData runs only once the view exists and the fragment is visible.
 * It reads the search text from the host TunActivity, rebuilds the adapter and calls getOrder.
 * getOrder posts a JSON request whose reply reaches handler under FA_LIST_CODE, and handler
 * replaces or appends rows depending on page. Row clicks go through listener to listenerClick,
 * which reads rows from collectList (the list handed to the adapter) by the clicked view's tag.
 * getSure's reply comes back to handler, which on success reloads from page 1.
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

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.TunFaInfo
import com.valtavia.wxl.zhuomicang.ui.user.activity.SendSuccessActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.TunActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.WuliuActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.TunFaAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class TunSuccessFragment : ProV4Fragment() {

    /**
     * order_id and position are set from the clicked row just before getSure or an activity launch
     * uses them.
     */
    var order_id: Int = 0
    var position: Int = 0
    /**
     * type is sent as order_status and is also parsed with toInt onto every row, so it must hold
     * an integer string.
     */
    var type: String = ""
    var collectList: ArrayList<TunFaInfo> = ArrayList()
    var adapter: TunFaAdapter? = null
    /**
     * A keywords value of the literal text "null" is treated as no search term in getOrder.
     */
    var keywords: String = ""
    /**
     * page is 1-based: 1 means replace the list and anything higher means append.
     */
    var page: Int = 1
    /**
     * Builds a separate fragment carrying the status under "type", which onActivityCreated reads
     * back.
     */
    fun newInstance(types: String): TunSuccessFragment {
        val args = Bundle()
        args.putString("type", types)
        val fragment = TunSuccessFragment()
        fragment.arguments = args
        return fragment
    }

    /**
     * Both request codes deliver the raw response body as a String in msg.obj.
     */
    override fun handler(msg: Message) {
        val msgStr = msg.obj as String
        when (msg.what) {
            Config.FA_LIST_CODE -> {
                loadingDialog!!.dismiss()
                val obj = JSONObject(msgStr)
                if (obj.optInt("code") == 200) {
                    val data = obj.optString("data")
                    // If data is "null" or empty, nothing changes and the refresh or load-more
                    // spinner is left running.
                    if (data != "null" && data != "") {
                        val arr: ArrayList<TunFaInfo> =
                            gson!!.fromJson(data, object : TypeToken<ArrayList<TunFaInfo>>() {}.type)
                        val size = arr.size
                        for (i in 0 until size) {
                            // For example, with type "2" each parsed row gets type 2.
                            arr[i].type = type.toInt()
                        }
                        if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                            // Page 1 replaces the rows and finishes a pull-to-refresh. Any other
                            // page appends and finishes load-more.
                            if (page == 1) {
                                val json = gson!!.toJson(arr)
                                log(json)
                                adapter!!.updateDataClear(arr)
                                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                // An empty first page swaps the list for the no-data view, while
                                // an empty later page only ends load-more.
                                if (arr.size == 0) {
                                    view!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                                    view!!.findViewById<RecyclerView>(R.id.recycler_team).visibility = View.GONE
                                } else {
                                    view!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                                    view!!.findViewById<RecyclerView>(R.id.recycler_team).visibility = View.VISIBLE
                                }
                            } else {
                                adapter!!.updateData(arr)
                                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            }
                        }
                    }
                } else {
                    showToastShort(activity2, obj.optString("msg"))
                }
            }
            Config.GOODS_ORDER_SURE_CODE -> {
                loadingDialog!!.dismiss()
                val sureObj = JSONObject(msgStr)
                if (sureObj.optInt("code") == 200) {
                    // On success the list is reloaded from page 1 with the current keywords; the
                    // server message is shown whether or not the call succeeded.
                    page = 1
                    getOrder()
                }
                showToastShort(activity!!, sureObj.optString("msg"))
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_tuan, container, false)
        // isPrepared lets loadData proceed once the view exists.
        isPrepared = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // If "type" is missing, getString returns null and toString turns it into the text "null".
        arguments?.let {
            type = it.getString("type").toString()
        }

        view!!.findViewById<RelativeLayout>(R.id.relative_bottom).visibility = View.GONE
        // Load-more fetches the next page and refresh restarts at page 1. Both keep the current
        // keywords.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            page++
            getOrder()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            getOrder()
        }

        view!!.findViewById<RelativeLayout>(R.id.relative_search).visibility = View.GONE

        view!!.findViewById<TextView>(R.id.text_order_search)
            .setOnClickListener {

                // A search takes the typed text, then resets the list and adapter before fetching
                // page 1.
                keywords = view!!.findViewById<EditText>(R.id.edit_search_keyword).text.toString()
                page = 1
                initAdapter()
                getOrder()

            }

        loadData()
    }

    /**
     * Each call clears collectList and attaches a fresh adapter over it, so rows from an earlier
     * query are dropped.
     */
    private fun initAdapter() {
        if (view!!.findViewById<RecyclerView>(R.id.recycler_team) != null) {
            collectList.clear()
            view!!.findViewById<RecyclerView>(R.id.recycler_team).layoutManager = LinearLayoutManager(activity!!)
            adapter = TunFaAdapter(activity!!, collectList, listener)
            view!!.findViewById<RecyclerView>(R.id.recycler_team).adapter = adapter
        }
    }
    private val listener = View.OnClickListener { v -> listenerClick(v) }

    private fun listenerClick(v: View) {
        when (v.id) {

            R.id.text_order_sure -> {
                // The row views carry their list index in tag, stored as text.
                position = v.tag.toString().toInt()
                order_id = collectList[position].id
                getSure()
            }
            R.id.text_order_pay -> {
                position = v.tag.toString().toInt()
                val intent = Intent(activity, SendSuccessActivity::class.java)
                intent.putExtra("order_number", collectList[position].order_number)
                intent.putExtra("pay_price", collectList[position].pay_price)
                // The row's create_time is passed under the key order_close_time.
                intent.putExtra("order_close_time", collectList[position].create_time)
                intent.putExtra("end_minute", collectList[position].order_status.end_minute)
                log("num------------" + collectList[position].order_status.end_minute)
                startActivity(intent)
            }
            R.id.text_order_wuliu -> {   //查看物流
                position = v.tag.toString().toInt()
                val intent = Intent(activity, WuliuActivity::class.java)
                intent.putExtra("order_id", collectList[position].id.toString())
                intent.putExtra("order_number", collectList[position].order_number.toString())
                intent.putExtra(
                    "img",
                    collectList[position].son_list.get(0).imgurl

                )
                intent.putExtra("enter_type","1")
                startActivity(intent)
            }

        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun loadData() {
        // Visibility is tracked by the base class, so this only loads when the view exists and the
        // page is shown.
        if (!isPrepared || !isVisable) {
            return
        }

        page = 1
        // The search term comes from the host activity's title field. Its mclick listener is
        // re-bound on every load so it reloads this fragment's page 1.
        keywords = (activity as TunActivity).getmTitle().toString()
        (activity as TunActivity).mclick!!.setOnClickListener {
            keywords = (activity as TunActivity).getmTitle().toString()
            page = 1
            getOrder()
        }

        log("个人中心可见----------->$type")
        initAdapter()
        getOrder()
    }

    private fun getOrder() {
        val json = JSONObject()
        json.put("order_status", type)
        json.put("page", page)
        // Putting null into org.json's JSONObject removes the key, so no keywords field is sent.
        json.put("keywords", if (keywords == "null") null else keywords)
        json.put("uid", Share.getUid(activity!!))
        json.put("token", Share.getToken(activity!!))
        // The dialog shown here is dismissed in handler when FA_LIST_CODE arrives.
        HttpUtil.getInstance().postJson(Config.FA_LIST_URL, json.toString(), Config.FA_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Confirms the order in order_id with enter_type "1"; handler gets the reply under
     * GOODS_ORDER_SURE_CODE.
     */
    private fun getSure() {
        val json = JSONObject()
        json.put("order_id", order_id)
        json.put("uid", Share.getUid(activity!!))
        json.put("enter_type", "1")
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.GOODS_ORDER_SURE_URL, json.toString(), Config.GOODS_ORDER_SURE_CODE, "", handler)
        loadingDialog!!.show()
    }
}
