/*
 * Shows MessageInfo items as rows from item_find, each with a title, a description and a rounded
 * icon. onCreateView inflates each row and wraps it in VH, which finds its three views once.
 * onBindViewHolder fills those views from the item at that position in the list handed to
 * ProBaseAdapter. onUpdateHolder does nothing.
 */
package com.valtavia.wxl.zhuomicang.ui.find.adapter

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

class FindAdapter(context: Context, list: java.util.ArrayList<MessageInfo>) :
    ProBaseAdapter<MessageInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing parent with attachToRoot false keeps the parent's layout params while leaving
        // RecyclerView to attach the row.
        return VH(inflater.inflate(R.layout.item_find, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateView only creates VH.
        val vh = holder as VH
        val info = list[position]
        vh.text_find_bref.text = info.description
        vh.text_find_title.text = info.title
        ImageUtil.getInstance().loadCustRoundCircleImage(getContext(), vh.image_find_head, info.icon, 0)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val image_find_head = view.findViewById(R.id.image_find_head) as ImageView
        val text_find_title = view.findViewById(R.id.text_find_title) as TextView
        val text_find_bref = view.findViewById(R.id.text_find_bref) as TextView

    }


}
