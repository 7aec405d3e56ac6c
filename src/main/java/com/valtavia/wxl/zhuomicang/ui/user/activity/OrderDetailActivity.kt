/*
 * Shows the products of one order in a list and lets each product start an after-sale request.
 * initView reads the order id, and initData wires the RecyclerView and adapter once. Every
 * onResume posts the id with the user's token, and the reply hands the product list to the
 * adapter. The shared click listener receives taps from the adapter's rows and maps them back to a
 * product by position.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Message
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.OrderDetailInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.OrderDetailAdapter
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * 订单详情: the products of one order from /order/order_details. A product's 申请售后 button
 * opens AfterDanActivity for that product.
 */
class OrderDetailActivity : ProActivity() {
    /**
     * Empty until initView runs; every request and the after-sale launch use it.
     */
    var order_id = ""
    /**
     * The list given to OrderDetailAdapter; the click listener reads the product at the tapped
     * position from it.
     */
    var collectList = ArrayList<OrderDetailInfo.ProductListBean>()
    var adapter: OrderDetailAdapter? = null

    private val click = View.OnClickListener { v ->
        when (v.id) {
            R.id.text_order_tui -> {
                // OrderDetailAdapter puts the row position in the tag.
                val position = v.tag as Int
                startActivity(Intent(this, AfterDanActivity::class.java)
                    .putExtra("order_id", order_id)
                    .putExtra("goods_info", collectList[position]))
            }
        }
    }

    override fun setContentView(): Int = R.layout.activity_order_detail

    override fun initView() {
        titleBar!!.setTitle("订单详情")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        // OrderFragment passes the order id under the name "order_number".
        order_id = intent.getStringExtra("order_number") ?: ""
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.recycler_detail).layoutManager = LinearLayoutManager(this)
        // The reply handler calls adapter!!, so this must be set before any reply arrives.
        adapter = OrderDetailAdapter(this, collectList, click)
        findViewById<RecyclerView>(R.id.recycler_detail).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Loaded on every resume, so a refund applied for in AfterDanActivity shows on return.
        getInfo()
    }

    override fun initListener() {
    }

    private fun getInfo() {
        val json = JSONObject()
        json.put("order_id", order_id)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.GOODS_ORDER_DETAIL_URL, json.toString(), Config.GOODS_ORDER_DETAIL_CODE, "", handler)
        // Shown after posting; dismissed when the GOODS_ORDER_DETAIL_CODE reply arrives.
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val s = msg.obj as String
        when (msg.what) {
            Config.GOODS_ORDER_DETAIL_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(s)
                if (json.optInt("code") == 200) {
                    val info = gson!!.fromJson(json.optString("data"), OrderDetailInfo::class.java)
                    // Called with the reply's full product_list on every load.
                    adapter!!.updateDataClear(info.product_list)
                } else {
                    showToastShort(json.optString("msg"))
                }
            }
        }
    }
}
