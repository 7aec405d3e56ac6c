/*
 * Shows a list of GoodsInfo.AttributeBean items as item_reason rows, each displaying the item's
 * title. onCreateView inflates the row into a VH that caches the name text and the CheckBox.
 * onBindViewHolder fills the text and hides the CheckBox, and payload updates are ignored.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.GoodsInfo

class ClassreasonAdapter constructor(
    context: Context,
    list: ArrayList<GoodsInfo.AttributeBean>
) : ProBaseAdapter<GoodsInfo.AttributeBean>(context, list) {

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {

    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The !! throws a NullPointerException if the inherited inflater is null or inflate
        // returns null.
        val view = inflater?.inflate(R.layout.item_reason, parent, false)
        return VH(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var vh = holder as VH
        var info = list[position]
        vh.text_name.text = info.title
        // The CheckBox is hidden on every bind, so no row in this adapter shows a selection
        // control.
        vh.image_select.visibility = View.GONE
    }

    inner class VH constructor(v: View) : RecyclerView.ViewHolder(v) {
        val text_name: TextView
        val image_select: CheckBox

        init {
            text_name = v.findViewById(R.id.text_name)
            image_select = v.findViewById(R.id.image_select)
        }
    }
}
