/*
 * Shows a plain title list by reusing the reason row layout with its checkbox hidden; it keeps no
 * selection state and sets no click handlers of its own.
 */
package com.valtavia.wxl.zhuomicang.ui.zhong.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo

/**
 * ZhongFragment's category popup: one title per row; a row tap goes to the ItemClickListener.
 */
class ZhongreasonAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with the parent but not attached, so RecyclerView can add it.
        return VH(inflater.inflate(R.layout.item_reason, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        vh.text_name.text = list[position].title
        // Hidden on every bind, because the shared item_reason layout includes the checkbox.
        vh.image_select.visibility = View.GONE
    }

    /**
     * Left empty, so a payload update routed here changes nothing.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val text_name: TextView = v.findViewById(R.id.text_name)
        val image_select: CheckBox = v.findViewById(R.id.image_select)
    }
}
