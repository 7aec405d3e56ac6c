/*
 * Shows a read-only list of rules from BalanceInfo.GradeBean, each row giving a title and a
 * description in the item_gold layout. There is no click listener and no per-row state, and
 * onUpdateHolder is empty.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.BalanceInfo

class RuleAdapter(context: Context, list:ArrayList<BalanceInfo.GradeBean>) : ProBaseAdapter<BalanceInfo.GradeBean>(context,list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_gold,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]

        // Both fields are copied straight from the bean with no formatting.
        vh.text_zhi_title.text = info.title
        vh.text_zhi_content.text = info.description
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_zhi_title:TextView = view.findViewById(R.id.text_zhi_title)
        val text_zhi_content:TextView = view.findViewById(R.id.text_zhi_content)
    }
}
