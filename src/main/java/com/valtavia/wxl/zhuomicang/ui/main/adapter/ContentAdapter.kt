/*
 * Creates item_content rows for a list of MessageInfo without writing any data into them: VH holds
 * only the inflated view, and both bind methods leave it as inflated.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo

class ContentAdapter constructor(
    context: Context,
    list: ArrayList<MessageInfo>
) : ProBaseAdapter<MessageInfo>(context, list) {

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {

    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater?.inflate(R.layout.item_content, parent, false)
        // The !! throws a NullPointerException if the inherited inflater is null.
        return VH(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var vh = holder as VH
        var info = list[position]

    }

    /**
     * VH caches no child views, so each row shows the item_content layout unchanged.
     */
    inner class VH constructor(v: View) : RecyclerView.ViewHolder(v)
}
