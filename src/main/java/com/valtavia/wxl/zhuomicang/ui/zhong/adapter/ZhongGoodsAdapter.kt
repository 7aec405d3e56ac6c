/*
 * Binds ZhongInfo items to item_zhong_goods rows, showing group name, league title, price, a
 * square cover image, a round league image and a remaining-time or ended label. onCreateView
 * inflates the row and wraps it in VH, which finds its child views once; onBindViewHolder then
 * fills those views from the item at the given position. The cover bitmap is cropped in a Glide
 * callback that may finish after the row has been recycled, so the view's tag is used to match
 * each result to the item that asked for it.
 */
package com.valtavia.wxl.zhuomicang.ui.zhong.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.ZhongInfo
import com.wt.weiutils.utils.ImageUtil

class ZhongGoodsAdapter : ProBaseAdapter<ZhongInfo> {
    constructor(context: Context, list: ArrayList<ZhongInfo>) : super(context, list) {}

    /**
     * Runs for each row shown, and every view is set on every branch, so a recycled row keeps
     * nothing from its previous item; info!! throws if the list holds null at this position.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.text_collection_title.setText(info!!.group_name)
        vh.text_collection_good.setText(info!!.league_title)
        // The price text is set only when group_price is non-null, and cleared otherwise so a
        // reused row keeps no earlier price.
        if(info!!.group_price!=null)
        {
            vh.text_collection_price.setText("¥"+info!!.group_price+"起")

        }else
        {
            vh.text_collection_price.setText("")
        }
        // The cover is forced square, with side equal to half of getW(context) minus the qb_px_35
        // dimension in pixels; for example 1080 and 35 give 540 - 35 = 505.
        val width = getW(context) / 2 - context.resources.getDimension(R.dimen.qb_px_35).toInt()
        val layoutParams = vh.image_collection_icon.getLayoutParams()
        layoutParams.width = width
        layoutParams.height = width
        vh.image_collection_icon.setLayoutParams(layoutParams)
        // From API 26 (Android O) up, the raw bitmap is fetched and cropped here; below that,
        // loading is left to ImageUtil and no crop is done in this method.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            // The row is tagged with its image, so a late load for an item it showed before is
            // dropped.
            vh.image_collection_icon.tag = info!!.imgurl
            Glide.with(context).asBitmap().load(info!!.imgurl).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (vh.image_collection_icon.tag != info!!.imgurl) return
                    val w = resource.width
                    val h = resource.height
                    Log.i("toby","width===========>"+w)
                    Log.i("toby","height===========>"+h)
                    // Wider than tall: keep the left h×h square, e.g. 800×600 gives 600×600.
                    if (h<w) {
                        val btmp = Bitmap.createBitmap(resource, 0, 0, h, h)
                        vh.image_collection_icon.setImageBitmap(btmp)

                    }else if (h==w)
                    {
                        vh.image_collection_icon.setImageBitmap(resource)
                    }else if (h>w&&h<=w*2) {
                        val btmp = Bitmap.createBitmap(resource, 0, 0, w, w)
                        vh.image_collection_icon.setImageBitmap(btmp)

                    }else
                    {
                        // More than twice as tall: keep the top half, w×h/2, which is still taller
                        // than wide, e.g. 300×900 gives 300×450.
                        val btmp = Bitmap.createBitmap(resource, 0, 0, w, h/2)
                        vh.image_collection_icon.setImageBitmap(btmp)
                    }

                }
            })
        }else
        {
            ImageUtil.getInstance().loadCustRoundCircleImage(context, vh.image_collection_icon, info!!.imgurl, 0);                    }
        // The league image goes through loadCircleImage on every API level.
        ImageUtil.getInstance().loadCircleImage(context, vh.image_collection, info!!.league_imgurl, 0);
        // A status of 1 shows 剩余 followed by end_day; any other status shows 已结束.
        if (info!!.status==1)
        {
            vh.text_goods_sheng.setText("剩余"+info!!.end_day)
        }else
        {
            vh.text_goods_sheng.setText("已结束")
        }

    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder? {
        val view = inflater.inflate(R.layout.item_zhong_goods, parent, false)
        return VH(view)
    }

    /**
     * Empty body, so a bind that carries payloads makes no partial update here.
     */
    override fun onUpdateHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    /**
     * Holds the six child views found once per inflated row, so each bind reuses them instead of
     * searching the layout again.
     */
    inner class VH(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val image_collection_icon: ImageView
        val text_collection_title: TextView
        val text_collection_price: TextView
        val text_goods_sheng: TextView
        val image_collection: ImageView
        val text_collection_good: TextView

        init {
            image_collection_icon = view.findViewById(R.id.image_collection_icon)
            text_collection_title = view.findViewById(R.id.text_collection_title)
            text_collection_price = view.findViewById(R.id.text_collection_price)
            text_goods_sheng = view.findViewById(R.id.text_goods_sheng)
            image_collection = view.findViewById(R.id.image_collection)
            text_collection_good = view.findViewById(R.id.text_collection_good)
        }
    }
}
