/*
 * Confirms shipment for a set of orders. It loads the shipping details for order_id_list, lets the
 * user pick a delivery address and an optional coupon, and then submits the shipment. Each request
 * goes out through HttpUtil with a result code, and the response comes back to handler, which
 * dispatches on that code and dismisses the loading dialog. total holds the current postage,
 * coupon_price the chosen discount and all_price their difference. The info response, the address
 * result and the coupon choices each update some of these values and redraw the total label.
 * Submission sends only the address and coupon ids, never a computed price.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Message
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bagua.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.AddressInfo
import com.valtavia.wxl.zhuomicang.info.SendInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.CouponAdapter
import com.valtavia.wxl.zhuomicang.ui.user.adapter.SendAdapter
import com.wt.weiutils.utils.HttpUtil

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_send.*
import kotlinx.android.synthetic.main.dialog_coupon_user.*

import org.json.JSONObject

class SendActivity : ProActivity() {
    var adapter: SendAdapter? = null


    var order_id_list = ""
    /**
     * Read from the intent with a default of 0 and only forwarded in the submit request, like
     * check_num.
     */
    var check_all = 0
    var check_num = 0
    var type = 0
    var remark = ""
    var status: String = ""
    var info_address: AddressInfo? = null


    /**
     * Empty means no address is chosen, and submit is refused until the info response's default
     * address or the address screen fills it.
     */
    var address_id: String = ""

    /**
     * Stays null until the info response is parsed. The coupon dialog and the tag-based listener
     * read its coupon_list.
     */
    var sendInfo: SendInfo? = null


    /**
     * Empty starting list handed to SendAdapter; the response list is passed to updateDataClear
     * later.
     */
    var collectList: ArrayList<SendInfo.ListBean> = ArrayList()


    override fun handler(msg: Message) {
        // Every response is cast to a String from msg.obj, whatever code it carries.
        val data = msg.obj as String
        when (msg.what) {
            Config.TUN_INFO_CODE ->{
                loadingDialog!!.dismiss()
                val json = JSONObject(data)
                val code = json.optInt("code")
                // On a non-200 info response nothing is drawn; only the loader is dismissed.
                if(code == 200){
                    val result = json.optString("data")
                    sendInfo = gson!!.fromJson(result, SendInfo::class.java)
                    adapter!!.updateDataClear(sendInfo!!.list)

                    if(sendInfo!!.coupon_list.size == 0){
                        text_settlement_coupon.hint = "暂无可用优惠券"
                    }
                    // Postage becomes the base total. The total label below shows it without
                    // subtracting any coupon.
                    total =  sendInfo!!.postage_price.toDouble()

                    val df = DecimalFormat("0.00")
                    text_postage_price.text = "¥" + df.format(sendInfo!!.postage_price.toDouble())
                    text_send_total.text = "¥" + df.format(total)
                    // Without a default address the placeholder shows and address_id stays empty,
                    // so submit asks the user to choose one.
                    if(sendInfo!!.default_address == null){
                        relative_sett_address.visibility = View.GONE
                        text_no_address.visibility = View.VISIBLE
                    }else{
                        address_id = sendInfo!!.default_address!!.id.toString()
                        relative_sett_address.visibility = View.VISIBLE
                        text_no_address.visibility = View.GONE
                        text_address_name.text = sendInfo!!.default_address!!.username
                        address_id  = sendInfo!!.default_address!!.id.toString()
                        // mask the middle digits of the phone number
                        val phone = sendInfo!!.default_address!!.mobile
                        // Eleven characters keep the first three and the last four, e.g.
                        // "12345678901" becomes "123****8901".
                        if(phone.length == 11){
                            val pre = phone.substring(0, 3)
                            val end = phone.substring(7, 11)
                            text_address_phone.text = "$pre****$end"
                        }else{
                            // Other lengths also keep the first three and the last four
                            // characters, e.g. "1234567890" becomes "123****7890".
                            val pre = phone.substring(0, 3)
                            val end = phone.substring(sendInfo!!.default_address!!.mobile.length - 4, sendInfo!!.default_address!!.mobile.length )
                            text_address_phone.text = "$pre****$end"
                        }

                        if(sendInfo!!.default_address!!.is_default == 1){
                            image_address_mo.visibility = View.VISIBLE
                        }else{
                            image_address_mo.visibility = View.GONE
                        }
                        text_address_address.text = sendInfo!!.default_address!!.xx_address


                    }
                }


            }
            Config.TUN_SEND_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(data)
                when (json.optInt("code")) {
                    200 -> {
                        val data_json = json.optJSONObject("data")
                        // The data object is required here; !! throws if the response lacks it.
                        val order_number = data_json!!.optString("order_number")
                        val pay_price = data_json.optString("pay_price")
                        val order_close_time = data_json.optInt("order_close_time")

                        val intent = Intent(this, SendSuccessActivity::class.java)
                        intent.putExtra("order_number",order_number)
                        intent.putExtra("pay_price",pay_price)
                        // The same close time is passed twice, as a Long under order_close_time
                        // and as an Int under end_minute.
                        intent.putExtra("order_close_time",order_close_time.toLong())
                        intent.putExtra("end_minute",order_close_time)
                        startActivity(intent)
                        // Finishing means back navigation does not return to the already submitted
                        // form.
                        this.finish()
                    }
                    // Code 202 shows the server message and closes the screen without opening the
                    // success page.
                    202 -> {
                        val msg = json.optString("msg")
                        showToastShort(msg)
                        loadingDialog!!.dismiss()
                        this.finish()
                    }
                    else -> {
                        val msg = json.optString("msg")
                        showToastShort(msg)
                        loadingDialog!!.dismiss()
                    }
                }
            }
        }
    }

    override fun initView() {
        // toString on the nullable extra yields the text "null" when the extra is missing, and
        // that text is then sent in both requests.
        order_id_list = intent.getStringExtra("order_id_list").toString()
        check_all = intent.getIntExtra("check_all",0)
        check_num = intent.getIntExtra("check_num",0)
    }

    override fun initData() {
        titleBar!!.setTitle("确认发货")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
        initAdapter()
        getInfo()
    }

    override fun onResume() {
      super.onResume()
    }

    /**
     * Relies on order_id_list having been read in initView. The loader shown here is dismissed in
     * the TUN_INFO_CODE branch of handler.
     */
    private fun getInfo(){
        val json = JSONObject()
        json.put("order_id_list",order_id_list)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.TUN_INFO_URL, json.toString(), Config.TUN_INFO_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun postSubmit(){
        val json = JSONObject()
        json.put("order_id_list",order_id_list)
        json.put("check_num",check_num)
        json.put("check_all",check_all)
        json.put("address_id",address_id)
        // An empty coupon_id is sent when no coupon is chosen or after the dialog's close button
        // cleared it.
        json.put("coupon_id",coupon_id)
        json.put("remark",remark)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.TUN_SEND_URL1, json.toString(), Config.TUN_SEND_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun initListener() {
        text_settlement_submit.setOnClickListener {
            remark = edit_remark.text.toString()
            // The address is the only requirement; the coupon and the remark may be empty.
            if(address_id == ""){
                showToastShort("请选择收货地址")
                return@setOnClickListener
            }
            postSubmit()
        }

        relative_choose_address.setOnClickListener {
            val intent = Intent(this,AddressActivity::class.java)
            intent.putExtra("status","2")
            // Request code 333 is matched in onActivityResult, which reads the chosen address.
            startActivityForResult(intent,333)
        }

        text_settlement_coupon.setOnClickListener {
            dialog_coupon()
        }
    }



    private fun initAdapter(){
        // Vertical scrolling is turned off, together with nested scrolling below, so the list
        // never scrolls by itself and its container scrolls instead.
        recycler_goods.layoutManager = object : LinearLayoutManager(this){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        recycler_goods.setHasFixedSize(false)
        recycler_goods.isNestedScrollingEnabled = false

        adapter = SendAdapter(this, collectList)
        recycler_goods.adapter = adapter

        adapter!!.getListener(object :ItemClickListener{
            override fun onItemClick(position: Int) {
            }

            override fun onLongClick(position: Int) {

            }

        })
    }


    override fun setContentView(): Int {
        return R.layout.activity_send
    }

    var position: Int = 0

    /**
     * Current postage, from the info response or the chosen address's send_price.
     */
    var total: Double = 0.0
    var coupon_id: String = ""
    var coupon_price: Double = 0.0
    /**
     * total minus coupon_price. It can go negative, but the label then shows ¥0.00.
     */
    var all_price: Double = 0.0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==333){//地址
            // Leaving the address screen without a result gives null data, so the previous address
            // and totals stay.
            if(data == null){
                return
            }else{
                text_no_address.visibility = View.GONE
                relative_sett_address.visibility = View.VISIBLE
                info_address = data.getParcelableExtra("info")
                text_address_name.text = info_address!!.username
                address_id  = info_address!!.id.toString()
                // The chosen address's send_price replaces the postage, and any coupon already
                // chosen is subtracted again. For example, total 8 and coupon 10 give -2, shown as
                // ¥0.00.
                total =  info_address!!.send_price.toDouble()
                all_price = total - coupon_price
                if(all_price > 0){
                    val df = DecimalFormat("0.00")
                    text_send_total.text = "¥" + df.format(all_price)
                }else{
                    text_send_total.text = "¥" + "0.00"
                }
                val df = DecimalFormat("0.00")
                text_postage_price.text = "¥" + df.format(info_address!!.send_price.toDouble())

                val phone = info_address!!.mobile
                if(phone.length == 11){
                    val pre = phone.substring(0, 3)
                    val end = phone.substring(7, 11)
                    text_address_phone.text = "$pre****$end"
                }else{
                    val pre = phone.substring(0, 3)
                    val end = phone.substring(info_address!!.mobile.length - 4, info_address!!.mobile.length )
                    text_address_phone.text = "$pre****$end"
                }

                if(info_address!!.is_default == 1){
                    image_address_mo.visibility = View.VISIBLE
                }else{
                    image_address_mo.visibility = View.GONE
                }
                text_address_address.text = info_address!!.xx_address
            }
        }
    }

    private var dialog_tips: Dialog? = null

    /**
     * Each call builds a new dialog and stores it in dialog_tips, which the coupon listeners
     * dismiss once a coupon is picked.
     */
    private fun dialog_coupon(){
        val layoutInflater = this.layoutInflater
        val layout = layoutInflater.inflate(R.layout.dialog_coupon_user, null)
        dialog_tips = AlertDialog.Builder(this@SendActivity).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        // The custom layout is set after show(), so it replaces the content AlertDialog installs
        // when shown.
        dialog_tips!!.setContentView(layout)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val display = windowManager.defaultDisplay //为获取屏幕宽、高
        val params = dialog_tips!!.window!!.attributes //设置dialog 的宽、高
        // The dialog spans the screen width, and the screen height is used as its vertical offset.
        params.width = display.width //设置宽度
        params.y = display.height
        dialog_tips!!.window!!.attributes = params

        dialog_tips!!.recycler_coupon_use.setHasFixedSize(true)
        val layoutmanager = LinearLayoutManager(this)
        dialog_tips!!.recycler_coupon_use.layoutManager = layoutmanager
        // sendInfo stays null until the info response arrives. The dialog then opens with an empty
        // list.
        if(sendInfo != null){
            val arrayList = sendInfo!!.coupon_list
            // The adapter gets both the tag-based listener and the item listener below, and each
            // applies the picked coupon the same way.
            val adapter = CouponAdapter(this,arrayList,listener)
            dialog_tips!!.recycler_coupon_use.adapter = adapter
            adapter.getListener(object : ItemClickListener {
                override fun onLongClick(position: Int) {
                }

                override fun onItemClick(position: Int) {
                    // With total 12 and a coupon val of 5, the label shows ¥7.00; with val 15 it
                    // shows ¥0.00. The coupon text uses Double.toString, e.g. "-¥5.0".
                    coupon_price = arrayList[position].`val`.toDouble()
                    all_price = total - coupon_price
                    if(all_price > 0){
                        val df = DecimalFormat("0.00")
                        text_send_total.text = "¥" + df.format(all_price)
                    }else{
                        text_send_total.text = "¥" + "0.00"
                    }
                    text_settlement_coupon.text = "-¥" + coupon_price.toString()
                    coupon_id = arrayList[position].id.toString()

                    dialog_tips!!.dismiss()
                }

            })
        }

        // Closing clears the coupon and resets all_price and the label to the full postage total.
        dialog_tips!!.text_coupon_close.setOnClickListener {
            dialog_tips!!.dismiss()
            coupon_price = 0.0
            all_price = total
            coupon_id = ""
            text_settlement_coupon.text = ""
            text_settlement_coupon.hint = "不使用优惠券"
            val df = DecimalFormat("0.00")
            text_send_total.text = "¥" + df.format(all_price)
        }
    }

    /**
     * Passed to CouponAdapter and reacts only to views with id linear_all. It reads the row
     * position from the view's tag. sendInfo is non-null here because that adapter is only built
     * once sendInfo exists.
     */
    private val listener = View.OnClickListener {
        if(it.id == R.id.linear_all){
            position = it.tag as Int


            coupon_price = sendInfo!!.coupon_list[position].`val`.toDouble()
            all_price = total - coupon_price
            if(all_price > 0){
                val df = DecimalFormat("0.00")
                text_send_total.text = "¥" + df.format(all_price)
            }else{
                text_send_total.text = "¥" + "0.00"
            }
            text_settlement_coupon.text = "-¥" + coupon_price.toString()
            coupon_id = sendInfo!!.coupon_list[position].id.toString()
            dialog_tips!!.dismiss()
        }
    }


}
