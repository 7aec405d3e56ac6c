/*
 * Renders a list of addresses into rows. Each row shows the address text, the recipient name, a
 * masked phone number and a marker for the default address. The edit and delete buttons carry the
 * row position as their tag and share one click listener supplied by the caller. That listener
 * tells the two buttons apart by view and reads the tag to find the entry.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.AddressInfo

/**
 * 地址
 */
class AddressAdapter(context: Context, list: ArrayList<AddressInfo>, click: View.OnClickListener) : BaseAdapter<AddressInfo>(context, list, click) {
    /**
     * Inflates item_address without attaching it to the parent, because RecyclerView attaches rows
     * itself.
     */
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_address, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.text_address_address.text = info.xx_address
        vh.text_address_name.text = info.username

        // 隐藏手机号中间部分
        if (info.mobile.length == 11) {
            // Keeps the first three and last four digits, so 13812345678 is shown as 138****5678.
            vh.text_address_phone.text = info.mobile.substring(0, 3) + "****" + info.mobile.substring(7, 11)
        } else {
            // For other lengths, the first three and last four characters are kept, so the
            // 12-character 123456789012 becomes 123****9012.
            vh.text_address_phone.text = info.mobile.substring(0, 3) + "****" + info.mobile.substring(info.mobile.length - 4, info.mobile.length)
        }
        if (info.is_default == 1) {
            vh.image_address_mo.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so rows that are not the default take no space for the
            // marker.
            vh.image_address_mo.visibility = View.GONE
        }

        // The tag is reset on every bind, because a recycled holder would otherwise report the
        // position of the row it showed before.
        vh.linear_address_edit.tag = position
        vh.linear_address_edit.setOnClickListener(click)
        vh.linear_address_delete.tag = position
        vh.linear_address_delete.setOnClickListener(click)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val linear_address_delete = view.findViewById(R.id.linear_address_delete) as LinearLayout
        val linear_address_edit = view.findViewById(R.id.linear_address_edit) as LinearLayout
        val image_address_mo = view.findViewById(R.id.image_address_mo) as ImageView
        val text_address_name = view.findViewById(R.id.text_address_name) as TextView
        val text_address_phone = view.findViewById(R.id.text_address_phone) as TextView
        val text_address_address = view.findViewById(R.id.text_address_address) as TextView

    }
}
