/*
 * Binds TodayInfo items into compact goods cards for a RecyclerView, using ProBaseAdapter's list,
 * context, inflater and getW. onCreateView inflates item_main_goods into a VH. onBindViewHolder
 * fills it with title, price, a slightly tall image area, a cropped or delegated image load, a
 * remaining-time or ended text, and label chips that open GoodsActivity. The image view's tag
 * holds the expected url, so a load that finishes after the card was recycled is discarded.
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
import com.bumptech.glide.request.transition.Transition
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.TodayInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.wt.weiutils.utils.ImageUtil

class MainGoodsAdapter(context: Context, list: ArrayList<TodayInfo>) :
    ProBaseAdapter<TodayInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_main_goods, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val viewHolder = holder as VH
        var info = list.get(pos)


        viewHolder.text_collection_title.text=info.group_name
        // The price text is "¥", the raw group_price, then "起", with no number formatting.
        viewHolder.text_collection_price.text="¥"+info.group_price+"起"


        // Width is half of getW(context) minus qb_px_35 in whole pixels, and height is that width
        // times 1.05, truncated. With getW 1080 and a 35.0 dimension, width is 505 and height 530
        // (530.25 cut down).
        var w = getW(context)/2-context.resources.getDimension(R.dimen.qb_px_35).toInt()

        var layoutParams = viewHolder.image_collection_icon.layoutParams
        layoutParams.width = w
        layoutParams.height = (w*1.05).toInt()
        viewHolder.image_collection_icon.layoutParams=(layoutParams)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //对图片进行处理
            // Tagged with its url so a late load for the recycled card's earlier item is dropped.
            viewHolder.image_collection_icon.tag = info.imgurl
            Glide.with(context)
                .asBitmap()
                .load(info.imgurl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (viewHolder.image_collection_icon.tag != info.imgurl) return
                        var width = resource.getWidth()
                        var height= resource.getHeight()
                        Log.i("GoodsImage","width===========>"+width)
                        Log.i("GoodsImage","height===========>"+height)


                        // Crops keep the top-left region. A 900x600 image shows its left 600x600,
                        // and a 500x900 image its top 500x500. A 500x1200 image, being more than
                        // twice as tall as wide, shows its top 500x600.
                        if (height<width){//如果是横向

                            var bitmap = Bitmap.createBitmap(resource, 0, 0, height, height)
                            viewHolder.image_collection_icon.setImageBitmap(bitmap)

                        }else if (height==width){//正方形
                            viewHolder.image_collection_icon.setImageBitmap(resource)

                        }else{//如果是纵向
                            if (height<=width*2){
                                //如果不超过2倍，按最小边像素正方形
                                var bitmap = Bitmap.createBitmap(resource, 0, 0, width, width)
                                viewHolder.image_collection_icon.setImageBitmap(bitmap)

                            }else{
                                //如果超过2倍，截取上半部分
                                var bitmap = Bitmap.createBitmap(resource, 0, 0, width, height/2)
                                viewHolder.image_collection_icon.setImageBitmap(bitmap)

                            }
                        }
                    }
                })

        }else{
            ImageUtil.getInstance().loadCustRoundCircleImage(context, viewHolder.image_collection_icon, info.imgurl, 0)
        }
        // Only an end_status of 1 shows "剩" plus end_date; every other value shows "已结束".
        if (info.end_status==1){
            viewHolder.text_goods_sheng.text="剩"+info.end_date
        }else{
            viewHolder.text_goods_sheng.text="已结束"
        }

        // Removing old chips first keeps a recycled card from showing the previous item's labels
        // alongside the new ones.
        viewHolder.hotSearch.removeAllViews()


        for (i in 0 until info.label.size){
            var headView = LayoutInflater.from(context).inflate(R.layout.item_label, null)
            val textView: TextView = headView.findViewById(R.id.text_search_name)

            textView.setBackgroundResource(R.drawable.btn_green_line)
            textView.setTextColor(context.resources.getColor(R.color.green))

            textView.text = info.label.get(i).title
            textView.tag = i
            // Each chip's listener captures its own item and index, so it launches GoodsActivity
            // with that label's id as a string, type1 "1", the fixed list name and empty remaining
            // extras.
            headView.setOnClickListener(View.OnClickListener {
                var intent = Intent(context,GoodsActivity::class.java)
                intent.putExtra("type1","1")
                intent.putExtra("type2","")
                intent.putExtra("label",info.label.get(i).id.toString())
                intent.putExtra("name","商品列表")
                intent.putExtra("tab_id","")
                intent.putExtra("keywords","")
                intent.putExtra("typeid","")
                context.startActivity(intent)
            })

            viewHolder.hotSearch.addView(headView)
        }
    }

    /**
     * Holds the card's views, found once per holder; a wrong or missing id makes the cast throw
     * when the holder is built.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val image_collection_icon = view.findViewById(R.id.image_collection_icon) as ImageView

        val text_collection_title = view.findViewById(R.id.text_collection_title) as TextView
        val text_collection_price = view.findViewById(R.id.text_collection_price) as TextView
        val text_goods_sheng = view.findViewById(R.id.text_goods_sheng) as TextView
        val hotSearch = view.findViewById(R.id.hotSearch) as FlexboxLayout

    }


}
