package com.valtavia.wxl.zhuomicang.jobs

import android.os.Looper
import android.view.View
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** measures and lays [v] out tall enough for every row */
private fun layOut(v: View) {
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    v.layout(0, 0, 1080, 20000)
}

/** the rows' views of [list] in adapter order */
fun rows(list: RecyclerView): List<View> {
    layOut(list)
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
}

/** the image of the tile at [position] of an image grid */
fun gridTile(grid: GridView, position: Int): View {
    layOut(grid)
    return grid.getChildAt(position).findViewById(R.id.item_grida_image)
}

/** lets 50 ms of the main looper's clock pass, so lists lay out their rows and animations and delayed posts run */
fun frame() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
}

/** the end of a pull-up gesture: the layout calls its load-more listener */
fun pullUp(refresh: SmartRefreshLayout) {
    val field = com.scwang.smart.refresh.layout.SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener")
    (field.apply { isAccessible = true }.get(refresh) as OnLoadMoreListener).onLoadMore(refresh)
}

/** a pull-down to the end: the layout opens and calls its refresh listener; true once the page's reply has closed it again */
fun refreshCloses(refresh: SmartRefreshLayout): Boolean {
    var opened = false
    refresh.setOnMultiListener(object : SimpleMultiListener() {
        override fun onStateChanged(layout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
            if (newState == RefreshState.Refreshing) opened = true
        }
    })
    refresh.autoRefresh()
    return TestServer.idle(15000) { frame(); opened && refresh.state == RefreshState.None }
}
