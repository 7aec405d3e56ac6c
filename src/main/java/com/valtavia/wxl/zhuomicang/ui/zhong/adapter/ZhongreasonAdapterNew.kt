/*
 * Fills item_reason rows from MessageInfo, setting the title text and hiding linear_message in
 * every row.
 */
package com.valtavia.wxl.zhuomicang.ui.zhong.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.MessageInfo

class ZhongreasonAdapterNew : BGARecyclerViewAdapter<MessageInfo> {
    constructor(recyclerView: RecyclerView) : super(recyclerView, R.layout.item_reason) {}

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Clicks on text_quan_all are registered as item-child clicks, so they reach the adapter's
        // item-child click listener instead of a row click.
        helper.setItemChildClickListener(R.id.text_quan_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: MessageInfo) {
        helper.setText(R.id.text_take_reason_content, model.title)
        // This is set on each bind, so recycled rows stay hidden too.
        helper.setVisibility(R.id.linear_message, View.GONE)
    }


}
