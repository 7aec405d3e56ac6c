package com.valtavia.wxl.zhuomicang.jobs

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun setUp() = TestServer.reset()

    /** J5: log in with a password */
    @Test
    fun j05_passwordLogin() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.text_account).setText("13800000000")
        activity.findViewById<EditText>(R.id.text_password).setText("123456")
        activity.findViewById<ImageView>(R.id.image_check).performClick()
        activity.findViewById<Button>(R.id.btn_login).performClick()
        TestServer.awaitReply { Share.getToken(activity) != "" }
        val user = TestServer.state.userByMobile("13800000000")
        assertEquals(user.uid, Share.getUid(activity))
        assertEquals(user.uid, TestServer.state.tokens[Share.getToken(activity)])
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
