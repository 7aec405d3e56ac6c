package com.valtavia.wxl.zhuomicang.weight

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * ScrollView that reports its scroll position, so screens can fade their title bar in.
 */
class GradationScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    private var scrollViewListener: ScrollViewListener? = null

    /**
     * x and y are the scroll offsets in px; isTop is true while the view scrolls back toward the
     * top.
     */
    fun interface ScrollViewListener {
        fun onScrollChanged(x: Int, y: Int, isTop: Boolean)
    }

    fun setOnScrollListener(listener: ScrollViewListener) {
        scrollViewListener = listener
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        scrollViewListener?.onScrollChanged(x, y, y < oldy)
    }
}
