/*
 * Binds settlement entries to RecyclerView rows. Each row shows a header with a circular image,
 * league_title, total price and tuan_zk discount. On every bind the row rebuilds two
 * FlexboxLayouts: one child view per son_list item and, for group-buy entries, one line per
 * discount tier. On API 26+ item images are loaded as bitmaps through Glide and cropped from the
 * top-left corner to suit their shape; older versions use ImageUtil's rounded loader. VH finds the
 * row's views once, and onBindViewHolder fills them from list[position].
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.SubmitInfo
import com.wt.weiutils.utils.ImageUtil

class SettlementAdapter(context: Context, list: ArrayList<SubmitInfo.ListBean>) :
    ProBaseAdapter<SubmitInfo.ListBean>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Rows are inflated with parent for layout params but not attached (false); RecyclerView
        // attaches them itself.
        return VH(inflater.inflate(R.layout.item_settlement, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        // total_price is converted to a Float and passed through floatToString before the ¥ prefix
        // is added.
        vh.text_settlement_price.text = "¥${floatToString(
            java.lang.Float.valueOf(
                info.total_price.toFloat()
            )
        )}"
        vh.text_settlement_name.text = info.league_title
        ImageUtil.getInstance().loadCircleImage(context, vh.image_settlement_head, info.league_imgurl, 0)
        vh.text_settlement_tuan.text = "${info.tuan_zk}折"


        // Holders are reused, so without this the items from earlier bound rows would pile up in
        // the box.
        vh.type_flex_box.removeAllViews()//如果父容器里面有View 移除父容器里面所有的View

        // Each son_list entry gets a freshly inflated view. Nothing is cached between binds, so
        // the cost grows with the item count.
        for (i in 0 until info.son_list.size) {

            val goodsView = LayoutInflater.from(context).inflate(R.layout.item_settlement1, null) //加载子view

            val image: ImageView = goodsView.findViewById(R.id.image_settlement_conn)

            when {
                // On API 26 and above the bitmap is cropped by hand. Below that, ImageUtil loads
                // the image uncropped with its own rounding.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                    Glide.with(context)
                        .asBitmap() //强制Glide返回一个Bitmap对象
                        .load(info.son_list[i].imgurl).into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                //获取原图的宽，高
                                val width = resource.getWidth()
                                val height = resource.getHeight()
                                // Crops always start at (0,0). For example: 200x100 gives a
                                // 100x100 crop; 100x100 is used as is; 100x150 gives a 100x100
                                // crop; 100x300 gives 100x150, the top half.
                                if (height < width) {
                                    //高<宽
                                    val bitmap = Bitmap.createBitmap(resource, 0, 0, height, height)
                                    image.setImageBitmap(bitmap)
                                } else if (height == width) {
                                    //高==宽
                                    image.setImageBitmap(resource)
                                } else if (height <= width * 2) {
                                    //高>宽 高<=宽*2
                                    //正方形
                                    val bitmap = Bitmap.createBitmap(resource, 0, 0, width, width)
                                    image.setImageBitmap(bitmap)
                                } else {
                                    //高>宽 高>宽*2
                                    //截取,以高度方向截取
                                    val bitmap =
                                        Bitmap.createBitmap(resource, 0, 0, width, height / 2)
                                    image.setImageBitmap(bitmap)
                                }
                            }
                        })
                else -> ImageUtil.getInstance().loadCustRoundCircleImage(context, image, info.son_list[i].imgurl, 0)
            }
            goodsView.findViewById<TextView>(R.id.text_settlement_conn_name).text = info.son_list[i].title

            // Specs are joined as title:value pairs separated by a full-width semicolon, e.g.
            // color:red；size:L. With no specs the text stays empty.
            var specText = ""
            for (j in 0 until info.son_list[i].spec.size) {

                specText = if (specText == "") {
                    "${info.son_list[i].spec[j].title}:${info.son_list[i].spec[j].value}"
                }else{
                    "$specText；${info.son_list[i].spec[j].title}:${info.son_list[i].spec[j].value}"
                }
            }

            //总价须为合法数字，结果不使用
            val price =info.son_list[i].total_price
            price.toDouble()

            // This shows the per-item price field, not total_price.
            goodsView.findViewById<TextView>(R.id.text_settlement_conn_price).text =
                "¥${info.son_list[i].price}"

            goodsView.findViewById<TextView>(R.id.text_settlement_conn_content).text = specText

            goodsView.findViewById<TextView>(R.id.text_settlement_conn_num).text = "X${info.son_list[i].number}"

            vh.type_flex_box.addView(goodsView)
        }

        // Both group-buy panels must be set in each branch, because a reused holder keeps the
        // visibility from its last row.
        if (info.is_tuan == 1) {//判断 如果为团购 显示

            vh.relative_tuan.visibility = View.VISIBLE
            vh.relative_tuan_biao.visibility = View.VISIBLE


            // As with type_flex_box, the old tier views from a reused holder are cleared first.
            vh.type_flex_box1.removeAllViews()//如果父容器里面有View 移除父容器里面所有的View

            for (i in 0 until info.discount.size) {

                val tierView = LayoutInflater.from(context).inflate(R.layout.item_zhekou, null) //加载子view


                // For example, num 3 and rebate 8 show as 满3----8折.
                tierView.findViewById<TextView>(R.id.text_zhekou).text =
                    "满${info.discount[i].num}----${info.discount[i].rebate}折"

                vh.type_flex_box1.addView(tierView)
            }
        } else {

            vh.relative_tuan.visibility = View.GONE
            vh.relative_tuan_biao.visibility = View.GONE


        }

    }

    /**
     * Payload-based partial updates leave the row unchanged.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    /**
     * Looks up every child view once when the row is created, so binding does no repeated
     * findViewById on the row root.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        //团头像
        val image_settlement_head: ImageView = view.findViewById(R.id.image_settlement_head)
        //团名称
        val text_settlement_name: TextView = view.findViewById(R.id.text_settlement_name)
        //价格
        val text_settlement_price: TextView = view.findViewById(R.id.text_settlement_price)
        //折扣
        val text_settlement_tuan: TextView = view.findViewById(R.id.text_settlement_tuan)
        /**
         * 规格
         */
        val type_flex_box: FlexboxLayout = view.findViewById<FlexboxLayout>(R.id.type_flex_box)
        /**
         * 团购
         */
        val relative_tuan: RelativeLayout = view.findViewById(R.id.relative_tuan)
        /**
         * 团购
         */
        val type_flex_box1: FlexboxLayout = view.findViewById<FlexboxLayout>(R.id.type_flex_box1)
        /**
         * 团购
         */
        val relative_tuan_biao: RelativeLayout = view.findViewById(R.id.relative_tuan_biao)
    }
}
