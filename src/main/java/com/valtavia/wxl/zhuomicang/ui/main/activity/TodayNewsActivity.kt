/*
 * Shows a 今日上新 screen as five tabs, each paging to its own TodayNewFragment. initView builds the
 * tab titles and a matching fragment list, then binds them to the ViewPager through a
 * FragmentPagerAdapter; initData only styles the title bar. Selecting a tab moves the pager and
 * records the tab in order_type.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.os.Message

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.ui.main.fragment.TodayNewFragment

class TodayNewsActivity:ProActivity() {
    /**
     * Page shown first; it is applied once, right after the adapter is set.
     */
    var position=0
    var tabTitles : ArrayList<String> = ArrayList()
    /**
     * Kept in step with tabTitles: fragment i belongs to title i.
     */
    var fragmengList: MutableList<Fragment> = ArrayList()
    var order_type="1"

    override fun initView() {
        initTabLayout(arrayListOf("全部", "手帐", "文具", "盲盒", "其他"))
    }

    override fun initData() {
        titleBar!!.setTitle("今日上新")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
    }

    override fun handler(msg: Message) {

    }

    /**
     * getPageTitle indexes needTab with positions up to fragmengList.size - 1. needTab must
     * therefore have at least as many entries as initFrameLayout adds fragments, or paging throws
     * IndexOutOfBoundsException.
     */
    private fun initTabLayout(needTab: ArrayList<String>) {
        tabTitles=needTab
        for (title in needTab) {
            findViewById<TabLayout>(R.id.order_tab_layout).addTab(findViewById<TabLayout>(R.id.order_tab_layout).newTab().setText(title))
        }

        initFrameLayout()
        findViewById<TabLayout>(R.id.order_tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPagerView))
        findViewById<ViewPager>(R.id.viewPagerView).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmengList[position]
            }
            override fun getCount(): Int {
                return fragmengList.size
            }
            override fun getPageTitle(position: Int): CharSequence {
                return needTab[position]
            }
        }

        findViewById<ViewPager>(R.id.viewPagerView).currentItem = position
        findViewById<TabLayout>(R.id.order_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // order_type counts from one: the first tab gives "1" and the fourth gives "4".
                order_type= (tab.position+1).toString()

                findViewById<ViewPager>(R.id.viewPagerView).currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * The order must follow the titles passed from initView. Each fragment gets its own argument
     * string, and the first gets an empty one.
     */
    private fun initFrameLayout() {
        fragmengList.add(TodayNewFragment().newInstance(""))
        fragmengList.add(TodayNewFragment().newInstance("3"))
        fragmengList.add(TodayNewFragment().newInstance("2"))
        fragmengList.add(TodayNewFragment().newInstance("13"))
        fragmengList.add(TodayNewFragment().newInstance("14"))
    }

    override fun initListener() {

    }

    override fun setContentView(): Int {
        return R.layout.activity_coupon
    }
}
