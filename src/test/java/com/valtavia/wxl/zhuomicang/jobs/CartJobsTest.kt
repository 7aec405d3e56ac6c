/*
 * Robolectric tests drive the cart, settlement and payment screens against TestServer's in-memory
 * state, and check both the on-screen text and the records the requests change. Each test starts
 * from a reset and a login, with the four cart lines that setUp adds for user 1. A typical step
 * performs a click, blocks in TestServer.awaitReply until a condition on the activity holds, then
 * idles the main looper so the RecyclerViews bind the new data before the group and row helpers
 * look up views. Because lines holds the same objects as state.cart, assertions on lines read the
 * state the requests changed.
 */
package com.valtavia.wxl.zhuomicang.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.State
import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import com.valtavia.wxl.zhuomicang.ui.main.activity.PaySuccessActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.SettlementActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.SettlementSuccessActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.CarActivity
import org.json.JSONArray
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The tall screen qualifier gives room for all three shop groups and their rows to be laid out at
 * once, which the non-null view holder lookups in group and row depend on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class CartJobsTest {

    /**
     * A getter rather than a stored value, so each access reads whatever state TestServer holds
     * after the reset in setUp.
     */
    private val state get() = TestServer.state
    /**
     * User 1 is the uid every seeded cart line and unpaid order is given, so gold and balance
     * assertions read this record.
     */
    private val demo get() = state.user(1)

    /** the demo user's cart: 樱花社 [tape 15mm ×2 ¥12, pen ×1 ¥6.5], 墨韵印社 [stamp ×1 ¥25], 拾光文具团 [closed lucky bag ×1] */
    private lateinit var lines: List<State.CartLine>

    @After
    fun tearDown() = TestServer.settle()

    @Before
    fun setUp() {
        TestServer.reset()
        TestServer.login()
        // The insertion order fixes the screen layout: lines[0] and lines[1] (products 1 and 3)
        // form group 0, lines[2] (product 2) is group 1, and lines[3] (product 4) is group 2.
        lines = listOf(line(1001, 1, 2), line(3001, 3, 1), line(2001, 2, 1), line(4001, 4, 1))
    }

    /**
     * Adds the line to state.cart as a side effect and returns that same object, with car_id taken
     * from state.newId so ids stay distinct.
     */
    private fun line(sku: Int, product: Int, n: Int) = State.CartLine().apply {
        car_id = state.newId(); uid = 1; product_id = product; sku_id = sku; num = n
        state.cart.add(this)
    }

    private fun openCart(): CarActivity {
        val a = Robolectric.buildActivity(CarActivity::class.java).setup().get()
        // Four lines from three shops come back as three groups, so a size of 3 means the cart
        // reply has been applied.
        TestServer.awaitReply { a.collectList.size == 3 }
        settle()
        return a
    }

    /** lets the screen lay out what the reply changed */
    private fun settle() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

    private fun group(a: Activity, g: Int) =
        a.findViewById<RecyclerView>(R.id.recycler_team).findViewHolderForAdapterPosition(g)!!.itemView

    /**
     * Rows sit in a RecyclerView nested inside each group's item, so a row is found by group
     * position first, then by position within that group.
     */
    private fun row(a: Activity, g: Int, i: Int): View =
        group(a, g).findViewById<RecyclerView>(R.id.recycler_address).findViewHolderForAdapterPosition(i)!!.itemView

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Server-side cart ids in insertion order, used to check which lines a delete or an order
     * removed.
     */
    private fun cartIds() = state.cart.map { it.car_id }

    /** J25: view the cart */
    @Test
    fun j25_viewCart() {
        val a = openCart()
        assertEquals(listOf("樱花社", "墨韵印社", "拾光文具团"), (0..2).map { group(a, it).findViewById<TextView>(R.id.text_car_title).text.toString() })
        assertEquals("樱花款  樱花季和纸胶带", row(a, 0, 0).findViewById<TextView>(R.id.text_car_name).text.toString())
        assertEquals("尺寸:15mm×5m", row(a, 0, 0).findViewById<TextView>(R.id.text_car_guige).text.toString())
        assertEquals("2", row(a, 0, 0).findViewById<EditText>(R.id.text_car_num).text.toString())
        // The pen row's image opens the viewer at its first picture.
        row(a, 0, 1).findViewById<View>(R.id.image_car_icon).performClick()
        assertEquals(0, shadowOf(a).nextStartedActivity.getIntExtra("image_index", -1))
        assertTrue(row(a, 1, 0).findViewById<View>(R.id.image_select1).isEnabled)
        // The lucky bag's group is closed, so its tick box is disabled while the open stamp
        // group's is enabled.
        assertFalse(row(a, 2, 0).findViewById<View>(R.id.image_select1).isEnabled)
        // Nothing is ticked when the cart opens, so both totals start at zero.
        assertEquals("¥0.00", text(a, R.id.text_total_price))
        assertEquals("共0件", text(a, R.id.text_order_num))
        assertEquals(4, state.cart.size)
    }

    /** J26: change quantities by typing (send action) and with + / − */
    @Test
    fun j26_changeQuantity() {
        val a = openCart()
        val box = row(a, 0, 0).findViewById<EditText>(R.id.text_car_num)
        box.setText("3")
        // The send action on the keyboard is what submits a typed quantity; setText alone sends
        // nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // Waits on the screen's own copy of the cart, which is updated only once the reply
        // arrives.
        TestServer.awaitReply { a.collectList[0].son_list[0].num == 3 }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals(3, lines[0].num)
        settle()
        // Plus on the stamp takes it from 1 to 2, and minus on the tape takes the earlier 3 back
        // to 2.
        row(a, 1, 0).findViewById<View>(R.id.image_car_jia).performClick()
        TestServer.awaitReply { a.collectList[1].son_list[0].num == 2 }
        settle()
        row(a, 0, 0).findViewById<View>(R.id.image_car_jian).performClick()
        TestServer.awaitReply { a.collectList[0].son_list[0].num == 2 }
        settle()
        assertEquals("2", row(a, 0, 0).findViewById<EditText>(R.id.text_car_num).text.toString())
        assertEquals("2", row(a, 1, 0).findViewById<EditText>(R.id.text_car_num).text.toString())
        // In cart order: tape 2, pen unchanged 1, stamp 2, lucky bag unchanged 1.
        assertEquals(listOf(2, 1, 2, 1), state.cart.map { it.num })
    }

    /** J27: select by group and by item, delete the selection (title bar), then one item (row delete) */
    @Test
    fun j27_selectAndDelete() {
        val a = openCart()
        group(a, 0).findViewById<CheckBox>(R.id.image_select).performClick()
        // The count is of ticked lines, not units: tape ×2 and pen ×1 make 2 lines, priced 2×12 +
        // 6.5 = 30.50.
        assertEquals("共2件", text(a, R.id.text_order_num))
        assertEquals("¥30.50", text(a, R.id.text_total_price))
        settle()
        row(a, 1, 0).findViewById<View>(R.id.image_select1).performClick()
        settle()
        row(a, 0, 1).findViewById<View>(R.id.image_select1).performClick()
        assertEquals("共2件", text(a, R.id.text_order_num))
        // Ticking the stamp (+25) and unticking the pen (−6.5) gives tape and stamp, 24 + 25 =
        // 49.00.
        assertEquals("¥49.00", text(a, R.id.text_total_price))
        (a.findViewById<ViewGroup>(R.id.titleBar)).getChildAt(2).performClick()
        TestServer.awaitReply { a.collectList.size == 2 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // Tape and stamp were deleted, leaving the pen and the lucky bag.
        assertEquals(listOf(lines[1].car_id, lines[3].car_id), cartIds())
        a.findViewById<View>(R.id.text_car_buy).performClick()
        // The deleted lines were the ticked ones, so nothing is selected any more.
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast())
        settle()
        // After the delete the pen is the first row of group 0.
        row(a, 0, 0).findViewById<View>(R.id.text_address_delete).performClick()
        TestServer.awaitReply { a.collectList.size == 1 }
        assertEquals(listOf(lines[3].car_id), cartIds())
        assertEquals("共0件", text(a, R.id.text_order_num))
    }

    /** J28: remove the items of closed groups; the reloaded cart has select-all unticked and usable */
    @Test
    fun j28_removeClosedItems() {
        val a = openCart()
        a.findViewById<CheckBox>(R.id.image_select).performClick()
        // This removes only the closed group's line, the lucky bag, leaving the three open lines
        // in two groups.
        a.findViewById<View>(R.id.text_delete).performClick()
        TestServer.awaitReply { a.collectList.size == 2 }
        assertEquals(listOf(lines[0].car_id, lines[1].car_id, lines[2].car_id), cartIds())
        assertFalse(a.findViewById<CheckBox>(R.id.image_select).isChecked)
        assertTrue(a.findViewById<CheckBox>(R.id.image_select).isClickable)
    }

    /** J29: a ticked line whose quantity changes is unticked; select all (closed items stay out) and check out */
    @Test
    fun j29_checkout() {
        val a = openCart()
        row(a, 0, 0).findViewById<View>(R.id.image_select1).performClick()
        settle()
        val box = row(a, 0, 0).findViewById<EditText>(R.id.text_car_num)
        box.setText("2")
        // The quantity is re-sent unchanged at 2, yet the line still loses its tick, as the
        // refused checkout below shows.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND)
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "修改成功" }
        a.findViewById<View>(R.id.text_car_buy).performClick()
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast())
        settle()
        a.findViewById<CheckBox>(R.id.image_select).performClick()
        // Select all ticks the three open lines and skips the lucky bag: 24 + 6.5 + 25 = 55.50.
        assertEquals("共3件", text(a, R.id.text_order_num))
        assertEquals("¥55.50", text(a, R.id.text_total_price))
        a.findViewById<View>(R.id.text_car_buy).performClick()
        TestServer.awaitReply { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SettlementActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("enter_type", 0))
        // The ticked lines' car ids, joined by commas in cart order.
        assertEquals(lines.take(3).joinToString(",") { it.car_id.toString() }, next.getStringExtra("car_id"))
        val info = JSONArray(next.getStringExtra("product_info"))
        // One JSON entry per product in cart order, each carrying its quantities under pro_num.
        assertEquals(listOf("1", "3", "2"), (0 until info.length()).map { info.getJSONObject(it).getString("product_id") })
        assertEquals(2, info.getJSONObject(0).getJSONArray("pro_num").getJSONObject(0).getInt("number"))
        // Opening settlement leaves the cart untouched; lines are removed only once an order is
        // placed.
        assertEquals(4, state.cart.size)
    }

    /** cart checks: an empty quantity is refused by the stand-in, nothing selected is refused locally */
    @Test
    fun cartRefusals() {
        val a = openCart()
        val box = row(a, 0, 0).findViewById<EditText>(R.id.text_car_num)
        box.setText("")
        box.onEditorAction(EditorInfo.IME_ACTION_SEND)
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "数量不能小于1" }
        assertEquals(2, lines[0].num)
        (a.findViewById<ViewGroup>(R.id.titleBar)).getChildAt(2).performClick()
        assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.text_car_buy).performClick()
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast())
        assertEquals(4, state.cart.size)
    }

    /** J30: confirm the order with gold coins, a coupon and a remark (the total takes off both), and place it */
    @Test
    fun j30_placeOrder() {
        // The same product_info shape that checkout passes for the three open lines.
        val info = """[{"product_id":"1","pro_num":[{"spec_price_id":"1001","number":2,"title":"15mm×5m","id":"101","spec_cg":[]}]},""" +
            """{"product_id":"3","pro_num":[{"spec_price_id":"3001","number":1,"title":"0.5mm","id":"301","spec_cg":[]}]},""" +
            """{"product_id":"2","pro_num":[{"spec_price_id":"2001","number":1,"title":"单个","id":"201","spec_cg":[]}]}]"""
        val carIds = lines.take(3).joinToString(",") { it.car_id.toString() }
        val a = Robolectric.buildActivity(SettlementActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SettlementActivity::class.java)
            .putExtra("product_info", info).putExtra("enter_type", 2).putExtra("type", 1).putExtra("car_id", carIds)).setup().get()
        TestServer.awaitReply { text(a, R.id.text_settlement_num) == "共3件" }
        assertEquals("¥55.50", text(a, R.id.text_settlement_total))
        assertEquals("可用50金币抵扣¥5.00", text(a, R.id.text_settlement_jinbi))
        a.findViewById<CheckBox>(R.id.image_select).performClick()
        // Ticking the coin deduction takes ¥5.00 off: 55.50 − 5.00 = 50.50.
        assertEquals("¥50.50", text(a, R.id.text_sett_total))
        a.findViewById<View>(R.id.text_settlement_coupon).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        settle()
        // The coupon at position 1 is worth ¥10: 50.50 − 10 = 40.50.
        dialog.findViewById<RecyclerView>(R.id.recycler_coupon_use).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("-¥10.0", text(a, R.id.text_settlement_coupon))
        assertEquals("¥40.50", text(a, R.id.text_sett_total))
        a.findViewById<CheckBox>(R.id.image_select).performClick()
        // Unticking the coins restores the ¥5 (45.50), and the next click ticks them again, back
        // to 40.50.
        assertEquals("¥45.50", text(a, R.id.text_sett_total))
        a.findViewById<CheckBox>(R.id.image_select).performClick()
        a.findViewById<EditText>(R.id.edit_remark).setText("周末前发货")
        a.findViewById<View>(R.id.text_settlement_submit).performClick()
        TestServer.awaitReply { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        val order = state.orders.last()
        assertEquals(SettlementSuccessActivity::class.java.name, next.component!!.className)
        assertEquals(order.order_number, next.getStringExtra("order_number"))
        assertEquals("40.50", next.getStringExtra("pay_price"))
        // The order closes after 30 minutes.
        assertEquals(30, next.getIntExtra("order_close_time", 0))
        assertTrue(a.isFinishing)
        assertEquals("0", order.order_status)
        assertEquals("周末前发货", order.remark)
        assertEquals(2, order.coupon_id)
        assertEquals(1, state.coupon(2).is_use)
        // The 50 coins were spent and coupon 2 marked used; only the lucky bag's line stays in the
        // cart.
        assertEquals(0, demo.gold)
        assertEquals(listOf(lines[3].car_id), cartIds())
    }

    /** an unpaid order of the demo user, as /order/add_order leaves it */
    private fun unpaidOrder(): State.Order = State.Order().apply {
        id = state.newId(); order_number = "ZM-CART-$id"; uid = 1; league = 1; total = 40.5; pay_price = 40.5
        items.add(State.Item().apply { product_id = 1; sku_id = 1001; num = 2; price = 12.0 })
        // Closes 1800 seconds (30 minutes) after creation, in line with the order_close_time of 30
        // passed to openPay.
        create_time = java.time.Instant.now().epochSecond; close_time = create_time + 1800
        state.orders.add(this)
    }

    private fun openPay(o: State.Order): SettlementSuccessActivity {
        val a = Robolectric.buildActivity(SettlementSuccessActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SettlementSuccessActivity::class.java)
            .putExtra("order_number", o.order_number).putExtra("pay_price", "40.50").putExtra("order_close_time", 30)).setup().get()
        // The balance label gains its amount only after the reply arrives, so its prefix shows the
        // screen is ready.
        TestServer.awaitReply { text(a, R.id.text_success_balance).startsWith("余额：¥") }
        return a
    }

    /** J31: pay the order from the balance */
    @Test
    fun j31_payOrder() {
        val o = unpaidOrder()
        val a = openPay(o)
        assertEquals("余额：¥500.00", text(a, R.id.text_success_balance))
        a.findViewById<View>(R.id.relative_success_balance).performClick()
        a.findViewById<View>(R.id.btn_submit_sure).performClick()
        TestServer.awaitReply { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PaySuccessActivity::class.java.name, next.component!!.className)
        assertEquals("1", o.order_status)
        assertEquals(1, o.hoard_status)
        // 500.00 − 40.50 = 459.50 taken from the balance.
        assertEquals(459.5, demo.balance, 0.001)
        // Starts the intent the pay screen fired, to check what it hands on.
        val done = Robolectric.buildActivity(PaySuccessActivity::class.java, next).setup().get()
        assertEquals("¥40.50", text(done, R.id.text_pay_price))
        assertEquals("余额", text(done, R.id.text_pay_type))
    }

    /** J31 refusals: no way chosen, a balance too small; Alipay and WeChat Pay (stand-ins) leave it unpaid */
    @Test
    fun payOrder_refusedOrUnpaid() {
        val o = unpaidOrder()
        val a = openPay(o)
        a.findViewById<View>(R.id.btn_submit_sure).performClick()
        // Refused on the spot, with no request made, since no payment way is ticked.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.relative_pay_ali).performClick()
        a.findViewById<View>(R.id.btn_submit_sure).performClick()
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "用户取消" }
        // Cleared so that the wait below passes only once the WeChat Pay choice sets pay_type
        // again.
        Apps.pay_type = ""
        a.findViewById<View>(R.id.relative_pay_wei).performClick()
        a.findViewById<View>(R.id.btn_submit_sure).performClick()
        TestServer.awaitReply { Apps.pay_type == "2" }
        // Now below the 40.50 due, so balance payment must be refused.
        demo.balance = 10.0
        a.findViewById<View>(R.id.relative_success_balance).performClick()
        a.findViewById<View>(R.id.btn_submit_sure).performClick()
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "余额不足" }
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals("0", o.order_status)
        // Neither refusal moved money or changed the order's status.
        assertEquals(10.0, demo.balance, 0.001)
    }
}
