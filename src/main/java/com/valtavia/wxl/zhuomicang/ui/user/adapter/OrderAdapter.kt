/*
 * Binds order rows in a RecyclerView: each row shows an order's title and status, a set of action
 * buttons whose visibility depends on the order's status code, and one inflated goods card per
 * sub-item in a flexbox. All action buttons share the one click listener passed to the constructor
 * and are tagged with the row's adapter position. Unpaid orders (status "0") start a countdown
 * that posts to a Handler created for that binding. The handler formats remaining seconds with cal
 * and writes them only while the row's status view is still tagged with the same order. Two later
 * checks override the buttons chosen by the status switch, so they must stay after it: exchange
 * orders with an empty status, and sub-items past their batch end time.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.OrderInfo
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.utils.Time

class OrderAdapter : BaseAdapter<OrderInfo> {

    constructor(context: Context, list: ArrayList<OrderInfo>, click: View.OnClickListener) :
            super(context, list, click)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateView always returns a VH.
        val vh = holder as VH
        val item = list[position]
            // Nothing in the row is bound when status_info is null; the branches below all start
            // from it being present.
            if(item.status_info!=null){
            vh.text_order_name.setText(item.league_title)
            // Tags and listeners are set here and again after the goods loop. Each button's tag is
            // the bound position, so the shared listener receives a view that carries its row.
            vh.text_order_cancel.setTag(position)
            vh.text_order_cancel.setOnClickListener(click)
            vh.text_order_pay.setTag(position)
            vh.text_order_pay.setOnClickListener(click)
            vh.text_order_tui.setTag(position)
            vh.text_order_tui.setOnClickListener(click)
            // Seconds since the epoch, to compare with each sub-item's batch_end_time further
            // down.
            val now=System.currentTimeMillis()/1000;
            // The countdown of an earlier binding writes only while the row still shows its order.
            vh.text_order_status.setTag(item)

            if(item.status_info!=null)vh.text_order_type.setText(item.status_info.status_title)
            // Confirm and logistics are only for exchange orders, which show them below.
            vh.text_order_sure.setVisibility(View.GONE)
            vh.text_order_wuliu.setVisibility(View.GONE)
            // A null status code is shown as refunded: all action buttons are hidden and the
            // refund message is shown.
            if(item.order_status==null){
                vh.text_order_tui.setVisibility(View.GONE)
                vh.text_order_cancel.setVisibility(View.GONE)
                vh.text_order_pay.setVisibility(View.GONE)
                if(item.status_info!=null)vh.text_order_type.setText(item.status_info.status_title)
                vh.text_order_status.setVisibility(View.VISIBLE)
                vh.text_order_status.setText("该订单已退款")
                vh.text_order_sure.setVisibility(View.GONE)
                vh.text_order_wuliu.setVisibility(View.GONE)
            }else {
                // Each handled status code sets the visibility of every action button and of the
                // status text, since a recycled row may still carry another order's state. Codes 5
                // and 7 render identically.
                when (item.order_status) {
                    "0" -> {
                        if (item.status_info != null) {
                            // An unpaid order offers the pay button only when is_refund is 1;
                            // cancel is always offered.
                            if (item.status_info.is_refund == 1) {
                                vh.text_order_pay.setVisibility(View.VISIBLE)
                            } else vh.text_order_pay.setVisibility(View.GONE)
                        }
                        vh.text_order_tui.setVisibility(View.GONE)
                        vh.text_order_cancel.setVisibility(View.VISIBLE)

                        if (item.status_info != null)
                            vh.text_order_type.setText(item.status_info.status_title)

                        // A new Handler per binding, tied to the looper of the thread that binds,
                        // which for RecyclerView is the main thread, so its text updates run on
                        // the UI thread.
                        val timerHandler: Handler =
                            object : Handler() {
                                override fun handleMessage(msg: Message) {
                                    super.handleMessage(msg)
                                    when (msg.what) {
                                        2345 -> {
                                            // arg1 carries the remaining seconds; for example 3725
                                            // is shown as 剩余1:2:5 through cal.
                                            val remainingSeconds = msg.arg1.toLong()

                                            if (vh.text_order_status.getTag() === item) vh.text_order_status.setText("剩余"+cal(remainingSeconds))
                                        }

                                    }
                                }
                            }
                        if (item.status_info != null)
                            // Time is given end_scond, the code 2345 and this handler; the handler
                            // acts only on messages with that code.
                            Time(item.status_info!!.end_scond, 2345, timerHandler).start()
                        timerHandler.removeCallbacksAndMessages(null)
                        vh.text_order_status.setVisibility(View.VISIBLE)

                    }
                    "1" -> {
                        if (item.status_info != null) {
                            // A paid order offers the refund button only when is_refund is 1.
                            if (item.status_info.is_refund == 1) {
                                vh.text_order_tui.setVisibility(View.VISIBLE)
                            } else vh.text_order_tui.setVisibility(View.GONE)
                        }
                        vh.text_order_cancel.setVisibility(View.GONE)
                        vh.text_order_pay.setVisibility(View.GONE)
                        if (item.status_info != null) vh.text_order_type.setText(item.status_info.status_title)
                        vh.text_order_status.setVisibility(View.GONE)
                    }
                    "2" -> {
                        vh.text_order_tui.setVisibility(View.GONE)
                        vh.text_order_cancel.setVisibility(View.GONE)
                        vh.text_order_pay.setVisibility(View.GONE)
                        if (item.status_info != null) vh.text_order_type.setText(item.status_info.status_title)
                        vh.text_order_status.setVisibility(View.GONE)
                    }
                    "3" -> {
                        vh.text_order_tui.setVisibility(View.GONE)
                        vh.text_order_cancel.setVisibility(View.GONE)
                        vh.text_order_pay.setVisibility(View.GONE)
                        vh.text_order_type.setText(item.status_info.status_title)
                        vh.text_order_status.setVisibility(View.GONE)
                    }
                    "4" -> {
                        vh.text_order_cancel.setVisibility(View.GONE)
                        vh.text_order_tui.setVisibility(View.GONE)
                        vh.text_order_pay.setVisibility(View.GONE)
                        if (item.status_info != null) vh.text_order_type.setText(item.status_info.status_title)
                        vh.text_order_status.setText("该订单已退款")
                        vh.text_order_status.setVisibility(View.VISIBLE)
                    }
                    "5" -> {
                        vh.text_order_tui.setVisibility(View.GONE)
                        vh.text_order_cancel.setVisibility(View.GONE)
                        vh.text_order_pay.setVisibility(View.GONE)
                        vh.text_order_type.setText("已取消")
                        vh.text_order_status.setText("该订单已取消")
                        vh.text_order_status.setVisibility(View.VISIBLE)
                    }
                    "7" -> {
                        vh.text_order_tui.setVisibility(View.GONE)
                        vh.text_order_cancel.setVisibility(View.GONE)
                        vh.text_order_pay.setVisibility(View.GONE)
                        vh.text_order_type.setText("已取消")
                        vh.text_order_status.setText("该订单已取消")
                        vh.text_order_status.setVisibility(View.VISIBLE)
                    }
                    else -> {
                    }

                }
            }
            // Runs after the status switch, where an empty status code falls into the empty else
            // branch. For those exchange orders this block alone decides the buttons: confirm and
            // logistics are shown, while the other buttons and the status text are hidden.
            if((item.league_title=="积分兑换"||item.league_title=="金币兑换")&&item.order_status==""){
                vh.text_order_tui.setVisibility(View.GONE)
                vh.text_order_cancel.setVisibility(View.GONE)
                vh.text_order_pay.setVisibility(View.GONE)
                if (item.status_info != null)
                    vh.text_order_type.setText(item.status_info.status_title)
                vh.text_order_status.setVisibility(View.GONE)
                vh.text_order_sure.setVisibility(View.VISIBLE)
                vh.text_order_wuliu.setVisibility(View.VISIBLE)
            }
            // The flexbox is cleared first because a recycled row still holds the goods cards of
            // its last order. One card is then inflated per entry of son_list, none if it is
            // empty.
            vh.type_flex_box!!.removeAllViews()
            for (i in item.son_list.indices) {

                val layout =
                    LayoutInflater.from(context).inflate(R.layout.flex_goods, null)
                // Views of the card just inflated; the Glide target below captures
                // image_goods_icon, so the loaded image lands on this card only.
                val image_goods_icon: ImageView = layout.findViewById(R.id.image_goods_icon)
                val text_goods_name: TextView = layout.findViewById(R.id.text_goods_name)
                val text_goods_gui: TextView = layout.findViewById(R.id.text_goods_gui)
                val text_goods_price: TextView = layout.findViewById(R.id.text_goods_price)
                val text_goods_num: TextView = layout.findViewById(R.id.text_goods_num)
                val text_goods_tuanname: TextView = layout.findViewById(R.id.text_goods_tuanname)
                // From API 26 (Android O) the image is loaded as a bitmap and cropped by hand;
                // older versions go through ImageUtil's loader instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Glide.with(context).asBitmap().load(item.son_list[i].imgurl).into(object :
                        SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Crop to a square from the top-left corner; very tall images keep their upper half
                            val bitmapWidth = resource.width
                            val bitmapHeight = resource.height
                            // For example, 400x300 gives a 300x300 crop and 200x300 gives 200x200.
                            // 200x500, being more than twice as tall as wide, gives 200x250, which
                            // is not square.
                            if (bitmapHeight < bitmapWidth) {
                                val bitmap_clip = Bitmap.createBitmap(
                                    resource,
                                    0,
                                    0,
                                    bitmapHeight,
                                    bitmapHeight
                                )
                                image_goods_icon.setImageBitmap(bitmap_clip)
                            } else if (bitmapHeight == bitmapWidth) {
                                image_goods_icon.setImageBitmap(resource)
                            } else if (bitmapHeight > bitmapWidth) {
                                if (bitmapHeight > bitmapWidth * 2) {
                                    val bitmap_clip = Bitmap.createBitmap(
                                        resource,
                                        0,
                                        0,
                                        bitmapWidth,
                                        bitmapHeight / 2
                                    )
                                    image_goods_icon.setImageBitmap(bitmap_clip)
                                } else {
                                    val bitmap_clip = Bitmap.createBitmap(
                                        resource,
                                        0,
                                        0,
                                        bitmapWidth,
                                        bitmapWidth
                                    )
                                    image_goods_icon.setImageBitmap(bitmap_clip)
                                }
                            }
                        }
                    })
                } else
                    ImageUtil.getInstance()
                        .loadCustRoundCircleImage(
                            context,
                            image_goods_icon,
                            item.son_list[i].imgurl,
                            0
                        )

                // Exchange orders price in points or gold coins, chosen by league_title, and use
                // the sub-item title as the name. Other orders show a yuan price, son_title as the
                // name and title as the group name.
                if(item.league_title=="积分兑换"||item.league_title=="金币兑换"){
                    if(item.league_title=="积分兑换") {
                        text_goods_price.setText(item.son_list[i].pay_price+"积分")
                    }
                    else  {
                        text_goods_price.setText(item.son_list[i].pay_price+"金币")
                    }
                    text_goods_name.setText(item.son_list[i].title)
                }else{
                    text_goods_price.setText("¥" + item.son_list[i].pay_price)
                    text_goods_name.setText(item.son_list[i].son_title)
                    text_goods_tuanname.setText(item.son_list[i].title)
                }
                // Order types 4 and 5 show no price at all, replacing whatever text was set above.
                if (item.order_type == "4" || item.order_type == "5") text_goods_price.setText("")

                // Specs are joined as title:value pairs separated by a full-width semicolon. For
                // example, Color/Red and Size/L give Color:Red；Size:L, and null or empty specs
                // give an empty string.
                var ggString = ""
                if (item.son_list[i].spec_info != null) {
                    for (j in item.son_list[i].spec_info.indices) {

                        if (ggString == "") {
                            ggString =
                                item.son_list[i].spec_info[j].title + ":" + item.son_list[i].spec_info[j].value
                        } else {
                            ggString =
                                ggString + "；" + item.son_list[i].spec_info[j].title + ":" + item.son_list[i].spec_info[j].value
                        }
                    }
                }
                text_goods_gui.setText(ggString)
                text_goods_num.setText("X" + item.son_list[i].num)
                // Checked for each sub-item after the exchange block. A single sub-item past its
                // batch end time, on an order with an empty status code, hides cancel, pay and
                // refund and shows the closed-group message, exchange orders included.
                if(now>item.son_list[i].batch_end_time&&item.order_status==""){
                    vh.text_order_status.setText("该商品已截团，不可退款")
                    vh.text_order_tui.setVisibility(View.GONE)
                    vh.text_order_cancel.setVisibility(View.GONE)
                    vh.text_order_pay.setVisibility(View.GONE)
                    vh.text_order_status.setVisibility(View.VISIBLE)
                }
                vh.type_flex_box.addView(layout)
            }
            // Confirm and logistics get their tag and listener only here; the other three buttons
            // repeat the setup done at the start of the binding.
            vh.text_order_sure.setTag(position)
            vh.text_order_sure.setOnClickListener(click)
            vh.text_order_wuliu.setTag(position)
            vh.text_order_wuliu.setOnClickListener(click)
            vh.text_order_cancel.setTag(position)
            vh.text_order_cancel.setOnClickListener(click)
            vh.text_order_pay.setTag(position)
            vh.text_order_pay.setOnClickListener(click)
            vh.text_order_tui.setTag(position)
            vh.text_order_tui.setOnClickListener(click)
        }
    }
/**
 * Formats a count of seconds as hours:minutes:seconds without zero padding. Totals of an hour or
 * more split off whole hours and then break the remainder into minutes and seconds; smaller totals
 * split minutes and seconds directly. For example, 3725 gives 1:2:5, 3600 gives 1:0:0 and 45 gives
 * 0:0:45.
 */
fun cal(timer:Long):String{
    val secondsPerHour= 3600
    var minute=0
    var second=0
    var shengyu=0
        var shi=0
        if(timer>=secondsPerHour){
        shi=(timer/secondsPerHour).toInt()
        shengyu=(timer%secondsPerHour).toInt()
        if(shengyu!=0) {
            if (shengyu >= 60) {
                minute = shengyu / 60
                shengyu = shengyu % 60
                if (shengyu != 0) {
                    second=shengyu
                }
            } else {
                second=shengyu
            }
        }
    }else{
        minute=(timer/60).toInt()
            second=(timer%60).toInt()
    }
    return "$shi:$minute:$second"
}
    /**
     * Every row uses item_order, inflated without attaching it to parent, so RecyclerView adds it
     * itself.
     */
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_order, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {

    }

    /**
     * Holds the row's views, looked up once when the holder is created. type_flex_box is declared
     * nullable, but onBindViewHolder dereferences it with !!, so item_order has to contain that
     * view.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_order_cancel: TextView = view.findViewById(R.id.text_order_cancel)
        val text_order_pay: TextView = view.findViewById(R.id.text_order_pay)
        val text_order_tui: TextView = view.findViewById(R.id.text_order_tui)

        val text_order_type: TextView = view.findViewById(R.id.text_order_type)
        val text_order_status: TextView = view.findViewById(R.id.text_order_status)
        val type_flex_box: FlexboxLayout? = view.findViewById(R.id.type_flex_box)
        val text_order_name: TextView = view.findViewById(R.id.text_order_name)
        val text_order_wuliu: TextView = view.findViewById(R.id.text_order_wuliu)
        val text_order_sure: TextView = view.findViewById(R.id.text_order_sure)


    }

}
