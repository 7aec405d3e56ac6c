/*
 * Lays out released items in a grid of square cards showing creation date, title, view count and a
 * rounded image. onBindViewHolder sizes the image on every bind from the screen width given by
 * getW, then hands the URL to ImageUtil. The date goes into the view named text_collection_price,
 * and onUpdateHolder is empty.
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
import com.valtavia.wxl.zhuomicang.info.ReleaseInfo
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.utils.TimeUtils

class ReleaseAdapter(context: Context, list:ArrayList<ReleaseInfo>) : ProBaseAdapter<ReleaseInfo>(context,list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_release,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]

        vh.text_collection_price.text = TimeUtils.longTimeToString(info.create_time,"yyyy/MM/dd")
        vh.text_collection_title.text = info.title
        // The view count is followed by the "views" suffix.
        vh.text_release_view.text = "${info.view}浏览"
        // two columns: half the screen width minus the margins
        val image_width = getW(context)/2 - context.resources.getDimension(R.dimen.qb_px_35).toInt()

       // The same width is used for height to keep the image square. The params are assigned back
       // to the view so it lays out again at the new size.
       val param= vh.image_collection_icon.layoutParams
        param.width = image_width
        param.height = image_width
        vh.image_collection_icon.layoutParams = param


        // The image loads after sizing so the loader sees the final bounds.
        ImageUtil.getInstance().loadCustRoundCircleImage(context, vh.image_collection_icon, info.imgurl,0)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val image_collection_icon:ImageView = view.findViewById(R.id.image_collection_icon)
        val text_collection_title:TextView = view.findViewById(R.id.text_collection_title) //标题
        val text_collection_price:TextView = view.findViewById(R.id.text_collection_price) //创建时间
        val text_release_view:TextView = view.findViewById(R.id.text_release_view) //浏览量

    }
}
