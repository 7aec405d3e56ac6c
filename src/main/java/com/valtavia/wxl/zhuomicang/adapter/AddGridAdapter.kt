package com.valtavia.wxl.zhuomicang.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.wt.weiutils.utils.ImageUtil

/**
 * Image-upload grid: one tile per uploaded image (MessageInfo.title is its url), then an "add"
 * tile. Every tile's item_grida_image carries its grid position as tag and reports clicks to
 * clickListener. The last argument is not used.
 */
class AddGridAdapter(
    private val context: Context,
    private val list: ArrayList<MessageInfo>,
    private val clickListener: (View) -> Unit,
    type: Int
) : BaseAdapter() {

    override fun getCount(): Int {
        return list.size + 1
    }

    override fun getItem(position: Int): Any? {
        return if (position < list.size) list[position] else null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_grida, parent, false)
        val item_grida_image = view.findViewById<ImageView>(R.id.item_grida_image)
        if (position < list.size) {
            ImageUtil.getInstance().loadCustRoundCircleImage(context, item_grida_image, list[position].title, 0)
        } else {
            item_grida_image.setImageResource(android.R.drawable.ic_input_add)
        }
        item_grida_image.tag = position
        item_grida_image.setOnClickListener { clickListener(it) }
        return view
    }
}
