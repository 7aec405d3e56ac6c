/*
 * Binds ZhongInfo items to item_zhong_xiang rows, showing a square cover, a title, a count of
 * people who want the item and a collect button styled by is_collect. onCreateView inflates the
 * row into VH; onBindViewHolder sizes and loads the cover, then fills the texts and the button.
 * Every row's button shares the listener passed to the constructor, and each button is tagged with
 * its row position so that listener can tell which item was tapped.
 */
package com.valtavia.wxl.zhuomicang.ui.zhong.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.ZhongInfo
import com.wt.weiutils.utils.ImageUtil

class ZhongXiangAdapter : BaseAdapter<ZhongInfo> {
    constructor(context: Context, list: ArrayList<ZhongInfo>, click: View.OnClickListener) : super(context, list, click) {}

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        // Square side is half of getW(context) minus the qb_px_35 dimension, e.g. 1080 and 35 give
        // 505.
        val width = getW(context) / 2 - context.resources.getDimension(R.dimen.qb_px_35).toInt()
        val layoutParams = vh.image_collection_icon.getLayoutParams()
        layoutParams.width = width
        layoutParams.height = width
        vh.image_collection_icon.setLayoutParams(layoutParams)
        // On API 26 and up the bitmap is cropped in the Glide callback below; older versions hand
        // the icon to loadRoundCircleImage instead.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            // The row is tagged with its image, so a late load for an item it showed before is
            // dropped.
            vh.image_collection_icon.tag = info!!.icon
            Glide.with(context).asBitmap().load(info!!.icon).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (vh.image_collection_icon.tag != info!!.icon) return
                    val w = resource.width
                    val h = resource.height
                    Log.i("toby","width===========>"+w)
                    Log.i("toby","height===========>"+h)
                    // Wider than tall: the left h×h square is kept, e.g. 800×600 gives 600×600.
                    if (h<w) {
                        val btmp = Bitmap.createBitmap(resource, 0, 0, h, h)
                        vh.image_collection_icon.setImageBitmap(btmp)

                    }else if (h==w)
                    {
                        vh.image_collection_icon.setImageBitmap(resource)
                    }else if (h>w&&h<=w*2) {
                        val btmp = Bitmap.createBitmap(resource, 0, 0, w, w)
                        vh.image_collection_icon.setImageBitmap(btmp)

                    }else if(h>w)
                    {
                        val btmp = Bitmap.createBitmap(resource, 0, 0, w, h)
                        vh.image_collection_icon.setImageBitmap(btmp)

                    }else
                    {
                        val btmp = Bitmap.createBitmap(resource, 0, 0, w, h/2)
                        vh.image_collection_icon.setImageBitmap(btmp)
                    }

                }
            })
        }else
        {
            ImageUtil.getInstance().loadRoundCircleImage(context, vh.image_collection_icon, info!!.icon, 0, 1);
        }
        // zan_num is placed into the text as it stands, followed by 人想要.
        vh.text_zhong_num.setText("${info!!.zan_num}人想要")
        vh.text_collection_title.setText(info!!.title)
        // The position tag is rewritten on every bind, so a recycled button reports its current
        // row to the shared click listener.
        vh.linear_zhong_bt.setTag(position)
        vh.linear_zhong_bt.setOnClickListener(click)
        // is_collect is compared as text; "0" gives the outlined green style with green text, and
        // any other value, null included, gives the filled style with white text.
        if (info!!.is_collect == "0") {
            vh.linear_zhong_bt.setBackgroundResource(R.drawable.btn_green_line)
            vh.text_zhong_num.setTextColor(context.resources.getColor(R.color.green))
            vh.image_zhong_icon.setImageResource(R.drawable.collection_green)
        } else {
            vh.linear_zhong_bt.setBackgroundResource(R.drawable.btn_green)
            vh.text_zhong_num.setTextColor(context.resources.getColor(R.color.white))
            vh.image_zhong_icon.setImageResource(R.drawable.collection_white)
        }
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder? {
        val view = inflater.inflate(R.layout.item_zhong_xiang, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    /**
     * Holds the five child views found once per inflated row.
     */
    inner class VH(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val image_collection_icon: ImageView
        val text_collection_title: TextView
        val linear_zhong_bt: LinearLayout
        val image_zhong_icon: ImageView
        val text_zhong_num: TextView

        init {
            image_collection_icon = view.findViewById(R.id.image_collection_icon)
            text_collection_title = view.findViewById(R.id.text_collection_title)
            linear_zhong_bt = view.findViewById(R.id.linear_zhong_bt)
            image_zhong_icon = view.findViewById(R.id.image_zhong_icon)
            text_zhong_num = view.findViewById(R.id.text_zhong_num)
        }
    }
}
