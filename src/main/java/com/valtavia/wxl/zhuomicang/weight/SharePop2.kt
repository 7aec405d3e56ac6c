/*
 * A full-width popup with five share targets and a cancel button, each forwarding to a
 * PopCallBackListener. The constructor inflates the layout and wires every click. show() takes the
 * listener and anchors the popup at the bottom of the activity window. Share taps only call the
 * listener and leave the popup open. Cancel, the back key and any other dismissal reach
 * onSaveOrCancel through the dismiss listener.
 */
package com.valtavia.wxl.zhuomicang.weight

import android.app.ActionBar
import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.valtavia.wxl.zhuomicang.R

class SharePop2(context: Context) : PopupWindow(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT) {

    /**
     * Read at click time, so a listener set after construction still takes effect; while it is
     * null, every tap does nothing.
     */
    var callBackListener: PopCallBackListener? = null

    init {
        // The context must be an Activity, since show() casts the context of this inflated view to
        // one.
        val view = LayoutInflater.from(context).inflate(R.layout.share_pop2, null)
        val layoutWeChat = view.findViewById<LinearLayout>(R.id.imageWeChat)
        val layoutWeFriend = view.findViewById<LinearLayout>(R.id.imageWeFriend)
        val layoutQQ = view.findViewById<LinearLayout>(R.id.imageqq)
        val layoutWeibo = view.findViewById<LinearLayout>(R.id.imageweibo)
        val layoutLianjie = view.findViewById<LinearLayout>(R.id.imagelianjie)
        val btnCancel = view.findViewById<Button>(R.id.btCancel)


        setOutsideTouchable(false)

        isFocusable = true

        // A non-null background together with focusability lets the popup receive the back key and
        // dismiss itself.
        setBackgroundDrawable(BitmapDrawable())

        animationStyle = R.style.pop_anima
        contentView = view

        layoutWeChat.setOnClickListener {
            if (callBackListener != null) {
                callBackListener!!.onShareWeChat()
            }
        }
        layoutWeFriend.setOnClickListener {
            if (callBackListener != null) {
                callBackListener!!.onShareFriend()
            }
        }
        layoutQQ.setOnClickListener {
            if (callBackListener != null) {
                callBackListener!!.onShareQQ()
            }
        }
        layoutWeibo.setOnClickListener {
            if (callBackListener != null) {
                callBackListener!!.onShareWeibo()
            }
        }
        layoutLianjie.setOnClickListener {
            if (callBackListener != null) {
                callBackListener!!.onShareLianjie()
            }
        }
        // The dismiss listener below reports the cancel.
        btnCancel.setOnClickListener {
            dismiss()
        }
        // 监听back键
        setOnDismissListener {
            if (callBackListener != null) {
                callBackListener!!.onSaveOrCancel()
            }
            dismiss()
        }
    }


    fun show(callBackListener: PopCallBackListener) {

        this.callBackListener = callBackListener
        // Anchored to the showing activity's window; the popup's own content view has no window yet.
        showAtLocation((contentView.context as Activity).window.decorView, Gravity.BOTTOM, 0, 0)//设置pop 显示的位置
    }
}
