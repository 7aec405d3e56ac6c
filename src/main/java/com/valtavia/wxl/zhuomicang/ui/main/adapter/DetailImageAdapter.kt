/*
 * Shows a list of image URLs as product-detail rows whose height follows each image's aspect
 * ratio. For each row, onBindViewHolder starts two independent loads: a Glide bitmap load whose
 * callback only sets the ImageView's size, and an ImageUtil load that draws the image. The two are
 * not ordered, so a row may first show the image at its previous size and then resize when the
 * bitmap callback runs. onCreateView inflates item_detial_image, and VH caches its one ImageView.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.wt.weiutils.utils.ImageUtil

/**
 * 商品详情图片列表
 */
class DetailImageAdapter constructor(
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
        return VH(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var vh = holder as VH
        var url = list[position]
        // This load only reads the bitmap's size to fit the row height to the image's aspect
        // ratio. The image itself is shown by the separate load below. The view is tagged with its
        // url so a late load for the recycled row's earlier image does not resize it.
        vh.image_detail_icon.tag = url
        Glide.with(context)
            .asBitmap()
            .format(DecodeFormat.PREFER_ARGB_8888)
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                // Width is the phone width minus the qb_px_60 dimension. Height scales that width
                // by the bitmap's height over its width, multiplying before dividing so only the
                // final result is truncated. For example, a phone width of 1080 with 60 px gives
                // 1020, and an 800×1200 bitmap gives 1020 × 1200 / 800 = 1530.
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    if (vh.image_detail_icon.tag != url) return
                    val height = resource.height
                    val width = resource.width
                    // The cast requires the ImageView's parent in item_detial_image to be a
                    // LinearLayout; any other parent type throws ClassCastException here.
                    var imageParams = vh.image_detail_icon.layoutParams as LinearLayout.LayoutParams
                    imageParams.width =
                        Apps.getPhoneWidth() - context.resources.getDimension(R.dimen.qb_px_60)
                            .toInt()
                    imageParams.height =
                        (Apps.getPhoneWidth() - context.resources.getDimension(R.dimen.qb_px_60)
                            .toInt()) * height / width
                    // Reassigning layoutParams makes the view request a new layout with the
                    // changed size.
                    vh.image_detail_icon.layoutParams = imageParams
                }
            })
        Log.i("detail_image", "vh.image_detail_icon=================>" + url)
        ImageUtil.getInstance().loadRoundCircleImage(context, vh.image_detail_icon, url, 0,0)
    }

    inner class VH constructor(v: View) : RecyclerView.ViewHolder(v) {
        val image_detail_icon: ImageView

        init {
            image_detail_icon = v.findViewById(R.id.image_detail_icon)
        }
    }
}
