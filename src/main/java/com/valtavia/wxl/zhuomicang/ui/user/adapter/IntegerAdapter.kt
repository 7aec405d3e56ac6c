/*
 * Renders the sign-in reward cells from SignInfo.SignConfigBean items, each showing the day label
 * and the score prefixed with a plus, so score 5 reads "+5". onCreateView inflates item_integer
 * into a VH, and onBindViewHolder switches the cell between a green look with white text and a
 * grey look, depending on is_sign. This adapter attaches no click listener to the cells.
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
import com.valtavia.wxl.zhuomicang.info.SignInfo

class IntegerAdapter(context: Context, list: ArrayList<SignInfo.SignConfigBean>) :
    ProBaseAdapter<SignInfo.SignConfigBean>(context, list) {
    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_integer, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val signConfigBean = list[position]
        holder.text_integer_code.text = "+" + signConfigBean.score
        holder.text_name.text = signConfigBean.day
        // Only is_sign 1 counts as signed; 0 or any other value gets the grey look. Both branches
        // set all four backgrounds and colours, so a recycled cell never keeps the other state.
        if (signConfigBean.is_sign == 1) {
            holder.linear_integer.setBackgroundResource(R.drawable.btn_green)
            holder.text_integer_code.setBackgroundResource(R.drawable.btn_integer)
            holder.text_integer_code.setTextColor(context.resources.getColor(R.color.white))
            holder.text_name.setTextColor(context.resources.getColor(R.color.white))
        } else {
            holder.linear_integer.setBackgroundResource(R.drawable.btn_grey_qian)
            holder.text_integer_code.setBackgroundResource(R.drawable.btn_integer1)
            holder.text_integer_code.setTextColor(context.resources.getColor(R.color.grey6))
            holder.text_name.setTextColor(context.resources.getColor(R.color.grey_ac))
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val linear_integer: LinearLayout = view.findViewById(R.id.linear_integer)
        val text_integer_code: TextView = view.findViewById(R.id.text_integer_code)
        val text_name: TextView = view.findViewById(R.id.text_name)

    }

}
