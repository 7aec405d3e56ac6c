/*
 * Binds GoodsInfo.ListBean items into goods cards for a RecyclerView, using the list, context,
 * inflater and getW that ProBaseAdapter supplies. onCreateView inflates item_goods into a VH that
 * caches its views. onBindViewHolder then fills that holder with texts, a square image area, a
 * cropped or delegated image load, and a row of clickable label chips. Image loads finish later,
 * so the image view's tag holds the url the row expects, and a result for a recycled row is
 * ignored. Tapping a chip opens GoodsActivity filtered by that label.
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
import com.valtavia.wxl.zhuomicang.info.GoodsInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.wt.weiutils.utils.ImageUtil

class GoodsAdapter(context: Context, list: ArrayList<GoodsInfo.ListBean>) :
    ProBaseAdapter<GoodsInfo.ListBean>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_goods, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    /**
     * A recycled holder is reused as is, so each bind sets the image size, image tag, type
     * visibility and label row afresh. The league title and league image are written only when
     * their fields are non-null.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val viewHolder = holder as VH
        var info = list.get(pos)
        if (info.league_title!=null){
            viewHolder.text_collection_good.text=info.league_title
        }

        viewHolder.text_collection_title.text=info.group_name
        viewHolder.text_collection_price.text="¥"+info.group_price+"起"

        // An end_status of 1 shows "剩" followed by end_date; any other value, including 0, shows
        // "已结束".
        if (info.end_status==1){
            viewHolder.text_goods_num.text="剩"+info.end_date
        }else{
            viewHolder.text_goods_num.text="已结束"
        }


        // The image side is half of getW(context) minus the qb_px_35 dimension cut to whole
        // pixels. For example, getW 1080 and a 35.0 dimension give 540 - 35 = 505, used for both
        // width and height so the area is square.
        var w = getW(context)/2-context.resources.getDimension(R.dimen.qb_px_35).toInt()

        var layoutParams = viewHolder.image_collection_icon.layoutParams
        layoutParams.width = w
        layoutParams.height = w
        viewHolder.image_collection_icon.layoutParams=(layoutParams)

        // From API 26 the bitmap is fetched through Glide and cropped here; on older levels the
        // url goes to ImageUtil's loader without this cropping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //对图片进行处理
            // The view is tagged with the url it now shows, so a late load for a recycled row's
            // earlier item is dropped.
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


                        // Each crop starts at the top-left corner. An 800x600 image becomes its
                        // left 600x600 square, and a 600x1000 image (height within twice the
                        // width) becomes its top 600x600 square. A 600x1500 image becomes its top
                        // half, 600x750.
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

        if (info.league_imgurl!=null){
            ImageUtil.getInstance().loadCircleImage(context, viewHolder.image_collection, info.league_imgurl, 0)
        }
        viewHolder.text_goods_type.visibility=View.GONE


        // Clearing first is needed because a recycled holder still carries the previous item's
        // chips, which would otherwise pile up across binds.
        viewHolder.hotSearch.removeAllViews()


        for (i in 0 until info.label.size){
            var headView = LayoutInflater.from(context).inflate(R.layout.item_label, null)
            val textView: TextView = headView.findViewById(R.id.text_search_name)

            textView.setBackgroundResource(R.drawable.btn_green_line)
            textView.setTextColor(context.resources.getColor(R.color.green))

            textView.text = info.label.get(i).title
            textView.tag = i
            // The listener captures this item and index, so the tapped chip sends its own label id
            // as a string to GoodsActivity, along with type1 "1", the fixed name and empty other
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
     * Looks up each child view once when the holder is created; a missing id or a view of another
     * type makes the cast throw then rather than during binding.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val image_collection_icon = view.findViewById(R.id.image_collection_icon) as ImageView

        val text_goods_type = view.findViewById(R.id.text_goods_type) as TextView

        val text_collection_title = view.findViewById(R.id.text_collection_title) as TextView
        val text_collection_price = view.findViewById(R.id.text_collection_price) as TextView
        val text_goods_num = view.findViewById(R.id.text_goods_num) as TextView
        val text_collection_good = view.findViewById(R.id.text_collection_good) as TextView
        val image_collection = view.findViewById(R.id.image_collection) as ImageView
        val hotSearch = view.findViewById(R.id.hotSearch) as FlexboxLayout

    }


}
