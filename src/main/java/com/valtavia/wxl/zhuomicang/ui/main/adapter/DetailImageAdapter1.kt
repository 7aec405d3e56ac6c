/*
 * Shows a list of image URLs as fixed square rows. Unlike DetailImageAdapter, it does not measure
 * the image first. Instead it sizes each row's ImageView from getW and the qb_px_60 dimension
 * before handing the url to ImageUtil. Payload updates are ignored.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.wt.weiutils.utils.ImageUtil

/**
 * 商品详情图片列表
 */
class DetailImageAdapter1 constructor(
    context: Context,
    list: ArrayList<String>
) : ProBaseAdapter<String>(context, list) {

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {

    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater?.inflate(R.layout.item_detial_image, parent, false)
        // The !! throws a NullPointerException if the inherited inflater is null or inflate
        // returns null.
        return VH(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var vh = holder as VH
        var url = list[position]
        var layoutParams = vh.image_detail_icon.layoutParams

        // The row side is getW(context) minus the qb_px_60 dimension. For example, if getW gives
        // 1080 and the dimension is 60 px, side = 1020.
        var side =  getW(context) - context.resources.getDimension(R.dimen.qb_px_60).toInt()
        layoutParams.width = side
        // The box is fixed as a side×side square regardless of the image's own proportions.
        layoutParams.height =side
        vh.image_detail_icon.layoutParams = layoutParams
        // The caps are one side wide and ten sides tall, so a side of 1020 gives limits of 1020
        // and 10200 pixels.
        vh.image_detail_icon.setMaxWidth(side)
        vh.image_detail_icon.setMaxHeight(side*10)
        // This call passes 1 as the last argument where DetailImageAdapter passes 0; the value
        // goes to ImageUtil unchanged.
        ImageUtil.getInstance().loadRoundCircleImage(context, vh.image_detail_icon, url, 0, 1)
    }

    inner class VH constructor(v: View) : RecyclerView.ViewHolder(v) {
        val image_detail_icon: ImageView

        init {
            image_detail_icon = v.findViewById(R.id.image_detail_icon)
        }
    }
}
