/*
 * Serves a fixed list of prebuilt page views to a ViewPager: each page is added to the container
 * when it is shown and removed when it is dropped, and the view itself is the page key.
 */
package com.valtavia.wxl.zhuomicang.ui.login

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

/**
 * GuideActivity's pages: one inflated view per page, with its title.
 */
class MyPagerAdapter(private val views: ArrayList<View?>, private val titles: ArrayList<String>) : PagerAdapter() {

    override fun getCount(): Int {
        return views.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity check, because instantiateItem returns the view itself as the key.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(views[position])
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
