/*
 * Shows the logistics trace for one order. initData reads the order extras from the intent, shows
 * the order image and number, and binds KuaiAdapter to collectList. onResume and pull-to-refresh
 * call getData, which posts the request and shows the loading dialog. The reply comes back through
 * handler under Config.WULIU_CODE, where the trace entries replace the adapter's contents and the
 * company, tracking number and latest status are filled in. The copy button reads the
 * kuaidi_number that handler stored, so nothing but an empty string can be copied until a 200
 * reply has arrived.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.KuaiAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import org.json.JSONObject

class WuliuActivity : ProActivity() {

    var adapter: KuaiAdapter? = null

    /**
     * Set only by a 200 reply in handler and read by the copy button, so it stays "" until such a
     * reply arrives.
     */
    var kuaidi_number = ""
    var order_number = ""
    var img = ""
    var collectList: ArrayList<MessageInfo> = ArrayList()
    var order_id = ""
    var enter_type = ""

    override fun handler(msg: Message) {
        val result = msg.obj as String
        if (msg.what == Config.WULIU_CODE) {
            // Dismissed before parsing so every reply closes the dialog that getData opened and
            // ends a pull-to-refresh.
            this.loadingDialog!!.dismiss()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            val json = JSONObject(result)
            // Any code other than 200 shows the no-data panel and hides the list, leaving the
            // adapter's entries as they were.
            if (json.optInt("code") == 200) {
                val obj = json.optJSONObject("data")!!
                val wuliuJson = obj.optString("wuliu")

                //说明有物流信息
                if (wuliuJson != "" && wuliuJson != "null") {
                    val wuliuList = gson!!.fromJson<ArrayList<MessageInfo>>(
                        wuliuJson, object :
                            TypeToken<ArrayList<MessageInfo>>() {}.type
                    )

                    adapter!!.updateDataClear(wuliuList)

                    // The status shown is taken from the final element. For example, with three
                    // entries it is read from index 2.
                    if(wuliuList.size>0){
                        findViewById<TextView>(R.id.text_wuliu_status).text = wuliuList[wuliuList.size-1].status
                    }

                    if (wuliuList.size == 0) {
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycler_address).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recycler_address).visibility = View.VISIBLE
                    }

                } else {
                    // With no trace, the status text is cleared and the server's msg is shown, but
                    // the adapter keeps whatever entries it held before.
                    findViewById<TextView>(R.id.text_wuliu_status).text=""
                    val msg = json.optString("msg")
                    showToastShort(msg)
                }

                findViewById<TextView>(R.id.text_wuliu_company).text = obj.optString("title")
                findViewById<TextView>(R.id.text_wuliu_number).text =
                    "物流单号：" + obj.optString("kuaidi_number")
                kuaidi_number = obj.optString("kuaidi_number")


                // These run after the branch above on every 200 reply, so they decide what stays
                // on screen, including when wuliuList is empty.
                findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_address).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_address).visibility = View.GONE
            }
        }
    }

    override fun initView() {}

    override fun initData() {
        titleBar!!.setTitle("查看物流")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))

        // getStringExtra returns null for a missing extra, and toString turns that into the text
        // "null", which getData then sends as is.
        order_id = intent.getStringExtra("order_id").toString()
        order_number = intent.getStringExtra("order_number").toString()
        enter_type = intent.getStringExtra("enter_type").toString()
        img = intent.getStringExtra("img").toString()
        ImageUtil.getInstance()
            .loadCustRoundCircleImage(context, findViewById<ImageView>(R.id.image_order_icon), img, 0)
        findViewById<TextView>(R.id.text_wuliu_order).text = order_number
        initAdapter()
    }

    /**
     * Refetches each time the screen comes to the foreground.
     */
    override fun onResume() {
        super.onResume()
        collectList.clear()
        getData()
    }

    override fun initListener() {
        // The whole trace arrives in one response, so load-more ends at once and reports no more
        // data.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getData()
        }

        findViewById<TextView>(R.id.text_copy_number).setOnClickListener{
            if(copy(kuaidi_number)){
                showToastShort("复制成功")
            }else{
                showToastShort("复制失败")
            }
        }
    }

    /**
     * Returns true only when setPrimaryClip finished without throwing. Any exception, including a
     * failed cast of the service, yields false.
     */
    private fun copy(copyStr:String):Boolean{
        var flag=false
        try {
            //获取剪贴板管理器：
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", copyStr)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            flag=true
        }catch (e:Exception){
            flag=false
        }
        return flag
    }

    override fun setContentView(): Int {
        return R.layout.activity_wuliu
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recycler_address).setLayoutManager(LinearLayoutManager(this))
        //创建适配器
        adapter = KuaiAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recycler_address).setAdapter(adapter)
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {
            }

        })
    }

    /**
     * Sends order_id, enter_type and token as a JSON body, for example
     * {"order_id":"12","enter_type":"1","token":"…"}. The reply reaches handler tagged
     * Config.WULIU_CODE, and handler dismisses the dialog shown below.
     */
    private fun getData() {
        val json = JSONObject()
        json.put("order_id", order_id)
        json.put("enter_type", enter_type)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance()
            .postJson(Config.WULIU_URL, json.toString(), Config.WULIU_CODE, "", handler)
        loadingDialog!!.show()
    }
}
