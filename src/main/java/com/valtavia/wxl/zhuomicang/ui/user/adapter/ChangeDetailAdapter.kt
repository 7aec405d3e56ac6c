/*
 * Shows one MallDetailInfo record per row: a price with a unit word picked from brief, the
 * quantity as "X" plus num, the title, the formatted creation time and the image. Partial
 * refreshes leave rows untouched because onUpdateHolder is empty.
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
import com.valtavia.wxl.zhuomicang.info.MallDetailInfo
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.utils.TimeUtils

class ChangeDetailAdapter(context: Context, list: ArrayList<MallDetailInfo>) :
    ProBaseAdapter<MallDetailInfo>(context, list) {
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        // A brief of "2" appends 积分 and any other value appends 金币, so pay_price "100" with brief
        // "2" shows "100积分".
        if(info.brief=="2"){
            vh.text_record_price.text=info.pay_price+"积分"
        }else{
            vh.text_record_price.text=info.pay_price+"金币"
        }
        vh.text_record_num.text="X"+info.num
        vh.text_record_title.text=info.title
        // create_time must hold a whole number as text; anything else makes toLong throw
        // NumberFormatException during bind.
        vh.text_record_time.text= TimeUtils.longTimeToString(info.create_time.toLong(),"yyyy/MM/dd HH:mm:ss")
        ImageUtil.getInstance().loadCustRoundCircleImage(context,
            vh.image_record_icon,info.imgurl,0)
    }
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The !! throws if the base adapter's inflater is null.
        val view: View = inflater!!.inflate(R.layout.item_detail_detail, parent, false)
        return VH(view)
    }
    /**
     * Views are looked up once per holder, and the cast in onBindViewHolder relies on onCreateView
     * returning this type.
     */
    inner class VH(view : View) : RecyclerView.ViewHolder(view){
        val text_record_time= view.findViewById<TextView>(R.id.text_record_time)
        val image_record_icon= view.findViewById<ImageView>(R.id.image_record_icon)
        val text_record_title= view.findViewById<TextView>(R.id.text_record_title)
        val text_record_price= view.findViewById<TextView>(R.id.text_record_price)
        val text_record_num= view.findViewById<TextView>(R.id.text_record_num)
    }
}
