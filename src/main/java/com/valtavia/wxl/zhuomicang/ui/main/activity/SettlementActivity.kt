/*
 * Runs the order confirmation screen. It posts the chosen products to the order-info endpoint,
 * fills the goods list, totals and gold-coin row from the reply, and then lets the user pick a
 * coupon and tick the gold-coin deduction. Each change recomputes the payable amount shown as
 * total minus coupon minus gold. Submitting posts the coupon id, gold flag and remark, and on
 * success opens SettlementSuccessActivity with the server's order number, price and close time.
 * Both requests reply through handler, which tells them apart by their request code.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.SubmitInfo
import com.valtavia.wxl.zhuomicang.ui.main.adapter.SettlementAdapter
import com.valtavia.wxl.zhuomicang.ui.user.adapter.CouponAdapter
import com.wt.weiutils.utils.HttpUtil

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_settlement.*

import org.json.JSONArray
import org.json.JSONObject

class SettlementActivity : ProActivity() {
    var submitInfo: SubmitInfo? = null //获取拉取到的数据
    /**
     * Read from the intent with default 1 and sent unchanged in both requests, as is type below.
     */
    var enter_type = 0 //入口
    var type = 0 //提交区分
    var product_info = "" //商品详情 数量
    var car_id = "" //购物车id
    /**
     * Sum of every line's total_price from the info reply. All coupon and payable sums start from
     * it.
     */
    var total = 0.00   //总金额
    /**
     * Gold-coin deduction from the info reply. It only counts toward the payable amount while
     * image_select is checked.
     */
    var dk_price = 0.00 //金币抵扣金额
    // The gold deduction while its checkbox is ticked, else 0; the coupon paths take it off too.
    private val gold_price: Double get() = if (image_select.isChecked) dk_price else 0.00
    /**
     * Set by the checkbox listener and sent on submit, so the server learns whether gold is used.
     */
    var is_jbstatus = 0     //区分使用金币标识  0 不使用 1 使用
    var coupon_price = 0.00 //优惠券金额
    /**
     * Only drives the displayed total. postSubmit does not send it, and the final price comes back
     * as pay_price.
     */
    var all_price = 0.00    //最终支付的金额
    /**
     * 0 stands for no coupon. The dialog's close button resets it to 0.
     */
    var product_coupon_id = 0 //区分选中的优惠券id
    var remark = "" //订单备注
    private var dialog_tips: Dialog? = null
    var status = ""
    var position = 0

    /**
     * Handed to SettlementAdapter at construction. The info reply later replaces the adapter's
     * rows through updateDataClear.
     */
    var collectList = ArrayList<SubmitInfo.ListBean>()
    var adapter: SettlementAdapter? = null

    override fun setContentView(): Int {
        return R.layout.activity_settlement
    }

    override fun initView() {
        type = intent.getIntExtra("type", 1)
        enter_type = intent.getIntExtra("enter_type", 1)
        product_info = intent.getStringExtra("product_info").toString()
        // Falls back to "" so postSubmit leaves car_id out of the request.
        car_id = intent.getStringExtra("car_id") ?: ""
    }

    override fun initData() {
        getTitleBar()!!.setTitle("提交订单")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        initAdapter()
        // initAdapter must run before getInfo, because handler calls adapter!! when the reply
        // arrives.
        getInfo()
    }

    override fun onResume() {

        super.onResume()
    }

    private fun getInfo() {
        val info = JSONObject()
        info.put("enter_type", enter_type)
        // product_info must hold JSON array text, otherwise the JSONArray constructor throws
        // JSONException.
        info.put("product_info", JSONArray(product_info))
        info.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.ORDER_INFO_URL, info.toString(),
                Config.ORDER_INFO_CODE, "", getHandler())
        loadingDialog!!.show()
    }


    private fun postSubmit() {
        val info = JSONObject()
        info.put("type", type)
        info.put("enter_type", enter_type)
        info.put("product_coupon_id", product_coupon_id)
        info.put("is_jbstatus", is_jbstatus)
        info.put("remark", remark)
        // car_id is only added when the intent supplied one.
        if (car_id != "") {
            info.put("car_id", car_id)
        }
        // No amount is sent. The server works the price out from the coupon id, gold flag and
        // products, and returns pay_price.
        info.put("product_info", JSONArray(product_info))
        info.put("token", Share.getToken(this))

        HttpUtil.getInstance().postJson(Config.ORDER_SUBMIT_URL, info.toString(),
                Config.ORDER_SUBMIT_CODE, "", getHandler())
        loadingDialog!!.show()

    }

    override fun initListener() {
        // Checked subtracts the gold-coin deduction from the goods total less the coupon, and
        // unchecked resets the payable amount to that. For example, total 100.00 and dk_price 5.00
        // show ¥95.00.
        image_select.setOnCheckedChangeListener { buttonView, isChecked ->
            var status = 0
            if (isChecked) {
                status = 1
                all_price = total - coupon_price - dk_price
                val df = DecimalFormat("0.00")
                text_sett_total.text = "¥" + df.format(all_price)
            } else {
                status = 0
                all_price = total - coupon_price
                val df = DecimalFormat("0.00")
                text_sett_total.text = "¥" + df.format(all_price)
            }
            is_jbstatus = status
        }
        text_settlement_submit.setOnClickListener {
            // The remark is read only at submit time, so edits made before the tap are included.
            val s = edit_remark!!.text.toString()
            remark = s
            postSubmit()
        }
        text_settlement_coupon.setOnClickListener {
            dialog_coupon()
        }
    }

    override fun handler(msg: Message) {
        // Both replies arrive as a String in msg.obj.
        val result = msg.obj as String
        when (msg.what) {
            Config.ORDER_INFO_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(result)
                // Any code other than 200 just shows the server's msg as a toast.
                if (json.optInt("code") == 200) {
                    val data = json.optString("data")

                    submitInfo = gson!!.fromJson(data, SubmitInfo::class.java)

                    val dk_price = submitInfo!!.dk_price

                    this.dk_price = dk_price.toDouble()

                    adapter!!.updateDataClear(submitInfo!!.list)

                    text_settlement_jinbi.text = submitInfo!!.jinbi_desc
                    // For example, two lines with total_price 30.00 and 45.50 add 75.50 to total.
                    for (i in 0 until submitInfo!!.list.size) {
                        total += submitInfo!!.list[i].total_price
                    }

                    if (submitInfo!!.coupon.isEmpty()) {
                        text_settlement_coupon.hint = "暂无可用优惠券"
                    }

                    // A deduction value of "0" hides the gold-coin row, so the checkbox cannot be
                    // ticked.
                    if (submitInfo!!.deduction == "0") {
                        relatice_all.visibility = View.GONE
                    } else {
                        relatice_all.visibility = View.VISIBLE

                    }

                    // Counts child items across all lines rather than lines. Lines with 2 and 3
                    // son_list entries show 共5件.
                    var num = 0
                    for (i in 0 until submitInfo!!.list.size) {
                        num += submitInfo!!.list[i].son_list.size
                    }


                    val df = DecimalFormat("0.00")
                    text_settlement_num.text = "共$num" + "件"
                    text_settlement_total.text = "¥" + df.format(total)
                    // Before any coupon or gold choice, the payable amount equals the goods total.
                    text_sett_total.text = "¥" + df.format(total)
                } else {
                    showToastShort(json.optString("msg"))
                }

            }


            Config.ORDER_SUBMIT_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(result)
                if (json.optInt("code") == 200) {
                    // The !! throws if a 200 reply carries no data object.
                    val data = json.optJSONObject("data")!!

                    val order_number = data.optString("order_number")
                    val pay_price = data.optString("pay_price")
                    val order_close_time = data.optInt("order_close_time")

                    val intent = Intent(this, SettlementSuccessActivity::class.java)
                    intent.putExtra("order_number", order_number)
                    intent.putExtra("pay_price", pay_price)
                    intent.putExtra("order_close_time", order_close_time)
                    startActivity(intent)
                    // Finishing keeps Back from returning to an already submitted order.
                    finish()

                } else {
                    val msg = json.optString("msg")
                    showToastShort(msg)
                    loadingDialog!!.dismiss()
                }

            }
        }
    }

    /**
     * Given to CouponAdapter for coupon rows. Each row's tag carries its index into
     * submitInfo.coupon.
     */
    private val listener = View.OnClickListener { v ->
        when (v.id) {

            R.id.linear_all -> {
                position = v.tag as Int
                // type 2 coupons hold a discount rate, the others a fixed amount
                if (submitInfo!!.coupon.get(position).type == 2) {
                    // With total 100.00 and val 0.8, coupon_price is 20.00 and the payable amount
                    // is 80.00, or 75.00 with 5.00 gold ticked.
                    coupon_price = total - total * submitInfo!!.coupon[position].`val`.toDouble()
                    all_price = total - coupon_price - gold_price
                    val df = DecimalFormat("0.00")
                    text_sett_total.text = "¥" + df.format(all_price)
                    // The coupon label shows the Double's own text, not the 0.00 format used for
                    // totals.
                    text_settlement_coupon.text = "-¥" + coupon_price
                } else {
                    coupon_price = submitInfo!!.coupon[position].`val`.toDouble()
                    all_price = total - coupon_price - gold_price
                    val df = DecimalFormat("0.00")
                    text_sett_total.text = "¥" + df.format(all_price)
                    text_settlement_coupon.text = "-¥$coupon_price"
                }

                // The chosen id is what postSubmit sends. The amounts above are display only.
                product_coupon_id = submitInfo!!.coupon[position].id

                // dialog_tips is the dialog built by the latest dialog_coupon call.
                dialog_tips!!.dismiss()
            }


        }
    }

    private fun initAdapter() {
        recycler_goods.setLayoutManager(LinearLayoutManager(this))
        adapter = SettlementAdapter(this, collectList)
        recycler_goods.adapter = adapter
        // Item clicks on goods rows are ignored.
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {}
        })
    }


    /**
     * Builds a new bottom-sheet style dialog on every tap of the coupon field, listing
     * submitInfo.coupon. It relies on the info reply having set submitInfo.
     */
    private fun dialog_coupon() {
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_coupon_user, null)
        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        // The content view is set after show, so dialogView replaces the content that AlertDialog
        // installs when first shown.
        dialog_tips!!.setContentView(dialogView)
        dialog_tips!!.setCanceledOnTouchOutside(true)  //点击对话框外部可关闭
        val d = this.windowManager.defaultDisplay // 为获取屏幕宽、高
        val p = dialog_tips!!.window!!.attributes  //获取对话框当前的参数值
        // The window spans the screen width, and y is offset by the screen height.
        p.width = d.width //宽度设置为屏幕
        p.y = d.height
        dialog_tips!!.window!!.attributes = p
        dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).setHasFixedSize(true)
        val manager = LinearLayoutManager(this)
        dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).layoutManager = manager
        val list = submitInfo!!.coupon
        // An empty coupon list shows the no-data layout instead of the list.
        if (list.isEmpty()) {
            dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).visibility = View.GONE
            dialog_tips!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
        } else {
            dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).visibility = View.VISIBLE
            dialog_tips!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
        }
        // The adapter gets both the tag-based listener and the ItemClickListener below, and both
        // apply the same price rules.
        val adapter = CouponAdapter(this, list, listener)
        dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).adapter = adapter
        adapter.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                product_coupon_id = list.get(position).id
                log("----------" + list.get(position).type)
                if (list.get(position).type == 2) {
                    log("++++++++++++")
                    // It reads submitInfo.coupon, which is the same list as list above.
                    coupon_price = total - total * submitInfo!!.coupon[position].`val`.toDouble()
                    all_price = total - coupon_price - gold_price
                    val df = DecimalFormat("0.00")
                    text_sett_total.text = "¥" + df.format(all_price)
                    text_settlement_coupon.text = "-¥" + coupon_price
                } else {
                    log("**************")
                    coupon_price = list.get(position).`val`.toDouble()
                    all_price = total - coupon_price - gold_price
                    val df = DecimalFormat("0.00")
                    text_sett_total.text = "¥" + df.format(all_price)
                    text_settlement_coupon.text = "-¥$coupon_price"
                }

                dialog_tips!!.dismiss()
            }

            override fun onLongClick(position: Int) {

            }
        })
        // Closing removes any coupon while keeping the gold choice. With total 100.00 and 5.00
        // gold ticked, the display shows ¥95.00.
        dialog_tips!!.findViewById<TextView>(R.id.text_coupon_close).setOnClickListener(View.OnClickListener {
            dialog_tips!!.dismiss()
            coupon_price = 0.00
            all_price = total - gold_price
            product_coupon_id = 0
            text_settlement_coupon.text = ""
            text_settlement_coupon.hint = "不使用优惠券"
            val df = DecimalFormat("0.00")
            text_sett_total.text = "¥" + df.format(all_price)
        })
    }

}
