package com.valtavia.wxl.zhuomicang.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.valtavia.wxl.zhuomicang.ui.find.fragment.FindFragment
import com.valtavia.wxl.zhuomicang.ui.main.fragment.MainFragment
import com.valtavia.wxl.zhuomicang.ui.sort.fragment.ClassFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.UserFragment
import com.valtavia.wxl.zhuomicang.ui.zhong.fragment.ZhongFragment

/**
 * MainActivity's five pages, indexed as its bottom bar switches them: 0 bottom_main,
 * 1 bottom_classify, 2 bottom_consult, 3 bottom_car, 4 bottom_person. The String argument is
 * not used.
 */
class MainPagerAdapter(fm: FragmentManager, title: String) : FragmentPagerAdapter(fm) {
    private val fragments = arrayListOf<Fragment>(MainFragment(), ClassFragment(), FindFragment(), ZhongFragment(), UserFragment())

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
