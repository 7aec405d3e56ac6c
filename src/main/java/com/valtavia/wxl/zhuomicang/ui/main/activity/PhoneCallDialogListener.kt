/*
 * Singleton dialog click listener whose onClick ignores the click.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.content.DialogInterface

object PhoneCallDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

    }
}
