/*
 * Robolectric tests for the points, mall, exchange-record, wallet, recharge and gold-coin screens,
 * run against TestServer in the same process. setUp resets TestServer and logs in a user, so every
 * test starts from the same seeded totals: 120 points, a 500.00 balance and 50 coins, as the
 * assertions show. The tests then read and change that user's State.User record directly. Each
 * test builds a screen and taps through it. It waits with TestServer.awaitReply until a condition
 * on the views or on the state holds, then checks both the screen and TestServer.state. The text,
 * row, confirm and views helpers at the bottom do the view lookups.
 */
package com.valtavia.wxl.zhuomicang.jobs

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.State
import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.AddressActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.ChangeDetailActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.IntegerActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.IntegerDetailActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.IntegerMallActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.JinbiActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.MallDetailActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.RechargeActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.SendActivity1
import com.valtavia.wxl.zhuomicang.ui.user.activity.WalletActivity
import com.wt.weiutils.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class PointsJobsTest {

    /**
     * Logged-in user record held by TestServer. Setting its fields changes what the server
     * answers, and reading them shows what the server stored.
     */
    private lateinit var user: State.User

    @After
    fun tearDown() = TestServer.settle()

    @Before
    fun setUp() {
        // The reset has to come before login so the login lands in the fresh state. The user it
        // returns is the one every test asserts on.
        TestServer.reset()
        user = TestServer.login()
    }

    /** J70: sign in once a day; the strip, points and streak follow the stand-in */
    @Test
    fun j70_signInDaily() {
        // Yesterday's sign-in, a streak of 3 and a matching entry in state.signs together set up a
        // running streak, so today's sign-in should raise it to 4.
        user.last_sign = LocalDate.now().minusDays(1).toString()
        user.follow_sign_day = 3
        TestServer.state.signs.add("${user.uid}|${user.last_sign}")
        val activity = Robolectric.buildActivity(IntegerActivity::class.java).setup().get()
        val tasks = activity.findViewById<RecyclerView>(R.id.recycler_sign1)
        // The task list fills from a reply, and four rows are expected; row 0 is the sign-in task.
        TestServer.awaitReply { tasks.adapter!!.itemCount == 4 }
        assertEquals("签到", text(row(tasks, 0), R.id.text_sure))

        activity.findViewById<TextView>(R.id.text_sign).performClick()
        TestServer.awaitReply { text(activity, R.id.text_integer_day) == "4" }
        // This is read after the click, so it uses the last_sign the server stored for this
        // sign-in. It turns that date into the weekday label that both signConfig and the strip
        // use.
        val day = TimeUtils.getWeekByDateStr(user.last_sign)
        val gained = TestServer.state.signConfig.first { it.day == day }.score
        // 120 is the seeded score, and the gain is whatever signConfig gives that weekday; a score
        // of 10 there would make the total 130.
        assertEquals(120 + gained, user.score)
        assertEquals(user.score.toString(), text(activity, R.id.text_balance))
        assertEquals("已完成", text(row(tasks, 0), R.id.text_sure))
        val strip = activity.findViewById<RecyclerView>(R.id.recycler_sign)
        // Takes all seven strip rows and keeps those labelled with today's weekday. Exactly one
        // must match, showing the gain and white label text.
        val signed = (0 until 7).map { row(strip, it) }
            .filter { text(it, R.id.text_name) == day }
        assertEquals(1, signed.size)
        assertEquals("+$gained", text(signed[0], R.id.text_integer_code))
        assertEquals(activity.getColor(R.color.white), signed[0].findViewById<TextView>(R.id.text_name).currentTextColor)
    }

    /** the stand-in takes one sign-in a day */
    @Test
    fun secondSignInTheSameDayIsRefused() {
        val activity = Robolectric.buildActivity(IntegerActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.text_sign).performClick()
        // A fresh user has no streak, so the first sign-in shows 1.
        TestServer.awaitReply { text(activity, R.id.text_integer_day) == "1" }
        val score = user.score
        activity.findViewById<TextView>(R.id.text_sign).performClick()
        // The second sign-in on the same day is answered with a refusal toast. The score stays at
        // the value left by the first one.
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "今日已签到" }
        assertEquals(score, user.score)
    }

    /** J71: the task buttons sign in, show the invite code, open the goods list and the wishes tab */
    @Test
    fun j71_pointTaskButtons() {
        val activity = Robolectric.buildActivity(IntegerActivity::class.java).setup().get()
        val tasks = activity.findViewById<RecyclerView>(R.id.recycler_sign1)
        TestServer.awaitReply { tasks.adapter!!.itemCount == 4 }

        // Row 0 signs in: its button turns to done and the balance follows the new score, which
        // must be above the seeded 120.
        row(tasks, 0).findViewById<View>(R.id.text_sure).performClick()
        TestServer.awaitReply { text(row(tasks, 0), R.id.text_sure) == "已完成" }
        assertEquals(user.score.toString(), text(activity, R.id.text_balance))
        assertTrue(user.score > 120)

        // Row 1 opens the invite dialog, and its copy button must put exactly user.yqm_code on the
        // clipboard.
        row(tasks, 1).findViewById<View>(R.id.text_sure).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(user.yqm_code, dialog.findViewById<TextView>(R.id.text_yqm_code).text.toString())
        dialog.findViewById<Button>(R.id.btn_copy).performClick()
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        val clip = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(user.yqm_code, clip.primaryClip!!.getItemAt(0).text.toString())

        // Row 2 opens GoodsActivity with type1 "3", and row 3 opens MainActivity with position 3.
        // getIntExtra's default of 0 means a missing extra fails the check.
        row(tasks, 2).findViewById<View>(R.id.text_sure).performClick()
        val goods = shadowOf(activity).nextStartedActivity
        assertEquals(GoodsActivity::class.java.name, goods.component!!.className)
        assertEquals("3", goods.getStringExtra("type1"))
        row(tasks, 3).findViewById<View>(R.id.text_sure).performClick()
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(3, main.getIntExtra("position", 0))
    }

    /** J72: points history, newest first, again from the first page on return, filtered by the picked month */
    @Test
    fun j72_pointsHistoryByMonth() {
        val screen = Robolectric.buildActivity(IntegerDetailActivity::class.java).setup()
        val activity = screen.get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_team)
        // Two seeded history entries, listed newest first.
        TestServer.awaitReply { list.adapter!!.itemCount == 2 }
        assertEquals("+20", text(row(list, 0), R.id.text_integral_count))
        assertEquals("注册赠送", text(row(list, 1), R.id.text_team_title))
        // Loading another page must end with the loading dialog hidden. The row count is not
        // checked here because the lifecycle replay below reloads the list.
        pullUp(activity.findViewById(R.id.refreshLayout))
        TestServer.awaitReply { !activity.getLoadingDialog()!!.isShowing }
        // Stopping and restarting the screen must reload from the first page, so the count is back
        // to 2 rather than grown by the page loaded above.
        screen.pause().stop().restart().start().resume()
        TestServer.awaitReply { list.adapter!!.itemCount == 2 }

        activity.findViewById<View>(R.id.image_team_time).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The first NumberPicker in the dialog is taken as the year. One year back should have no
        // entries.
        val year = views(picker.window!!.decorView, NumberPicker::class.java)[0]
        year.value = year.value - 1
        views(picker.window!!.decorView, Button::class.java).first { it.text == "确定" }.performClick()
        // the pick empties the list before asking, so the reply shows in the no-data view
        TestServer.awaitReply { activity.findViewById<LinearLayout>(R.id.linear_no_data).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
        // The label holds year and month, which are the first seven characters of an ISO date.
        assertEquals(LocalDate.now().minusYears(1).toString().substring(0, 7), text(activity, R.id.text_team_time))
    }

    /** J73: the points and the gold mall list what the stand-in holds */
    @Test
    fun j73_browseMall() {
        val activity = Robolectric.buildActivity(IntegerMallActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_mall)
        // Tab 0 lists the points items from state.mall, and row 0's title, price and remaining
        // stock come from there.
        TestServer.awaitReply { grid.adapter!!.itemCount == 2 }
        assertEquals("定制贴纸包", text(row(grid, 0), R.id.text_collection_title))
        assertEquals("100积分", text(row(grid, 0), R.id.text_collection_price))
        assertEquals("剩余30件", text(row(grid, 0), R.id.text_integer_day))

        val tabs = activity.findViewById<TabLayout>(R.id.order_tab_layout)
        // Tab 1 switches to the gold items. Waiting for the 金币 price ensures the points rows are
        // gone before checking that the second gold item has no stock left.
        tabs.getTabAt(1)!!.select()
        TestServer.awaitReply { grid.adapter!!.itemCount == 2 && text(row(grid, 0), R.id.text_collection_price) == "40金币" }
        assertEquals("剩余0件", text(row(grid, 1), R.id.text_integer_day))
    }

    /** J74: item → detail → choose an address → exchange; points and stock go down; a gold item's detail is priced in 金币 */
    @Test
    fun j74_exchangeItemWithAddress() {
        val mall = Robolectric.buildActivity(IntegerMallActivity::class.java).setup().get()
        val grid = mall.findViewById<RecyclerView>(R.id.recycler_mall)
        TestServer.awaitReply { grid.adapter!!.itemCount == 2 }
        // Tapping a grid row starts MallDetailActivity with the item's product_id, and the test
        // builds that screen from the captured intent.
        row(grid, 0).performClick()
        val detailIntent = shadowOf(mall).nextStartedActivity
        assertEquals("1", detailIntent.getStringExtra("product_id"))
        val detail = Robolectric.buildActivity(MallDetailActivity::class.java, detailIntent).setup().get()
        TestServer.awaitReply { text(detail, R.id.text_detail_title) == "定制贴纸包" }
        // The bottom bar opens SendActivity1, where this item is priced in points.
        detail.findViewById<View>(R.id.linear_bottom).performClick()

        val send = Robolectric.buildActivity(SendActivity1::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals("100积分", text(send, R.id.text_goods_price))
        // Submitting before an address is chosen is refused on the device.
        send.findViewById<View>(R.id.text_settlement_submit).performClick()
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast())
        send.findViewById<View>(R.id.relative_choose_address).performClick()
        // The address pick is started for a result. The test runs AddressActivity itself and taps
        // the second address. It then hands that screen's result code and intent back to the send
        // screen.
        val pick = shadowOf(send).nextStartedActivityForResult
        val addresses = Robolectric.buildActivity(AddressActivity::class.java, pick.intent).setup().get()
        val list = addresses.findViewById<RecyclerView>(R.id.recycler_address)
        TestServer.awaitReply { list.adapter!!.itemCount == 2 }
        row(list, 1).performClick()
        shadowOf(send).receiveResult(pick.intent, shadowOf(addresses).resultCode, shadowOf(addresses).resultIntent)
        assertEquals("李四", text(send, R.id.text_address_name))

        send.findViewById<View>(R.id.text_settlement_submit).performClick()
        TestServer.awaitReply { send.isFinishing }
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast())
        // The seeded 120 points minus the 100-point price leaves 20. Stock drops from 30 to 29,
        // and one order of type "2" is added whose item title begins with the chosen address's
        // name.
        assertEquals(20, user.score)
        assertEquals(29, TestServer.state.mall.first { it.id == 1 }.sy_number)
        val order = TestServer.state.orders.last()
        assertEquals("2", order.order_type)
        assertTrue(order.items[0].son_title.startsWith("李四"))

        // Back on the mall, the first item on the gold tab opens a detail screen priced in 金币.
        mall.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(1)!!.select()
        TestServer.awaitReply { grid.adapter!!.itemCount == 2 && text(row(grid, 0), R.id.text_collection_price) == "40金币" }
        row(grid, 0).performClick()
        val gold = Robolectric.buildActivity(MallDetailActivity::class.java, shadowOf(mall).nextStartedActivity).setup().get()
        TestServer.awaitReply { text(gold, R.id.text_detail_title) == "限定和纸胶带" }
        assertEquals("40金币", text(gold, R.id.text_detail_price))
    }

    /** the grid's exchange button: too few points are refused; with enough the exchange goes through, a physical item to the default address */
    @Test
    fun exchangeButtonNeedsEnoughPoints() {
        val mall = Robolectric.buildActivity(IntegerMallActivity::class.java).setup().get()
        val grid = mall.findViewById<RecyclerView>(R.id.recycler_mall)
        TestServer.awaitReply { grid.adapter!!.itemCount == 2 }
        // Row 1 costs 300 points, since 500 goes down to 200 below. The seeded 120 is therefore
        // refused after the confirm dialog, and neither score nor stock changes.
        row(grid, 1).findViewById<View>(R.id.text_integer_change).performClick()
        confirm(ShadowDialog.getLatestDialog(), "确定兑换该商品吗？")
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "积分不足" }
        assertEquals(120, user.score)
        assertEquals(100, TestServer.state.mall.first { it.id == 2 }.sy_number)

        // Raising the score on the server lets the same exchange pass: 500 − 300 = 200, and stock
        // goes from 100 to 99. The success dialog's button then opens the exchange records.
        user.score = 500
        row(grid, 1).findViewById<View>(R.id.text_integer_change).performClick()
        confirm(ShadowDialog.getLatestDialog(), "确定兑换该商品吗？")
        TestServer.awaitReply { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_dialog_title)?.text == "兑换成功" }
        assertEquals(200, user.score)
        assertEquals(99, TestServer.state.mall.first { it.id == 2 }.sy_number)
        confirm(ShadowDialog.getLatestDialog(), "兑换成功")
        assertEquals(ChangeDetailActivity::class.java.name, shadowOf(mall).nextStartedActivity.component!!.className)

        // Row 0 costs 100, taking the score from 200 to 100. With no address chosen, the order
        // goes to the user's default address, whose name starts the item title.
        row(grid, 0).findViewById<View>(R.id.text_integer_change).performClick()
        confirm(ShadowDialog.getLatestDialog(), "确定兑换该商品吗？")
        TestServer.awaitReply { user.score == 100 }
        assertTrue(TestServer.state.orders.last().items[0].son_title.startsWith("张三"))
    }

    /** J75: exchange records by kind */
    @Test
    fun j75_exchangeRecords() {
        // The order is put straight into state rather than made through the app, so the records
        // screen has exactly one points exchange to show.
        val order = State.Order()
        order.uid = user.uid
        order.order_type = "2"
        order.pay_price = 100.0
        order.create_time = 1700000000L
        order.items.add(State.Item().also { it.title = "定制贴纸包"; it.num = 1; it.imgurl = "mall1" })
        TestServer.state.orders.add(order)
        val activity = Robolectric.buildActivity(ChangeDetailActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_team)
        TestServer.awaitReply { list.adapter!!.itemCount == 1 }
        assertEquals("定制贴纸包", text(row(list, 0), R.id.text_record_title))
        assertEquals("100积分", text(row(list, 0), R.id.text_record_price))
        assertEquals("X1", text(row(list, 0), R.id.text_record_num))

        // Tab 1 lists a different kind of exchange. This user has none, so the no-data view shows
        // and the list is empty.
        activity.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(1)!!.select()
        TestServer.awaitReply { activity.findViewById<LinearLayout>(R.id.linear_no_data).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
    }

    /** J76: wallet balance and its history; recharge opens from here */
    @Test
    fun j76_walletBalanceAndHistory() {
        val activity = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_team)
        TestServer.awaitReply { list.adapter!!.itemCount == 2 }
        // The 500.00 balance matches the history of +600.00 then −100.00, listed newest first.
        assertEquals("500.00", text(activity, R.id.text_balance))
        assertEquals("-100.00", text(row(list, 0), R.id.text_integral_count))
        assertEquals("+600.00", text(row(list, 1), R.id.text_integral_count))
        activity.findViewById<View>(R.id.text_wallet_recharge).performClick()
        assertEquals(RechargeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** J77: a preset amount by Alipay; the stand-in's Alipay answers unpaid, the balance stays */
    @Test
    fun j77_recharge() {
        val activity = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        val presets = activity.findViewById<RecyclerView>(R.id.recycler_recharge)
        // Preset row 1 fills the amount with 100.
        row(presets, 1).performClick()
        assertEquals("100", activity.findViewById<EditText>(R.id.edit_price).text.toString())
        activity.findViewById<View>(R.id.relative_recharge_ali).performClick()
        activity.findViewById<View>(R.id.btn_recharge_sure).performClick()
        // With Alipay chosen, the server records a recharge with pay_type "1". It stays unpaid and
        // the app shows the cancel toast, so the balance keeps its 500.
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "用户取消" }
        val recharge = TestServer.state.recharges.single()
        assertEquals(100.0, recharge.price, 0.0)
        assertEquals("1", recharge.pay_type)
        assertFalse(recharge.paid)
        assertEquals(500.0, user.balance, 0.0)
    }

    /** an empty amount is refused before any call; WeChat Pay also leaves the order unpaid */
    @Test
    fun rechargeNeedsAnAmountAndWeChatLeavesItUnpaid() {
        val activity = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        // An empty amount fails before any request, so no recharge is recorded.
        activity.findViewById<View>(R.id.btn_recharge_sure).performClick()
        assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(TestServer.state.recharges.isEmpty())

        // No payment method is tapped here, yet the recorded order has pay_type "2".
        activity.findViewById<EditText>(R.id.edit_price).setText("30")
        activity.findViewById<View>(R.id.btn_recharge_sure).performClick()
        // Waiting for both the hidden loading dialog and the stored recharge makes sure the
        // request round trip has finished.
        TestServer.awaitReply { !activity.getLoadingDialog()!!.isShowing && TestServer.state.recharges.size == 1 }
        assertEquals("2", TestServer.state.recharges[0].pay_type)
        assertFalse(TestServer.state.recharges[0].paid)
        assertEquals(500.0, user.balance, 0.0)
    }

    /** J78: gold coins, their history (again from the first page on return) and the rules dialog (empty when the list is refused) */
    @Test
    fun j78_goldAndRules() {
        val screen = Robolectric.buildActivity(JinbiActivity::class.java).setup()
        val activity = screen.get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_team)
        // There is one seeded gold entry. The pull-up and lifecycle replay below must leave it at
        // one, not duplicate it.
        TestServer.awaitReply { list.adapter!!.itemCount == 1 }
        pullUp(activity.findViewById(R.id.refreshLayout))
        TestServer.awaitReply { !activity.getLoadingDialog()!!.isShowing }
        screen.pause().stop().restart().start().resume()
        TestServer.awaitReply { list.adapter!!.itemCount == 1 }
        assertEquals("50", text(activity, R.id.text_balance))
        assertEquals("+50", text(row(list, 0), R.id.text_integral_count))
        // The exchange button is visible once the data has loaded; j79 waits for the same
        // visibility before tapping it.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_wallet_change).visibility)
        activity.findViewById<View>(R.id.text_wallet_recharge).performClick()
        // The rules dialog lists one row per entry in state.goldRules.
        val rules = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_goods)
        assertEquals(TestServer.state.goldRules.size, rules.adapter!!.itemCount)

        // Clearing the server's tokens invalidates the token the app still holds. The new screen's
        // rules request is therefore refused, and its dialog has no rows.
        TestServer.state.tokens.clear()
        val signedOut = Robolectric.buildActivity(JinbiActivity::class.java).setup().get()
        TestServer.awaitReply { !signedOut.getLoadingDialog()!!.isShowing }
        signedOut.findViewById<View>(R.id.text_wallet_recharge).performClick()
        assertEquals(0, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_goods).adapter!!.itemCount)
    }

    /** J79: gold for points with a live preview */
    @Test
    fun j79_exchangeGoldForPoints() {
        val activity = Robolectric.buildActivity(JinbiActivity::class.java).setup().get()
        TestServer.awaitReply { activity.findViewById<View>(R.id.text_wallet_change).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.text_wallet_change).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.text_yqm_code).setText("3")
        // The preview updates as the count is typed: 3 coins show 30.0 points, which is 10 points
        // per coin.
        assertEquals("30.0", dialog.findViewById<TextView>(R.id.text_jifen).text.toString())
        dialog.findViewById<Button>(R.id.btn_change).performClick()
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "兑换成功，获得30积分" }
        // 50 − 3 = 47 coins and 120 + 30 = 150 points.
        assertEquals(47, user.gold)
        assertEquals(150, user.score)
    }

    /** an empty count is refused on the phone, more coins than held by the stand-in */
    @Test
    fun goldExchangeNeedsACountWithinTheCoinsHeld() {
        val activity = Robolectric.buildActivity(JinbiActivity::class.java).setup().get()
        TestServer.awaitReply { activity.findViewById<View>(R.id.text_wallet_change).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.text_wallet_change).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // An empty count is refused on the device without a request.
        dialog.findViewById<Button>(R.id.btn_change).performClick()
        assertEquals("请输入兑换数量", ShadowToast.getTextOfLatestToast())
        // 60 is more than the 50 coins held, so the server refuses and both totals stay as seeded.
        dialog.findViewById<EditText>(R.id.text_yqm_code).setText("60")
        dialog.findViewById<Button>(R.id.btn_change).performClick()
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "金币不足" }
        assertEquals(50, user.gold)
        assertEquals(120, user.score)
    }

    /**
     * Text of a view found by id in the activity's layout.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Same lookup, but inside a list row or any other view.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** lays the list out and returns the row at [position] */
    private fun row(list: RecyclerView, position: Int): View = rows(list)[position]

    /**
     * Checks the title first so the wrong dialog is never confirmed, then presses its confirm
     * button.
     */
    private fun confirm(dialog: Dialog, title: String) {
        assertEquals(title, dialog.findViewById<TextView>(R.id.text_dialog_title).text.toString())
        dialog.findViewById<Button>(R.id.btn_sure).performClick()
    }

    /**
     * Depth-first search under root for views of the given class. A matching view is returned
     * without searching its children, and results come in layout order, so index 0 is the first
     * match in the layout.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root))
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }
}
