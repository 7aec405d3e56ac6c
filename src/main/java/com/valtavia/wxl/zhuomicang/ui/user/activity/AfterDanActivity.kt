/*
 * Shows one ordered product for a refund request, lets the user pick a return quantity and a
 * refund reason, and posts both to the server. Setup fills the product row from the launching
 * intent, and the shared quantity lives in goods_info.num, which the plus and minus buttons change
 * and the submit button reads. Reasons are fetched once at start into arrayList, which the reason
 * dialog lists. Both network replies come back through handler, keyed by their request code, and
 * each closes the loading dialog that its request opened.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Message
import android.view.Display
import android.view.LayoutInflater
import android.view.WindowManager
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
import org.json.JSONObject

class AfterDanActivity : ProActivity() {

    /**
     * Upper bound for the plus button, parsed again from the count view's hint on each tap.
     */
    var number: Int = 0
    /**
     * Quantity copied from goods_info.num at submit time and sent as return_num.
     */
    var return_num: Int = 0
    /**
     * Stays 0 until the reason field is tapped while no reasons are loaded; then 1, so the next
     * reason reply opens the dialog itself.
     */
    var status: Int = 0
    var num: Int = 1
    var goods_info: OrderDetailInfo.ProductListBean? = null
    var order_number: String = ""
    var product_id: String = ""
    /**
     * Empty until a reason is confirmed in the dialog; submit is refused while it is empty.
     */
    var reason_id: String = ""
    var content: String = ""
    var order_listid: String = ""
    var product_info = JSONArray()
    var data = JSONArray()
    var imgarr: String = ""
    var dialog_tips: Dialog? = null
    /**
     * Reasons appended by each successful reason reply and handed to ReasonAdapter; a second
     * successful fetch adds its items after the ones already held.
     */
    val arrayList = ArrayList<MessageInfo>()


    override fun setContentView(): Int {
        return R.layout.ui_order_after
    }

    /**
     * msg.obj is cast to String, so each message posted here must carry the response body as text.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.REFUND_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(result)
                // On success the screen closes, but the server's msg is still shown as a toast in
                // either case.
                if (jsonObject.optInt("code") == 200) {
                    finish()
                }
                val message = jsonObject.optString("msg")
                showToastShort(message)
            }
            Config.ORDER_REASON_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(result)
                if (jsonObject.optInt("code") == 200) {

                    val reasons = jsonObject.optString("data")
                    arrayList.addAll(gson!!.fromJson(reasons, object : TypeToken<ArrayList<MessageInfo>>() {}.type))
                    // the reason list was requested by tapping the reason field
                    if (status == 1) {
                        dialog_tips()
                    }


                } else {
                    val message = jsonObject.optString("msg")
                    showToastShort(message)
                }
            }

        }

    }


    @SuppressLint("SetTextI18n")
    override fun initView() {
        titleBar!!.setTitle("申请退款")

        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this@AfterDanActivity, R.color.green))
        order_number = intent.getStringExtra("order_id").toString()
        // The launching intent must carry goods_info; otherwise the non-null cast fails here.
        goods_info = intent.getSerializableExtra("goods_info") as OrderDetailInfo.ProductListBean


        val typeFlexBox: FlexboxLayout = findViewById(R.id.type_flex_box)
        typeFlexBox.removeAllViews()

        var inflate = LayoutInflater.from(this@AfterDanActivity).inflate(R.layout.item_after, null)

        val img: ImageView = inflate.findViewById(R.id.image_after_icon)
        val title: TextView = inflate.findViewById(R.id.text_after_title)
        val price: TextView = inflate.findViewById(R.id.text_after_price)
        val nums: TextView = inflate.findViewById(R.id.text_after_num)

        // Both ids are taken from the product before any taps; product_id is read again at submit.
        product_id = goods_info!!.product_id.toString()
        order_listid = goods_info!!.id.toString()

        ImageUtil.getInstance().loadCustRoundCircleImage(context, img, goods_info!!.imgurl, 0)

        title.text = goods_info!!.title

        price.text = "¥${goods_info!!.new_price}"
        nums.text = "X${goods_info!!.num}"


        // the hint keeps the purchased quantity as the upper bound
        inflate.findViewById<TextView>(R.id.text_after_count).hint = goods_info!!.num.toString()



        // The count starts at the full purchased quantity, so for num 3 the view shows 3 and hint
        // 3.
        inflate.findViewById<TextView>(R.id.text_after_count).text = goods_info!!.num.toString()

        // minus button: the count never drops below 1
        inflate.findViewById<ImageView>(R.id.image_after_jian).setOnClickListener {
            // For example, from 3, minus taps give 2, then 1, then stay at 1.
            if (goods_info!!.num > 1) {
                goods_info!!.num =
                    goods_info!!.num + -1
            }

            inflate.findViewById<TextView>(R.id.text_after_count).text =
                goods_info!!.num.toString()
        }



        // plus button: the count never exceeds the quantity held in the hint
        inflate.findViewById<ImageView>(R.id.image_after_jia).setOnClickListener {

            number = inflate.findViewById<TextView>(R.id.text_after_count).hint.toString().toInt()

            // With hint 3 and count 1, plus taps give 2, then 3, then stay at 3.
            if (goods_info!!.num < number) {
                goods_info!!.num =
                    goods_info!!.num + 1
            }
            inflate.findViewById<TextView>(R.id.text_after_count).text =
                goods_info!!.num.toString()
        }


        // typeFlexBox and this lookup refer to the same layout, which was cleared above, so only
        // this one product row is shown.
        findViewById<FlexboxLayout>(R.id.type_flex_box).addView(inflate)

    }


    override fun initData() {


        // Loads reasons in advance so that tapping the reason field can open the dialog at once.
        getReason()


    }

    override fun initListener() {



        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if (reason_id == "") {
                showToastShort("请选择退款原因")
                return@setOnClickListener
            }


            product_info = JSONArray()

            // The quantity sent is the count stepped by the plus and minus buttons.
            return_num = goods_info!!.num

            product_id = goods_info!!.product_id.toString()

            // The request sends the ids read from goods_info and reason_id, plus the stepped
            // quantity; for example, after two minus taps from 3 it sends 1.
            postAfter()


        }


        findViewById<TextView>(R.id.text_order_reason).setOnClickListener {

            // With reasons loaded the dialog opens directly; otherwise a fetch is made, and status
            // 1 makes the reply open it.
            if (arrayList.size != 0) {
                dialog_tips()

            } else {
                status = 1
                getReason()

            }


        }
    }


    /**
     * type 1 selects the reason list requested here; uid and token come from stored login data.
     */
    private fun getReason() {

        var jsonObject = JSONObject()
        jsonObject.put("type", 1)
        jsonObject.put("uid", Share.getUid(this))
        jsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.ORDER_REASON_URL, jsonObject.toString(), Config.ORDER_REASON_CODE, "",handler)

        // Shown on each fetch and closed by the ORDER_REASON_CODE branch of handler.
        loadingDialog!!.show()
    }


    private fun postAfter() {

        var jsonObject = JSONObject()
        jsonObject.put("order_id", order_number)
        jsonObject.put("reason_id", reason_id)
        jsonObject.put("product_id", product_id)
        jsonObject.put("product_list_id", goods_info!!.id)
        jsonObject.put("return_num", return_num)
        jsonObject.put("uid", Share.getUid(this))
        jsonObject.put("token", Share.getToken(this))

        HttpUtil.getInstance().postJson(Config.REFUND_URL1, jsonObject.toString(), Config.REFUND_CODE, "",handler)

        // Closed by the REFUND_CODE branch of handler, whatever the result code.
        loadingDialog!!.show()
    }


    /**
     * A new dialog and adapter are built on every call over the shared arrayList, so an earlier
     * selection is not kept between openings.
     */
    private fun dialog_tips() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_reason, null)
        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // setContentView is called after show, as the dialog window is filled only once shown.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(dialogView)// 设置自定义的布局文件
        dialog_tips!!.setCanceledOnTouchOutside(true)


        val d: Display = this.windowManager.defaultDisplay

        val lp: WindowManager.LayoutParams = dialog_tips!!.window!!.attributes

        // The width is set to the full display width and the vertical offset to the display
        // height.
        lp.width = d.width
        lp.y = d.height

        dialog_tips!!.window!!.attributes = lp

        val recyclerView: RecyclerView = dialogView.findViewById(R.id.recycler_reason)
        val btnSure: Button = dialogView.findViewById(R.id.btn_sure)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this@AfterDanActivity)
        val adapter = ReasonAdapter(this, arrayList)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

        btnSure.setOnClickListener {
            // Only the first selected id and its label are used; confirming with nothing selected
            // keeps the dialog open and shows a toast.
            if (adapter.selectedId.size > 0) {
                dialog_tips!!.dismiss()
                reason_id = adapter.selectedId[0]

                findViewById<TextView>(R.id.text_order_reason).text = adapter.selectedItem[0]

            } else {
                showToastShort("请选择退款原因")
            }


        }


    }


}
