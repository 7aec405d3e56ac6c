/*
 * Shows a list of shipment rows in a RecyclerView. onCreateView inflates each row and wraps it in
 * VH, which holds the row's views, and onBindViewHolder fills them from the TunFaInfo at that
 * position. The three action buttons share the click listener given to the constructor, and each
 * carries the row position as its tag so the listener can find the row. The thumbnail strip is
 * rebuilt on every bind, and tapping a thumbnail opens ImagePagerActivity on all of that row's
 * image URLs.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.TunFaInfo
import com.wt.weiutils.image.ImagePagerActivity
import com.wt.weiutils.utils.ImageUtil

class TunFaAdapter : BaseAdapter<TunFaInfo> {
    /**
     * The listener handed to BaseAdapter is used in binding as click for every row's buttons.
     */
    constructor(context: Context, list: ArrayList<TunFaInfo>, click: View.OnClickListener) : super(context, list, click)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val vh = holder as VH
        val info = list[position]
        // Each tag is reset on every bind because a recycled holder still carries the position of
        // the row it showed before.
        vh.text_order_sure.tag = position
        vh.text_order_sure.setOnClickListener(click)
        vh.text_order_wuliu.tag = position
        vh.text_order_wuliu.setOnClickListener(click)


        vh.text_order_pay.tag = position
        vh.text_order_pay.setOnClickListener(click)
        // Types 3 and 5 always show the fixed status text with all buttons hidden; the status
        // colour is not set on this path.
        if (info.type == 3 || info.type == 5) {
            vh.text_tun_status.text = "已完成"
            vh.text_order_wuliu.visibility = View.GONE
            vh.text_order_sure.visibility = View.GONE
            vh.text_order_pay.visibility = View.GONE
        } else {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such
            // as an empty one.
            vh.text_tun_status.setTextColor(Color.parseColor(info.order_status.color))
            vh.text_tun_status.text = info.order_status.status_title
            vh.text_order_wuliu.visibility = View.VISIBLE
            vh.text_order_sure.visibility = View.VISIBLE
            // Only this exact title shows the pay button alone; any other title shows the
            // logistics and confirm buttons instead.
            if (info.order_status.status_title == "待支付") {
                vh.text_order_pay.visibility = View.VISIBLE
                vh.text_order_wuliu.visibility = View.GONE
                vh.text_order_sure.visibility = View.GONE
            } else {
                vh.text_order_wuliu.visibility = View.VISIBLE
                vh.text_order_sure.visibility = View.VISIBLE
                vh.text_order_pay.visibility = View.GONE
            }
        }
        // Every thumbnail click lambda captures this same list, so by tap time it holds all of the
        // row's URLs; with three images, tapping the second opens the pager at index 1 over all
        // three.
        val list = ArrayList<String>()
        // Holders are reused, so without clearing, thumbnails from earlier rows would pile up in
        // the strip.
        vh.type_flex_box.removeAllViews()
        for (i in info.son_list.indices) {
            // With a null root, the inflated view's own layout attributes are dropped and the
            // FlexboxLayout gives it default layout params.
            val item_view = LayoutInflater.from(context).inflate(R.layout.item_tun_image, null)
            val image_order_icon = item_view.findViewById(R.id.image_order_icon) as ImageView
            ImageUtil.getInstance().loadCustRoundCircleImage(context, image_order_icon, info.son_list[i].imgurl, 0)
            list.add(info.son_list[i].imgurl)
            image_order_icon.setOnClickListener { imageBrower(i, list) }
            vh.type_flex_box.addView(item_view)
        }
        vh.text_order_type.text = "发货号：" + info.order_number
        // This counts son_list entries, not the sum of their quantities.
        vh.text_order_count.text = "共" + info.son_list.size + "件商品"
    }

    /**
     * Opens the full-screen pager on urls, starting at the given index.
     */
    protected fun imageBrower(position: Int, urls: ArrayList<String>) {
        val intent = Intent(context, ImagePagerActivity::class.java)
        intent.putExtra("image_urls", urls)
        intent.putExtra("image_index", position)
        context.startActivity(intent)
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.item_tun_fa, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    /**
     * Looks up the row's views once per holder so binds skip findViewById; each cast throws if the
     * layout lacks that id.
     */
    inner class VH : RecyclerView.ViewHolder {
        val type_flex_box: FlexboxLayout
        val text_order_type: TextView
        val text_tun_status: TextView
        val text_order_count: TextView
        val text_order_wuliu: TextView
        val text_order_sure: TextView
        val text_order_pay: TextView

        constructor(view: View) : super(view) {
            type_flex_box = view.findViewById(R.id.type_flex_box) as FlexboxLayout
            text_order_type = view.findViewById(R.id.text_order_type) as TextView
            text_tun_status = view.findViewById(R.id.text_tun_status) as TextView
            text_order_count = view.findViewById(R.id.text_order_count) as TextView
            text_order_wuliu = view.findViewById(R.id.text_order_wuliu) as TextView
            text_order_sure = view.findViewById(R.id.text_order_sure) as TextView
            text_order_pay = view.findViewById(R.id.text_order_pay) as TextView
        }
    }
}
