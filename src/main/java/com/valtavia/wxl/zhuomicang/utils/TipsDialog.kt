/*
 * A centred tip dialog with confirm and cancel buttons, built on ProDialog. It supplies its
 * layout, its full-width window and its default button captions through the base-class hooks. It
 * also has setters for the title, the message and the button text. Both buttons are registered by
 * id. A click on either one goes to the optional OnClick callback, and then the dialog closes, so
 * the callback cannot keep it open.
 */
package com.valtavia.wxl.zhuomicang.utils

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.valtavia.wxl.zhuomicang.R

/**
 * 提示框
 *
 */
class TipsDialog : ProDialog {

    /**
     * Set by the two-argument constructor or by setOnClickListener(OnClick), and it may stay null.
     */
    private var onClick: OnClick? = null//点击事件的接口

    constructor(context: Context) : super(context) {}

    constructor(context: Context, click: OnClick?) : super(context) {
        onClick = click
    }

    /**
     * 提供点击事件的回调接口
     *
     */
    interface OnClick {
        fun click(v: View)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_base_tips

    }

    override fun initWindow() {
        // The window is dereferenced with !!, so this needs the dialog to have a window; the width
        // spans the parent and the height follows the content.
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp

        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    /**
     * 初始化界面上的监听事件
     */
    override fun initView() {
        // Default captions, which setCancelText and setConfirmText can replace later because they
        // write to the same views.
        setCancelText("取消")
        setConfirmText("确定")
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(R.id.tv_confirm)
    }

    /**
     * 设置text
     */
    fun setTipsTitle(title: String?) {
        val tv_title = findViewById<TextView>(R.id.text_tip_title)
        tv_title.text = title
    }

    /**
     * 设置text
     */
    fun setTips(tips: String?) {
        val tv_tips = findViewById<TextView>(R.id.tv_tips)
        tv_tips.text = tips
    }

    /**
     * 设置取消text
     */
    fun setCancelText(cancelText: String?) {
        val tv_cancel = findViewById<TextView>(R.id.tv_cancel)
        tv_cancel.text = cancelText
    }

    /**
     * 设置确定text
     */
    fun setConfirmText(confirmText: String?) {
        val tv_confirm = findViewById<TextView>(R.id.tv_confirm)
        tv_confirm.text = confirmText
    }

    /**
     * 设置事件的回调接口
     */
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }


    override fun onViewClick(v: View) {
        when (v.id) {
            // The callback runs first and dismiss() always follows, whichever button was pressed;
            // v lets the callback tell the two buttons apart.
            R.id.tv_cancel, R.id.tv_confirm -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
        }
    }

    override fun initData() {

    }


    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }
}
