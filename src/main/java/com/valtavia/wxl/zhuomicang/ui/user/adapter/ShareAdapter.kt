/*
 * Shows ShareInfo.UserInfoBean entries as item_share rows, each with a nickname, the total_pay
 * value and a circular avatar. Views are inflated in onCreateView and looked up once in VH, then
 * filled for each position in onBindViewHolder.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.ShareInfo
import com.wt.weiutils.utils.ImageUtil

class ShareAdapter (context: Context, list: ArrayList<ShareInfo.UserInfoBean>) :
    ProBaseAdapter<ShareInfo.UserInfoBean>(context, list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val dataBean: ShareInfo.UserInfoBean = getList().get(position)
            // The cast is valid since onCreateView only creates VH.
            holder as VH
            dataBean.also {
                // An empty nickname shows a fixed placeholder instead of a blank name.
                if(it.nickname ==""){
                    holder.text_share_name.text = "暂无昵称"
                }else{
                    holder.text_share_name.text = it.nickname
                }
                holder.text_share_num.text =it.total_pay
                // The avatar is loaded only for a non-empty head_img; otherwise the ImageView is
                // left untouched, so a recycled row keeps the image it last showed.
                if(it.head_img !=""){
                    ImageUtil.getInstance().loadCircleImage(context,holder.image_share_icon, it.head_img,0)
                }


            }

    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_share, parent, false))
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_share_icon = view.findViewById<ImageView>(R.id.image_share_icon)
        val text_share_name = view.findViewById<TextView>(R.id.text_share_name)
        val text_share_num = view.findViewById<TextView>(R.id.text_share_num)
    }
}
