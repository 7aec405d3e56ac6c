/*
 * Renders a list of SignInfo.SignInfoBean rows as cards with a title, info text, description and
 * an action button, styling each button by its row position. Only row 0 depends on data: its bean
 * status chooses between a grey finished look and a green active look, while rows 1 to 3 get fixed
 * green styling and fixed labels. Every action button gets the same click listener and carries its
 * row position as a tag, so that listener can tell the rows apart.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.SignInfo

import java.util.ArrayList

/**
 *积分签到
 */
class IntegerSignAdapter(context: Context, list: ArrayList<SignInfo.SignInfoBean>, click: View.OnClickListener) : BaseAdapter<SignInfo.SignInfoBean>(context, list,click) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_sign, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateView returning VH for every viewType.
        holder as VH
        val bean = list[position]
        // Positions above 3 match no branch, so their button keeps whatever background, colours
        // and label a recycled holder last had.
        when(position){
            //签到
            0->{
                // Only status 1 counts as done; any other value, such as 0, shows the green
                // sign-in button.
                if (1==bean.status) {
                    holder.text_sure.setBackgroundResource(R.drawable.btn_grey)
                    holder.text_sure.setTextColor(context.resources.getColor(R.color.white))
                    holder.text_desc.setTextColor(context.resources.getColor(R.color.green))
                    holder.text_sure.text ="已完成"
                } else {
                    holder.text_sure.setBackgroundResource(R.drawable.btn_green_qian)
                    holder.text_sure.setTextColor(context.resources.getColor(R.color.green))
                    holder.text_desc.setTextColor(context.resources.getColor(R.color.grey9))
                    holder.text_sure.text ="签到"
                }
            }
            // Rows 1 to 3 never read bean.status, so their button looks the same whatever the data
            // says.
            1->{
                holder.text_sure.setBackgroundResource(R.drawable.btn_green_qian)
                holder.text_sure.setTextColor(context.resources.getColor(R.color.green))
                holder.text_desc.setTextColor(context.resources.getColor(R.color.grey9))
                holder.text_sure.text ="邀请码"
            }
            2->{
                holder.text_sure.setBackgroundResource(R.drawable.btn_green_qian)
                holder.text_sure.setTextColor(context.resources.getColor(R.color.green))
                holder.text_desc.setTextColor(context.resources.getColor(R.color.grey9))
                holder.text_sure.text ="去看看"
            }
            3->{
                holder.text_sure.setBackgroundResource(R.drawable.btn_green_qian)
                holder.text_sure.setTextColor(context.resources.getColor(R.color.green))
                holder.text_desc.setTextColor(context.resources.getColor(R.color.grey9))
                holder.text_sure.text ="去发布"
            }
        }
        // The texts are set after the when so that every position, including ones above 3, gets
        // its bean's content.
        holder.text_desc.text =bean.desc
        holder.text_info.text =bean.info
        holder.text_title.text =bean.title
        // Storing the position lets the shared listener tell rows apart, because the same listener
        // object is set on every button.
        holder.text_sure.tag = position
        holder.text_sure.setOnClickListener(click)
    }

    /**
     * Empty, so a payload passed here changes nothing on screen.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }
    /**
     * Each view is looked up once per holder, and later binds reuse these references.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_sure = view.findViewById(R.id.text_sure)as TextView
        val text_desc = view.findViewById(R.id.text_desc)as TextView
        val text_info = view.findViewById(R.id.text_info)as TextView
        val text_title = view.findViewById(R.id.text_title)as TextView

    }
}
