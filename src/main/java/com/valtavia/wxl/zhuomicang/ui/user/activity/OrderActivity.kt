/*
 * Order list screen with seven scrollable tabs, each backed by an OrderFragment built with a type
 * string: "" for the first tab, then "1" to "6". initView builds the tabs, the fragments and the
 * pager, and initData sets the status bar and keeps a reference to text_search. The back image
 * finishes the activity. Every edit of the search field copies its full text into mTitle.
 * Selecting a tab stores its index plus one in order_type and moves the pager.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.ui.user.fragment.OrderFragment
import kotlinx.android.synthetic.main.activity_tun.*

class OrderActivity : ProActivity() {
    var position = 0
    var tabTitles = arrayListOf<String>()
    var fragmengList = mutableListOf<Fragment>()
    var order_type = "1";
    var mclick: TextView? = null
    // The JvmName annotations expose the accessors to Java as getmTitle and setmTitle.
    @get:JvmName("getmTitle")
    @set:JvmName("setmTitle")
    var mTitle: String? = null

    override fun setContentView(): Int {
        return R.layout.activity_tun
    }

    override fun initView() {

        // Seven titles pair by index with the seven fragments from initFrameLayout, so the first
        // title goes with the "" argument and the second with "1".
        initTabLayout(arrayListOf("全部订单", "待付款", "已下单", "已退款", "已取消", "待收货", "已完成"))
    }

    override fun initData() {
        setStatusBar(R.color.green)
        mclick = text_search
    }

    override fun initListener() {

        image_back.setOnClickListener {
            finish()
        }

        edit_search_keyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Stores the whole current text after each change, not only the edited part, so
                // mTitle is null until the first edit.
                mTitle = edit_search_keyword.text.toString()
            }
        })
    }

    override fun handler(msg: Message) {

    }

    private fun initTabLayout(list: ArrayList<String>) {
        tabTitles = list
        // Scrollable mode lets all seven titles fit without being squeezed into fixed widths.
        order_tab_layout.setTabMode(TabLayout.MODE_SCROLLABLE)
        for (title in list) {
            order_tab_layout.addTab(order_tab_layout.newTab().setText(title))
        }
        initFrameLayout()
        // The pager's tab titles come from getPageTitle, which reads list by position.
        order_tab_layout.setupWithViewPager(viewPagerView)

        viewPagerView.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {

                return fragmengList.get(position)
            }

            override fun getCount(): Int {
                return fragmengList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return list[position]
            }
        }
        // position is 0, so the screen opens on the all-orders page.
        viewPagerView.currentItem = (position)

        order_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // For the third tab, index 2 gives "3", one more than the "2" argument its
                // fragment was built with.
                order_type = (tab.position + 1).toString();

                viewPagerView.currentItem = (tab.position)
            }
        });
    }

    private fun initFrameLayout() {
        // Adding order sets the page order; each fragment's argument equals its index minus one,
        // except the first, which is "".
        var fragment = OrderFragment().newInstance("")
        fragmengList.add(fragment)
        var fragmentWait = OrderFragment().newInstance("1")
        fragmengList.add(fragmentWait)
        var fragmentReceive = OrderFragment().newInstance("2")
        fragmengList.add(fragmentReceive)
        var fragmentFinish = OrderFragment().newInstance("3")
        fragmengList.add(fragmentFinish)
        var fragmentFinish2 = OrderFragment().newInstance("4")
        fragmengList.add(fragmentFinish2)

        var fragmentFinish3 = OrderFragment().newInstance("5")
        fragmengList.add(fragmentFinish3)
        var fragmentFinish4 = OrderFragment().newInstance("6")
        fragmengList.add(fragmentFinish4)
    }
}
