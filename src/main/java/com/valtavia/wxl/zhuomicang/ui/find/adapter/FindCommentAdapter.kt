/*
 * Shows each CommentInfo as a row with avatar, name, floor number, time and content, followed by
 * its replies two levels deep. On every bind, onBindViewHolder rebuilds the reply views inside
 * type_flex_box. Each entry in child_list becomes an item_find_comment_second line, and that
 * entry's own child_list is added to the line's inner flexbox. One click listener, passed to
 * BaseAdapter, goes on the comment row and on every reply line. The row carries its position as an
 * Int tag and reply lines carry a String tag, so the listener can tell them apart.
 */
package com.valtavia.wxl.zhuomicang.ui.find.adapter

import android.content.Context
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.valtavia.wxl.oneusemall.base.BaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.CommentInfo
import com.wt.weiutils.utils.ImageUtil

class FindCommentAdapter(context: Context, list: java.util.ArrayList<CommentInfo>, click: View.OnClickListener) :

    BaseAdapter<CommentInfo>(context, list, click) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_find_comment, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val vh = holder as VH

        val info = list[position]

        // Floors count down from the list size: with 5 comments, position 0 shows 5楼 and position
        // 4 shows 1楼.
        vh.text_comment_flood.text = "${list.size-position}楼   ${info.create_time}"

        vh.text_comment_name.text = info.nickname

        vh.text_comment_content.text = info.content

        vh.linear_find_comment.tag = position

        vh.linear_find_comment.setOnClickListener(click)

        ImageUtil.getInstance().loadCircleImage(getContext(), vh.image_comment_head, info.head_icon, 0)

        // Holders are recycled, so earlier replies must be cleared or they would pile up under the
        // new comment.
        vh.type_flex_box.removeAllViews()

        Log.i("comment", Gson().toJson(info.child_list))

        for (f in 0 until info.child_list.size) {
            // Inflated without a parent, so layout params on the item's root element are not
            // applied.
            val f_view = LayoutInflater
                .from(context)
                .inflate(R.layout.item_find_comment_second, null)

            val textView = f_view.findViewById(R.id.text_comment_second) as TextView

            val flexboxLayout = f_view.findViewById(R.id.type_flex_box) as FlexboxLayout

            textView.text = Html.fromHtml("<font color=\"#7dcdbb\">${info.child_list[f].nickname}</font>："+"${info.child_list[f].content}")

            // Tag is the reply index and the comment position, e.g. "2,7" for the third reply
            // under the comment at position 7.
            textView.tag = "${f},${position}"

            textView.setOnClickListener(click)

            flexboxLayout.removeAllViews()

            for (f_f in 0 until info.child_list[f].child_list.size) {
                val f_f_view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_find_comment_second, null)

                val textView1 = f_f_view.findViewById(R.id.text_comment_second) as TextView

                // Nested replies read as the nickname, 回复, the nickname being answered, then the
                // content.
                textView1.text = Html.fromHtml("<font color=\"#7dcdbb\">${info.child_list[f].child_list[f_f].nickname}</font>：回复<font color=\"#7dcdbb\">${info.child_list[f].child_list[f_f].parent_nickname}</font>：${info.child_list[f].child_list[f_f].content}")

                // A reply to this line joins its thread, the reply at f, in the same
                // "index,position" form.
                textView1.tag = "${f},${position}"

                textView1.setOnClickListener(click)

                flexboxLayout.addView(f_f_view)
            }

            vh.type_flex_box.addView(f_view)
        }

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val image_comment_head = view.findViewById(R.id.image_comment_head) as ImageView
        val text_comment_name = view.findViewById(R.id.text_comment_name) as TextView
        val text_comment_flood = view.findViewById(R.id.text_comment_flood) as TextView
        val linear_find_comment = view.findViewById(R.id.linear_find_comment) as LinearLayout
        val type_flex_box = view.findViewById(R.id.type_flex_box) as FlexboxLayout
        val text_comment_content = view.findViewById(R.id.text_comment_content) as TextView

    }

}
