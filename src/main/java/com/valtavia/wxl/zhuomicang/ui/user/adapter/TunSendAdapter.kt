/*
 * Shows TunInfo orders as list rows. Each row has a title, a selection checkbox and a wrapping
 * flexbox that holds one inflated goods view per entry of son_list. Both kinds of checkbox send
 * their clicks to the single listener passed in, and each is tagged so that listener can tell
 * which row or goods entry was tapped. Tapping the title, the goods body or the thumbnail opens a
 * detail screen or the image pager, depending on order_type.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.TunInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.TuanDetailActivity
import com.wt.weiutils.image.ImagePagerActivity
import com.wt.weiutils.utils.ImageUtil

class TunSendAdapter(context: Context, list: ArrayList<TunInfo>, click: View.OnClickListener) : BaseAdapter<TunInfo>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_tun_ke, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.text_ke_name.text = info.league_title
        // The row checkbox is tagged with the Int adapter position, while goods checkboxes get a
        // "position/index" String, so the shared listener can tell them apart by tag type.
        vh.imageSelect.tag = position
        vh.imageSelect.setOnClickListener(click)
        // The checked state is reset from pay_status == 1 on every bind, so a recycled holder does
        // not keep the previous order's check.
        vh.imageSelect.isChecked = info.pay_status == 1
        // Holders are recycled, so without this clear the goods views of a previously bound order
        // would stay in the flexbox alongside the new ones.
        vh.type_flex_box.removeAllViews()

        vh.text_ke_name.setOnClickListener {
            // For order_type 4 the title tap does nothing; otherwise league_id is passed as the
            // String extra pid.
            if (info.order_type != 4) {
                val intent = Intent(context, TuanDetailActivity::class.java)
                intent.putExtra("pid", info.league_id.toString())
                context.startActivity(intent)
            }
        }

        for (i in 0 until info.son_list.size) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_tuan_goods, null)
            val image_select2 = view.findViewById<CheckBox>(R.id.image_select2)
            val image_ke_icon = view.findViewById<ImageView>(R.id.image_ke_icon)
            val text_tun_title = view.findViewById<TextView>(R.id.text_tun_title)
            val text_tun_guige = view.findViewById<TextView>(R.id.text_tun_guige)
            val text_tun_price = view.findViewById<TextView>(R.id.text_tun_price)
            val text_tun_num = view.findViewById<TextView>(R.id.text_tun_num)
            val line_ke_content = view.findViewById<LinearLayout>(R.id.line_ke_content)
            var s = StringBuilder()
            // Joins specs as title：value pairs separated by ；, e.g. color/red and size/L give
            // "color：red；size：L"; a goods entry with no specs gets empty text.
            for (f in 0 until info.son_list[i].spec_info.size) {
                if (s.toString() == "")
                    s =
                        StringBuilder(info.son_list[i].spec_info[f].title + "：" + info.son_list[i].spec_info[f].value)
                else
                    s.append("；").append(info.son_list[i].spec_info[f].title + "：" + info.son_list[i].spec_info[f].value)

            }
            Log.i("tobyss", "spec.toString()============>$s")
            text_tun_guige.text = s.toString()
            // For example "3/1" tags the second goods entry of the fourth row.
            image_select2.tag = "$position" + "/" + i
            image_select2.setOnClickListener(click)
            text_tun_num.text = "X" + info.son_list[i].num
            // Order_type 1 shows son_title before the title and a ¥ price. Other types show the
            // plain title and the price truncated to whole 积分, e.g. 12.8 shows as "12积分".
            if (info.order_type == 1) {
                text_tun_title.text = info.son_list[i].son_title + "  " + info.son_list[i].title
                text_tun_price.text = "¥" + info.son_list[i].pay_price
            } else {
                text_tun_title.text = info.son_list[i].title
                text_tun_price.text = info.son_list[i].pay_price.toDouble().toInt().toString() + "积分"
            }
            ImageUtil.getInstance().loadCustRoundCircleImage(context,image_ke_icon,info.son_list[i].imgurl,0)
            // This runs after the branch above, so for types 4 and 5 it blanks whatever price text
            // was just written.
            if (info.order_type == 4 || info.order_type == 5) {
                text_tun_price.text = ""
            }
            // The listener captures this bind's info and i, so a tap opens the product_id of the
            // goods entry currently shown; types 4 and 5 do nothing.
            line_ke_content.setOnClickListener {
                if (info.order_type != 4 && info.order_type != 5) {
                    val intent = Intent(context, GoodsDetailActivity::class.java)
                    intent.putExtra("product_id", info.son_list[i].product_id.toString())
                    context.startActivity(intent)
                }
            }
            // The pager gets a one-image list, so the start index passed below is always 0.
            val urls = ArrayList<String>()
            urls.add(info.son_list[i].imgurl)
            image_ke_icon.setOnClickListener {
                imageBrower(
                    0,
                    urls
                )
            }
            image_select2.isChecked = info.son_list[i].after_status == 1
            vh.type_flex_box.addView(view)
        }
    }

    /**
     * Opens the full-size image pager on urls, starting at the given index.
     */
    protected fun imageBrower(position: Int, urls: ArrayList<String>) { //查看大图
        val intent = Intent(context, ImagePagerActivity::class.java)
        intent.putExtra("image_urls", urls)
        intent.putExtra("image_index", position)
        context.startActivity(intent)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    /**
     * Row views are looked up once when the holder is created and reused on every later bind.
     */
    inner class VH constructor(view: View) : RecyclerView.ViewHolder(view) {
        val imageSelect: CheckBox = view.findViewById(R.id.image_select)
        val type_flex_box: FlexboxLayout = view.findViewById(R.id.type_flex_box)
        val text_ke_name: TextView = view.findViewById(R.id.text_ke_name)


    }
}
