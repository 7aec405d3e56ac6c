/*
 * Shows MessageInfo entries as rows of a title and a content text, one row per list item.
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

class ZhiyinAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_zhiyin, parent, false)
        return VH(view)
    }

    /**
     * Each bind overwrites both texts, so a recycled holder keeps nothing from its previous item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val data = list[position]
        vh.text_zhi_title.text = data.title
        vh.text_zhi_content.text = data.content
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    /**
     * Both text views are found once per inflated row and reused on every later bind.
     */
    inner class VH constructor(view: View) : RecyclerView.ViewHolder(view) {
        val text_zhi_title: TextView = view.findViewById(R.id.text_zhi_title)
        val text_zhi_content: TextView = view.findViewById(R.id.text_zhi_content)
    }
}
