/*
 * Shows cart groups, where each row has a check box, a title and a nested list of the group's
 * items driven by a CarAdapter1. All binding happens in the payload overload. The check box and
 * the title report clicks through the listener passed to the constructor. A tap on the whole row
 * goes through onClick to the OnItemClickListener set by setOnItemClickListener. Each clickable
 * view stores its row position as its tag, which these listeners read back.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.content.Intent
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.CarInfo
import com.wt.weiutils.image.ImagePagerActivity

/**
 *
 *
 * 购物车
 *
 */


class CarAdapter(private val mContext: Context, private val mList: ArrayList<CarInfo>, listener: View.OnClickListener) : RecyclerView.Adapter<CarAdapter.ViewHolder>(), View.OnClickListener {
    var onDelListener: onSwipeListener? = null
    var position: Int = 0

    var adapter: CarAdapter1? = null
    /**
     * 多选
     */
    var listener: View.OnClickListener
    private var mOnItemClickListener: OnItemClickListener? = null
    private val goodsClickListener = View.OnClickListener { v: View ->
        when (v.id) {

            else -> {
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mOnItemClickListener = listener
    }

    /**
     * Maps positions to checked state, kept separately from mList; a position never put reads as
     * false.
     */
    var mSelectedPositions: SparseBooleanArray = SparseBooleanArray()
    var collectList = ArrayList<CarInfo.SonListBean>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_car, viewGroup, false)
        val holder = ViewHolder(view)
        view.setOnClickListener(this)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    /**
     * RecyclerView calls this overload for every bind, so all row setup lives here and the
     * two-argument version stays empty.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        val index = position
        viewHolder.itemView.tag = index//记录位置
        viewHolder.text_car_title.text = mList[index].title
        // The box is checked only when status is 1; any other value unchecks it.
        viewHolder.imageSelect.isChecked = mList[index].status == 1
        viewHolder.imageSelect.tag = index
        viewHolder.imageSelect.setOnClickListener(listener)

        viewHolder.text_car_title.tag = index
        viewHolder.text_car_title.setOnClickListener(listener)


        // A new layout manager and CarAdapter1 are created on each bind, so adapter and
        // collectList end up holding the last row bound rather than any particular one.
        viewHolder.recycler_address.layoutManager = LinearLayoutManager(mContext)
        collectList = mList[index].son_list

        adapter = CarAdapter1(mContext, collectList, goodsClickListener)


        viewHolder.recycler_address.adapter = adapter

    }


    /**
     * 查看大图
     */
    protected fun imageBrower(position: Int, urls: ArrayList<String>) {
        // Opens the image pager on the given URL list, starting at index position, by passing the
        // image_urls and image_index extras.
        val intent = Intent(mContext, ImagePagerActivity::class.java)
        intent.putExtra("image_urls", urls)
        intent.putExtra("image_index", position)
        mContext.startActivity(intent)
    }

    val selectedItem: ArrayList<String>
        get() {
            val arrayList = ArrayList<String>()
            for (i in mList.indices) {
            }
            return arrayList
        }

    val selectedPrice: ArrayList<Double>
        get() {
            val arrayList = ArrayList<Double>()
            for (i in mList.indices) {
            }
            return arrayList
        }


    fun setItemChecked(position: Int, isChecked: Boolean) {
        mSelectedPositions.put(position, isChecked)
    }

    fun isItemChecked(position: Int): Boolean {
        return mSelectedPositions.get(position)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onClick(view: View) {
        // Reads back the Int tag set on itemView during binding; the click does nothing when no
        // item listener has been set.
        mOnItemClickListener?.onItemClick(view, view.tag as Int)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * ViewHolder
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageSelect: CheckBox = view.findViewById(R.id.image_select)
        var text_car_title: TextView = view.findViewById(R.id.text_car_title)
        var recycler_address: RecyclerView = view.findViewById(R.id.recycler_address)


    }

    interface onSwipeListener {
        fun onDel(pos: Int, car_id: Int)
    }

    /**
     * Stores the constructor listener into the property, which is declared without an initializer.
     */
    init {
        this.listener = listener
    }
}
