/*
 * Binds each SheInfo into a row with its title, a follower count and a circular image loaded
 * through ImageUtil, using an item_main_she layout whose views VH looks up once.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.SheInfo
import com.wt.weiutils.utils.ImageUtil

class MainSheAdapter(context: Context, list: ArrayList<SheInfo>) : ProBaseAdapter<SheInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_main_she, parent, false)
        return VH(view)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_collection_icon = view.findViewById<ImageView>(R.id.image_collection_icon)
        val text_collection_title = view.findViewById<TextView>(R.id.text_collection_title)
        val text_collection_price = view.findViewById<TextView>(R.id.text_collection_price)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val info = list[position]
        holder.text_collection_title.text = info.title
        // The follower text is set only when price is non-null, as follow_num followed by 关注
        // ("follows"). Otherwise the view keeps any text from its previous binding.
        if (info.price != null){
            holder.text_collection_price.text = info.follow_num+"关注"
        }

        ImageUtil.getInstance().loadCircleImage(context, holder.image_collection_icon, info.imgurl, 0)
    }

    /**
     * Payload updates do nothing; rows are filled only in onBindViewHolder.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }
}
