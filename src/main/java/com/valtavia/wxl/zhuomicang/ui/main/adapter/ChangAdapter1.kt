/*
 * Shows each spec_cg group of one product as a row of selectable chips inside a ChangAdapter row.
 * Each bind clears the row's flexbox and adds one chip per spec, green for status 1 and grey
 * otherwise. Each chip's tag records the spec index, the icon and the group position. Chip taps go
 * to the listener returned by the activity's getmTitle(), not to the click passed in, so the
 * context must be a GoodsDetailActivity1.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.GoodsDetailInfo1
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity1

import java.util.ArrayList

class ChangAdapter1(context: Context, list: ArrayList<ArrayList<GoodsDetailInfo1.DetailsBean.ProductBean.SpecCgBean>>, click: View.OnClickListener) :
    BaseAdapter<ArrayList<GoodsDetailInfo1.DetailsBean.ProductBean.SpecCgBean>>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_chang, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    /**
     * Clearing the flexbox before adding chips stops a recycled row from keeping the previous
     * group's chips alongside the new ones.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as VH
        val specCgBeans = list[position]

            // 清除所有子控件
            holder.pop_leixing1.removeAllViews()
            for (i in specCgBeans.indices)
            {
                val view = LayoutInflater.from(context).inflate(R.layout.item_search1, null);
                val textView = view.findViewById<TextView>(R.id.text_search_name1);
                textView.text = specCgBeans[i].title
                textView.hint = position.toString()
                // 第一个标签是：哪一个规格被选择了
                // 第二个标签是: 规格的icon
                // 第三个标签是: 第几个列表
                textView.tag = i.toString() + "/" + specCgBeans[i].icon +"/"+ position

                //默认
                if (specCgBeans[i].status == 1)
                {
                    textView.setBackgroundResource(R.drawable.btn_green)
                    textView.setTextColor(context.getResources().getColor(R.color.white))
                }
                else{
                    textView.setBackgroundResource(R.drawable.btn_grey_qian)
                    textView.setTextColor(context.getResources().getColor(R.color.grey6))
                }

                // The constructor's click is never attached to the chips; all chip taps in every
                // group share the activity's listener.
                textView.setOnClickListener((context as GoodsDetailActivity1).getmTitle())
                holder.pop_leixing1.addView(view);
            }
    }


    inner class VH(view: View):
        RecyclerView.ViewHolder(view) {
        val pop_leixing1 = view.findViewById<FlexboxLayout>(R.id.pop_leixing1)
    }
}
