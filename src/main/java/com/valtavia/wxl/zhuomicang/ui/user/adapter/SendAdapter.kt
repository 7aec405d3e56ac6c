/*
 * Binds SendInfo.ListBean items from the base adapter's list into item_send rows. onCreateView
 * inflates the layout into a VH that looks up its views once. onBindViewHolder then fills those
 * views with the item's name, joined spec text, price, count and st_title, and loads two images
 * through ImageUtil.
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
import com.valtavia.wxl.zhuomicang.info.SendInfo
import com.wt.weiutils.utils.ImageUtil

class SendAdapter(context: Context, list: ArrayList<SendInfo.ListBean>) :
    ProBaseAdapter<SendInfo.ListBean>(context, list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val dataBean: SendInfo.ListBean = getList().get(position)
            // The cast holds because onCreateView only ever returns VH, and it lets the lines
            // below use VH's fields directly.
            holder as VH
            dataBean.also {
                holder.text_goods_name.text =it.title +"  "+ it.son_title
                var temp = ""
                // Joins each spec as title:value with "；" between entries, e.g. specs 颜色/红 and
                // 尺寸/L give "颜色:红；尺寸:L"; an empty spec_info leaves the text empty.
                for (i in it.spec_info.indices) {
                    temp = if(temp == ""){
                        it.spec_info[i].title+":"+ it.spec_info[i].value
                    }else{
                        "$temp；" + it.spec_info[i].title+":"+ it.spec_info[i].value
                    }
                }
                holder.text_goods_gui.text=temp
                holder.text_goods_price.text = "¥" + it.new_price
                holder.text_settlement_num.text = "X" + it.num
                holder.text_settlement_name.text = it.st_title
                // For order_type 4 or 5 the price text set just above is cleared again, so those
                // rows show no price.
                if(it.order_type == 4 || it.order_type ==5){
                    holder.text_goods_price.text = ""
                }
                // league_imgurl goes to the circular head image and imgurl to the rounded product
                // icon.
                ImageUtil.getInstance().loadCircleImage(context,holder.image_settlement_head, it.league_imgurl,0)
                ImageUtil.getInstance().loadCustRoundCircleImage(context, holder.image_goods_icon, it.imgurl, 0)

            }

    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_send, parent, false))
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_goods_icon = view.findViewById<ImageView>(R.id.image_goods_icon)
        val text_goods_name = view.findViewById<TextView>(R.id.text_goods_name)
        val text_goods_gui = view.findViewById<TextView>(R.id.text_goods_gui)
        val text_goods_price = view.findViewById<TextView>(R.id.text_goods_price)
        val text_settlement_num = view.findViewById<TextView>(R.id.text_settlement_num)
        val image_settlement_head = view.findViewById<ImageView>(R.id.image_settlement_head)
        val text_settlement_name = view.findViewById<TextView>(R.id.text_settlement_name)
    }
}
