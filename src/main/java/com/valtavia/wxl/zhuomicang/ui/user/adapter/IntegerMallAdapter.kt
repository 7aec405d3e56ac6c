/*
 * Lists MallDetailInfo goods as cards, each showing the cost, title, remaining stock and a square
 * image. onCreateView inflates item_integer_mall into a VH. onBindViewHolder fills the card and
 * wires only the text_integer_change view to the click listener given to BaseAdapter. It tags that
 * view with the row position so the handler can look the item up in list.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MallDetailInfo
import com.wt.weiutils.utils.ImageUtil

class IntegerMallAdapter(context: Context, list: ArrayList<MallDetailInfo>, click: View.OnClickListener) : BaseAdapter<MallDetailInfo>(
    context, list, click) {
    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_integer_mall, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH

        val integerBean = list[position]
        // Type 1 is priced in 积分 and any other type in 金币, so point_num "200" reads "200积分" or
        // "200金币".
        if (integerBean.type == 1) {
            holder.text_collection_price.text = integerBean.point_num + "积分"
        } else {
            holder.text_collection_price.text = integerBean.point_num + "金币"
        }
        holder.text_collection_title.text = integerBean.title
        holder.text_integer_day.text = "剩余" + integerBean.sy_number+"件"
        // Half of getW(context) less the qb_px_35 dimension, used as both width and height so the
        // image cell is square.
        val w = getW(context) / 2 - context.resources.getDimension(R.dimen.qb_px_35).toInt()
        val params: ViewGroup.LayoutParams = holder.image_collection_icon.layoutParams
        params.width = w
        params.height = w
        holder.image_collection_icon.layoutParams = params
        ImageUtil.getInstance().loadCustRoundCircleImage(
            context, holder.image_collection_icon, integerBean.imgurl, 0
        )
        // The tag and listener are set again on every bind, so a recycled card reports its current
        // position.
        holder.text_integer_change.tag=position
        holder.text_integer_change.setOnClickListener(click)

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_integer_change: TextView = view.findViewById(R.id.text_integer_change)
        val image_collection_icon: ImageView = view.findViewById(R.id.image_collection_icon)
        val text_collection_title: TextView = view.findViewById(R.id.text_collection_title)
        val text_collection_price: TextView = view.findViewById(R.id.text_collection_price)
        val text_integer_day: TextView = view.findViewById(R.id.text_integer_day)

    }


}
