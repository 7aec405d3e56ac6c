/*
 * Hosts the search results as three fragment pages under a TabLayout, sharing one keyword through
 * the activity. initView stores the intent keyword in mTitle and fills the edit box before
 * building the pager. After that the TextWatcher copies every edit into mTitle, so a fragment that
 * reads it at search time sees the current text. The fragments are created with an empty argument
 * and get the keyword only from the activity.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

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
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.ui.main.fragment.ContentFragment
import com.valtavia.wxl.zhuomicang.ui.main.fragment.GoodsFragment
import com.valtavia.wxl.zhuomicang.ui.main.fragment.SheFragment

/**
 * Search results in three tabs: goods, associations (社团) and content. The fragments read the
 * keyword from mTitle / getmTitle() and set their own search action on mclick when shown.
 */
class SearchListActivity : ProActivity() {
    /**
     * Built once in initTabLayout; the pager's getItem hands out these instances, in the tab order
     * goods, associations, content.
     */
    var fragmengList = mutableListOf<Fragment>()
    /**
     * The search button, exposed so the visible fragment can attach its own click action.
     */
    var mclick: TextView? = null
    var mTitle: String? = null

    // GoodsFragment and SheFragment call this form, ContentFragment reads mTitle.
    fun getmTitle(): String? = mTitle

    override fun setContentView(): Int = R.layout.activity_search_list

    override fun initView() {
        // The fragments read the keyword when their activity is created, so it is set before the
        // pager gets its adapter.
        mTitle = intent.getStringExtra("keywords") ?: ""
        findViewById<EditText>(R.id.edit_search_keyword).setText(mTitle)
        mclick = findViewById(R.id.text_search)
        initTabLayout(arrayListOf("商品", "社团", "内容"))
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.edit_search_keyword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every keystroke, so mTitle can become empty before the user searches.
                mTitle = findViewById<EditText>(R.id.edit_search_keyword).text.toString()
            }
        })
    }

    override fun handler(msg: Message) {
    }

    private fun initTabLayout(list: ArrayList<String>) {
        // This order must match the titles list passed in, since getPageTitle indexes it by the
        // same position: three titles for three fragments.
        fragmengList.add(GoodsFragment().newInstance(""))
        fragmengList.add(SheFragment().newInstance(""))
        fragmengList.add(ContentFragment().newInstance(""))
        val viewPagerView = findViewById<ViewPager>(R.id.viewPagerView)
        viewPagerView.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmengList[position]
            }

            override fun getCount(): Int {
                return fragmengList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return list[position]
            }
        }
        // The tabs take their labels from getPageTitle and follow the pager's current page.
        findViewById<TabLayout>(R.id.order_tab_layout).setupWithViewPager(viewPagerView)
    }
}
