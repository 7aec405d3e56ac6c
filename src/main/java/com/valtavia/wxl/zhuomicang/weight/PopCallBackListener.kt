/*
 * Callbacks from SharePop2: one for each share target, plus one for cancel or dismissal.
 */
package com.valtavia.wxl.zhuomicang.weight

interface PopCallBackListener {
    /**
     * 分享到微信按钮对应的事件
     */
    fun onShareWeChat()

    fun onShareFriend()

    fun onShareQQ()

    fun onShareWeibo()

    fun onShareLianjie()
    /**
     * 取消按钮或弹窗关闭对应的事件
     */
    fun onSaveOrCancel()
}
