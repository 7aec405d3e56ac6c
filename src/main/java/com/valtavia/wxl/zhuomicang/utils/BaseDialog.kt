package com.valtavia.wxl.zhuomicang.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

/**
 * Dialog skeleton: on create the layout from initLayoutId() is set first, then initWindow(),
 * initView() and initData() run, so initView can look up the layout's views. Views registered
 * with setOnClickListener(viewId) send their clicks to onViewClick.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun initLayoutId(): Int

    abstract fun initWindow()

    abstract fun initView()

    abstract fun initData()

    abstract fun onViewClick(v: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(initLayoutId())
        initWindow()
        initView()
        initData()
    }

    fun setOnClickListener(viewId: Int) {
        findViewById<View>(viewId).setOnClickListener { onViewClick(it) }
    }
}
