/*
 * Builds a goods-detail card for each product, rebuilding its spec chips and sub-spec quantity
 * rows from scratch on every bind. onCreateView inflates the card and VH caches its views.
 * onBindViewHolder and onUpdateHolder then clear both Flexbox containers, add one chip per
 * spec_price entry, and add a row per son_spec for each spec whose status is 1. Chips and
 * minus/plus buttons share the constructor's click listener and carry "position&i" or
 * "position&i&j" tags. Typed quantities go straight to the hosting GoodsDetailActivity through
 * getmTitle1, and each chip shows the sum of its sub-specs' icon values, which is also written
 * back into the item's num.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.GoodsDetailInfo1
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.wt.weiutils.image.ImagePagerActivity
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.utils.ToastUtils

/**
 * Adapter over the product list. list, context, click and inflater come from BaseAdapter, and the
 * one click listener receives taps from every spec chip and every minus/plus button this adapter
 * creates.
 */
class GuigeAdapter(
    context: Context,
    list: ArrayList<GoodsDetailInfo1.DetailsBean.ProductBean>,
    click: View.OnClickListener
) : BaseAdapter<GoodsDetailInfo1.DetailsBean.ProductBean>(context, list, click) {
    /**
     * Full bind for list[position]. It reads the item to build views and also writes each spec's
     * num back into that same list item, so the model and the shown totals match after every bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateView only ever returns VH, so every holder this adapter receives is a VH.
        holder as VH
        val info: GoodsDetailInfo1.DetailsBean.ProductBean = list[position]
        holder.text_goods_title.text = info.title
        ImageUtil.getInstance()
            .loadRoundCircleImage(context, holder.image_icon, info.imgurl, 0, 1)

        // The pager gets a one-element list, so index 0 always points at this product's image.
        holder.image_icon.setOnClickListener {
            val urls = ArrayList<String>()
            urls.add(info.imgurl)

            imageBrower(
                0,
                urls
            )
        }


        // Holders are reused, so the old chips and sub-spec rows are cleared before the spec list
        // is rebuilt.
        holder.pop_leixing1.removeAllViews()
        holder.pop_leixing2.removeAllViews()

        // One chip per spec. Only specs with status 1 also get their sub-spec rows built.
        for (i in info.spec_price.indices) {
            // With a null root the XML root's layout_ attributes are dropped, so the chip takes
            // the FlexboxLayout's default params when added.
            val specView =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_guige_new3, null)
            specView.findViewById<TextView>(R.id.text_guige_title2).text =
                    info.spec_price[i].title
            // The tag identifies the target for the shared listener: "2&1" means spec index 1 of
            // the item at adapter position 2.
            specView.findViewById<LinearLayout>(R.id.linear_guige_all).tag =
                    "$position&$i"
            specView.findViewById<LinearLayout>(R.id.linear_guige_all).setOnClickListener(
                    click
            )

            // num is reset before summing because the list item outlives the bind; without this,
            // every rebind would add the icon values again.
            info.spec_price[i].num = 0
            if (info.spec_price[i].status == 1) {
                // Each status-1 spec clears the rows of the previous one. If several specs have
                // status 1, only the last one's rows stay in pop_leixing2.
                holder.pop_leixing2.removeAllViews()

                for (j in info.spec_price[i].son_spec.indices) {
                    val view =
                        LayoutInflater.from(context)
                            .inflate(R.layout.item_guige_new2, null)
                    view.findViewById<TextView>(R.id.text_guige_price).text =
                            "￥" + info.spec_price[i].son_spec[j].price

                    view.findViewById<TextView>(R.id.text_guige_title).text =
                            info.spec_price[i].son_spec[j].title
                    view.findViewById<TextView>(R.id.text_guige_kucun).text =
                            info.spec_price[i].son_spec[j].xgnumber.toString()

                    // Both buttons carry "position&i&j". For example, "0&1&2" is sub-spec 2 of
                    // spec 1 of the first item.
                    view.findViewById<ImageView>(R.id.image_guige_jian).tag =
                            "$position&$i&$j"
                    view.findViewById<ImageView>(R.id.image_guige_jia).tag =
                            "$position&$i&$j"
                    view.findViewById<ImageView>(R.id.image_guige_jian).setOnClickListener(
                            click
                    )


                    // The plus button reaches the shared listener only while xgnumber is above 0.
                    // Otherwise it just shows an info toast, while minus is always wired.
                    if (info.spec_price[i].son_spec[j].xgnumber > 0) {
                        view.findViewById<ImageView>(R.id.image_guige_jia).setOnClickListener(
                                click
                        )
                    } else {
                        view.findViewById<ImageView>(R.id.image_guige_jia)
                            .setOnClickListener {
                                ToastUtils.showInfoToast(context, "暂无库存")
                            }
                    }
                    Log.i("tobyss","info.spec_price[i].son_spec[j].icon.toString()=========>"+info.spec_price[i].son_spec[j].icon.toString())

                    // Both setText calls run before the watcher below is attached, so filling the
                    // field with the stored icon value never reaches getmTitle1.
                    view.findViewById<EditText>(R.id.edit_guige_num).setText("0")
                    view.findViewById<EditText>(R.id.edit_guige_num).setText(info.spec_price[i].son_spec[j].icon.toString())
                    view.findViewById<EditText>(R.id.edit_guige_num).tag =
                            "$position&$i&$j"
                    view.findViewById<EditText>(R.id.edit_guige_num).addTextChangedListener(object :
                        TextWatcher {
                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {

                        }
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        // Runs on every edit of the quantity field, including edits that this
                        // method makes itself.
                        override fun afterTextChanged(s: Editable?) {
                            val positionStr: String =
                                view.findViewById<EditText>(R.id.edit_guige_num).tag.toString()
                            val parts =
                                positionStr.split("&")
                            // The split assumes a three-part tag, which every quantity field gets
                            // above. These values are only logged.
                            val row = parts[0].toInt()
                            val spec = parts[1].toInt()
                            val subSpec = parts[2].toInt()
                            Log.i("tobyss", "position1================>$spec")
                            Log.i("tobyss", "position11================>$subSpec")
                            Log.i("tobyss", "position3================>$row")
                            var typed = s.toString().trim()
                            //长度大于1且以0开头时，删除开头的一个0
                            if (typed.length > 1 && typed.startsWith("0")) {
                                // Drops one leading zero, so "07" becomes "7". replace re-enters
                                // this watcher with "7" first. This call then goes on reading the
                                // already-changed s, so getmTitle1 can receive the same tag and
                                // value twice.
                                s!!.replace(0, 1, "")
                            }
                            var num = 0
                            // Empty text is treated as 0 instead of being parsed. The result is
                            // passed with the field's tag to getmTitle1, which requires context to
                            // be a GoodsDetailActivity or the cast throws.
                            if (s.toString() != "" && s.toString() != "0") {
                                num = s.toString().toInt()
                            }

                            (context as GoodsDetailActivity).getmTitle1(
                                view.findViewById<EditText>(R.id.edit_guige_num).tag.toString(),
                                num
                            )


                        }
                    })


                    // The chip total is the sum of the sub-specs' icon values; for example, icons
                    // 2 and 3 give 5.
                    info.spec_price[i].num =
                        info.spec_price[i].num + info.spec_price[i].son_spec[j].icon


                    view.findViewById<EditText>(R.id.edit_guige_num).setOnTouchListener(
                        object : View.OnTouchListener {
                            override fun onTouch(
                                v: View,
                                event: MotionEvent
                            ): Boolean {
                                // While a finger is down on the field, the parent is told not to
                                // intercept, so the gesture stays with the EditText; lifting the
                                // finger hands control back.
                                if (event.action == MotionEvent.ACTION_DOWN) {
                                    //通知父控件不要干扰
                                    v.parent.requestDisallowInterceptTouchEvent(true)
                                } else if (MotionEvent.ACTION_UP == event.action) {
                                    //通知父控件可以干扰
                                    v.parent.requestDisallowInterceptTouchEvent(false)
                                }
                                // Returning false leaves the touch unconsumed, so the EditText
                                // still handles focus and cursor as usual.
                                return false
                            }
                        })

                    // Rows are added in son_spec order, so j matches the row's index in
                    // pop_leixing2.
                    holder.pop_leixing2.addView(view)


                }

            } else {
                // Specs without status 1 get no rows, but their total is still summed so the chip
                // shows the stored quantity.
                for (j in info.spec_price[i].son_spec.indices) {
                    info.spec_price[i].num =
                        info.spec_price[i].num + info.spec_price[i].son_spec[j].icon
                }
            }


            // The chip icon marks whether this spec has status 1, which is the same test that
            // decides whether its rows were built.
            if (info.spec_price[i].status == 1) {
                specView.findViewById<ImageView>(R.id.image_guige_icon)
                    .setImageResource(
                        R.drawable.guige_choose
                    )
            } else {
                specView.findViewById<ImageView>(R.id.image_guige_icon)
                    .setImageResource(
                        R.drawable.guige_not
                    )
            }
            // Shows the num computed above, after all of this spec's icon values have been added.
            specView.findViewById<TextView>(R.id.text_guige_num).text =
                    info.spec_price[i].num.toString()

            holder.pop_leixing1.addView(specView)
        }
    }
    /**
     * 启动图片浏览器
     */
    protected fun imageBrower(position: Int, urls: ArrayList<String>) {
        // The URL list and start index travel as the "image_urls" and "image_index" extras.
        val intent = Intent(context, ImagePagerActivity::class.java)
        intent.putExtra("image_urls", urls)
        intent.putExtra("image_index", position)
        context.startActivity(intent)
    }

    override fun onCreateView(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false so the parent's layout params are used while RecyclerView itself
        // attaches the view.
        val view = inflater.inflate(R.layout.item_guige_new1, parent, false)
        return VH(view)
    }

    /**
     * Payload bind. payloads is not read; the card is rebuilt exactly as in onBindViewHolder,
     * minus the logging and minus the touch listener on the quantity fields.
     */
    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>
    ) {
        holder as VH
        val info: GoodsDetailInfo1.DetailsBean.ProductBean = list[position]

        holder.pop_leixing1.removeAllViews()
        holder.pop_leixing2.removeAllViews()

        for (i in info.spec_price.indices) {
            val specView =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_guige_new3, null)
            specView.findViewById<TextView>(R.id.text_guige_title2).text =
                    info.spec_price[i].title
            specView.findViewById<LinearLayout>(R.id.linear_guige_all).tag =
                    "$position&$i"
            specView.findViewById<LinearLayout>(R.id.linear_guige_all).setOnClickListener(
                    click
            )

            // Same reset as in the full bind, so repeated partial updates do not inflate num.
            info.spec_price[i].num = 0
            if (info.spec_price[i].status == 1) {
                holder.pop_leixing2.removeAllViews()

                for (j in info.spec_price[i].son_spec.indices) {
                    val view =
                        LayoutInflater.from(context)
                            .inflate(R.layout.item_guige_new2, null)
                    view.findViewById<TextView>(R.id.text_guige_title).text =
                            info.spec_price[i].son_spec[j].title
                    view.findViewById<TextView>(R.id.text_guige_price).text =
                            "￥" + info.spec_price[i].son_spec[j].price

                    view.findViewById<TextView>(R.id.text_guige_kucun).text =
                            info.spec_price[i].son_spec[j].xgnumber.toString()

                    view.findViewById<ImageView>(R.id.image_guige_jian).tag =
                            "$position&$i&$j"
                    view.findViewById<ImageView>(R.id.image_guige_jia).tag =
                            "$position&$i&$j"
                    view.findViewById<ImageView>(R.id.image_guige_jian).setOnClickListener(
                            click
                    )

                    // Plus is wired to the shared listener only for stock above 0, matching the
                    // full bind.
                    if( info.spec_price[i].son_spec[j].xgnumber>0){
                        view.findViewById<ImageView>(
                            R.id.image_guige_jia
                        ).setOnClickListener(
                            click
                        )
                    }
                    else{
                        view.findViewById<ImageView>(R.id.image_guige_jia)
                            .setOnClickListener {
                                ToastUtils.showInfoToast(context, "暂无库存")
                            }
                    }

                    // As in the full bind, the text is set before the watcher exists, so this does
                    // not notify the activity.
                    view.findViewById<EditText>(R.id.edit_guige_num).setText("0")
                    view.findViewById<EditText>(R.id.edit_guige_num).setText(info.spec_price[i].son_spec[j].icon.toString())
                    view.findViewById<EditText>(R.id.edit_guige_num).tag =
                        "$position&$i&$j"
                    view.findViewById<EditText>(R.id.edit_guige_num).addTextChangedListener(object :
                        TextWatcher {
                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {

                        }
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        // This watcher passes the tag unparsed to getmTitle1, applying the same
                        // leading-zero and empty rules.
                        override fun afterTextChanged(s: Editable?) {
                            var typed = s.toString().trim()
                            //长度大于1且以0开头时，删除开头的一个0
                            if (typed.length > 1 && typed.startsWith("0")) {
                                s!!.replace(0, 1, "")
                            }
                            var num = 0
                            if (s.toString() != "" && s.toString() != "0") {
                                num = s.toString().toInt()
                            }

                            (context as GoodsDetailActivity).getmTitle1(
                                view.findViewById<EditText>(R.id.edit_guige_num).tag.toString(),
                                num
                            )

                        }
                    })


                    // Adds this sub-spec's icon value to the spec total shown on the chip.
                    info.spec_price[i].num =
                        info.spec_price[i].num + info.spec_price[i].son_spec[j].icon

                    holder.pop_leixing2.addView(view)


                }

            } else {
                for (j in info.spec_price[i].son_spec.indices) {
                    info.spec_price[i].num =
                        info.spec_price[i].num + info.spec_price[i].son_spec[j].icon
                }
            }


            // Icon choice mirrors the status-1 test that decided whether rows were added.
            if (info.spec_price[i].status == 1) {
                specView.findViewById<ImageView>(R.id.image_guige_icon)
                    .setImageResource(
                        R.drawable.guige_choose
                    )
            } else {
                specView.findViewById<ImageView>(R.id.image_guige_icon)
                    .setImageResource(
                        R.drawable.guige_not
                    )
            }
            specView.findViewById<TextView>(R.id.text_guige_num).text =
                    info.spec_price[i].num.toString()

            holder.pop_leixing1.addView(specView)
        }
    }

    /**
     * Looks up the card's four views once per holder. pop_leixing1 receives the spec chips and
     * pop_leixing2 the sub-spec rows.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val pop_leixing1 = view.findViewById<FlexboxLayout>(R.id.pop_leixing1)
        val pop_leixing2 = view.findViewById<FlexboxLayout>(R.id.pop_leixing2)
        val text_goods_title = view.findViewById<TextView>(R.id.text_goods_title)
        val image_icon = view.findViewById<ImageView>(R.id.image_icon)

    }
}
