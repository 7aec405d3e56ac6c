/*
 * Draws a delivery-tracking timeline from a list of MessageInfo entries, one row per entry showing
 * its time, status and context text. Styling depends only on position: row 0 gets green line and
 * date colours, black text, the wu_yes dot and a hidden top line. Every other row is grey, shows
 * its top line and uses the wu_not dot.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo

import java.util.ArrayList

/**
 *快递跟踪
 */
class KuaiAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_kuai, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val bean = list[position]
        holder.date_tag.text = bean.time
        holder.text_title.text = bean.status
        holder.case_details.text = bean.context

        // getItemViewTypes returns 0, 1 or 2, but only 0 is special here; 1 and 2 both reach else,
        // so position 5 maps to 2 and is drawn grey.
        when (getItemViewTypes(position)) {
            0 -> {
                holder.top_line.visibility = View.INVISIBLE
                holder.time_dot.setImageResource(R.drawable.wu_yes)
                holder.bottom_line.setBackgroundColor(context.resources.getColor(R.color.green))
                holder.date_tag.setTextColor(context.resources.getColor(R.color.green))
                holder.text_title.setTextColor(context.resources.getColor(R.color.black))
                holder.case_details.setTextColor(context.resources.getColor(R.color.black))
            }
            else -> {
                // This branch sets every property the first branch sets, top_line visibility
                // included, so a holder recycled from row 0 loses its green look.
                holder.bottom_line.setBackgroundColor(context.resources.getColor(R.color.grey_hint))
                holder.date_tag.setTextColor(context.resources.getColor(R.color.grey_hint))
                holder.text_title.setTextColor(context.resources.getColor(R.color.grey_hint))
                holder.case_details.setTextColor(context.resources.getColor(R.color.grey_hint))
                holder.top_line.visibility = View.VISIBLE
                holder.time_dot.setImageResource(R.drawable.wu_not)
            }
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
    }

    /**
     * Only onBindViewHolder in this class calls it; it is a separate method from RecyclerView's
     * getItemViewType.
     */
    fun getItemViewTypes(position: Int) = when (position) {
        0 -> 0
        1 -> 1
        else -> 2
    }

    internal inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val date_tag = view.findViewById(R.id.date_tag) as TextView
        val text_title = view.findViewById(R.id.text_title) as TextView
        val case_details = view.findViewById(R.id.case_details) as TextView
        /**
         * bottom_line and top_line are TextViews used only as coloured or hidden line segments;
         * their text is never set.
         */
        val bottom_line = view.findViewById(R.id.bottom_line) as TextView
        val top_line = view.findViewById(R.id.top_line) as TextView
        val time_dot = view.findViewById(R.id.time_dot) as ImageView
    }
}
