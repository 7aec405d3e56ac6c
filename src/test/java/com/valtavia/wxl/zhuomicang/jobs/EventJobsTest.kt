/*
 * Drives the event list, event detail and sign-up/payment screens under Robolectric against
 * TestServer, then checks views, started intents, toasts and TestServer.state. Each test starts
 * from reset and usually logs in. It builds a screen with setup() and waits in
 * TestServer.awaitReply until the asynchronous reply has reached the views. The helpers detail,
 * submit and fill open a screen with its "activity_id" (and "price") extras and work the form, so
 * a test can chain several screens. settle runs after every test.
 */
package com.valtavia.wxl.zhuomicang.jobs

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import com.valtavia.wxl.zhuomicang.ui.main.activity.ActivityActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.ActivityDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.ActivitySubmitActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.PaySuccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventJobsTest {

    /**
     * JUnit runs this after each test whether it passed or failed, so it pairs with reset in
     * setUp.
     */
    @After
    fun tearDown() = TestServer.settle()

    /**
     * Each test starts from TestServer's initial state, which holds the events whose titles,
     * badges and sign-up counts the tests assert.
     */
    @Before
    fun setUp() = TestServer.reset()

    /** J47: browse events, each row's badge as the stand-in's state gives it */
    @Test
    fun j47_browseEvents() {
        // Logged in before the screen is built, because setup() runs the activity's lifecycle
        // through resume straight away.
        TestServer.login()
        val activity = Robolectric.buildActivity(ActivityActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_team)
        // The adapter fills asynchronously; waiting until its count equals the server's event
        // count means every row is bound before rows() reads them.
        TestServer.awaitReply { list.adapter!!.itemCount == TestServer.state.events.size }
        val rows = rows(list)
        assertEquals(listOf("可报名", "已满员", "未开始", "已结束", "可报名"), rows.map { it.text(R.id.image_status) })
        assertEquals("春日手帐线下交流会", rows[0].text(R.id.text_activity_title))
        assertEquals("${TestServer.state.events[0].sign_num} 人已报名", rows[0].text(R.id.text_activity_sign))
        // The fifth row is event id 5, so rows follow the server's event order here.
        rows[4].performClick()
        assertEquals(5, shadowOf(activity).nextStartedActivity.getIntExtra("activity_id", 0))
    }

    /** J47: after a second page, coming back from an event lists each event once */
    @Test
    fun j47_returnListsEachEventOnce() {
        TestServer.login()
        val events = TestServer.state.events
        // The seven added events copy event 0's sign-up, start and end times and use ids 101–107
        // to avoid the seeded ids. That gives 5 + 7 = 12 events: ten on the first page, two on the
        // second.
        for (n in 1..7) events.add(backend.State.Event().apply { id = 100 + n; title = "活动 $n"; sign_start = events[0].sign_start; start = events[0].start; end = events[0].end; capacity = 10 })
        val screen = Robolectric.buildActivity(ActivityActivity::class.java).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.recycler_team)
        TestServer.awaitReply { list.adapter!!.itemCount == 10 }
        // The listener is a private field of the com.scwang.smart base class, so reflection reads
        // mLoadMoreListener and calls it directly instead of simulating a drag.
        val refresh = screen.get().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        (com.scwang.smart.refresh.layout.SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener")
            .apply { isAccessible = true }.get(refresh) as OnLoadMoreListener).onLoadMore(refresh)
        // 12 = the 10 first-page rows plus the 2 rows from the second page.
        TestServer.awaitReply { list.adapter!!.itemCount == 12 }
        screen.pause().stop().restart().start().resume()
        // Waits for the reload on return to change the count from 12. collectList must then hold
        // no id twice, which it would if page one were appended to the pages already loaded.
        TestServer.awaitReply { list.adapter!!.itemCount != 12 }
        val ids = screen.get().collectList.map { it.id }
        assertEquals(ids.distinct(), ids)
    }

    /** J48: view an event; its button follows the sign-up state */
    @Test
    fun j48_viewEvent() {
        TestServer.login()
        val activity = detail(5)
        assertEquals("胶带拼贴小课堂", activity.findViewById<TextView>(R.id.text_detail_title).text.toString())
        // Event 5 starts with 3 sign-ups; the balance-payment test sees this rise to 4.
        assertEquals("3 人已报名", activity.findViewById<TextView>(R.id.text_detail_sign).text.toString())
        assertEquals("我要报名", activity.findViewById<TextView>(R.id.text_detail_bao).text.toString())
        activity.findViewById<TextView>(R.id.text_detail_bao).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ActivitySubmitActivity::class.java.name, next.component!!.className)
        assertEquals(5, next.getIntExtra("activity_id", 0))
        // The price passes on as a two-decimal string, and submit() takes it in the same form.
        assertEquals("5.00", next.getStringExtra("price"))
    }

    /** the button reads 已满员, 未开始, 已结束 or 已报名 and cannot be tapped */
    @Test
    fun eventButtonFollowsStateAndCapacity() {
        val user = TestServer.login()
        // This sign-up record marks the user as already signed up for event 1, while events 2, 3
        // and 4 cover full, not yet open and ended.
        TestServer.state.eventSignups.add(backend.State.EventSignup().apply { uid = user.uid; activity_id = 1 })
        for ((id, label) in listOf(2 to "已满员", 3 to "未开始", 4 to "已结束", 1 to "已报名")) {
            val activity = detail(id)
            val button = activity.findViewById<TextView>(R.id.text_detail_bao)
            assertEquals(label, button.text.toString())
            assertFalse(button.isClickable)
        }
    }

    /** J49: sign up and pay from the balance */
    @Test
    fun j49_signUpAndPay() {
        val user = TestServer.login()
        val activity = submit(5, "5.00")
        // Waits for the loaded balance before paying; ¥500.00 is the user's starting balance.
        TestServer.awaitReply { activity.text(R.id.text_success_balance) == "余额：¥500.00" }
        fill(activity, "小米", "13800000000", R.id.relative_balance)
        TestServer.awaitReply { shadowOf(activity).nextStartedActivity?.component?.className == PaySuccessActivity::class.java.name }
        assertEquals("报名成功，已支付¥5.00", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // 500 − 5.00 = 495.
        assertEquals(495.0, user.balance, 0.001)
        assertEquals(4, TestServer.state.events.first { it.id == 5 }.sign_num)
        val signup = TestServer.state.eventSignups.single()
        // Paying by the balance row stores pay_type "3".
        assertEquals(listOf("小米", "13800000000", "3"), listOf(signup.name, signup.mobile, signup.pay_type))
        assertEquals(5.0, TestServer.state.ledgers.last { it.kind == "balance" && it.uid == user.uid }.amount, 0.001)
    }

    /** name, phone and payment are checked in turn before any call */
    @Test
    fun signUpChecksEachFieldInTurn() {
        TestServer.login()
        val activity = submit(5, "5.00")
        // Each case leaves out the next field in turn, so the toasts show the order: name, then
        // phone, then payment. The last case fills both texts but taps no payment row.
        for ((name, mobile, toast) in listOf(Triple("", "138", "请输入姓名"), Triple("小米", "", "请输入联系方式"), Triple("小米", "138", "请选择支付方式"))) {
            fill(activity, name, mobile, null)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        assertTrue(TestServer.state.eventSignups.isEmpty())
    }

    /** points move the points ledger; too little gold is refused with the stand-in's message */
    @Test
    fun pointsAndGoldPayments() {
        val user = TestServer.login()
        val points = submit(5, "5.00")
        // The points row stores pay_type "4" and leaves the user's score at 70.
        fill(points, "小米", "13800000000", R.id.relative_integer)
        TestServer.awaitReply { shadowOf(points).nextStartedActivity != null }
        assertEquals(70, user.score)
        assertEquals("4", TestServer.state.eventSignups.single().pay_type)

        // Event 1 costs 20.00 in gold; the refusal leaves gold at 50, keeps the form open and adds
        // no second sign-up.
        val gold = submit(1, "20.00")
        fill(gold, "小米", "13800000000", R.id.relative_glad)
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "金币不足" }
        assertEquals(50, user.gold)
        assertFalse(gold.isFinishing)
        assertEquals(1, TestServer.state.eventSignups.size)
    }

    /** Alipay and WeChat Pay come back unpaid: no sign-up, no success page */
    @Test
    fun alipayAndWechatStayUnpaid() {
        val user = TestServer.login()
        val ali = submit(5, "5.00")
        fill(ali, "小米", "13800000000", R.id.relative_pay_ali)
        // The WeChat path has no toast to wait for, so the test idles for a fixed time before
        // checking that nothing happened.
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "用户取消" }
        val wei = submit(5, "5.00")
        fill(wei, "小米", "13800000000", R.id.relative_pay_wei)
        TestServer.idle(1000)
        assertNull(shadowOf(ali).nextStartedActivity)
        assertNull(shadowOf(wei).nextStartedActivity)
        assertTrue(TestServer.state.eventSignups.isEmpty())
        assertEquals(500.0, user.balance, 0.001)
    }

    /**
     * Waits until the shown title matches the server's title for that id, so callers assert on
     * loaded data and not on the layout's defaults.
     */
    private fun detail(id: Int): ActivityDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity::class.java).putExtra("activity_id", id)
        val activity = Robolectric.buildActivity(ActivityDetailActivity::class.java, intent).setup().get()
        val title = TestServer.state.events.first { it.id == id }.title
        TestServer.awaitReply { activity.text(R.id.text_detail_title) == title }
        return activity
    }

    /**
     * Does not wait for a reply; callers that need the loaded balance wait for it themselves.
     */
    private fun submit(id: Int, price: String): ActivitySubmitActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivitySubmitActivity::class.java).putExtra("activity_id", id).putExtra("price", price)
        return Robolectric.buildActivity(ActivitySubmitActivity::class.java, intent).setup().get()
    }

    /** types the name and phone, taps the payment row (if any) and the submit button */
    private fun fill(activity: ActivitySubmitActivity, name: String, mobile: String, payRow: Int?) {
        // Fields are set with setText, so the submit handler reads them as typed.
        activity.findViewById<EditText>(R.id.edit_submit_name).setText(name)
        activity.findViewById<EditText>(R.id.edit_submit_mobile).setText(mobile)
        if (payRow != null) activity.findViewById<RelativeLayout>(payRow).performClick()
        activity.findViewById<Button>(R.id.btn_submit_sure).performClick()
    }

    /**
     * Rows are Views and screens are Activities, so this overload and the next one cover both.
     */
    private fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    private fun android.app.Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
