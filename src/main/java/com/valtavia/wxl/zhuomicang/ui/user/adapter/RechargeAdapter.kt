/*
 * Shows a list of recharge amounts, each as a label with the price plus a currency suffix.
 * onBindViewHolder styles a row as selected or unselected from its MessageInfo.type field. There
 * is no click handling here, so changing which entry is highlighted means changing type in the
 * list and rebinding.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo

class RechargeAdapter(context:Context , list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context,list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_recharge,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.tvTitle.text = info.price+"元"
        // Only type 1 gets the green outline and green text. Any other value gets the white
        // outline and dark text, and both branches reset the style on reused holders.
        if (info.type == 1){
            vh.linear_bg.setBackgroundResource(R.drawable.btn_green_line)
            vh.tvTitle.setTextColor(context.resources.getColor(R.color.green))
        }else{
            vh.linear_bg.setBackgroundResource(R.drawable.btn_white_line1)
            vh.tvTitle.setTextColor(context.resources.getColor(R.color.black3))
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.text_title)
        val linear_bg:LinearLayout = view.findViewById(R.id.linear_bg)
    }
}
