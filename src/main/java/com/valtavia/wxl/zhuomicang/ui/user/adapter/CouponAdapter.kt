/*
 * Binds a list of CouponInfo into coupon rows for a RecyclerView, with the shared click listener
 * passed up to BaseAdapter. onCreateView inflates item_coupon into a VH that looks up its views
 * once, and onBindViewHolder then fills those views from list[position]. The price and condition
 * text depend on type, the badge, colours and tappability depend on is_use, and the title and
 * extra line depend on use_type. The row's tag holds its position, so whatever handles a click on
 * linear_all can find the coupon in the same list.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.CouponInfo

class CouponAdapter(context: Context, list: ArrayList<CouponInfo>, click: View.OnClickListener) :
    BaseAdapter<CouponInfo>(context, list, click) {
    /**
     * Does nothing, so updates that carry only payloads change no view here.
     */
    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_coupon, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val couponInfo = list[position]
        holder.text_coupon_time.text = couponInfo.use_time
        // Type 2 appends 折 to the value, and types 2 and 3 both show the manzu threshold, so val
        // "8" with manzu "100" reads "8折" and "满¥100可用"; any other type shows the bare value and a
        // fixed text with no threshold.
        if (couponInfo.type == 2) {
            holder.text_coupon_price.text = couponInfo.`val` + "折"
            holder.text_coupon_content.text = "满¥" + couponInfo.manzu + "可用"
        } else if (couponInfo.type == 3) {
            holder.text_coupon_price.text = couponInfo.`val`.toString()
            holder.text_coupon_content.text = "满¥" + couponInfo.manzu + "可用"
        } else {
            holder.text_coupon_price.text = couponInfo.`val`.toString()
            holder.text_coupon_content.text = "可直接使用"
        }
        // Set on every bind, so a recycled row never carries another coupon's position.
        holder.linear_all.tag = position
        // Only state 0 attaches the click listener; it is taken off first so a recycled row of a
        // used or expired coupon is not tappable. A value outside 0..2 changes none of the label,
        // ems, background or colours, so they keep whatever the holder's previous binding set.
        holder.linear_all.setOnClickListener(null)
        when (couponInfo.is_use) {
            0 -> {
                holder.text_coupon_type.text = "立即使用"
                holder.text_coupon_type.setEms(2)
                holder.linear_all.setBackgroundResource(R.drawable.coupon_green)
                holder.text_priccew.setTextColor(context.resources.getColor(R.color.green))
                holder.text_coupon_price.setTextColor(context.resources.getColor(R.color.green))
                holder.linear_all.setOnClickListener(click)
            }
            1 -> {
                holder.text_coupon_type.text = "已使用"
                holder.text_coupon_type.setEms(1)
                holder.linear_all.setBackgroundResource(R.drawable.coupon_grey)
                holder.text_priccew.setTextColor(context.resources.getColor(R.color.grey9))
                holder.text_coupon_price.setTextColor(context.resources.getColor(R.color.grey9))
            }
            2 -> {
                holder.text_coupon_type.text = "已过期"
                holder.text_coupon_type.setEms(1)
                holder.linear_all.setBackgroundResource(R.drawable.coupon_grey)
                holder.text_priccew.setTextColor(context.resources.getColor(R.color.grey9))
                holder.text_coupon_price.setTextColor(context.resources.getColor(R.color.grey9))

            }
        }

        // Both branches set the visibility of text_coupon_content1 and the title, so a recycled
        // row keeps neither from the coupon it showed before.
        if (couponInfo.use_type == 1) {
            holder.text_coupon_content1.visibility = View.VISIBLE
            holder.text_coupon_title.text = "【邮费抵扣券】"
        } else {
            holder.text_coupon_content1.visibility = View.GONE
            holder.text_coupon_title.text = "【" + couponInfo.title + "】"
            holder.text_coupon_title.text = "【优惠券】"
        }

    }

    /**
     * Looks up each child view once per inflated row, so binding only assigns text, colours and
     * listeners; every id must exist in item_coupon, or the non-null properties fail when the
     * holder is created.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_coupon_type: TextView = view.findViewById(R.id.text_coupon_type)
        val linear_all: LinearLayout = view.findViewById(R.id.linear_all)
        val text_coupon_price: TextView = view.findViewById(R.id.text_coupon_price)
        val text_coupon_content: TextView = view.findViewById(R.id.text_coupon_content)
        val text_coupon_title: TextView = view.findViewById(R.id.text_coupon_title)
        val text_coupon_time: TextView = view.findViewById(R.id.text_coupon_time)
        val text_priccew: TextView = view.findViewById(R.id.text_priccew)
        val text_coupon_content1: TextView = view.findViewById(R.id.text_coupon_content1)

    }

}
