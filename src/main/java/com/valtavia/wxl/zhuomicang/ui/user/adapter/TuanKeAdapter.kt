/*
 * Lists TunInfo groups, each row showing a group title and checkbox above a FlexboxLayout that is
 * rebuilt on every bind with one item_tuan_goods view per son_list entry. Checkbox states come
 * from the data, where pay_status or after_status equal to 1 means checked. Row taps reach
 * onClick, which forwards the row's Int tag to mOnItemClickListener. Taps on the group and child
 * checkboxes go straight to the constructor's listener, which tells them apart by tag.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.TunInfo
import com.wt.weiutils.utils.ImageUtil

class TuanKeAdapter(private val mContext: Context, private val mList: ArrayList<TunInfo>, private val listener: View.OnClickListener):
    RecyclerView.Adapter<TuanKeAdapter.ViewHolder>(),
    View.OnClickListener {
    private var mOnItemClickListener: OnItemClickListener? = null
    var onDelListener: onSwipeListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    //缓存勾选状态
    var mSelectedPositions = SparseBooleanArray()

    /**
     * 设置item的选中状态
     *
     * @param position 索引
     * @param isChecked 选择状态，true 选择，false未选择
     */
    fun setItemChecked(position: Int, isChecked: Boolean) {
        mSelectedPositions.put(position, isChecked)
    }

    fun getSelectedItem(): ArrayList<String> {
        val set: ArrayList<String> = ArrayList()
        for (i in mList.indices) {

        }
        return set
    }

    fun getSelectedPrice(): ArrayList<Double>{
        val set: ArrayList<Double> = ArrayList()
        for (i in mList.indices) {

        }
        return set
    }


    fun isItemChecked(position: Int): Boolean {
        return mSelectedPositions.get(position)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_tun_ke, viewGroup, false)
        val holder = ViewHolder(view)
        view.setOnClickListener(this);
        return holder

    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.tag = position
        viewHolder.text_ke_name.text = mList[position].league_title
        // The group checkbox carries an Int tag while each child checkbox carries a String, so the
        // shared listener can tell them apart.
        viewHolder.imageSelect.tag = position
        viewHolder.imageSelect.setOnClickListener(listener)
        Log.i("mira", "onBindViewHolder: "+ mList[position].pay_status)
        viewHolder.imageSelect.isChecked = mList[position].pay_status == 1
        // Holders are reused, so the previous row's child views must be cleared or they would pile
        // up.
        viewHolder.type_flex_box.removeAllViews()
        for(i in 0 until mList[position].son_list.size ){
            // With a null parent the root layout_* attributes of the inflated layout are not
            // applied; addView below gives the view the FlexboxLayout's default params.
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_tuan_goods,null)
            val image_select2 = view.findViewById<CheckBox>(R.id.image_select2)
            val image_ke_icon = view.findViewById<ImageView>(R.id.image_ke_icon)
            val text_tun_title = view.findViewById<TextView>(R.id.text_tun_title)
            val text_tun_guige = view.findViewById<TextView>(R.id.text_tun_guige)
            val text_tun_price = view.findViewById<TextView>(R.id.text_tun_price)
            val text_tun_num = view.findViewById<TextView>(R.id.text_tun_num)
            var guige = StringBuilder()
            // every spec value is joined with "；"
            for(y in 0 until mList[position].son_list[i].spec_info.size){
                // Only values are used, not titles. A leading empty value is skipped because the
                // builder is still empty, e.g. values "" and "L" give "L", while "红" and "" give
                // "红；".
                guige = if(guige.toString() == ""){
                    StringBuilder(mList[position].son_list[i].spec_info[y].value)
                }else{
                    guige.append("；")
                        .append(mList[position].son_list[i].spec_info[y].value)
                }
            }
            // Encodes the row and child index, e.g. row 2, child 0 gives "2/0".
            image_select2.tag = "$position/$i"
            image_select2.setOnClickListener(listener)
            text_tun_guige.text = guige.toString()
            text_tun_num.text = "X" +mList[position].son_list[i].num
            // order_type 1 pairs son_title with the child's own title; any other type uses the
            // group's league_title.
            if(mList[position].order_type ==1){
                text_tun_title.text =mList[position].son_list[i].son_title +"  "+ mList[position].son_list[i].title
            }else{
                text_tun_title.text =mList[position].son_list[i].son_title +"  "+ mList[position].league_title
            }
            text_tun_price.text = "¥" +mList[position].son_list[i].new_price
            ImageUtil.getInstance().loadCustRoundCircleImage(mContext,image_ke_icon, mList[position].son_list[i].imgurl,0)
            image_select2.isChecked = (mList[position].son_list[i].after_status ==1)
            viewHolder.type_flex_box.addView(view)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class ViewHolder( view: View) : RecyclerView.ViewHolder(view) {
        var imageSelect: CheckBox = view.findViewById<CheckBox>(R.id.image_select)
        var type_flex_box: FlexboxLayout = view.findViewById(R.id.type_flex_box)
        var text_ke_name: TextView = view.findViewById(R.id.text_ke_name)
    }

    override fun onClick(view: View) {
        if (mOnItemClickListener != null) {
            // The cast holds because only row views registered in onCreateViewHolder call this,
            // each carrying the Int set in onBindViewHolder; with no listener set the click is
            // dropped.
            mOnItemClickListener!!.onItemClick(view, view.tag as Int)
        }
    }

    interface onSwipeListener {
        fun onDel(pos: Int, car_id: Int)
    }
}
