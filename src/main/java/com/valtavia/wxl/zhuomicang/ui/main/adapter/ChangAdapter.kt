/*
 * Binds one row per product in a spec-selection list and nests a second list inside each expanded
 * row. A row with status 0 is shown collapsed. Any other status expands it to show a cropped
 * product image, a nested ChangAdapter1 list of spec_cg groups and a flexbox of spec_price chips.
 * The plus, minus and expand buttons and every chip report to the one shared click listener, which
 * tells them apart by view and tag. The quantity field's text watcher and the image loader both
 * come from the hosting context, so the context must be a GoodsDetailActivity1 or the casts throw.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.GoodsDetailInfo1
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity1
import com.wt.weiutils.image.ImagePagerActivity

import java.util.ArrayList

/**
 * list holds the products in display order, and click receives every button and chip tap from
 * every row.
 */
class ChangAdapter(context: Context, list: ArrayList<GoodsDetailInfo1.DetailsBean.ProductBean>,
    click: View.OnClickListener) : BaseAdapter<GoodsDetailInfo1.DetailsBean.ProductBean>(context, list, click) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row inflates the same layout whatever the viewType.
        val view = inflater.inflate(R.layout.dialog_guige1, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as VH
        val bean = list[position]

        holder.text_dialog_title.text = bean.title

        // Each tag is reset to the current position on every bind, so a recycled row's buttons
        // report the product now shown rather than the one bound before.
        holder.image_car_jia.tag = position
        holder.image_car_jia.setOnClickListener(click)

        holder.image_car_jian.tag = position
        holder.image_car_jian.setOnClickListener(click)

        holder.relati_guige_status.tag = position
        holder.relati_guige_status.setOnClickListener(click)

        // The watcher comes off before the text is filled in and goes back on once, so a
        // recycled row neither reports the fill nor stacks watchers.
        holder.text_car_num.removeTextChangedListener((context as GoodsDetailActivity1).getmTitle1())
        holder.text_car_num.setText(bean.sale_num.toString())
        // The tag is set after setText but before the watcher is attached, so the watcher never
        // sees the old row's position paired with the new text.
        holder.text_car_num.tag = position
        holder.text_car_num.addTextChangedListener((context as GoodsDetailActivity1).getmTitle1())

        holder.text_price.setText(bean.price)

        // In a collapsed row, removing the chips keeps an expanded row that is recycled here from
        // carrying stale spec chips into the next expansion.
        if (bean.status == 0){
            holder.image_guige_status.setImageResource(R.drawable.guige_bottom)
            holder.linear_top.visibility = View.GONE
            holder.recycler_chang.visibility = View.GONE
            holder.pop_leixing.visibility = View.GONE
            holder.pop_leixing.removeAllViews()
        }else{
            holder.recycler_chang.visibility = View.VISIBLE
            holder.pop_leixing.visibility = View.VISIBLE

            val chang = bean.spec_cg

            // A fresh layout manager and ChangAdapter1 are made on every bind with this product's
            // spec_cg groups, so the nested list always matches the bound product.
            holder.recycler_chang.layoutManager = LinearLayoutManager(context)
            val adapter1 = ChangAdapter1(context, chang, click)
            holder.recycler_chang.adapter = adapter1

            // Tagged with its url so a late load for the recycled row's earlier product is dropped.
            holder.image_icon.tag = bean.imgurl
            // Glide tied to the activity stops the load when that activity's lifecycle ends; the
            // cast fails if the context is any other type.
            Glide.with((context as GoodsDetailActivity1))
                .asBitmap()
                .load(bean.imgurl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (holder.image_icon.tag != bean.imgurl) return
                        val width: Int = resource.getWidth()
                        val height: Int = resource.getHeight()
                        Log.i("toby", "width===========>$width")
                        Log.i("toby", "height===========>$height")
                        // For example, an 800 wide by 400 high bitmap takes this branch and keeps
                        // the top-left 400 by 400 square.
                        if (height < width) { //宽度大于高度，按高度裁切成正方形
                            val apartBitmap = Bitmap.createBitmap(resource, 0, 0, height, height)
                            holder.image_icon.setImageBitmap(apartBitmap)
                        } else {
                            if (width == height) {
                                holder.image_icon.setImageBitmap(resource)
                            } else {
                                // For example, 300 by 500 passes since 500 <= 600 and keeps the
                                // top 300 by 300 square, while 300 by 700 falls through and keeps
                                // the top 300 by 350, which is not square.
                                if (height <= width * 2) { //高度大于宽度且不超过2倍宽度，按宽度裁切成正方形
                                    val apartBitmap = Bitmap.createBitmap(resource, 0, 0, width, width)
                                    holder.image_icon.setImageBitmap(apartBitmap)
                                } else { //高度超过2倍宽度，截取上半部分
                                    val apartBitmap = Bitmap.createBitmap(resource, 0, 0, width, height / 2)
                                    holder.image_icon.setImageBitmap(apartBitmap)
                                }
                            }
                        }
                    }
                })
            // The tap opens the pager viewer on a one-item list holding only this product's image,
            // starting at index 0.
            holder.image_icon.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    val list = ArrayList<String>()
                    list.add(bean.imgurl)
                    imageBrower(0, list)
                }
            })

            holder.linear_top.visibility = View.VISIBLE
            holder.image_guige_status.setImageResource(R.drawable.guige_top)

            // 清除所有子控件
            holder.pop_leixing.removeAllViews()
            // The chips are rebuilt from spec_price on every bind, so their number and order
            // always follow the list.
            val spec_prices = bean.spec_price
            for (i in spec_prices.indices)
            {
                // Inflating with a null parent means the flexbox supplies default layout params
                // when the chip is added.
                val view = LayoutInflater.from(context).inflate(R.layout.item_search, null);
                val textView = view.findViewById<TextView>(R.id.text_search_name);
                textView.text = bean.spec_price[i].title
                // The hint carries the row position, and the tag carries the chip index and icon.
                // The third chip with icon X therefore gets the tag "2/X", so one view identifies
                // both the product and the spec.
                textView.hint = position.toString()
                // 第一个标签是：哪一个规格被选择了
                // 第二个标签是: 规格的icon
                textView.tag = i.toString() + "/" + bean.spec_price[i].icon

                //默认
                if (bean.spec_price[i].status == 1)
                {
                    textView.setBackgroundResource(R.drawable.btn_green)
                    textView.setTextColor(context.getResources().getColor(R.color.white))
                    // A selected chip overwrites the price set from bean.price above. If several
                    // chips have status 1, the last one wins; if none does, bean.price stays.
                    holder.text_price.setText(bean.spec_price[i].price)
                }
                else{
                    textView.setBackgroundResource(R.drawable.btn_grey_qian)
                    textView.setTextColor(context.getResources().getColor(R.color.grey6))
                }
                textView.setOnClickListener(click)

                holder.pop_leixing.addView(view);
            }

        }
    }

    /**
     * Passes the url list and the start index to ImagePagerActivity under the extras "image_urls"
     * and "image_index".
     */
    protected fun imageBrower(position: Int, urls2: ArrayList<String>) {
        val intent = Intent(context, ImagePagerActivity::class.java)
        intent.putExtra("image_urls", urls2)
        intent.putExtra("image_index", position)
        context.startActivity(intent)
    }


    /**
     * Looks up each child view once per inflated row, so later binds reuse the references.
     */
    inner class VH(view: View): RecyclerView.ViewHolder(view){
        val text_dialog_title = view.findViewById<TextView>(R.id.text_dialog_title)
        val image_guige_status = view.findViewById<ImageView>(R.id.image_guige_status)
        val pop_leixing = view.findViewById<FlexboxLayout>(R.id.pop_leixing)
        val linear_top = view.findViewById<LinearLayout>(R.id.linear_top)
        val recycler_chang = view.findViewById<RecyclerView>(R.id.recycler_chang)
        val image_icon: ImageView = view.findViewById<ImageView>(R.id.image_icon)
        val text_price: TextView = view.findViewById<TextView>(R.id.text_price)
        val image_car_jia = view.findViewById<ImageView>(R.id.image_car_jia)
        val text_car_num = view.findViewById<EditText>(R.id.text_car_num)
        val image_car_jian = view.findViewById<ImageView>(R.id.image_car_jian)
        val relati_guige_status = view.findViewById<RelativeLayout>(R.id.relati_guige_status)
    }
}
