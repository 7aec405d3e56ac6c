/*
 * Shows one category of messages, chosen by the "status" intent extra that initData reads first.
 * initData sets the title and green bars, builds the RecyclerView adapter over collectList, and
 * then posts a JSON request with type and token through HttpUtil. The reply comes back into
 * handler under Config.MESSAGE_LIST_CODE. A code of 200 with non-empty data replaces the adapter
 * contents and switches between the empty view and the list. Pull-to-refresh sends the same
 * request again, while load-more never fetches anything.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.os.Message
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.MessageAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_message_secont.*

import org.json.JSONObject

class MessageMsgActivity : ProActivity() {
    /**
     * Request type and title key; stays "" until initData runs.
     */
    var status = ""
    /**
     * Starting list handed to the adapter; later results reach the adapter through updateDataClear
     * instead.
     */
    var collectList = ArrayList<MessageInfo>();
    var adapter: MessageAdapter? = null

    override fun setContentView(): Int {
        return R.layout.activity_message_secont
    }

    override fun initView() {
    }

    override fun initData() {
        // A missing extra becomes the text "null" via Kotlin's nullable toString, matches no title
        // branch below, and is still sent as the request type.
        status = intent.getStringExtra("status").toString()
        if (status == "1") {
            titleBar!!.setTitle("系统消息")
        } else if (status == "2") {
            titleBar!!.setTitle("订单消息")
        } else if (status == "3") {
            titleBar!!.setTitle("关注上新")
        } else if (status == "4") {
            titleBar!!.setTitle("即将开团")
        } else if (status == "5") {
            titleBar!!.setTitle("即将截团")
        }
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        // The adapter is created before the request goes out, because handler dereferences it with
        // !! when the reply arrives.
        initAdapter()
        getData()

    }


    override fun initListener() {
        // The whole list arrives in one response, so every load-more is ended at once with
        // no-more-data.
        refreshLayout.setOnLoadMoreListener {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.setOnRefreshListener {
            getData()
        }
    }

    private fun getData() {
        var json = JSONObject()
        json.put("type", status)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(
            Config.MESSAGE_LIST_URL,
            json.toString(),
            Config.MESSAGE_LIST_CODE,
            "",
            handler
        )
        // The dialog is dismissed only in the MESSAGE_LIST_CODE branch of handler.
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        // Assumes every message carries a String in obj.
        val s: String = msg.obj as String
        when (msg.what) {
            Config.MESSAGE_LIST_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(s)
                if (json.optInt("code") == 200) {
                    val data = json.optString("data")
                    // optString gives "" for a missing key and "null" for a JSON null; both end
                    // the refresh as failed and leave the current list and views unchanged.
                    if (data != "null" && data != "") {
                        val listType =
                            object : TypeToken<ArrayList<MessageInfo>>() {}.type
                        val list: ArrayList<MessageInfo> = gson!!.fromJson(data, listType)
                        adapter!!.updateDataClear(list)
                        refreshLayout.finishRefresh()
                        // An empty array shows linear_no_data and hides recycler_message; one or
                        // more items do the reverse.
                        if (list.size == 0) {
                            linear_no_data.visibility = View.VISIBLE
                            recycler_message.visibility = View.GONE
                        } else {
                            linear_no_data.visibility = View.GONE
                            recycler_message.visibility = View.VISIBLE
                        }
                    } else {
                        refreshLayout.finishRefresh(false)
                    }

                } else {
                    // On a non-200 code the server's "msg" text is shown as a toast.
                    refreshLayout.finishRefresh(false)
                    var msg = json.optString("msg")
                    showToastShort(msg)
                }
            }
        }
    }

    private fun initAdapter() {
        recycler_message.layoutManager = LinearLayoutManager(this)
        adapter = MessageAdapter(this, collectList);
        recycler_message.adapter = adapter
        // Both click callbacks are empty, so tapping or long-pressing an item does nothing.
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
            }

            override fun onLongClick(position: Int) {

            }
        })
    }
}
