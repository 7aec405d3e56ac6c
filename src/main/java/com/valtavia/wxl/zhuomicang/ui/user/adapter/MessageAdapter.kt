/*
 * Binds MessageInfo entries into item_message rows, copying each entry's title, content and
 * create_time into three text views. No styling depends on position, and onCreateView ignores
 * viewType, so all rows share one layout.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo

import java.util.ArrayList

/**
 *消息中心
 */
class MessageAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_message, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateView returning VH for every viewType.
        holder as VH
        val bean = list[position]
        holder.text_message_title.text = bean.title
        holder.text_message_content.text = bean.content
        // create_time is shown as stored, with no date formatting here.
        holder.text_message_time.text = bean.create_time
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
    }

    /**
     * Views are found once per holder, so each bind reuses these references.
     */
    internal inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_message_time = view.findViewById(R.id.text_message_time) as TextView
        val text_message_title = view.findViewById(R.id.text_message_title) as TextView
        val text_message_content = view.findViewById(R.id.text_message_content) as TextView
    }
}
