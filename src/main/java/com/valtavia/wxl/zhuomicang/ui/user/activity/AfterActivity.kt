/*
 * A screen that requests a refund for one order. It fetches the refund reasons and the order
 * details over HTTP and lets the user pick a reason and set how many of each product to return,
 * then posts the refund. Each request goes through HttpUtil with its own request code, and every
 * response comes back to handler(), which branches on msg.what. The detail response fills info and
 * builds one editable row per product. The row buttons change each product's num in place, and the
 * submit button later reads those nums back out of info.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.app.AlertDialog
import android.app.Dialog
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.info.OrderDetailInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.ReasonAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the form state between the asynchronous responses and the click listeners set up in
 * initListener.
 */
class AfterActivity : ProActivity() {
    /**
     * Stays null until a detail response with code 200 arrives, and the submit handler and
     * postAfter dereference it.
     */
    var info: OrderDetailInfo? = null
    var dialog_tips: Dialog? = null
    var status: Int = 0                         //为1时退款原因加载完成后弹出选择框
    var num: Int = 1
    /**
     * Filled from the "order_id" intent extra and sent as order_id when the order detail is
     * requested.
     */
    var order_number: String = ""
    var order_info: String = ""
    var product_id: String = ""
    var reason_id: String = ""
    var content: String = ""
    var order_listid: String = ""
    /**
     * Rebuilt from scratch on each submit, so returned items do not pile up across repeated
     * presses.
     */
    var product_info: JSONArray = JSONArray()
    var data: JSONArray = JSONArray()
    var imgarr: String = ""

    /**
     * The upper limit read from a row's hint on each plus press, which is the product's quantity
     * when the details loaded.
     */
    var number: Int = 0
    /**
     * The refund reasons, shared with ReasonAdapter in the dialog; each successful reason response
     * appends to it with addAll.
     */
    val arrayList: ArrayList<MessageInfo> = ArrayList()

    override fun setContentView(): Int {
        return R.layout.ui_order_after
    }

    override fun initView() {
        titleBar!!.title = "申请退款"
        setStatusBar(R.color.green)                    // 设置状态栏颜色
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))

        // The activity must be started with an "order_id" extra, or the !! throws.
        order_number = intent.getStringExtra("order_id")!!
        log(order_info)
    }

    /**
     * Both requests go out back to back, and each shows loadingDialog; each matching response
     * branch dismisses it.
     */
    override fun initData() {
        getReason()
        getOrderDetail()
    }


    private fun getOrderDetail() {
        val json = JSONObject()
        json.put("order_id", order_number)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.GOODS_ORDER_DETAIL_URL, json.toString(), Config.GOODS_ORDER_DETAIL_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // reason_id stays empty until a reason is confirmed in the dialog.
            if (reason_id == "") {
                showToastShort("请选择退款原因")
            } else {
                product_info = JSONArray()
                val products = info!!
                // Only products with a positive num are sent. For example, a row with num 2
                // becomes {return_num:2, product_id, list_id}, with list_id taken from the
                // product's id.
                for (i in 0 until products.product_list.size) {
                    if (products.product_list[i].num > 0) {
                        val item = JSONObject()
                        item.put("return_num", products.product_list[i].num)
                        item.put("product_id", products.product_list[i].product_id)
                        item.put("list_id", products.product_list[i].id)
                        product_info.put(item)
                    }
                }
                postAfter()
            }
        }
        findViewById<TextView>(R.id.text_order_reason).setOnClickListener {
            // If reasons are already cached the dialog opens at once; otherwise status 1 makes the
            // reason response open it after a fresh fetch.
            if (arrayList.size != 0) {
                dialog_tips()
            } else {
                status = 1
                getReason()

            }
        }
    }

    private fun getReason() {

        val json = JSONObject()
        json.put("type", 1)
        json.put("uid", Share.getUid(this))
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.ORDER_REASON_URL, json.toString(), Config.ORDER_REASON_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val result = msg.obj as String
        val what = msg.what
        // The refund response finishes the activity on code 200, and the server's msg is toasted
        // whatever the code.
        if (what == Config.REFUND_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(result)
            val code = obj.optInt("code")
            if (code == 200) {
                finish()
            }
            val message = obj.optString("msg")
            showToastShort(message)
        } else if (what == Config.ORDER_REASON_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(result)
            val code = obj.optInt("code")
            if (code == 200) {

                val stringlist = obj.optString("data")
                // A TypeToken is needed so that Gson can build a list of MessageInfo despite
                // generic type erasure.
                val arr = gson!!.fromJson<ArrayList<MessageInfo>>(stringlist, object : TypeToken<ArrayList<MessageInfo>>() {

                }.type)
                arrayList.addAll(arr)
                // Opens the dialog here only when the user tapped the reason field before any
                // reasons were loaded.
                if (status == 1) dialog_tips()
            } else {
                val message = obj.optString("msg")
                showToastShort(message)
            }
        } else if (what == Config.GOODS_ORDER_DETAIL_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(result)
            val code = obj.optInt("code")
            if (code == 200) {

                val stringlist = obj.optString("data")
                info = gson!!.fromJson<OrderDetailInfo>(stringlist, OrderDetailInfo::class.java)
                // Clears earlier rows so a repeated detail load does not duplicate them.
                findViewById<FlexboxLayout>(R.id.type_flex_box).removeAllViews()
                for (i in 0 until info!!.product_list.size) {
                    val product = info!!.product_list[i]!!
                    val view = LayoutInflater.from(this).inflate(R.layout.item_after, null)
                    val image_after_icon = view.findViewById<View>(R.id.image_after_icon) as ImageView                  //图标
                    val text_after_title = view.findViewById<View>(R.id.text_after_title) as TextView                  //标题
                    val text_after_price = view.findViewById<View>(R.id.text_after_price) as TextView                  //新价格
                    val text_after_num = view.findViewById<View>(R.id.text_after_num) as TextView                       //数量
                    // These are overwritten on each pass, so after the loop they hold the last
                    // product's values.
                    product_id = product.product_id.toString()
                    order_listid = product.id.toString()
                    ImageUtil.getInstance().loadCustRoundCircleImage(context, image_after_icon, product.imgurl, 0)
                    text_after_title.setText(product.title)
                    text_after_price.setText("¥" + product.new_price)
                    text_after_num.setText("X" + product.num)
                    // The hint keeps the quantity loaded from the server as the ceiling for the
                    // plus button, while the text shows the current count.
                    view.findViewById<TextView>(R.id.text_after_count).setHint(product.num.toString() + "")
                    view.findViewById<TextView>(R.id.text_after_count).setText(product.num.toString() + "")
                    view.findViewById<ImageView>(R.id.image_after_jian).setOnClickListener {
                        // Lowers the count but never below 1. For example, with 3 ordered, presses
                        // go 3, 2, 1, then stay at 1.
                        if (product.num > 1) {
                            product.num--
                        }
                        view.findViewById<TextView>(R.id.text_after_count).setText(product.num.toString() + "")
                    }
                    view.findViewById<ImageView>(R.id.image_after_jia).setOnClickListener {
                        // The ceiling comes from the hint, not from product.num, which this row
                        // changes. With 3 ordered and the count at 1, presses go 2, 3, then stay
                        // at 3.
                        number = view.findViewById<TextView>(R.id.text_after_count).hint.toString().toInt()
                        if (product.num < number) {
                            product.num++
                        }
                        view.findViewById<TextView>(R.id.text_after_count).setText(product.num.toString() + "")
                    }
                    findViewById<FlexboxLayout>(R.id.type_flex_box).addView(view)
                }

            }
        }
    }

    @Throws(JSONException::class)
    private fun postAfter() {

        val json = JSONObject()

        json.put("order_id", info!!.id)
        json.put("reason_id", reason_id)
        json.put("product_info", product_info)
        json.put("uid", Share.getUid(this))
        json.put("token", Share.getToken(this))
        // Logs a copy of the request with the token field removed; the request sent still carries
        // the token.
        log("json.toString()------------>" + JSONObject(json.toString()).apply { remove("token") }.toString())
        // The response comes back to handler() under REFUND_CODE.
        HttpUtil.getInstance().postJson(Config.REFUND_URL, json.toString(), Config.REFUND_CODE, "", handler)
        loadingDialog!!.show()
    }


    //退货原因
    private fun dialog_tips() {
        // A new dialog and layout are built on each call, over the same cached arrayList.
        val inflate = layoutInflater.inflate(R.layout.dialog_reason, null)
        dialog_tips = AlertDialog.Builder(this@AfterActivity).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        //将自定义布局文件设置给对话框
        dialog_tips!!.show()
        // The custom layout is set after show(), and only then are the window attributes changed.
        dialog_tips!!.setContentView(inflate)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val defaultDisplay = windowManager.defaultDisplay
        val attributes = dialog_tips!!.window!!.attributes
        // The dialog spans the full display width, and its y offset is set to the display height.
        attributes.width = defaultDisplay.width
        attributes.y = defaultDisplay.height
        dialog_tips!!.window!!.attributes = attributes

        val recycler_reason = inflate.findViewById(R.id.recycler_reason) as RecyclerView
        val btn_sure = inflate.findViewById(R.id.btn_sure) as Button

        recycler_reason.setHasFixedSize(true)
        recycler_reason.setLayoutManager(LinearLayoutManager(this@AfterActivity))
        val adapter = ReasonAdapter(this@AfterActivity, arrayList)
        recycler_reason.setAdapter(adapter)
        adapter.notifyDataSetChanged()

        btn_sure.setOnClickListener {
            // Only the first selected id and label are used, as the reason_id sent with the refund
            // and as the text shown in the reason field.
            if (adapter.selectedId.size > 0) {
                dialog_tips!!.dismiss()
                reason_id = adapter.selectedId[0]
                findViewById<TextView>(R.id.text_order_reason).setText(adapter.selectedItem[0])
            } else {
                showToastShort("请选择退款原因")
            }
        }
    }
}
