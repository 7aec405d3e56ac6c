/*
 * Shows coupons as two swipeable pages under a tab strip, both built from CouponFragment with a
 * different argument per page. initView hands the titles to initTabLayout, which creates the
 * fragments through initFrameLayout, attaches a pager adapter that serves them by index and keeps
 * the pager in step with tab taps. The selected tab is kept as a 1-based string in order_type.
 * Titles and fragments are paired by position, so both lists must stay the same length and order.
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
import com.valtavia.wxl.zhuomicang.ui.user.fragment.CouponFragment

class CouponActivity : ProActivity() {


    var position=0
    var arrayListOf = ArrayList<String>()
    /**
     * Holds the two coupon pages in tab order; the adapter's page count is its size.
     */
    var fragmengList: MutableList<Fragment> = ArrayList()
    var order_type = "1"


    /**
     * 设置布局ID
     */
    override fun setContentView(): Int {
        return R.layout.activity_coupon
    }

    override fun initView() {
        // These two titles pair by position with the two fragments added in initFrameLayout.
        initTabLayout(arrayListOf("邮费抵扣", "满减券"))
    }

    override fun initData() {
        titleBar!!.title = "优惠券"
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
        // The pages are built before the adapter is attached, since its getCount and getItem read
        // fragmengList.
        initFrameLayout()
        findViewById<TabLayout>(R.id.order_tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPagerView))
        /**
         * 两个界面之间滑动
         */
        findViewById<ViewPager>(R.id.viewPagerView).setAdapter(object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmengList.get(position)
            }

            override fun getCount(): Int {
                return fragmengList.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }
        })
        // position is 0, so the first tab's page opens first.
        findViewById<ViewPager>(R.id.viewPagerView).setCurrentItem(position);
        findViewById<TabLayout>(R.id.order_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Example: selecting the second tab (position 1) stores "2".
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
        // The arguments follow tab order: the first page gets "1" and the second gets "2",
        // matching the positions of the titles.
        val fragment=CouponFragment().newInstance("1")

        fragmengList.add(fragment)
        val fragment1=CouponFragment().newInstance("2")

        fragmengList.add(fragment1)
    }
}
