/*
 * Shows MessageInfo items as item_find_goods cards with a nickname, a title, a rounded cover image
 * and a circular head image. onBindViewHolder resizes the cover on every bind to a square derived
 * from getW, so each card's cover keeps the same size whatever image loads.
 */
package com.valtavia.wxl.zhuomicang.ui.find.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.wt.weiutils.utils.ImageUtil

class FindGoodsAdapter(context: Context, list: java.util.ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_find_goods,parent,false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) { }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateView only creates VH.
        val vh = holder as FindGoodsAdapter.VH

        val info = list[position]

        vh.text_collection_good.text = info.nickname

        vh.text_collection_title.text = info.title

        // getDimension gives pixels as a Float, and toInt truncates it; if getW returns 1080 and
        // qb_px_35 resolves to 35 px, side is 540 - 35 = 505.
        val side = getW(context) / 2 - context.resources.getDimension(R.dimen.qb_px_35).toInt()
        val layoutParams = vh.image_collection_icon.layoutParams
        layoutParams.width = side
        layoutParams.height = side
        // Setting the params back makes the view lay out again with the new size.
        vh.image_collection_icon.layoutParams = layoutParams

        ImageUtil.getInstance().loadCustRoundCircleImage(context, vh.image_collection_icon, info.icon, 0)
        ImageUtil.getInstance().loadCircleImage(context, vh.image_collection, info.head_icon, 0)

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val image_collection_icon = view.findViewById(R.id.image_collection_icon) as ImageView
        val text_collection_title = view.findViewById(R.id.text_collection_title) as TextView
        val image_collection = view.findViewById(R.id.image_collection) as ImageView
        val text_collection_good = view.findViewById(R.id.text_collection_good) as TextView

    }

}
