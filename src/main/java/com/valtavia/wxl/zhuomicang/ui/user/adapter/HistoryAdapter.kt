/*
 * Shows a grid of GoodsInfo.ListBean cards, each with a square product image, a title, a price
 * from group_price and the end_day count. onCreateView inflates item_history into a VH, and
 * onBindViewHolder resizes the image view before loading the picture into it. On API 26 and above
 * Glide returns the full bitmap, which is cut to shape by its aspect ratio; older versions load
 * the image through ImageUtil. The league name and its round icon are filled only when the item
 * carries them.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.GoodsInfo
import com.wt.weiutils.utils.ImageUtil

class HistoryAdapter(context: Context, list: ArrayList<GoodsInfo.ListBean>) :
    ProBaseAdapter<GoodsInfo.ListBean>(context, list) {
    /**
     * Empty, so partial updates with payloads have no effect.
     */
    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_history, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val listBean = list[position]
        // When league_title is null the text is left as it was, so a recycled card keeps the
        // previous item's league name.
        if (listBean.league_title != null) {
            holder.text_collection_good.text = listBean.league_title
        }
        holder.text_collection_title.text = listBean.title
        // For group_price "59" and end_day "3" the card reads "¥59起" and "剩3".
        holder.text_collection_price.text = "¥" + listBean.group_price + "起"
        holder.text_goods_num.text = "剩" + listBean.end_day
        // Side of the square image: if getW returned 1080 and qb_px_35 resolved to 35 px, each
        // side would be 540 - 35 = 505 px.
        val w = getW(context) / 2 - context.resources.getDimension(R.dimen.qb_px_35).toInt()
        val params = holder.image_collection_icon.layoutParams
        params.width = w
        params.height = w
        holder.image_collection_icon.layoutParams = params
        // On API 26 and above, the bitmap is fetched and cropped here. Below that, ImageUtil loads
        // it into the view uncropped. The view is tagged with its URL so a load that ends after the
        // cell was bound again is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.image_collection_icon.tag = listBean.imgurl
            Glide.with(context).asBitmap().load(listBean.imgurl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        if (holder.image_collection_icon.tag != listBean.imgurl) return
                        val width: Int = resource.width
                        val height: Int = resource.height
                        Log.i("dev_log", "width===========>$width")
                        Log.i("dev_log", "height===========>$height")
                        // Crop from the top-left corner so the image fits the square cell
                        if (height < width) {
                            // Landscape: an 800x600 bitmap becomes its left 600x600 square.
                            val bitmap: Bitmap =
                                Bitmap.createBitmap(resource, 0, 0, height, height)
                            holder.image_collection_icon.setImageBitmap(bitmap)
                        } else if (height == width) {
                            holder.image_collection_icon.setImageBitmap(resource)
                        } else if (height <= width * 2) {
                            val bitmap: Bitmap =
                                Bitmap.createBitmap(resource, 0, 0, width, width)
                            holder.image_collection_icon.setImageBitmap(bitmap)
                        } else {
                            // Taller images, such as 600x1500, keep the full width and the top
                            // half of the height, giving 600x750 rather than a square.
                            val bitmap: Bitmap =
                                Bitmap.createBitmap(resource, 0, 0, width, height / 2)
                            holder.image_collection_icon.setImageBitmap(bitmap)
                        }
                    }
                })
        } else {
            ImageUtil.getInstance().loadCustRoundCircleImage(
                context, holder.image_collection_icon, listBean.imgurl, 0
            )
        }

        // As with the title, a null league_imgurl leaves image_collection showing whatever the
        // recycled view last loaded.
        if (listBean.league_imgurl != null) {
            ImageUtil.getInstance().loadCircleImage(
                context, holder.image_collection, listBean.league_imgurl, 0
            )
        }
    }

    /**
     * Looks up the card's views once per inflated item_history layout, so each bind only sets
     * content.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_collection_icon: ImageView = view.findViewById(R.id.image_collection_icon)
        val text_collection_title: TextView = view.findViewById(R.id.text_collection_title)
        val text_collection_price: TextView = view.findViewById(R.id.text_collection_price)
        val text_collection_good: TextView = view.findViewById(R.id.text_collection_good)
        val image_collection: ImageView = view.findViewById(R.id.image_collection)
        val text_goods_num: TextView = view.findViewById(R.id.text_goods_num)

    }

}
