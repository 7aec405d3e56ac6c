/*
 * Drives the order, refund, hoard and shipment screens under Robolectric against the state held by
 * TestServer, and asserts both what the views show and how TestServer.state changes. Each test
 * builds an activity, finds pager pages through the page helper, and passes a condition to
 * TestServer.awaitReply before it asserts on rows. The count, rows and text helpers read the
 * RecyclerView with id recycler_team inside a page. setUp resets and logs in before each test, and
 * tearDown calls TestServer.settle after it. Where a later step needs a session after st.tokens
 * was cleared, the test calls TestServer.login again.
 */
package com.valtavia.wxl.zhuomicang.jobs

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.State
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import com.valtavia.wxl.zhuomicang.ui.main.activity.PaySuccessActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.SettlementSuccessActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.AfterActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.AfterDanActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.OrderActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.OrderDetailActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.SendActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.SendSuccessActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.TunActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.WuliuActivity
import com.valtavia.wxl.zhuomicang.ui.user.fragment.OrderFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.TunFaFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.TunKeFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.TunNotFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.TunSuccessFragment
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {

    /**
     * A getter, not a stored value, so every access reads TestServer.state afresh and sees
     * whatever reset installed for the current test.
     */
    private val st get() = TestServer.state
    /**
     * Also a getter: each use returns the current epoch second, so now + 1800 in j64 is a close
     * time 30 minutes after that moment.
     */
    private val now get() = Instant.now().epochSecond

    /**
     * JUnit runs this after every test, failed ones included, so TestServer.settle runs before the
     * next setUp.
     */
    @After
    fun tearDown() = TestServer.settle()

    @Before
    fun setUp() {
        // Called in this order for each test: the state is reset first and the login is made on
        // top of it.
        TestServer.reset()
        TestServer.login()
    }

    /** J63: my orders by status, the month summary, the keyword search, and a card opens the order detail */
    @Test
    fun j63_myOrders() {
        // setup() takes the activity through create, start, resume and visible before any page is
        // looked up.
        val a = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        // The page with an empty type is the unfiltered list; page returns a lambda, so all()
        // looks the fragment up again on every call and yields null until its view exists.
        val all = page(a) { f: OrderFragment -> f.type == "" }
        // count turns a missing page into 0, so the condition can be evaluated before the page has
        // loaded.
        TestServer.awaitReply { count(all()) == 4 }
        // Recomputes the expected summary from state: orders of user 1, without status "0" or "5",
        // created in the current calendar month of the system zone.
        val month = st.orders.filter {
            it.uid == 1 && it.order_status != "0" && it.order_status != "5" &&
                YearMonth.from(Instant.ofEpochSecond(it.create_time).atZone(ZoneId.systemDefault())) == YearMonth.now()
        }
        // The sum is formatted to two decimals, so two orders of 12.5 and 30 would read 42.50 in
        // the summary text.
        assertEquals("本月共${month.size}笔订单，共计${"%.2f".format(month.sumOf { it.pay_price })}元",
            text(all()!!, R.id.text_order_content))
        assertEquals("已下单", text(rows(all())[0], R.id.text_order_type))

        // The search is issued by the click on text_search after the keyword is set; the filtered
        // list is expected to hold one order.
        a.findViewById<EditText>(R.id.edit_search_keyword).setText("中性笔")
        a.findViewById<TextView>(R.id.text_search).performClick()
        TestServer.awaitReply { count(all()) == 1 }
        assertEquals("待收货", text(rows(all())[0], R.id.text_order_type))
        // Clicking the card itself, not a button, starts OrderDetailActivity with the order number
        // as a string extra.
        rows(all())[0].performClick()
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("3", detail.getStringExtra("order_number"))
        // The captured intent is reused to build the detail activity, so it receives exactly the
        // extras the list sent.
        val d = Robolectric.buildActivity(OrderDetailActivity::class.java, detail).setup().get()
        val items = d.findViewById<RecyclerView>(R.id.recycler_detail)
        TestServer.awaitReply { count(items) == 2 }
        // The goods name joins the item's spec and title with two spaces; X3 is the quantity line.
        assertEquals("黑色  星空中性笔", text(rows(items)[0], R.id.text_goods_name))
        assertEquals("X3", text(rows(items)[0], R.id.text_order_num))

        // The keyword is cleared before switching, so the type "2" page is checked without the
        // earlier filter.
        a.findViewById<EditText>(R.id.edit_search_keyword).setText("")
        a.findViewById<ViewPager>(R.id.viewPagerView).currentItem = 2
        val placed = page(a) { f: OrderFragment -> f.type == "2" }
        TestServer.awaitReply { count(placed()) == 3 }
        // Every order on that page must show the placed label, not just the first one.
        assertTrue(rows(placed()).all { text(it, R.id.text_order_type) == "已下单" })
    }

    /** J64: cancel, pay, refund, confirm receipt and logistics on the order cards */
    @Test
    fun j64_actOnOrder() {
        // Orders 2 and 4 become unpaid with a close time 1800 seconds, i.e. 30 minutes, ahead;
        // their pay and cancel buttons are tapped below.
        for (id in listOf(2, 4)) st.order(id).apply { order_status = "0"; hoard_status = 0; close_time = now + 1800 }
        // An extra order with order_type "2" and an empty status, created now; it is expected at
        // row 0, where its logistics and receipt buttons are tapped.
        val ex = State.Order().apply {
            id = st.newId(); order_number = "DH$id"; uid = 1; league_title = "积分兑换"; order_type = "2"; order_status = ""
            pay_price = 100.0; create_time = now
            items.add(State.Item().apply { id = st.newId(); title = "手帐贴纸"; num = 1; price = 100.0 })
        }
        st.orders.add(ex)
        // The stock of sku 5002 is read before cancelling, so the cancel can be checked to add
        // exactly one back.
        val stock = st.sku(5002).xgnumber
        val a = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val all = page(a) { f: OrderFragment -> f.type == "" }
        // 5 is the 4 orders listed in j63 plus the one just added.
        TestServer.awaitReply { count(all()) == 5 }

        // Logistics for the added order starts WuliuActivity with its id and enter_type "2"; j69
        // shows the shipment path passing "1".
        tap(rows(all())[0], R.id.text_order_wuliu)
        val wuliu = shadowOf(a).nextStartedActivity
        assertEquals(WuliuActivity::class.java.name, wuliu.component!!.className)
        assertEquals(ex.id.toString(), wuliu.getStringExtra("order_id"))
        assertEquals("2", wuliu.getStringExtra("enter_type"))

        // Confirming receipt sets the added order to status "3" in state; the toast is awaited
        // because the change arrives with a reply.
        tap(rows(all())[0], R.id.text_order_sure)
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "已确认收货" }
        assertEquals("3", ex.order_status)

        // After the confirmation the list reloads; the row then reads as completed and no card
        // shows a receipt button.
        TestServer.awaitReply { count(all()) == 5 }
        assertEquals("已完成", text(rows(all())[0], R.id.text_order_type))
        assertTrue(rows(all()).none { it.findViewById<View>(R.id.text_order_sure).visibility == View.VISIBLE })
        // Row 1 is order 4; the cancel needs the dialog's positive button, after which state shows
        // status "5" and one unit returned to sku 5002.
        tap(rows(all())[1], R.id.text_order_cancel)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "订单已取消" }
        assertEquals("5", st.order(4).order_status)
        assertEquals(stock + 1, st.sku(5002).xgnumber)
        TestServer.awaitReply { count(all()) == 5 && text(rows(all())[1], R.id.text_order_type) == "已取消" }
        // The status line is read only after the main looper has been advanced two seconds.
        shadowOf(a.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals("该订单已取消", text(rows(all())[1], R.id.text_order_status))

        // Row 3 is order 2; paying opens SettlementSuccessActivity with its number, the price
        // 25.00 and a positive close time.
        tap(rows(all())[3], R.id.text_order_pay)
        val pay = shadowOf(a).nextStartedActivity
        assertEquals(SettlementSuccessActivity::class.java.name, pay.component!!.className)
        assertEquals(st.order(2).order_number, pay.getStringExtra("order_number"))
        assertEquals("25.00", pay.getStringExtra("pay_price"))
        assertTrue(pay.getIntExtra("order_close_time", 0) > 0)

        // Row 4 is order 1; its refund button opens AfterActivity for order id "1".
        tap(rows(all())[4], R.id.text_order_tui)
        val refund = shadowOf(a).nextStartedActivity
        assertEquals(AfterActivity::class.java.name, refund.component!!.className)
        assertEquals("1", refund.getStringExtra("order_id"))
    }

    /** J65: refund part of a whole order (AfterActivity), and one item from the order detail (AfterDanActivity) */
    @Test
    fun j65_applyForRefund() {
        // The user object is kept so its balance can be read after each refund.
        val user = st.user(1)
        val a = Robolectric.buildActivity(AfterActivity::class.java, Intent().putExtra("order_id", "1")).setup().get()
        val goods = a.findViewById<FlexboxLayout>(R.id.type_flex_box)
        // Waits for both the single goods row and the 4 refund reasons before any click.
        TestServer.awaitReply { goods.childCount == 1 && a.arrayList.size == 4 }
        // Submitting before a reason is picked only shows a toast.
        a.findViewById<Button>(R.id.btn_submit).performClick()
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast())
        // One tap on the minus image lowers the refund quantity to 1.
        goods.getChildAt(0).findViewById<View>(R.id.image_after_jian).performClick()
        assertEquals("1", text(goods.getChildAt(0), R.id.text_after_count))
        chooseReason(a, 0)
        assertEquals("不想要了", text(a.window.decorView, R.id.text_order_reason))
        a.findViewById<Button>(R.id.btn_submit).performClick()
        // Submission ends with the activity finishing; state then has item num 1, status "1" and a
        // balance of 512.
        TestServer.awaitReply { a.isFinishing }
        assertEquals(1, st.order(1).items[0].num)
        assertEquals("1", st.order(1).order_status)
        assertEquals(512.0, user.balance, 0.001)

        // A single-item refund from the detail of order 2, started by that item's refund button.
        val d = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("order_number", "2")).setup().get()
        val items = d.findViewById<RecyclerView>(R.id.recycler_detail)
        TestServer.awaitReply { count(items) == 1 }
        tap(rows(items)[0], R.id.text_order_tui)
        val started = shadowOf(d).nextStartedActivity
        assertEquals(AfterDanActivity::class.java.name, started.component!!.className)
        val dan = Robolectric.buildActivity(AfterDanActivity::class.java, started).setup().get()
        TestServer.awaitReply { dan.arrayList.size == 4 }
        // Reason row 1 this time, so st.refunds ends with reason ids "1" then "2", one for each
        // row picked.
        chooseReason(dan, 1)
        dan.findViewById<Button>(R.id.btn_submit).performClick()
        TestServer.awaitReply { dan.isFinishing }
        assertEquals(1, st.order(2).items[0].after_status)
        assertEquals("4", st.order(2).order_status)
        // The balance grows from 512 to 537, i.e. by 25, for this item.
        assertEquals(537.0, user.balance, 0.001)
        assertEquals(listOf("1", "2"), st.refunds.map { it.reason_id })

        // Order 3 is made refundable, and its first item is marked after_status 1 only after the
        // list has loaded.
        st.order(3).apply { order_status = "1"; hoard_status = 1 }
        val dc = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("order_number", "3")).setup()
        val two = dc.get().findViewById<RecyclerView>(R.id.recycler_detail)
        TestServer.awaitReply { count(two) == 2 }
        st.order(3).items[0].after_status = 1
        // After pause and resume the detail is expected to show the first row's refund button as
        // in progress.
        dc.pause().resume()
        TestServer.awaitReply { text(rows(two)[0], R.id.text_order_tui) == "退款中" }
        // Started activities are cleared first, so the null below shows that the tap on the
        // in-progress button starts nothing.
        shadowOf(dc.get()).clearNextStartedActivities()
        tap(rows(two)[0], R.id.text_order_tui)
        assertNull(shadowOf(dc.get()).nextStartedActivity)
    }

    /** J66: hoarded goods by state, with the tab counts; an arrival moves goods to 已到货; the keyword filter */
    @Test
    fun j66_hoardedGoods() {
        val a = Robolectric.buildActivity(TunActivity::class.java).setup().get()
        // fragmengList is used by its field name as it stands; 7 pages, one for each tab checked
        // below.
        TestServer.awaitReply { a.fragmengList.size == 7 }
        val tabs = a.findViewById<com.google.android.material.tabs.TabLayout>(R.id.order_tab_layout)
        // Each label carries its count, so this checks all seven counts at once.
        assertEquals(listOf("未到货(1)", "已到货(1)", "可发货(1)", "待支付(0)", "待发货(0)", "已发货(1)", "已收货(0)"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Type "1" is the not-arrived page; its single row shows the shop name.
        val notArrived = page(a) { f: TunNotFragment -> f.type == "1" }
        TestServer.awaitReply { count(notArrived()) == 1 }
        assertEquals("墨韵印社", text(rows(notArrived())[0], R.id.text_order_name))

        // Setting hoard_status 2 on order 2 moves it to arrived, which raises that page from 1 row
        // to 2 once it loads.
        st.order(2).hoard_status = 2
        a.findViewById<ViewPager>(R.id.viewPagerView).currentItem = 1
        val arrived = page(a) { f: TunNotFragment -> f.type == "2" }
        TestServer.awaitReply { count(arrived()) == 2 }
        // Tapping a row's image starts an activity with image_index 0.
        rows(arrived())[1].findViewById<View>(R.id.image_order_icon).performClick()
        assertEquals(0, shadowOf(a).nextStartedActivity.getIntExtra("image_index", -1))
        // The keyword applies to the arrived page and narrows it to one row.
        a.findViewById<EditText>(R.id.edit_search_keyword).setText("印章")
        a.findViewById<TextView>(R.id.text_search).performClick()
        TestServer.awaitReply { count(arrived()) == 1 }
        assertEquals("花卉组  复古花卉印章套装", text(rows(arrived())[0], R.id.text_order_title))

        // With all tokens gone, loading more fails with the re-login toast, and the list must stay
        // visible.
        st.tokens.clear()
        pullUp(arrived()!!.findViewById(R.id.refreshLayout))
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertEquals(View.VISIBLE, list(arrived())!!.visibility)
    }

    /** J67: select shippable goods (item and order checkboxes) and request their shipment */
    @Test
    fun j67_requestShipment() {
        // Order 4 is made shippable, giving two rows on the shippable page.
        st.order(4).hoard_status = 3
        val a = Robolectric.buildActivity(TunActivity::class.java).setup().get()
        TestServer.awaitReply { a.fragmengList.size == 7 }
        a.findViewById<ViewPager>(R.id.viewPagerView).currentItem = 2
        // The filter accepts any TunKeFragment; the first one with a view is used.
        val ke = page(a) { f: TunKeFragment -> true }
        TestServer.awaitReply { count(ke()) == 2 }
        val page = ke()!!
        // With nothing selected, the ship button only shows a toast.
        page.findViewById<TextView>(R.id.text_car_buy).performClick()
        assertEquals("请选择发货商品", ShadowToast.getTextOfLatestToast())
        // The item checkbox (image_select2) of row 0 selects 2 pieces but does not tick the page's
        // select-all.
        rows(ke())[0].findViewById<CheckBox>(R.id.image_select2).performClick()
        assertEquals("共2件", text(page, R.id.text_order_num))
        assertFalse(page.findViewById<CheckBox>(R.id.image_select).isChecked)
        // The order checkbox of row 1 adds one more piece, 2 + 1 = 3, for ¥41.90 in total, and
        // with both rows selected the select-all box is ticked.
        rows(ke())[1].findViewById<CheckBox>(R.id.image_select).performClick()
        assertEquals("共3件", text(page, R.id.text_order_num))
        assertEquals("¥41.90", text(page, R.id.text_total_price))
        assertTrue(page.findViewById<CheckBox>(R.id.image_select).isChecked)
        rows(ke())[1].findViewById<View>(R.id.image_ke_icon).performClick()
        assertEquals(0, shadowOf(a).nextStartedActivity.getIntExtra("image_index", -1))
        // Shipping passes the selected order ids joined by commas, here 1 and 4.
        page.findViewById<TextView>(R.id.text_car_buy).performClick()
        val send = shadowOf(a).nextStartedActivity
        assertEquals(SendActivity::class.java.name, send.component!!.className)
        assertEquals("1,4", send.getStringExtra("order_id_list"))

        val s = Robolectric.buildActivity(SendActivity::class.java, send).setup().get()
        TestServer.awaitReply { count(s.findViewById(R.id.recycler_goods)) == 2 }
        // Postage starts at ¥8.00; picking the first coupon in the dialog brings the total to
        // ¥3.00.
        assertEquals("¥8.00", text(s.window.decorView, R.id.text_postage_price))
        s.findViewById<TextView>(R.id.text_settlement_coupon).performClick()
        rows(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_coupon_use))[0].performClick()
        assertEquals("¥3.00", text(s.window.decorView, R.id.text_send_total))
        s.findViewById<EditText>(R.id.edit_remark).setText("周末送")
        // Submitting adds a ship order to state with both ids, status 4, price 3.0 and the remark,
        // marks coupon 4 used and sets order 1 to hoard_status 4.
        s.findViewById<TextView>(R.id.text_settlement_submit).performClick()
        TestServer.awaitReply { s.isFinishing }
        val so = st.shipOrders.last()
        assertEquals(listOf(1, 4), so.order_ids)
        assertEquals(4, so.status)
        assertEquals(3.0, so.pay_price, 0.001)
        assertEquals("周末送", so.remark)
        assertEquals(1, st.coupon(4).is_use)
        assertEquals(4, st.order(1).hoard_status)
        // The next screen is SendSuccessActivity, to pay the 3.00 of the new ship order.
        val paying = shadowOf(s).nextStartedActivity
        assertEquals(SendSuccessActivity::class.java.name, paying.component!!.className)
        assertEquals(so.order_number, paying.getStringExtra("order_number"))
        assertEquals("3.00", paying.getStringExtra("pay_price"))
    }

    /** J68: pay the postage of a ship order with the balance; the countdown runs */
    @Test
    fun j68_payPostage() {
        // A ship order with 8.00 postage on order 1; the screen opens with end_minute 30.
        val so = shipOrder(8.0)
        val a = Robolectric.buildActivity(SendSuccessActivity::class.java, Intent()
            .putExtra("order_number", so.order_number).putExtra("pay_price", "8.00")
            .putExtra("order_close_time", 30L).putExtra("end_minute", 30)).setup().get()
        // The shown balance is awaited because it comes from a reply; it contains 500 before
        // paying.
        TestServer.awaitReply { text(a.window.decorView, R.id.text_success_balance).contains("500") }
        // The countdown text for end_minute 30 reads 0 hours, 30 minutes and 0 seconds.
        assertEquals("剩0小时30分钟0秒自动取消订单", text(a.window.decorView, R.id.text_pay_time))
        // Paying before a method is chosen only shows a toast; the click on the balance row then
        // chooses it.
        a.findViewById<Button>(R.id.btn_submit_sure).performClick()
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.relative_success_balance).performClick()
        a.findViewById<Button>(R.id.btn_submit_sure).performClick()
        TestServer.awaitReply { a.isFinishing }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // Paying 8 from 500 leaves 492 and sets the ship order's status to 5.
        assertEquals(5, so.status)
        assertEquals(492.0, st.user(1).balance, 0.001)
        val done = shadowOf(a).nextStartedActivity
        assertEquals(PaySuccessActivity::class.java.name, done.component!!.className)
        assertEquals("8.00", done.getStringExtra("pay_price"))
    }

    /** J69: pay a ship order, track a shipped one (copy its number), confirm its receipt */
    @Test
    fun j69_actOnShipment() {
        // The unpaid ship order appears on the to-pay tab at pager index 3, type "4".
        val unpaid = shipOrder(8.0)
        val a = Robolectric.buildActivity(TunActivity::class.java).setup().get()
        TestServer.awaitReply { a.fragmengList.size == 7 }
        val pager = a.findViewById<ViewPager>(R.id.viewPagerView)
        pager.currentItem = 3
        val toPay = page(a) { f: TunSuccessFragment -> f.type == "4" }
        TestServer.awaitReply { count(toPay()) == 1 }
        assertEquals("待支付", text(rows(toPay())[0], R.id.text_tun_status))
        tap(rows(toPay())[0], R.id.text_order_pay)
        val pay = shadowOf(a).nextStartedActivity
        assertEquals(SendSuccessActivity::class.java.name, pay.component!!.className)
        assertEquals(unpaid.order_number, pay.getStringExtra("order_number"))
        // The pay intent carries a positive end_minute for the countdown.
        assertTrue(pay.getIntExtra("end_minute", 0) > 0)

        // Index 5 is the shipped tab, type "2", which holds one ship order.
        pager.currentItem = 5
        val shipped = page(a) { f: TunSuccessFragment -> f.type == "2" }
        TestServer.awaitReply { count(shipped()) == 1 }
        tap(rows(shipped())[0], R.id.text_order_wuliu)
        val track = shadowOf(a).nextStartedActivity
        // enter_type is "1" for a shipment, where j64 passes "2" from an order card.
        assertEquals("1", track.getStringExtra("enter_type"))
        val w = Robolectric.buildActivity(WuliuActivity::class.java, track).setup().get()
        TestServer.awaitReply { count(w.findViewById(R.id.recycler_address)) == 2 }
        assertEquals("顺丰速运", text(w.window.decorView, R.id.text_wuliu_company))
        assertEquals("物流单号：SF1234567890", text(w.window.decorView, R.id.text_wuliu_number))
        w.findViewById<TextView>(R.id.text_copy_number).performClick()
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        // Copying puts the tracking number, without its label, on the clipboard.
        assertEquals("SF1234567890", w.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertTrue(refreshCloses(w.findViewById(R.id.refreshLayout)))

        // When the token is missing the confirm must leave the loading dialog hidden; after a new
        // login the same tap succeeds.
        st.tokens.clear()
        tap(rows(shipped())[0], R.id.text_order_sure)
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertFalse(a.supportFragmentManager.fragments.filterIsInstance<TunSuccessFragment>().first { it.type == "2" }.getLoadingDialog()!!.isShowing)
        TestServer.login()
        tap(rows(shipped())[0], R.id.text_order_sure)
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "已确认收货" }
        // shipOrders[0] is the shipped record, not the unpaid one, which was added last;
        // confirming sets it to 3 and its order 3 to "3".
        assertEquals(3, st.shipOrders[0].status)
        assertEquals("3", st.order(3).order_status)
        TestServer.awaitReply { count(shipped()) == 0 }
        // Index 6 is the received tab, type "3", which now holds the confirmed shipment.
        pager.currentItem = 6
        val received = page(a) { f: TunFaFragment -> f.type == "3" }
        TestServer.awaitReply { count(received()) == 1 }
        assertEquals("已完成", text(rows(received())[0], R.id.text_tun_status))
        // refreshCloses is expected to hold even when the refresh fails for want of a token, and
        // the re-login toast is shown.
        st.tokens.clear()
        assertTrue(refreshCloses(received()!!.findViewById(R.id.refreshLayout)))
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    /** a receipt confirmed after a further page has loaded reloads the shipped list from its first page */
    @Test
    fun confirmAfterFurtherPage() {
        // Ten extra shipped ship orders make 11 with the existing one, one more than the first
        // page shows.
        repeat(10) { shipOrder(8.0).status = 2 }
        val a = Robolectric.buildActivity(TunActivity::class.java).setup().get()
        TestServer.awaitReply { a.fragmengList.size == 7 }
        a.findViewById<ViewPager>(R.id.viewPagerView).currentItem = 5
        val shipped = page(a) { f: TunSuccessFragment -> f.type == "2" }
        TestServer.awaitReply { count(shipped()) == 10 }
        // Pulling up loads the 11th row.
        pullUp(shipped()!!.findViewById(R.id.refreshLayout))
        TestServer.awaitReply { count(shipped()) == 11 }
        tap(rows(shipped())[0], R.id.text_order_sure)
        // The fragment's loading dialog is taken before waiting, so its hiding can be part of the
        // condition.
        val loading = a.supportFragmentManager.fragments.filterIsInstance<TunSuccessFragment>().first { it.type == "2" }.getLoadingDialog()!!
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "已确认收货" && !loading.isShowing }
        // 11 − 1 = 10 shipped ship orders remain, and all of them are on the first page.
        assertEquals(10, count(shipped()))
    }

    /** select-all waits until every shippable order is loaded; shipping needs an address */
    @Test
    fun shipmentRefusals() {
        // Ten more shippable orders reuse order 1's first item and fill the first page, so not
        // every shippable order is loaded.
        repeat(10) {
            st.orders.add(State.Order().apply {
                id = st.newId(); order_number = "ZM$id"; uid = 1; order_status = "1"; hoard_status = 3; create_time = now
                items.add(st.order(1).items[0])
            })
        }
        val a = Robolectric.buildActivity(TunActivity::class.java).setup().get()
        TestServer.awaitReply { a.fragmengList.size == 7 }
        a.findViewById<ViewPager>(R.id.viewPagerView).currentItem = 2
        val ke = page(a) { f: TunKeFragment -> true }
        TestServer.awaitReply { count(ke()) == 10 }
        val selectAll = ke()!!.findViewById<CheckBox>(R.id.image_select)
        // A row is selected first, to show that select-all is refused even with a selection
        // present; the refused box stays unticked.
        rows(ke())[0].findViewById<CheckBox>(R.id.image_select).performClick()
        selectAll.performClick()
        assertEquals("请上划到底部，加载更多数据", ShadowToast.getTextOfLatestToast())
        assertFalse(selectAll.isChecked)
        // A second click on the same row deselects it and brings the count back to 0.
        rows(ke())[0].findViewById<CheckBox>(R.id.image_select).performClick()
        assertEquals("共0件", text(ke()!!, R.id.text_order_num))

        // A search after selecting a row brings the count back to 0 without a deselect.
        rows(ke())[0].findViewById<CheckBox>(R.id.image_select).performClick()
        a.findViewById<TextView>(R.id.text_search).performClick()
        TestServer.awaitReply { text(ke()!!, R.id.text_order_num) == "共0件" }
        // The toast is reset so that the refusal below must come from a new toast.
        ShadowToast.reset()
        selectAll.performClick()
        assertEquals("请上划到底部，加载更多数据", ShadowToast.getTextOfLatestToast())
        assertFalse(selectAll.isChecked)
        // As in j66, a failed load-more keeps the list visible.
        st.tokens.clear()
        pullUp(ke()!!.findViewById(R.id.refreshLayout))
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertEquals(View.VISIBLE, list(ke())!!.visibility)
        TestServer.login()

        // With user 1's addresses removed, submitting is refused with a toast and no ship order is
        // added; 1 is the count already present.
        st.addresses.removeIf { it.uid == 1 }
        val s = Robolectric.buildActivity(SendActivity::class.java, Intent().putExtra("order_id_list", "1")
            .putExtra("check_num", 2).putExtra("check_all", 0)).setup().get()
        TestServer.awaitReply { count(s.findViewById(R.id.recycler_goods)) == 1 }
        s.findViewById<TextView>(R.id.text_settlement_submit).performClick()
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast())
        assertEquals(1, st.shipOrders.size)
    }

    // ---- helpers ----

    /** a ship order of order 1 waiting for its postage, as new_addInvodeOrder leaves it */
    private fun shipOrder(postage: Double): State.ShipOrder {
        // Status is left unset here, and callers set it where they need it, such as 2 for shipped;
        // order 1 is tied to it by ship_id and hoard_status 4, the value j67 shows after a
        // shipment.
        val so = State.ShipOrder().apply {
            id = st.newId(); order_number = "FH$id"; uid = 1; order_ids.add(1); address_id = 1; pay_price = postage; create_time = now
        }
        st.shipOrders.add(so)
        st.order(1).apply { hoard_status = 4; ship_id = so.id }
        return so
    }

    /** the view of the first pager page of type F that [which] accepts, once it is there */
    private inline fun <reified F : Fragment> page(a: FragmentActivity, crossinline which: (F) -> Boolean): () -> View? = {
        a.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { which(it) && it.view != null }?.view
    }

    /**
     * Every paged list here uses the id recycler_team; the result is null while the page is
     * absent.
     */
    private fun list(page: View?): RecyclerView? = page?.findViewById(R.id.recycler_team)

    private fun count(page: View?) = count(list(page))

    /**
     * A missing list or adapter counts as 0, which keeps await conditions false instead of
     * throwing.
     */
    private fun count(rv: RecyclerView?) = rv?.adapter?.itemCount ?: 0

    private fun rows(page: View?) = rows(list(page))

    /**
     * Unlike count, this asserts with !! that the list exists, so it belongs after a count check
     * has passed; the rows come from the package-level rows function.
     */
    private fun rows(rv: RecyclerView?) = com.valtavia.wxl.zhuomicang.jobs.rows(rv!!)

    /**
     * Throws if the view holds no view with that id.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** taps a button the user can see */
    private fun tap(row: View, id: Int) {
        val b = row.findViewById<View>(id)
        // Checking visibility first makes a hidden button fail the test, since performClick would
        // still fire its listener.
        assertEquals(View.VISIBLE, b.visibility)
        b.performClick()
    }

    /** opens the refund reason picker, picks a row and confirms */
    private fun chooseReason(a: FragmentActivity, row: Int) {
        a.findViewById<TextView>(R.id.text_order_reason).performClick()
        // The latest dialog must be an AlertDialog, or the cast throws.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Rows count from 0; j65 picks rows 0 and 1.
        rows(dialog.findViewById(R.id.recycler_reason))[row].performClick()
        dialog.findViewById<Button>(R.id.btn_sure).performClick()
    }
}
