/*
 * Shows two ReleaseFragment pages, created with the arguments "1" and "2", in a ViewPager linked
 * to a TabLayout. initView builds the tabs, the fragments and the pager adapter, and initData only
 * sets the title and green bars. When a tab is selected, its 1-based index is stored in order_type
 * and the pager moves to that page. handler is empty, so this screen reacts to no network
 * messages.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.os.Message

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.ui.user.fragment.ReleaseFragment
import kotlinx.android.synthetic.main.activity_coupon.*

class MyRealseActivity : ProActivity() {
    // Starting page index; nothing here changes it from 0, so the first tab opens.
    var position = 0
    var tabTitles = arrayListOf<String>()
    var fragmengList = mutableListOf<Fragment>()
    // Holds the selected tab index plus one as text, so the second tab gives "2".
    var order_type = "1";
    override fun setContentView(): Int {
        return R.layout.activity_coupon
    }

    override fun initView() {

        // Titles pair with fragments by index, so this order must match the order in
        // initFrameLayout.
        initTabLayout(arrayListOf("发现","种草"))
    }

    override fun initData() {
        titleBar!!.setTitle("我的发布")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
    }

    override fun initListener() {

    }

    private fun initTabLayout(list: ArrayList<String>) {
        tabTitles = list
        for (title in list) {
            order_tab_layout.addTab(order_tab_layout.newTab().setText(title))
        }
        // Fragments must be in fragmengList before the adapter is attached, because getCount and
        // getItem read that list.
        initFrameLayout()
        order_tab_layout.setupWithViewPager(viewPagerView)

        viewPagerView.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {

                // Throws if position is past the list, which holds only when titles and fragments
                // have equal length.
                return fragmengList.get(position)
            }

            override fun getCount(): Int {
                return fragmengList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Page titles come from the same list passed in, indexed like the fragments.
                return list[position]
            }
        }
        viewPagerView.currentItem = (position)
        order_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                order_type = (tab.position + 1).toString();

                // Keeps the pager in step with a tab chosen by tapping.
                viewPagerView.currentItem = (tab.position)
            }
        });
    }

    private fun initFrameLayout() {
        var fragment = ReleaseFragment().newInstance("1")
        fragmengList.add(fragment)
        var fragment2 = ReleaseFragment().newInstance("2")
        fragmengList.add(fragment2)


    }

    override fun handler(msg: Message) {
    }
}
