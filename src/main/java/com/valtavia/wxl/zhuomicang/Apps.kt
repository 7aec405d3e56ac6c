package com.valtavia.wxl.zhuomicang

import android.app.Application
import q.rorbin.badgeview.QBadgeView

/**
 * The application. Holds what screens share: the badge on the hoard entry, the unread count, and
 * the WeChat payment in progress (type, price and order type), which the pay result reads.
 */
class Apps : Application() {

    override fun onCreate() {
        super.onCreate()
        apps = this
    }

    companion object {
        private lateinit var apps: Apps

        var myMessageBadge1: QBadgeView? = null
        var count: Int = 0
        var pay_type: String = ""
        var pay_price: String = ""
        /** "1" goods order, "2" hoard shipment, "3" activity sign-up, "4" recharge. */
        var order_type: String = ""

        fun getApps(): Apps = apps

        /** Screen width in px. */
        fun getPhoneWidth(): Int = apps.resources.displayMetrics.widthPixels
    }
}
