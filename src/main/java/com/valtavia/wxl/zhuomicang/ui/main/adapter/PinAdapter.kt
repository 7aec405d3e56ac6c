/*
 * Shows a list of plain strings, one per row, in the text_pin_name view of an item_pin layout. VH
 * finds that view once, and onBindViewHolder sets it to list[position].
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R

class PinAdapter(context: Context, list: ArrayList<String>) : ProBaseAdapter<String>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_pin, parent, false)
        return VH(view)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_pin_name = view.findViewById<TextView>(R.id.text_pin_name)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val info = list[position]
        holder.text_pin_name.text = info
    }

    /**
     * Payload updates are ignored; each row's text is set only in onBindViewHolder.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }
}
