/*
 * Binds MessageInfo entries to item_like rows, showing each entry's title, follow count and a
 * circular image loaded through ImageUtil. VH looks up the three views once per row, and
 * onBindViewHolder fills them from list[position].
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.wt.weiutils.utils.ImageUtil

/**
 * describe 社
 */
class SheAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_like, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]



        vh.text_she_name.text = info.title
        // follow_num is shown with the 关注 suffix, so 12 appears as 12关注.
        vh.text_she_num.text = "${info.follow_num}关注"

        ImageUtil.getInstance().loadCircleImage(context, vh.image_she_icon, info.imgurl, 0)

    }

    /**
     * This override is empty, so payload-based updates change nothing in the row.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    /**
     * Holds the row's views, found once when the row is inflated.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * 头像
         */
        val image_she_icon: ImageView = view.findViewById(R.id.image_she_icon)
        val text_she_name: TextView = view.findViewById(R.id.text_she_name)
        val text_she_num: TextView = view.findViewById(R.id.text_she_num)
    }
}
