/*
 * Lists sub-categories and turns a row tap into a GoodsActivity launch filtered by that
 * sub-category's id. The tap first notifies the optional external listener and then always starts
 * the activity, so a listener cannot stop the navigation.
 */
package com.valtavia.wxl.zhuomicang.ui.sort.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.SortInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity

/**
 * The sub-categories of the selected top category (whose title is passed as name), one title per
 * row. A row tap goes to the listener set with setOnItemClickListener and opens the goods of that
 * sub-category, titled with name.
 */
class ClassfenAdapter(
    private val context: Context,
    private val list: ArrayList<SortInfo>,
    private val name: String
) : RecyclerView.Adapter<ClassfenAdapter.VH>() {
    /**
     * Optional; while it is null, taps only navigate.
     */
    private var onItemClickListener: ((View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(context).inflate(R.layout.item_classfen, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.text_classfen_name.text = list[position].title
        holder.itemView.setOnClickListener {
            // position is the one captured at bind time and is passed unchanged to the listener.
            onItemClickListener?.invoke(it, position)
            val intent = Intent(context, GoodsActivity::class.java)
            intent.putExtra("type1", "")
            // Only type2 carries a value, the sub-category id; the top category appears only as
            // the title name.
            intent.putExtra("type2", list[position].id)
            intent.putExtra("name", name)
            // The unused filters are sent as empty strings, so GoodsActivity reads "" for them
            // rather than null.
            intent.putExtra("label", "")
            intent.putExtra("tab_id", "")
            intent.putExtra("keywords", "")
            intent.putExtra("typeid", "")
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_classfen_name: TextView = view.findViewById(R.id.text_classfen_name)
    }
}
