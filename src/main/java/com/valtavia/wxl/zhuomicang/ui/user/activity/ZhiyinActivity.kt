/*
 * Lists shopping-guide entries. onResume and pull-to-refresh call getData, which posts only the
 * user's token to Config.SHOP_YIN_URL and shows the loading dialog. handler parses the reply's
 * "data" array into MessageInfo items, which replace ZhiyinAdapter's contents. handler also reacts
 * to Config.DELETE_ADDRESS_CODE replies: a 200 reloads the list through getData, and anything else
 * shows the server's msg.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.os.Message

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.ZhiyinAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class ZhiyinActivity : ProActivity() {

    var adapter: ZhiyinAdapter? = null

    var status = ""
    var collectList: ArrayList<MessageInfo> = ArrayList()
    var address_id = ""

    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.SHOP_YIN_CODE -> {
                this.loadingDialog!!.dismiss()
                val json = JSONObject(result)
                // Only a 200 reply changes the list. Otherwise the dialog is closed and the
                // previous entries stay.
                if (json.optInt("code") == 200) {
                    // "data" is read as text and handed to Gson, which turns the JSON array into a
                    // list of MessageInfo.
                    val objJsonAry = json.optString("data")
                    val collectListInfo =
                        gson!!.fromJson<ArrayList<MessageInfo>>(objJsonAry, object :
                            TypeToken<ArrayList<MessageInfo>>() {}.type)
                    adapter!!.updateDataClear(collectListInfo)



                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }
            Config.DELETE_ADDRESS_CODE -> {
                val json = JSONObject(result)
                // On success the dialog is not dismissed here, because getData shows it again and
                // the SHOP_YIN_CODE reply closes it.
                if (json.optInt("code") == 200) {
                    getData()
                } else {
                    val msg = json.optString("msg")
                    showToastShort(msg)
                    this.loadingDialog!!.dismiss()
                }
            }
            else -> {
            }
        }
    }

    override fun initView() {}

    override fun initData() {
        titleBar!!.setTitle("购物指引")

        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))

        initAdapter()
    }

    /**
     * Reloads the list every time the screen comes to the foreground.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    override fun initListener() {
        // The list comes back whole from one request, so load-more finishes immediately with no
        // more data.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getData()
        }
    }

    override fun setContentView(): Int {
        return R.layout.ui_zhiyin
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recycler_team).setLayoutManager(LinearLayoutManager(this))
        //创建适配器
        adapter = ZhiyinAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recycler_team).setAdapter(adapter)
    }

    /**
     * The request body is just {"token": …}, and the reply comes back to handler under
     * Config.SHOP_YIN_CODE.
     */
    private fun getData() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance()
            .postJson(Config.SHOP_YIN_URL, json.toString(), Config.SHOP_YIN_CODE, "", handler)
        loadingDialog!!.show()
    }
}
