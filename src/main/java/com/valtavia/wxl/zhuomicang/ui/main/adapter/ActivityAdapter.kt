/*
 * Binds a list of ActivityInfo records into RecyclerView rows built from item_activity. The
 * inherited inflater, list and context come from ProBaseAdapter. onCreateView inflates a row and
 * wraps it in VH, which caches its child views once. onBindViewHolder then writes one record's
 * status badge, texts and head image into those cached views. Payload updates go to
 * onUpdateHolder, which does nothing here.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.ActivityInfo
import com.wt.weiutils.utils.ImageUtil

class ActivityAdapter constructor(
    context: Context,
    list: ArrayList<ActivityInfo>
) : ProBaseAdapter<ActivityInfo>(context, list) {

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {

    }

    /**
     * The !! throws a NullPointerException if the inherited inflater is null or inflate returns
     * null, so inflater must be set before any row is created.
     */
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater?.inflate(R.layout.item_activity, parent, false)
        return VH(view!!)
    }

    /**
     * The badge is chosen by sign_status first and, for 3 and 4, by is_full. For example,
     * sign_status 4 with is_full 0 gives 可报名 on activity_ke, while is_full 1 gives 已满员 on
     * activity_not. A sign_status outside 1 to 4 sets neither text nor background, so the badge
     * keeps whatever the reused view last held.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var vh = holder as VH
        var info = list[position]
        if (info.sign_status == 1) {
            vh.image_status.setBackgroundResource(R.drawable.activity_not)
            vh.image_status.text = "未开始"
        } else if (info.sign_status == 2) {
            vh.image_status.text = "已结束"
            vh.image_status.setBackgroundResource(R.drawable.activity_not)
        } else if (info.sign_status == 3) {
            if (info.is_full == 1) {
                vh.image_status.text = "已满员"
                vh.image_status.setBackgroundResource(R.drawable.activity_not)
            } else {
                vh.image_status.text = "已报名"
                vh.image_status.setBackgroundResource(R.drawable.activity_ke)
            }
        } else if (info.sign_status == 4) {
            if (info.is_full == 1) {
                vh.image_status.text = "已满员"
                vh.image_status.setBackgroundResource(R.drawable.activity_not)
            } else {
                vh.image_status.text = "可报名"
                vh.image_status.setBackgroundResource(R.drawable.activity_ke)
            }
        }
        vh.text_activity_address.text = info.add_area
        vh.text_activity_title.text = info.title
        vh.text_activity_num.text = info.sign_num.toString() + " 人已报名"
        vh.text_activity_sign.text = info.sign_num.toString() + " 人已报名"
        vh.text_activity_price.text = info.price
        // Start and end are shown exactly as the strings arrive, joined by a hyphen, with no date
        // formatting.
        vh.text_activity_time.text = info.start_time + "-" + info.end_time
        // This runs on every bind, so a recycled row issues a fresh request for its new imgurl.
        ImageUtil.getInstance()
            .loadCustRoundCircleImage(context, vh.image_activity_head, info.imgurl, 0)
    }

    /**
     * Every child view is looked up once when the holder is created, so binding does no
     * findViewById calls; linear_not and text_activity_sure are cached but not written by
     * onBindViewHolder.
     */
    inner class VH constructor(v: View) : RecyclerView.ViewHolder(v) {
        val image_status: TextView
        val linear_not: LinearLayout
        val image_activity_head: ImageView
        val text_activity_title: TextView
        val text_activity_time: TextView
        val text_activity_address: TextView
        val text_activity_price: TextView
        val text_activity_num: TextView
        val text_activity_sign: TextView
        val text_activity_sure: TextView

        init {
            image_status = v.findViewById(R.id.image_status)
            linear_not = v.findViewById(R.id.linear_not)
            image_activity_head = v.findViewById(R.id.image_activity_head)
            text_activity_title = v.findViewById(R.id.text_activity_title)
            text_activity_time = v.findViewById(R.id.text_activity_time)
            text_activity_address = v.findViewById(R.id.text_activity_address)
            text_activity_price = v.findViewById(R.id.text_activity_price)
            text_activity_num = v.findViewById(R.id.text_activity_num)
            text_activity_sign = v.findViewById(R.id.text_activity_sign)
            text_activity_sure = v.findViewById(R.id.text_activity_sure)
        }
    }
}
