/*
 * Redeems one mall product for points or, when order_type is "3", gold coins. initView fills the
 * product views from the launching intent. The address row opens AddressActivity with request code
 * 333, and onActivityResult fills the address views and sets address_id. Submit is refused while
 * address_id is empty; otherwise postChange sends the order. handler receives the reply, closes
 * the screen on code 200 and shows the server message.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Message
import android.view.View

import androidx.core.content.ContextCompat

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.AddressInfo
import com.valtavia.wxl.zhuomicang.info.MallDetailInfo
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import kotlinx.android.synthetic.main.activity_send1.*

import org.json.JSONObject

class SendActivity1 : ProActivity() {


    /**
     * Last address returned by AddressActivity; null until one is chosen.
     */
    var info_address: AddressInfo? = null
    var type = 0
    var product_id = 0
    var status = ""
    /**
     * Empty means no address has been picked yet; the submit listener checks this before posting.
     */
    var address_id = ""
    var order_type = ""
    override fun setContentView(): Int {
        return R.layout.activity_send1
    }

    override fun initView() {
        val info = intent.getParcelableExtra<MallDetailInfo>("order_id_list")
        // A missing extra becomes the text "null", which does not equal "3", so the points labels
        // are used.
        order_type = intent.getStringExtra("order_type").toString()

        ImageUtil.getInstance().loadCustRoundCircleImage(context, image_goods_icon, info!!.imgurl, 0)
        text_goods_name.text = info.title

        // Only type "3" changes text_sure_content; any other type keeps the layout's own text.
        if (order_type == "3") {
            text_goods_price.text = "${info.point_num}金币"
            text_sure_content.text = "所需金币"
        } else {
            text_goods_price.text = "${info.point_num}积分"
        }

        text_send_total.text = info.point_num.toString()
        text_postage_price.text = info.sy_number.toString()
        product_id = info.id


    }

    override fun initData() {
        titleBar!!.setTitle("兑换商品")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.green
            )
        )

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The loading dialog is shown after the request is queued; handler dismisses it when the
     * CHANGE_CODE reply arrives.
     */
    private fun postChange() {
        val json = JSONObject()
        json.put("uid", Share.getUid(this))
        json.put("token", Share.getToken(this))
        json.put("product_id", product_id)
        json.put("address_id", address_id)
        json.put("order_type", order_type)
        HttpUtil.getInstance().postJson(Config.CHANGE_URL, json.toString(), Config.CHANGE_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val s: String = msg.obj as String
        if (msg.what == Config.CHANGE_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(s)
            val code = json.optInt("code")
            // On success the screen finishes, but the toast below still shows the server's msg for
            // every code.
            if (code == 200) {
                finish()
            }

            val data = json.optString("msg")
            showToastShort(data)

        }
    }

    override fun initListener() {



        text_settlement_submit.setOnClickListener {
            if (address_id == "") {
                showToastShort("请选择收货地址")
            } else {
                postChange()
            }
        }

        relative_choose_address.setOnClickListener {
            val intent = Intent(this, AddressActivity::class.java)
            intent.putExtra("status", "2")
            startActivityForResult(intent, 333)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any result carrying data is applied.
        if (requestCode == 333 && data != null) {
            text_no_address.visibility = View.GONE
            relative_sett_address.visibility = View.VISIBLE
            info_address = data.getParcelableExtra("info")
            text_address_name.text = info_address!!.username
            address_id = info_address!!.id.toString()
            // Keeps the first 3 and last 4 digits, for example "13812345678" becomes
            // "138****5678".
            if (info_address!!.mobile.length == 11) {
                text_address_phone.text = info_address!!.mobile.substring(
                    0,
                    3
                ) + "****" + info_address!!.mobile.substring(
                    7,
                    11
                )
            } else {
                // Other lengths also keep the last 4 characters, so a 10-character "0123456789"
                // shows as "012****6789".
                text_address_phone.text = info_address!!.mobile.substring(
                    0,
                    3
                ) + "****" + info_address!!.mobile.substring(
                    info_address!!.mobile.length - 4,
                    info_address!!.mobile.length
                )
            }
            // is_default of 1 shows the default-address badge.
            if (info_address!!.is_default == 1) {
                image_address_mo.visibility = View.VISIBLE
            } else {
                image_address_mo.visibility = View.GONE
            }

            text_address_address.text = info_address!!.xx_address
        }
    }
}
