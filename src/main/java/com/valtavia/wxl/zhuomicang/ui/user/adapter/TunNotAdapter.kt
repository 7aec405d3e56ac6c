/*
 * Shows order rows, each with a title and a strip of product sub-views rebuilt on every bind.
 * Tapping the title opens TuanDetailActivity with league_id. Each son_list entry gets its own
 * inflated view with its specs joined into one string, an arrival status, title, price, count and
 * thumbnail. On API 26 and up the thumbnail is loaded through Glide as a bitmap and cropped by
 * aspect ratio; below that it goes through ImageUtil. For order_type 4 or 5 the price is blanked
 * and tapping a product does nothing; otherwise it opens GoodsDetailActivity. Tapping a thumbnail
 * opens ImagePagerActivity on that single image.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.TunInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.TuanDetailActivity
import com.wt.weiutils.image.ImagePagerActivity
import com.wt.weiutils.utils.ImageUtil

class TunNotAdapter : ProBaseAdapter<TunInfo> {
    /**
     * Unlike TunFaAdapter, no click listener is taken; every click is handled inside the binding
     * code.
     */
    constructor(context: Context, list: ArrayList<TunInfo>) : super(context, list)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.text_order_name.text = info.league_title
        // When league_id is null the tap does nothing; otherwise the id goes to the detail screen
        // as a String under "pid".
        vh.text_order_name.setOnClickListener {
            if (null != info.league_id) {
                val intent = Intent(context, TuanDetailActivity::class.java)
                intent.putExtra("pid", info.league_id.toString())
                context.startActivity(intent)
            }
        }
        // Clearing is needed because holders are reused; without it, sub-views from earlier rows
        // would stay in the strip.
        vh.type_flex_box.removeAllViews()
        for (idx in 0 until info.son_list.size) {
            val item_view = LayoutInflater.from(context).inflate(R.layout.item_tun_not_second, null)
            val image_order_icon = item_view.findViewById(R.id.image_order_icon) as ImageView
            val text_order_status = item_view.findViewById(R.id.text_order_status) as TextView
            val text_order_title = item_view.findViewById(R.id.text_order_title) as TextView
            val text_order_guige = item_view.findViewById(R.id.text_order_guige) as TextView
            val text_order_price = item_view.findViewById(R.id.text_order_price) as TextView
            val text_order_num = item_view.findViewById(R.id.text_order_num) as TextView
            val layout = item_view.findViewById(R.id.layout) as LinearLayout
            // Specs are joined with full-width separators: specs colour/red and size/L give
            // "colour：red；size：L". An empty spec_info leaves s empty, so the spec line shows
            // blank.
            var s = ""
            for (spec in 0 until info.son_list[idx].spec_info.size) {
                if (s == "") {
                    s = info.son_list[idx].spec_info[spec].title + "：" + info.son_list[idx].spec_info[spec].value
                } else {
                    s += "；" + info.son_list[idx].spec_info[spec].title + "：" + info.son_list[idx].spec_info[spec].value
                }
            }
            // after_status 1 shows the not-arrived text; any other value, including 0, shows the
            // arrived text.
            if (info.son_list[idx].after_status == 1) {
                text_order_status.text = "未到货"
            } else {
                text_order_status.text = "已到货"
            }
            text_order_title.text = info.son_list[idx].son_title + "  " + info.son_list[idx].title
            text_order_price.text = "¥" + info.son_list[idx].pay_price
            // This overrides the price set just above, so these order types always show an empty
            // price.
            if (info.order_type == 4 || info.order_type == 5) {
                text_order_price.text = ""
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The target is not bound to the view; the cropped bitmap goes into this bind's
                // image_order_icon whenever loading finishes.
                Glide.with(context).asBitmap().load(info.son_list[idx].imgurl).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val width = resource.width
                        val height = resource.height
                        Log.i("kelso", "width===========>$width")
                        Log.i("kelso", "height===========>$height")
                        // Every crop keeps the top-left corner. A 200 wide by 100 high image
                        // becomes 100x100. Square images are used unchanged. 100 by 150 becomes
                        // the top 100x100. 100 by 300, taller than twice the width, becomes 100 by
                        // 150, the top half.
                        if (height < width) {//矮胖了
                            val bitmap = Bitmap.createBitmap(resource, 0, 0, height, height)
                            image_order_icon.setImageBitmap(bitmap)
                        } else if (height == width) {//没啥好说得了，就是正方形
                            image_order_icon.setImageBitmap(resource)
                        } else if (height <= width * 2) {//瘦长鸟
                            val bitmap = Bitmap.createBitmap(resource, 0, 0, width, width)
                            image_order_icon.setImageBitmap(bitmap)
                        } else {
                            val bitmap = Bitmap.createBitmap(resource, 0, 0, width, height / 2)
                            image_order_icon.setImageBitmap(bitmap)
                        }
                    }
                })
            } else {
                ImageUtil.getInstance().loadCustRoundCircleImage(context, image_order_icon, info.son_list[idx].imgurl, 0)
            }
            text_order_guige.text = s
            // num is shown after the literal "X", for example "X2".
            text_order_num.text = "X" + info.son_list[idx].num
            // For order_type 4 or 5 the listener is still set, but the tap has no effect.
            layout.setOnClickListener {
                if (info.order_type != 4 && info.order_type != 5) {
                    val intent = Intent(context, GoodsDetailActivity::class.java)
                    intent.putExtra("product_id", info.son_list[idx].product_id.toString())
                    context.startActivity(intent)
                }
            }
            // Each thumbnail gets its own one-URL list, so the pager always opens at index 0
            // showing only that image.
            val list = ArrayList<String>()
            list.add(info.son_list[idx].imgurl)
            image_order_icon.setOnClickListener { imageBrower(0, list) }
            vh.type_flex_box.addView(item_view)
        }
    }

    /**
     * Starts the full-screen pager with the URL list under "image_urls" and the start index under
     * "image_index", the same keys TunFaAdapter uses.
     */
    protected fun imageBrower(position: Int, urls: ArrayList<String>) {
        val intent = Intent(context, ImagePagerActivity::class.java)
        intent.putExtra("image_urls", urls)
        intent.putExtra("image_index", position)
        context.startActivity(intent)
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.itme_tun_not, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    /**
     * Holds only the title and the strip container; the views of each product sub-view are looked
     * up during binding.
     */
    inner class VH : RecyclerView.ViewHolder {
        val text_order_name: TextView
        val type_flex_box: FlexboxLayout

        constructor(view: View) : super(view) {
            text_order_name = view.findViewById(R.id.text_order_name) as TextView
            type_flex_box = view.findViewById(R.id.type_flex_box) as FlexboxLayout
        }
    }
}
