/*
 * Binds each GoodsInfo.ListBean into a goods card: league name and image, title, price, time left
 * or ended state, a square cover and tappable labels. onCreateView inflates item_goods into a VH
 * that holds all eight views, and onBindViewHolder refills them from list[position] on every bind.
 * On Android O and later, Glide delivers the cover as a bitmap that is cropped before display.
 * Earlier versions pass the url to ImageUtil. Each label opens GoodsActivity filtered by its id.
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
import com.valtavia.wxl.zhuomicang.info.GoodsInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.wt.weiutils.utils.ImageUtil

class SearchGoodsAdapter(context: Context, list: ArrayList<GoodsInfo.ListBean>) : ProBaseAdapter<GoodsInfo.ListBean>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_goods, parent, false)
        return VH(view)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_collection_icon = view.findViewById<ImageView>(R.id.image_collection_icon)
        val text_goods_type = view.findViewById<TextView>(R.id.text_goods_type)
        val text_collection_title = view.findViewById<TextView>(R.id.text_collection_title)
        val text_collection_price = view.findViewById<TextView>(R.id.text_collection_price)
        val text_goods_num = view.findViewById<TextView>(R.id.text_goods_num)
        val text_collection_good = view.findViewById<TextView>(R.id.text_collection_good)
        val image_collection = view.findViewById<ImageView>(R.id.image_collection)
        val hotSearch = view.findViewById<FlexboxLayout>(R.id.hotSearch)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val info = list[position]
        // When league_title is null the view is not touched, so it keeps the text of the item
        // previously bound to this holder.
        if (info.league_title != null) {
            holder.text_collection_good.text = info.league_title
        }
        holder.text_collection_title.text = info.group_name
        holder.text_collection_price.text = "¥" + info.group_price + "起"
        // end_status 1 shows 剩 ("left") followed by end_date. Every other value shows 已结束
        // ("ended").
        if (info.end_status == 1) {
            holder.text_goods_num.text = "剩" + info.end_date
        } else {
            holder.text_goods_num.text = "已结束"
        }

        // The cover is square, at half of getW(context) less the qb_px_35 dimension. With getW
        // 1080 and a dimension of 35, that gives 540 − 35 = 505 by 505.
        val img_width = getW(context) / 2 - context.resources.getDimension(R.dimen.qb_px_35).toInt()
        val lp1 = holder.image_collection_icon.layoutParams
        lp1.width = img_width
        lp1.height = img_width
        holder.image_collection_icon.layoutParams = lp1

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Tagged with its url so a late load for the recycled row's earlier item is dropped.
            holder.image_collection_icon.tag = info.imgurl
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

                    // Every crop starts at the top-left corner. A 1200×900 image becomes its left
                    // 900×900, a square is used unchanged, 500×900 (at most twice as tall as wide)
                    // becomes its top 500×500, and 500×1200 becomes its top half, 500×600.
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
            // Below Android O no tag is set and the bitmap crop above is not applied.
            ImageUtil.getInstance()
                .loadCustRoundCircleImage(context, holder.image_collection_icon, info.imgurl, 0)
        }

        // With a null league_imgurl no load starts, so the view keeps whatever image it already
        // held.
        if (info.league_imgurl != null) {
            ImageUtil.getInstance().loadCircleImage(context, holder.image_collection, info.league_imgurl, 0)
        }

        holder.text_goods_type.visibility = View.GONE
        // type1 codes 1 to 4 map to 手帐 (planner), 文具 (stationery), 盲盒 (blind box) and 其他 (other).
        // Any other code leaves the text unchanged, and the view ends up hidden in every case.
        if (info.type1 == 1) {
            holder.text_goods_type.text = "手帐"
        } else if (info.type1 == 2) {
            holder.text_goods_type.text = "文具"
        } else if (info.type1 == 3) {
            holder.text_goods_type.text = "盲盒"
        } else if (info.type1 == 4) {
            holder.text_goods_type.text = "其他"
        }
        holder.text_goods_type.visibility = View.GONE

        // Clears the labels of the item previously bound to this recycled holder before this
        // item's labels are added. An empty label list leaves the row empty.
        holder.hotSearch.removeAllViews()

        for (i in info.label.indices) {
            //自动换行
            val labelView = LayoutInflater.from(context).inflate(R.layout.item_label, null)
            val text_search_name = labelView.findViewById<TextView>(R.id.text_search_name)
            text_search_name.setBackgroundResource(R.drawable.btn_green_line)
            text_search_name.setTextColor(context.resources.getColor(R.color.green))
            text_search_name.text = info.label[i].title
            text_search_name.tag = i

            // Captures this binding's info and i, so the tap opens GoodsActivity with the label id
            // as a string, type1 "1", name 商品列表 (goods list) and the other extras empty.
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
