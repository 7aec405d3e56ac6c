/*
 * Keeps a single-choice selection over a list of reasons, stored as the chosen id and title in two
 * parallel lists. Any tap rewrites the selection and redraws every row, and binding derives each
 * checkbox from selectedId.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo

/**
 * A reason list with one choice: a tap selects the row (a second tap clears it). selectedId and
 * selectedItem hold the chosen id and title; the dialogs read element 0 on confirm.
 */
class ReasonAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {
    /**
     * Holds zero or one id; selectedItem holds the matching title at the same index.
     */
    val selectedId = ArrayList<String>()
    val selectedItem = ArrayList<String>()

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_reason, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.text_name.text = info.title
        vh.image_select.isChecked = selectedId.contains(info.id)
        val select = View.OnClickListener {
            // Worked through: tapping A gives [A]; tapping B clears the lists and gives [B];
            // tapping B again leaves both lists empty.
            val checked = selectedId.contains(info.id)
            selectedId.clear()
            selectedItem.clear()
            if (!checked) {
                selectedId.add(info.id)
                selectedItem.add(info.title)
            }
            // Rebinds every row so the previously chosen checkbox unchecks; the tapped CheckBox's
            // own toggle is overwritten by the bound state.
            notifyDataSetChanged()
        }
        vh.itemView.setOnClickListener(select)
        vh.image_select.setOnClickListener(select)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val text_name: TextView = v.findViewById(R.id.text_name)
        val image_select: CheckBox = v.findViewById(R.id.image_select)
    }
}
