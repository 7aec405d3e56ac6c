/*
 * Shows a search field above a scrollable row of seven order-status tabs, each backed by a
 * fragment in a ViewPager. On view setup it posts a list request with hoard_status 1 and the
 * stored token. The reply reaches handler, which, on code 200, builds tab titles from the
 * order_count counts and passes them to initTabLayout. initTabLayout rebuilds the tabs and the
 * fragment list together, so title index and fragment index line up. Text typed in the search
 * field is kept in mTitle and read back through getmTitle.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.ui.user.fragment.TunFaFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.TunKeFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.TunNotFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.TunSuccessFragment
import com.wt.weiutils.utils.HttpUtil
import java.util.ArrayList
import org.json.JSONObject

class TunActivity : ProActivity() {
    /**
     * Titles last passed to initTabLayout; it is replaced on each rebuild and stays empty until
     * the first successful list reply.
     */
    var tabTitles: ArrayList<String> = arrayListOf()
    /**
     * Latest full text of the search field, refreshed after every edit; it stays null until the
     * user first types.
     */
    private var mTitle: String? = null
    /**
     * The search button view, looked up in initData; other code can read it, but only this class
     * assigns it.
     */
    var mclick: TextView? = null
        private set

    fun getmTitle(): String? {
        return mTitle
    }

    override fun initData() {
        setStatusBar(R.color.green)
        mclick = findViewById(R.id.text_search)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.edit_search_keyword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Re-reads the whole field instead of using s, so mTitle always holds the complete
                // current text.
                mTitle = findViewById<EditText>(R.id.edit_search_keyword).text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    //tab的标题
    private fun initTabLayout(titles: ArrayList<String>) {
        tabTitles = titles
        // The tab strip and fragmengList are both cleared before refilling, so a second successful
        // reply rebuilds seven tabs and seven fragments rather than adding fourteen.
        findViewById<TabLayout>(R.id.order_tab_layout).removeAllTabs()

        fragmengList.clear()

        // 可滚动的tab
        findViewById<TabLayout>(R.id.order_tab_layout).tabMode = TabLayout.MODE_SCROLLABLE

        for (title in titles) {
            findViewById<TabLayout>(R.id.order_tab_layout).addTab(findViewById<TabLayout>(R.id.order_tab_layout).newTab().setText(title))
        }

        // Fills fragmengList in the same order as titles, because getItem and getPageTitle index
        // the two lists by the same position.
        initFrameLayout()

        findViewById<TabLayout>(R.id.order_tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPagerView))

        findViewById<ViewPager>(R.id.viewPagerView).adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return fragmengList.get(position)//每一个fragment的实例
                }

                override fun getCount(): Int {
                    return fragmengList.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return titles[position]//每一个fragment的标题
                }
            }
        // position stays 0 in this class, so the pager opens on the first tab (未到货).
        findViewById<ViewPager>(R.id.viewPagerView).currentItem = position

        // 关联TabLayout和ViewPager  选中状态变化
        findViewById<TabLayout>(R.id.order_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // order_type is the 1-based tab index as text; selecting the third tab (position
                // 2) stores "3".
                order_type = (tab.position + 1).toString()

                findViewById<ViewPager>(R.id.viewPagerView).currentItem = tab.position
            }
        })
    }

    /**
     * Pages backing the ViewPager, one per tab title; the adapter reads this list directly, so its
     * size must match titles.
     */
    var fragmengList: MutableList<Fragment> = mutableListOf()

    var position = 0
    var order_type = "1"

    override fun initView() {

        // Loading starts here, and the tabs stay empty until the reply reaches handler.
        getOrder()
    }

    override fun onResume() {
        super.onResume()
    }


    private fun initFrameLayout() {
        // Seven fragments in tab order; the string given to newInstance is not the tab index, e.g.
        // the sixth tab (已发货) gets TunSuccessFragment with "2".
        val tunNotFragment = TunNotFragment().newInstance("1")
        fragmengList.add(tunNotFragment)

        val tunNotFragment2 = TunNotFragment().newInstance("2")
        fragmengList.add(tunNotFragment2)

        val tunKeFragment = TunKeFragment().newInstance("3")
        fragmengList.add(tunKeFragment)

        val tunSuccessFragment = TunSuccessFragment().newInstance("4")
        fragmengList.add(tunSuccessFragment)

        val tunSuccessFragment2 = TunSuccessFragment().newInstance("5")
        fragmengList.add(tunSuccessFragment2)

        val tunSuccessFragment3 = TunSuccessFragment().newInstance("2")
        fragmengList.add(tunSuccessFragment3)

        val tunFaFragment = TunFaFragment().newInstance("3")
        fragmengList.add(tunFaFragment)
    }

    private fun getOrder() {
        val jsonObject = JSONObject()
        // Sends status filter 1 with the saved token; HttpUtil routes the reply back to handler
        // under TUN_LIST_CODE.
        jsonObject.put("hoard_status", 1)
        jsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.TUN_LIST_URL, jsonObject.toString(), Config.TUN_LIST_CODE, "", handler)
    }

    override fun handler(msg: Message) {
        val data = msg.obj as String

        when (msg.what) {
            Config.TUN_LIST_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(data)
                if (jsonObject.optInt("code") == 200) {
                    // A 200 reply must carry an order_count object, or the !! throws.
                    val orderCount = jsonObject.optJSONObject("order_count")!!

                    // Each title wraps one count in parentheses: a wdh of 3 gives 未到货(3), and a
                    // missing key leaves the parentheses empty.
                    val wdh = "未到货(" + orderCount.optString("wdh") + ")"
                    val ydh = "已到货(" + orderCount.optString("ydh") + ")"
                    val kfh = "可发货(" + orderCount.optString("kfh") + ")"
                    val dzf = "待支付(" + orderCount.optString("dzf") + ")"
                    val dfh = "待发货(" + orderCount.optString("dfh") + ")"
                    val yfh = "已发货(" + orderCount.optString("yfh") + ")"
                    val ysh = "已收货(" + orderCount.optString("ysh") + ")"

                    // The seven titles follow the order in which initFrameLayout adds fragments;
                    // on a non-200 code nothing is rebuilt.
                    initTabLayout(arrayListOf(wdh, ydh, kfh, dzf, dfh, yfh, ysh))
                }

            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_tun
    }
}
