/*
 * Shows a collection screen as three swipeable pages under a tab strip, each page a different
 * collection fragment. initView passes the tab titles to initTabLayout, which fills fragmengList
 * through initFrameLayout and then backs the ViewPager with an adapter that reads that list by
 * index. Selecting a tab moves the pager and stores the chosen tab in order_type as a 1-based
 * string. The titles list and fragmengList are read with the same index, so they must keep the
 * same length and order.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.os.Message
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.ui.user.fragment.CollectionGoodsFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.CollectionNewsFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.CollectionfindFragment

class CollectionActivity : ProActivity() {


    /**
     * Page the pager opens on; with 0 the first tab's fragment shows first.
     */
    var position=0
    var arrayListOf = ArrayList<String>()
    /**
     * Pages in tab order, filled once by initFrameLayout; its size is the adapter's page count.
     */
    var fragmengList: MutableList<Fragment> = ArrayList()
    /**
     * Text form of the selected tab's 1-based index, starting at the first tab.
     */
    var order_type = "1"


    /**
     * 设置布局ID
     */
    override fun setContentView(): Int {
        return R.layout.activity_coupon
    }

    override fun initView() {
        // The order of these titles must match the order in which initFrameLayout adds the
        // fragments.
        initTabLayout(arrayListOf("商品", "发现", "內容"))
    }

    override fun initData() {
        titleBar!!.title = "我的收藏"
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
    }

    /**
     * 初始化点击监听（列表点击、子控件点击）
     */
    override fun initListener() {

    }

    override fun handler(msg: Message) {

    }

    /**
     * 初始化TabLayout
     */
    private fun initTabLayout(titles: ArrayList<String>) {
        arrayListOf = titles
        for (i in titles) {
            findViewById<TabLayout>(R.id.order_tab_layout).addTab(findViewById<TabLayout>(R.id.order_tab_layout).newTab().setText(i))
        }
        // The fragments go into the list before the adapter is attached, because the adapter's
        // getCount and getItem read this list.
        initFrameLayout()
        findViewById<TabLayout>(R.id.order_tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPagerView))
        /**
         * 界面之间滑动
         */
        findViewById<ViewPager>(R.id.viewPagerView).setAdapter(object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmengList.get(position)
            }

            override fun getCount(): Int {
                return fragmengList.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                // Indexes titles with the page position, so it throws if there are more pages than
                // titles.
                return titles[position]
            }
        })
        findViewById<ViewPager>(R.id.viewPagerView).setCurrentItem(position);
        findViewById<TabLayout>(R.id.order_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Example: selecting the third tab (position 2) stores "3".
                order_type = ( tab.getPosition()+1).toString()
                findViewById<ViewPager>(R.id.viewPagerView).setCurrentItem(tab.getPosition());   //如果tabLayout的位置被选中，则viewpager显示指定位置的item
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    private fun  initFrameLayout(){
        val fragment=CollectionGoodsFragment().newInstance("")

        fragmengList.add(fragment)
        val fragment1=CollectionfindFragment().newInstance("1")

        fragmengList.add(fragment1)
        val fragment2=CollectionNewsFragment().newInstance("1")

        // The list now holds three pages, matching the three titles passed in from initView.
        fragmengList.add(fragment2)
    }
}
