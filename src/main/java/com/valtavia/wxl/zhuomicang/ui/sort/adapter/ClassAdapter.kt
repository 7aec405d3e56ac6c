/*
 * Renders each top category as a row whose title colour, indicator line and background show
 * whether it is selected. The adapter keeps no selection of its own. The fragment flips each
 * item's status in the list it passed in and then asks for a redraw, and binding reads status
 * every time. VH looks up the three row views once, when the row is created, so binding only sets
 * their properties.
 */
package com.valtavia.wxl.zhuomicang.ui.sort.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo

class ClassAdapter : ProBaseAdapter<MessageInfo> {

    constructor(context: Context, list: java.util.ArrayList<MessageInfo>) : super(context, list)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateView only ever returns VH.
        val vh = holder as VH
        val info = list[position]

        vh.text_nam.text = info.title

        // The selected category is highlighted
        if (info.status == "1") {
            // Only the exact string "1" counts as selected; any other value, null included, takes
            // the unselected branch.
            vh.text_nam.setTextColor(context.resources.getColor(R.color.green))
            vh.view_ling.visibility = View.VISIBLE
            vh.linear_all.setBackgroundColor(context.resources.getColor(R.color.grey_qian))
        }else{
            vh.text_nam.setTextColor(context.resources.getColor(R.color.black3))
            // INVISIBLE rather than GONE keeps the indicator's space, so the row does not shift
            // when the selection moves.
            vh.view_ling.visibility = View.INVISIBLE
            vh.linear_all.setBackgroundColor(context.resources.getColor(R.color.white))
        }
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        val view = inflater.inflate(R.layout.item_class, parent, false)
        return VH(view)
    }

    /**
     * Left empty, so a payload-based rebind through this method leaves the row unchanged.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH : RecyclerView.ViewHolder {
        val view_ling: View
        val text_nam: TextView
        val linear_all: LinearLayout

        constructor(view: View) : super(view) {
            view_ling = view.findViewById(R.id.view_ling)
            text_nam = view.findViewById(R.id.text_nam)
            linear_all = view.findViewById(R.id.linear_all)
        }
    }

}
