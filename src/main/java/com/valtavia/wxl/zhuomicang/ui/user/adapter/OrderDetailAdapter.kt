/*
 * Binds each product row of an order detail list to the item_detail layout, with a shared click
 * listener for the refund label. onCreateView inflates a row into VH, which looks up every child
 * view once. onBindViewHolder reads the ProductListBean at that position and sets which blocks
 * show from after_status. It sets the refund label from order_status and after_status, formats
 * text fields and starts the image loads. The click listener given to the constructor is passed to
 * BaseAdapter and attached only to refund-eligible rows, with the row position as the view tag.
 * onUpdateHolder is empty.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.OrderDetailInfo
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.utils.TimeUtils

class OrderDetailAdapter(context: Context, list:ArrayList<OrderDetailInfo.ProductListBean>,click: View.OnClickListener): BaseAdapter<OrderDetailInfo.ProductListBean>(context , list, click){

   override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_detail,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]

        // after_status 1 shows linear_order_right and the end-date text and hides
        // linear_order_time; every other value does the opposite. Both branches set all three
        // views, so a recycled holder never keeps the previous row's layout.
        if (info.after_status == 1){
            vh.linear_order_right.visibility = View.VISIBLE
            vh.linear_order_time.visibility = View.GONE
            vh.text_detail_time.visibility = View.VISIBLE
        }else{
            vh.linear_order_right.visibility = View.GONE
            vh.linear_order_time.visibility = View.VISIBLE
            vh.text_detail_time.visibility = View.GONE
        }

        // Hidden and without a listener first so a reused holder does not keep them. It only
        // becomes visible when order_status is 1 and after_status is 0, 1 or 2, and only
        // after_status 0 makes it the refund entry.
        vh.text_order_tui.visibility = View.GONE
        vh.text_order_tui.setOnClickListener(null)
        Log.d("dddd","info.order_status------------->"+info.order_status)
        Log.d("dddd","info.after_status------------->"+info.after_status)

        // Any order_status other than 1, or an after_status outside 0 to 2, leaves the label
        // hidden with no listener.
        if (info.order_status == 1){
            if (info.after_status == 0){
                vh.text_order_tui.text = "退款"
                // refund is only offered until the group purchase ends
                if (info.batch_end_time > System.currentTimeMillis()/1000){
                    vh.text_order_tui.visibility = View.VISIBLE
                }

                // The position tag lets the single shared listener tell which row was tapped. The
                // listener is attached even when the end-time check above kept the label hidden.
                vh.text_order_tui.tag = position
                vh.text_order_tui.setOnClickListener(click)
            }else if (info.after_status == 1){
                vh.text_order_tui.text = "退款中"
                vh.text_order_tui.visibility = View.VISIBLE
            }else if (info.after_status == 2){
                vh.text_order_tui.text = "退款成功"
                vh.text_order_tui.visibility = View.VISIBLE
            }
        }

        // Sub-title and title are joined by two spaces.
        vh.text_goods_name.text = "${info.son_title}  ${info.title}"
        vh.text_goods_price.text = "¥${info.pay_price}"
        // Builds "title:value" pairs joined by a full-width semicolon, for example color/red and
        // size/L give "color:red；size:L". An empty spec_info leaves the text empty.
        var gui = ""
        for (i in info.spec_info.indices){
            if (gui == ""){
                gui = "${info.spec_info[i].title}:${info.spec_info[i].value}"
            }else{
                gui+="；${info.spec_info[i].title}:${info.spec_info[i].value}"
            }
        }
        vh.text_goods_gui.text = gui
        vh.text_order_num.text = "X${info.num}"
        // Uses the same batch_end_time that gates the refund label, formatted as year/month/day
        // with the group-end suffix.
        vh.text_detail_time.text = "${TimeUtils.longTimeToString(info.batch_end_time,"yyyy/MM/dd")}截团"
        // On API 26 and up the bitmap is cropped here. Older versions use the rounded-corner
        // loader without cropping. The view is tagged with its URL so a load that ends after the
        // row was bound again is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vh.image_goods_icon.tag = info.imgurl
            Glide.with(context)
                .asBitmap()
                .load(info.imgurl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (vh.image_goods_icon.tag != info.imgurl) return
                        // crop the image to a square, or to its upper half when it is very tall
                        val width: Int = resource.width
                        val height: Int = resource.height
                        Log.i("toby", "width===========>$width")
                        Log.i("toby", "height===========>$height")
                        // Every crop starts at the top-left corner. 800x600 gives 600x600, keeping
                        // the left part. 400x400 is used as is. 400x700 gives 400x400, keeping the
                        // top. 300x900 is taller than twice its width, so it gives 300x450.
                        if (height < width) {
                            val newBitmap = Bitmap.createBitmap(resource, 0, 0, height, height)
                            vh.image_goods_icon.setImageBitmap(newBitmap)
                        } else if (height == width) {
                            vh.image_goods_icon.setImageBitmap(resource)
                        } else if (height <= width * 2) {
                            val newBitmap = Bitmap.createBitmap(resource, 0, 0, width, width)
                            vh.image_goods_icon.setImageBitmap(newBitmap)
                        } else {
                            val newBitmap = Bitmap.createBitmap(resource, 0, 0, width, height / 2)
                            vh.image_goods_icon.setImageBitmap(newBitmap)
                        }
                    }
                })
        }else{
            ImageUtil.getInstance().loadCustRoundCircleImage(context,vh.image_goods_icon,info.imgurl,0)
        }
        // Both avatar views get the same icon, and both name texts below get the same cost_price,
        // so the two layouts stay in step.
        ImageUtil.getInstance().loadCircleImage(context,vh.image_detail_head,info.icon,0)
        ImageUtil.getInstance().loadCircleImage(context,vh.image_detail_head1,info.icon,0)
        vh.text_detail_name.text = info.cost_price
        vh.text_detail_name1.text = info.cost_price
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    /**
     * Holds direct references to the row's views so binding does no lookups. linear_order_right
     * and linear_order_time are the two blocks switched by after_status.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val linear_order_right: LinearLayout = view.findViewById(R.id.linear_order_right)
        val image_goods_icon:ImageView = view.findViewById(R.id.image_goods_icon)        //商品图片
        val text_goods_name:TextView = view.findViewById(R.id.text_goods_name)           //商品标题
        val image_detail_head:ImageView = view.findViewById(R.id.image_detail_head)      //人物头像
        val text_detail_name:TextView = view.findViewById(R.id.text_detail_name)         //拼团金额
        val text_goods_gui:TextView = view.findViewById(R.id.text_goods_gui)             //商品规格
        val linear_order_right1: LinearLayout = view.findViewById(R.id.linear_order_right1)
        val image_detail_head1:ImageView = view.findViewById(R.id.image_detail_head1)      //人物头像
        val text_detail_name1:TextView = view.findViewById(R.id.text_detail_name1)         //拼团金额
        val text_goods_price:TextView = view.findViewById(R.id.text_goods_price) //价格
        val text_order_num:TextView = view.findViewById(R.id.text_order_num) //商品数量
        val text_detail_time:TextView = view.findViewById(R.id.text_detail_time) //到期时间
        val linear_order_time:LinearLayout = view.findViewById(R.id.linear_order_time)
        val text_order_tui:TextView = view.findViewById(R.id.text_order_tui)    //申请售后
    }
}
