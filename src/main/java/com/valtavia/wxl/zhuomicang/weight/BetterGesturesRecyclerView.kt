package com.valtavia.wxl.zhuomicang.weight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical RecyclerView whose rows hold lists of their own: it takes over a drag only when the
 * drag is mainly vertical, so sideways gestures stay with the row.
 */
class BetterGesturesRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(e.x - downX)
                val dy = Math.abs(e.y - downY)
                if (dx > dy || dy < touchSlop) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
