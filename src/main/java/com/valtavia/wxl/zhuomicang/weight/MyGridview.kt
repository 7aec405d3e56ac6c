package com.valtavia.wxl.zhuomicang.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

/**
 * GridView that does not scroll: it measures itself tall enough to show every cell, for use
 * inside a scrolling page.
 */
class MyGridview(context: Context, attrs: AttributeSet?) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expandSpec = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
