/*
 * Binds each TodayInfo into a tile with its name, a price line, a cover image and a row of
 * tappable labels. onCreateView inflates item_main_new into a VH that looks up its views once, and
 * onBindViewHolder refills them from list[position] whenever a holder is bound. On Android O and
 * later, Glide delivers the cover as a bitmap that is cropped before display. Earlier versions
 * pass the url to ImageUtil. Tapping a label opens GoodsActivity filtered by that label's id.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.TodayInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.wt.weiutils.utils.ImageUtil

class MainNewAdapter(context: Context, list: ArrayList<TodayInfo>) : ProBaseAdapter<TodayInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_main_new, parent, false)
        return VH(view)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_collection_icon = view.findViewById<ImageView>(R.id.image_collection_icon)
        val text_collection_title = view.findViewById<TextView>(R.id.text_collection_title)
        val text_collection_price = view.findViewById<TextView>(R.id.text_collection_price)
        val hotSearch = view.findViewById<FlexboxLayout>(R.id.hotSearch)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val info = list[position]
        holder.text_collection_title.text = info.group_name
        holder.text_collection_price.text = "¥" + info.group_price + "起"

        // The tile is a third of getW(context) less the qb_px_35 dimension. With getW 1080 and a
        // dimension of 35 that is 360 − 35 = 325 wide, and the height is (325 × 1.05).toInt() =
        // 341.
        val img_width = getW(context) / 3 - context.resources.getDimension(R.dimen.qb_px_35).toInt()
        val lp1 = holder.image_collection_icon.layoutParams
        lp1.width = img_width
        lp1.height = (img_width * 1.05).toInt()
        holder.image_collection_icon.layoutParams = lp1

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Tagged with its url so a late load for the recycled tile's earlier item is dropped.
            holder.image_collection_icon.tag = info.imgurl
            // A SimpleTarget receives the decoded bitmap instead of Glide setting the view itself,
            // so the crop below decides which part is shown.
            Glide.with(context).asBitmap().load(info.imgurl).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                ) {
                    if (holder.image_collection_icon.tag != info.imgurl) return
                    val width = resource.width
                    val height = resource.height

                    Log.i("toby", "width===========>$width")
                    Log.i("toby", "height===========>$height")

                    // Every crop starts at the top-left corner. A wide 800×600 becomes its left
                    // 600×600, a square is shown unchanged, 600×1000 (at most twice as tall as
                    // wide) becomes its top 600×600, and 600×1500 becomes its top half, 600×750.
                    if (height < width) {
                        val bitmap = Bitmap.createBitmap(resource, 0, 0, height, height)
                        holder.image_collection_icon.setImageBitmap(bitmap)

                    } else if (height == width) {
                        holder.image_collection_icon.setImageBitmap(resource)
                    } else if (height > width && height <= width * 2) {
                        val bitmap = Bitmap.createBitmap(resource, 0, 0, width, width)
                        holder.image_collection_icon.setImageBitmap(bitmap)
                    } else {
                        val bitmap = Bitmap.createBitmap(resource, 0, 0, width, height / 2)
                        holder.image_collection_icon.setImageBitmap(bitmap)
                    }
                }
            })
        } else {
            // Below Android O no tag is set and the bitmap crop above does not apply.
            ImageUtil.getInstance()
                .loadCustRoundCircleImage(context, holder.image_collection_icon, info.imgurl, 0)
        }

        // Labels from the item previously bound to this recycled holder are cleared first. An
        // empty label list leaves the row empty.
        holder.hotSearch.removeAllViews()

        for (i in info.label.indices) {
            //自动换行
            val labelView = LayoutInflater.from(context).inflate(R.layout.item_label, null)
            val text_search_name = labelView.findViewById<TextView>(R.id.text_search_name)
            text_search_name.setBackgroundResource(R.drawable.btn_green_line)
            text_search_name.setTextColor(context.resources.getColor(R.color.green))
            text_search_name.text = info.label[i].title
            text_search_name.tag = i

            // Captures this binding's info and i, so the tap opens GoodsActivity with that label's
            // id as a string, type1 "1", name 商品列表 (goods list) and the other extras empty.
            labelView.setOnClickListener {

                val intent = Intent(context, GoodsActivity::class.java)
                intent.putExtra("type1", "1")
                intent.putExtra("type2", "")
                intent.putExtra("label", info.label[i].id.toString())
                intent.putExtra("name", "商品列表")
                intent.putExtra("tab_id", "")
                intent.putExtra("keywords", "")
                intent.putExtra("typeid", "")
                context.startActivity(intent)

            }

            holder.hotSearch.addView(labelView)
        }
    }

    /**
     * Payload updates do nothing; all content is set in onBindViewHolder.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }
}
