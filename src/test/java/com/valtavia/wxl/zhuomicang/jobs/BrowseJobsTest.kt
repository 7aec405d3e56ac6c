/*
 * Robolectric tests of browsing and buying: the home page and banners, web pages, goods lists with
 * sorting, label chips, filters and categories, the city picker, the category tab, today's new
 * arrivals, product details with spec chips, collecting, following, calling, sharing, the cart,
 * buy-now, associations and search. Expected values are read from TestServer.state wherever
 * possible, so most checks follow the seed rather than fixed text. Every test starts from a
 * reloaded seed and drains late replies at the end. The helpers at the bottom reach pager pages,
 * list rows, popups and the detail screen's spec rows, and they tap rows after scrolling them into
 * view.
 */
package com.valtavia.wxl.zhuomicang.jobs

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.CityActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.MoreSheActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.SearchActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.SearchListActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.SettlementActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.TodayNewsActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.TuanDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.WebviewActivity
import com.valtavia.wxl.zhuomicang.ui.main.fragment.MainFragment
import com.valtavia.wxl.zhuomicang.ui.sort.fragment.ClassFragment
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {

    /**
     * A getter, so each use returns the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read fresh at every use, so each assert sees the newest toast.
     */
    private val toast get() = ShadowToast.getTextOfLatestToast()

    /**
     * Drains replies still on their way, so none reaches the next test's screens.
     */
    @After
    fun tearDown() = TestServer.settle()

    /**
     * Restores the seed and points the proxy at the backend before each test.
     */
    @Before
    fun setUp() = TestServer.reset()

    /** J13: the home page's sections and where its taps lead */
    @Test
    fun j13_homePage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home page is the MainFragment view inside MainActivity's pager.
        val home = page<MainFragment>(main)
        val featured = home.findViewById<RecyclerView>(R.id.recycler_goods)
        // The featured list fills only after the home reply, so the other lists are read after
        // this.
        TestServer.awaitReply { (featured.adapter?.itemCount ?: 0) > 0 }
        val s = TestServer.state
        // New arrivals are the products with is_new 1, in seed order.
        assertEquals(s.products.filter { it.is_new == 1 }.map { it.group_name },
                titles(home.findViewById(R.id.recycler_new)))
        assertEquals(s.associations.map { it.title }, titles(home.findViewById(R.id.main_she)))
        assertEquals(s.products.filter { it.featured == 1 }.map { it.group_name }, titles(featured))
        val tabs = home.findViewById<TabLayout>(R.id.order_tab_layout)
        val types = s.categories.filter { it.level == 3 }
        // The tab bar is a fixed first tab, "商品精选", followed by one tab per level-3 category.
        assertEquals(listOf("商品精选") + types.map { it.title }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        tapRow(featured, 0)
        // The first featured row opens the first featured product's detail.
        assertEquals(s.products.first { it.featured == 1 }.id.toString(), next(main).getStringExtra("product_id"))
        tapRow(home.findViewById(R.id.main_she), 1)
        // next with "pid" also asserts that the association's intent carries that extra.
        assertEquals(TuanDetailActivity::class.java.name, next(main, "pid").component!!.className)
        // Tab 2 is the second category tab, because tab 0 is the fixed one, so it should open
        // types[1].
        tabs.getTabAt(2)!!.select()
        val list = next(main)
        assertEquals(GoodsActivity::class.java.name, list.component!!.className)
        assertEquals(types[1].id.toString(), list.getStringExtra("typeid"))
        assertEquals(types[1].title, list.getStringExtra("name"))
        // After opening a category, the tab bar goes back to tab 0.
        assertEquals(0, tabs.selectedTabPosition)
        home.findViewById<View>(R.id.text_goods_more).performClick()
        // "More" opens the whole goods list: type1 "1" with the 商品列表 title.
        assertEquals(listOf("1", "商品列表"), next(main).let { listOf(it.getStringExtra("type1"), it.getStringExtra("name")) })
    }

    /** J14: banners open their targets by linktype */
    @Test
    fun j14_bannerTargets() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = page<MainFragment>(main)
        // The scroll view becomes visible once the home reply has been handled.
        TestServer.awaitReply { home.findViewById<View>(R.id.scroll).visibility == View.VISIBLE }
        val s = TestServer.state
        // The screen each banner linktype opens.
        val screen = mapOf("1" to "GoodsDetailActivity", "2" to "WebviewActivity", "3" to "FindDetailActivity", "4" to "GoodsActivity")
        for ((id, place) in listOf(R.id.bannerViewPager to "index", R.id.bannerViewPager1 to "today")) {
            val banners = s.banners.filter { it.place == place }
            // Each banner's expected target is screen name plus id: its url, except linktype "4",
            // which expects "1". So a linktype "4" banner yields "GoodsActivity:1".
            val expected = banners.map { b -> screen.getValue(b.linktype) + ":" + if (b.linktype == "4") "1" else b.url }.toSet()
            // The id side takes the first extra present among product_id, url, fid and type1; sets
            // are compared, so the order of the banner pages does not matter.
            val opened = tapBanners(main, home.findViewById(id), banners.size).map { i ->
                i.component!!.className.substringAfterLast('.') + ":" +
                        (i.getStringExtra("product_id") ?: i.getStringExtra("url") ?: i.getStringExtra("fid") ?: i.getStringExtra("type1"))
            }
            assertEquals(expected, opened.toSet())
        }
    }

    /** J36: the web page screen loads the url and keeps in-page links from navigating */
    @Test
    fun j36_webPage() {
        // The URL of the first seeded web banner.
        val url = TestServer.state.banners.first { it.linktype == "2" }.url
        val a = Robolectric.buildActivity(WebviewActivity::class.java, Intent(app, WebviewActivity::class.java).putExtra("url", url))
                .setup().get()
        val web = a.findViewById<WebView>(R.id.webView_yun)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Returning true means the WebView does not follow the link itself, and the loaded URL
        // below stays the same.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://share.example/other"))
        assertEquals(url, shadowOf(web).lastLoadedUrl)
    }

    /** J15: a goods list, its sort toggles, filter chips and category popup */
    @Test
    fun j15_goodsList() {
        val a = goodsList("3", "手帐")
        val grid = a.findViewById<RecyclerView>(R.id.recycler_bao)
        val s = TestServer.state
        // The goods expected under type1 3, in seed order.
        val tz = s.products.filter { it.type1 == 3 }
        assertEquals(tz.map { it.group_name }, titles(grid))

        a.findViewById<View>(R.id.linear_goods_mo).performClick()
        // The first tap on the price sort gives the highest price first.
        popup().findViewById<View>(R.id.text_paixu_price).performClick()
        // Waits until rows are present again after the sort request.
        TestServer.awaitReply { titles(grid).isNotEmpty() }
        // A product's price for sorting is the lowest price among all its sub-specs. A product
        // whose sub-specs cost 12 and 15 sorts as 12.
        val byPrice = tz.sortedBy { p -> p.product.flatMap { it.spec_price }.flatMap { it.son_spec }.minOf { it.price } }
        assertEquals(byPrice.reversed().map { it.group_name }, titles(grid))
        a.findViewById<View>(R.id.linear_goods_mo).performClick()
        // A second tap on the same sort turns it to lowest first.
        popup().findViewById<View>(R.id.text_paixu_price).performClick()
        TestServer.awaitReply { titles(grid).isNotEmpty() }
        assertEquals(byPrice.map { it.group_name }, titles(grid))

        val limited = s.labels.first { it.title == "限量" }
        frame()
        (chip(grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.hotSearch), "限量").parent as View).performClick()
        val byLabel = next(a)
        // A label chip opens the whole goods list (type1 "1") filtered by that label's id.
        assertEquals("1", byLabel.getStringExtra("type1"))
        assertEquals(limited.id.toString(), byLabel.getStringExtra("label"))
        val all = Robolectric.buildActivity(GoodsActivity::class.java, byLabel).setup().get()
        TestServer.awaitReply { all.info != null }
        // That list holds every product carrying the label, whatever its type1.
        assertEquals(s.products.filter { limited.id in it.label }.map { it.group_name }, titles(all.findViewById(R.id.recycler_bao)))

        val retro = s.filters.getValue("style").first { it.title == "复古" }
        a.findViewById<View>(R.id.linear_goods_xuan).performClick()
        val filter = popup()
        // Chooses the 复古 style in the filter popup; the request is sent by the confirm button.
        chip(filter.findViewById(R.id.pop_style), "复古").performClick()
        filter.findViewById<View>(R.id.text_pop_sure).performClick()
        // Only one type1 3 product has this style in the seed, hence the size of 1.
        TestServer.awaitReply { titles(grid).size == 1 }
        assertEquals(tz.filter { it.style == retro.id }.map { it.group_name }, titles(grid))

        a.findViewById<View>(R.id.linear_goods_jia).performClick()
        val tape = s.categories.first { it.title == "胶带" }
        val categories = popup().findViewById<RecyclerView>(R.id.recycler_reason)
        // Taps the first category row whose texts include 胶带.
        tapRow(categories, rowTexts(categories).indexOfFirst { "胶带" in it })
        TestServer.awaitReply { a.findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }
        // Checks the seed itself: there are type1 3 goods of this category, but none that also has
        // the chosen style. The empty list above therefore comes from both filters together.
        assertTrue(tz.any { it.type2 == tape.id } && tz.none { it.type2 == tape.id && it.style == retro.id })
        // The category bar now shows the chosen category's name.
        assertEquals("胶带", a.findViewById<TextView>(R.id.text_goods_jia).text.toString())
    }

    /** J15: the sort in use survives reopening the sort popup; a pull-down that finds no goods ends */
    @Test
    fun j15_sortKeptAndRefreshEnds() {
        val a = goodsList("3", "手帐")
        val grid = a.findViewById<RecyclerView>(R.id.recycler_bao)
        // Two price sorts, as in j15_goodsList, leave lowest first.
        repeat(2) {
            a.findViewById<View>(R.id.linear_goods_mo).performClick()
            popup().findViewById<View>(R.id.text_paixu_price).performClick()
            TestServer.awaitReply { titles(grid).isNotEmpty() }
        }
        val ascending = titles(grid)
        a.findViewById<View>(R.id.linear_goods_mo).performClick()
        // Closes the sort popup without choosing, which must not change the sort in use.
        shadowOf(app).latestPopupWindow.dismiss()
        // Holds the current reply object, so the refresh below can be shown to bring a new one.
        val shown = a.info
        assertTrue(refreshCloses(a.findViewById(R.id.refreshLayout)))
        // A different info object proves the refresh reply arrived; the unchanged order then
        // proves the sort was kept.
        assertTrue(a.info !== shown)
        assertEquals(ascending, titles(grid))

        // With no type1 3 goods left, the next refresh finds nothing.
        TestServer.state.products.removeIf { it.type1 == 3 }
        assertTrue(refreshCloses(a.findViewById(R.id.refreshLayout)))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.linear_no_data).visibility)
    }

    /** J15: with no connection the category and filter bars do nothing (they need the list's reply) */
    @Test
    fun goodsBarsWithoutReply() {
        // ServerSocket(0) takes a free port and closes it at once, so the proxy now points where
        // nothing listens and every request fails.
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        val i = Intent(app, GoodsActivity::class.java).putExtra("type1", "3").putExtra("type2", "").putExtra("label", "")
                .putExtra("name", "手帐").putExtra("tab_id", "").putExtra("keywords", "").putExtra("typeid", "")
        val a = Robolectric.buildActivity(GoodsActivity::class.java, i).setup().get()
        // Gives the failing requests time to end before the bars are tapped.
        TestServer.idle(1000)
        a.findViewById<View>(R.id.linear_goods_jia).performClick()
        a.findViewById<View>(R.id.linear_goods_xuan).performClick()
        // Neither bar opened a popup.
        assertEquals(null, shadowOf(app).latestPopupWindow)
        // Points the proxy back at the backend, which this test moved away from.
        TestServer.reset()
    }

    /** J35: the stand-in's cities under their letters; a tap hands the city back */
    @Test
    fun j35_pickCity() {
        val a = Robolectric.buildActivity(CityActivity::class.java).setup().get()
        // The picker's RecyclerView is the first child of the indexable layout.
        val list = a.findViewById<ViewGroup>(R.id.indexableLayout).getChildAt(0) as RecyclerView
        TestServer.awaitReply { (list.adapter?.itemCount ?: 0) > 0 }
        val cities = rows(list).map { it.findViewById<TextView>(R.id.text_city) }
        val regions = TestServer.state.regions
        // containsAll is used because the list also holds other rows, such as letter headers.
        assertTrue(cities.map { it.text.toString() }.containsAll(regions.map { it.title }))
        cities.first { it.text.toString() == regions[0].title }.performClick()
        // A tapped city ends the picker with result code 333.
        assertEquals(333, shadowOf(a).resultCode)
        // The result carries the city's title as cityname and its id as code.
        assertEquals(listOf(regions[0].title, regions[0].id), listOf(shadowOf(a).resultIntent.getStringExtra("cityname"), shadowOf(a).resultIntent.getStringExtra("code")))
    }

    /** J16: top categories, the first selected, the sub-categories of a tapped one, and a sub-category's goods */
    @Test
    fun j16_categories() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cls = page<ClassFragment>(main)
        val tops = cls.findViewById<RecyclerView>(R.id.recycler_class)
        val s = TestServer.state
        val level1 = s.categories.filter { it.level == 1 }
        // The top list is complete when it has one row per level-1 category.
        TestServer.awaitReply { (tops.adapter?.itemCount ?: 0) == level1.size }
        // The first text of each row is the category title.
        assertEquals(level1.map { it.title }, rowTexts(tops).map { it.first() })
        val stationery = level1.indexOfFirst { it.title == "文具" }
        tapRow(tops, stationery)
        val subs = cls.findViewById<RecyclerView>(R.id.recycler_class1)
        TestServer.awaitReply { (subs.adapter?.itemCount ?: 0) > 0 }
        // The sub-list shows the categories whose pid is 文具's id, in seed order.
        assertEquals(s.categories.filter { it.pid == level1[stationery].id }.map { it.title }, rowTexts(subs).map { it.first() })
        tapRow(subs, 0)
        // Opens the goods list from the intent the sub-category tap started.
        val goods = Robolectric.buildActivity(GoodsActivity::class.java, next(main)).setup().get()
        TestServer.awaitReply { goods.info != null }
        val pens = s.categories.first { it.pid == level1[stationery].id }.id
        // That list shows the goods whose type2 is the first sub-category.
        assertEquals(s.products.filter { it.type2 == pens }.map { it.group_name }, titles(goods.findViewById(R.id.recycler_bao)))
    }

    /** J16 with no categories: the tab asks once and its sub-category list is not rebuilt by further requests */
    @Test
    fun j16_noCategories() {
        // Empties the categories before the tab loads.
        TestServer.state.categories.clear()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val subs = page<ClassFragment>(main).findViewById<RecyclerView>(R.id.recycler_class1)
        TestServer.awaitReply { subs.adapter != null }
        // The adapter in place once the empty reply has been handled.
        val shown = subs.adapter
        TestServer.idle(500)
        // After half a second more, the same adapter instance is still set, so nothing rebuilt the
        // list.
        assertSame(shown, subs.adapter)
    }

    /** J17: today's new arrivals, all and by type */
    @Test
    fun j17_todayNew() {
        val a = Robolectric.buildActivity(TodayNewsActivity::class.java).setup().get()
        val pager = a.findViewById<ViewPager>(R.id.viewPagerView)
        val s = TestServer.state
        // Page 0 lists all new arrivals.
        TestServer.awaitReply { titles(pageList(a, 0)).isNotEmpty() }
        assertEquals(s.products.filter { it.is_new == 1 }.map { it.group_name }, titles(pageList(a, 0)))
        a.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(2)!!.select()
        // Tab and pager indices match: tab 2 is page 2.
        assertEquals(2, pager.currentItem)
        TestServer.awaitReply { titles(pageList(a, 2)).isNotEmpty() }
        // Page 2 lists new arrivals with type1 2.
        assertEquals(s.products.filter { it.is_new == 1 && it.type1 == 2 }.map { it.group_name }, titles(pageList(a, 2)))
        tapRow(pageList(a, 2), 0)
        // The first row opens that product's detail.
        assertEquals(s.products.first { it.is_new == 1 && it.type1 == 2 }.id.toString(), next(a).getStringExtra("product_id"))
        a.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(3)!!.select()
        // Page 3 has no new arrivals in the seed and shows its no-data view.
        TestServer.awaitReply { pageView(a, 3).findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }
        assertTrue(refreshCloses(pageView(a, 3).findViewById(R.id.refreshLayout)))
    }

    /** J18: a product's detail; +/− and spec chips (mended), typing a quantity */
    @Test
    fun j18_productSpecs() {
        val a = detail("1")
        val p = TestServer.state.product(1)
        assertEquals(p.group_name, a.findViewById<TextView>(R.id.text_detail_title).text.toString())
        // A fixed string, so it depends on product 1's seeded prices.
        assertEquals("12.00起", a.findViewById<TextView>(R.id.text_detail_price).text.toString())
        // One chip per spec_price of the first sub-product.
        assertEquals(p.product[0].spec_price.map { it.title }, chips(a, 0).map { it.findViewById<TextView>(R.id.text_guige_title2).text.toString() })
        // The rows below the chips are the sub-specs of the selected chip, the first one at the
        // start.
        assertEquals(p.product[0].spec_price[0].son_spec.map { it.title }, specRows(a, 0).map { it.findViewById<TextView>(R.id.text_guige_title).text.toString() })

        // Two taps on + give 2; one − then gives 1.
        plus(a, 0, 0, 2)
        specRows(a, 0)[0].findViewById<View>(R.id.image_guige_jian).performClick()
        frame()
        assertEquals("1", qty(a, 0, 0))
        // The chip shows the quantity chosen under it.
        assertEquals("1", chips(a, 0)[0].findViewById<TextView>(R.id.text_guige_num).text.toString())

        // Selecting chip 1 replaces the rows with chip 1's sub-specs.
        chips(a, 0)[1].findViewById<View>(R.id.linear_guige_all).performClick()
        frame()
        assertEquals(p.product[0].spec_price[1].son_spec.map { it.title }, specRows(a, 0).map { it.findViewById<TextView>(R.id.text_guige_title).text.toString() })
        // Types 3 into a row under chip 1 instead of tapping +.
        specRows(a, 0)[0].findViewById<EditText>(R.id.edit_guige_num).setText("3")
        a.window.decorView.requestLayout() // the keyboard closing lays the window out again
        frame()
        frame()
        // The typed 3 reaches chip 1, and chip 0 keeps its 1.
        assertEquals("3", chips(a, 0)[1].findViewById<TextView>(R.id.text_guige_num).text.toString())
        assertEquals("1", chips(a, 0)[0].findViewById<TextView>(R.id.text_guige_num).text.toString())
    }

    /** J18 rules of the spec buttons: − stops at 0, + stops at the stock, no stock → 暂无库存 */
    @Test
    fun j18_specButtonLimits() {
        // Caps sub-spec 6001 at 1 for product 6.
        TestServer.state.sku(6001).xgnumber = 1
        val a = detail("6")
        specRows(a, 0)[0].findViewById<View>(R.id.image_guige_jian).performClick()
        frame()
        // − on a quantity of 0 leaves it at 0.
        assertEquals("0", qty(a, 0, 0))
        plus(a, 0, 0, 2)
        // Two taps on + stop at the cap of 1.
        assertEquals("1", qty(a, 0, 0))
        specRows(a, 0)[1].findViewById<View>(R.id.image_guige_jia).performClick()
        // Row 1 has no stock, so + only warns.
        assertEquals("暂无库存", toast)
        assertEquals("0", qty(a, 0, 1))
    }

    /** J19: collect and uncollect a product (login needed) */
    @Test
    fun j19_collectProduct() {
        val out = detail("1")
        out.findViewById<View>(R.id.linear_detail_collection).performClick()
        // Logged out, collecting opens login instead.
        assertEquals(LoginActivity::class.java.name, next(out).component!!.className)

        TestServer.login()
        // A new detail screen is opened after login, because the first was built logged out.
        val a = detail("1")
        val s = TestServer.state
        // image_detail_collection1 shows while the product is not collected.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.image_detail_collection1).visibility)
        a.findViewById<View>(R.id.linear_detail_collection).performClick()
        TestServer.awaitReply { a.findViewById<View>(R.id.image_detail_collection).visibility == View.VISIBLE }
        // The backend records the favourite after the first tap and drops it after the second.
        assertTrue(s.isFav(1, 3, 1))
        a.findViewById<View>(R.id.linear_detail_collection).performClick()
        TestServer.awaitReply { a.findViewById<View>(R.id.image_detail_collection1).visibility == View.VISIBLE }
        assertFalse(s.isFav(1, 3, 1))
    }

    /** J20: follow an association from a product's detail, unfollow it on its own page */
    @Test
    fun j20_followAssociation() {
        TestServer.login()
        val s = TestServer.state
        val league = s.association(2)
        // Holds the count, so the change can be checked on both screens.
        val before = league.follow_num
        val a = detail("2")
        val like = a.findViewById<TextView>(R.id.text_detail_she_like)
        assertEquals("关注", like.text.toString())
        like.performClick()
        TestServer.awaitReply { like.text.toString() == "已关注" }
        // The follower line shows the new count. With follow_num 5, it reads "6关注".
        assertEquals("${before + 1}关注", a.findViewById<TextView>(R.id.text_detail_she_follow).text.toString())
        assertTrue(s.isFav(1, 4, 2))
        // The backend's count rose too.
        assertEquals(before + 1, league.follow_num)

        val t = tuan("2")
        val follow = t.findViewById<TextView>(R.id.text_detail_follow)
        // The association's own page reads the followed state from the backend.
        assertEquals("已关注", follow.text.toString())
        follow.performClick()
        // The unfollowed label has two spaces after the plus sign.
        TestServer.awaitReply { follow.text.toString() == "+  关注" }
        // The count is back to its value before the follow.
        assertEquals("${before}关注", t.findViewById<TextView>(R.id.text_detail_count).text.toString())
        assertFalse(s.isFav(1, 4, 2))
    }

    /** J21: call customer service: the dial intent with the detail's number */
    @Test
    fun j21_callService() {
        // Grants CALL_PHONE before the tap, so the call runs with the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val a = detail("1")
        a.findViewById<View>(R.id.linear_kefu).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The confirm dialog's positive button places the call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frame()
        val call = next(a)
        assertEquals(Intent.ACTION_CALL, call.action)
        // The number is the one in the backend's service record.
        assertEquals("tel:" + TestServer.state.service.mobile, call.dataString)
    }

    /** J22: share a product: copy link works; QQ answers "not installed" */
    @Test
    fun j22_shareProduct() {
        val a = detail("1")
        a.findViewById<View>(R.id.linear_share).performClick()
        popup().findViewById<View>(R.id.imagelianjie).performClick()
        assertEquals("复制成功", toast)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied link ends with the product's id.
        assertEquals("http://share.example/home/share/product_details/product_id/1", clip.getItemAt(0).text.toString())
        a.findViewById<View>(R.id.linear_share).performClick()
        popup().findViewById<View>(R.id.imageqq).performClick()
        // QQ is not installed here, so sharing there fails with a toast.
        assertEquals("分享失败", toast)
    }

    /** J23: add chosen specs of two spec chips to the cart */
    @Test
    fun j23_addToCart() {
        TestServer.login()
        val a = detail("1")
        // Two of sub-spec row 0 under chip 0.
        plus(a, 0, 0, 2)
        chips(a, 0)[1].findViewById<View>(R.id.linear_guige_all).performClick()
        frame()
        // After switching to chip 1, one of its row 0.
        plus(a, 0, 0, 1)
        a.findViewById<View>(R.id.image_detail_car).performClick()
        TestServer.awaitReply { toast == "加入购物车成功" }
        val cart = TestServer.state.cart.filter { it.uid == 1 }.associate { it.sku_id to it.num }
        // Each sub-spec becomes its own cart line: 1001 with 2 and 1004 with 1, both for uid 1.
        assertEquals(mapOf(1001 to 2, 1004 to 1), cart)
        frame()
        // After a successful add, the chosen quantities go back to 0.
        assertEquals("0", qty(a, 0, 0))
    }

    /** J23 checks: not logged in, no spec chosen, closed sale; nothing reaches the cart */
    @Test
    fun j23_addToCartChecks() {
        val out = detail("1")
        out.findViewById<View>(R.id.image_detail_car).performClick()
        // Logged out, the cart button opens login.
        assertEquals(LoginActivity::class.java.name, next(out).component!!.className)
        TestServer.login()
        val a = detail("1")
        a.findViewById<View>(R.id.image_detail_car).performClick()
        // With nothing chosen, the cart button only warns.
        assertEquals("请选择商品规格", toast)
        val closed = detail("4")
        // Product 4's sale has ended, and the detail shows so.
        assertEquals("已结束", closed.findViewById<TextView>(R.id.text_detail_end).text.toString())
        plus(closed, 0, 0, 1)
        closed.findViewById<View>(R.id.image_detail_car).performClick()
        // Choosing a quantity does not help; a closed sale refuses the add.
        assertEquals("当前商品已截止售卖！", toast)
        // None of the three attempts left a line in the cart.
        assertTrue(TestServer.state.cart.isEmpty())
    }

    /** J24: buy now opens the settlement with the chosen items of two sub-products */
    @Test
    fun j24_buyNow() {
        TestServer.login()
        val a = detail("3")
        a.findViewById<View>(R.id.image_detail_buy).performClick()
        // With nothing chosen, buy-now warns and opens nothing.
        assertEquals("请选择规格", toast)
        plus(a, 0, 0, 2)
        // Row 0 of the second sub-product (index 1), so the order spans two sub-products.
        plus(a, 1, 0, 1)
        a.findViewById<View>(R.id.image_detail_buy).performClick()
        val settle = next(a)
        assertEquals(SettlementActivity::class.java.name, settle.component!!.className)
        // Buy-now opens the settlement with enter_type 1 and an empty car_id.
        assertEquals(1, settle.getIntExtra("enter_type", 0))
        assertEquals("", settle.getStringExtra("car_id"))
        // product_info is a JSON array; its first entry names the product and lists pro_num pairs
        // of spec_price_id and number.
        val info = JSONArray(settle.getStringExtra("product_info")).getJSONObject(0)
        assertEquals("3", info.getString("product_id"))
        val items = info.getJSONArray("pro_num")
        // The two choices above become 3001 with 2 and 3002 with 1.
        assertEquals(mapOf("3001" to 2, "3002" to 1),
                (0 until items.length()).associate { items.getJSONObject(it).getString("spec_price_id") to items.getJSONObject(it).getInt("number") })
    }

    /** J32: associations A–Z: all, by letter, none for a letter, and a tap */
    @Test
    fun j32_associationsAZ() {
        val a = Robolectric.buildActivity(MoreSheActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recycler_she)
        val letters = a.findViewById<RecyclerView>(R.id.recycler_pin)
        val s = TestServer.state
        TestServer.awaitReply { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(s.associations.map { it.title }, rowTexts(list).map { it.first() })
        // Row 0 of the letter list is "#" and A is row 1, so M, the 13th letter, is row 13.
        tapRow(letters, 13) // M
        TestServer.awaitReply { (list.adapter?.itemCount ?: 0) == 1 }
        // Exactly one association has the letter M.
        assertEquals(listOf(s.associations.first { it.letter == "M" }.title), rowTexts(list).map { it.first() })
        tapRow(letters, 1) // A
        // No association has the letter A, so the no-data view shows.
        TestServer.awaitReply { a.findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }
        tapRow(letters, 0) // #
        // "#" lists every association again.
        TestServer.awaitReply { (list.adapter?.itemCount ?: 0) == s.associations.size }
        tapRow(list, 2)
        // A row tap passes that association's id as pid.
        assertEquals(s.associations[2].id.toString(), next(a).getStringExtra("pid"))
    }

    /** J33: an association's page: its open goods, closed goods and articles */
    @Test
    fun j33_associationPage() {
        val s = TestServer.state
        val league = s.association(3)
        val t = tuan("3")
        assertEquals(league.title, t.findViewById<TextView>(R.id.text_detail_title).text.toString())
        assertEquals("${league.follow_num}关注", t.findViewById<TextView>(R.id.text_detail_count).text.toString())
        val grid = t.findViewById<RecyclerView>(R.id.recycler_goods)
        TestServer.awaitReply { titles(grid).isNotEmpty() }
        // Tab 0 lists association 3's goods on sale; the seed gives one.
        assertEquals(listOf("帆布收纳笔袋"), titles(grid))
        val tabs = t.findViewById<TabLayout>(R.id.order_tab_layout)
        tabs.getTabAt(1)!!.select()
        // Tab 1 lists its goods whose sale has ended.
        TestServer.awaitReply { titles(grid) == listOf("文具盲盒福袋") }
        tapRow(grid, 0)
        assertEquals("4", next(t).getStringExtra("product_id"))
        tabs.getTabAt(2)!!.select()
        // Association 3 has no articles, so tab 2 shows no data.
        TestServer.awaitReply { t.findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }

        val t2 = tuan("2")
        t2.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(2)!!.select()
        val news = t2.findViewById<RecyclerView>(R.id.recycler_goods)
        TestServer.awaitReply { rowTexts(news).isNotEmpty() }
        // Association 2's articles, newest first by create_time.
        val articles = s.articles.filter { it.cateid == 2 }.sortedByDescending { it.create_time }
        // Rows hold other texts too, so from each row this takes the text that equals an article
        // title.
        assertEquals(articles.map { it.title }, rowTexts(news).map { r -> r.first { t -> articles.any { it.title == t } } })
    }

    /** J34: search: hot keywords, empty keyword refused, results in goods, associations and content (an article opens) */
    @Test
    fun j34_search() {
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val hot = a.findViewById<ViewGroup>(R.id.flex_search_hot)
        TestServer.awaitReply { hot.childCount > 0 }
        assertEquals(TestServer.state.hotSearch.map { it.title }, texts(hot))
        // The history block is hidden while no keyword has been saved.
        assertEquals(View.GONE, a.findViewById<View>(R.id.linear_search_history).visibility)
        a.findViewById<View>(R.id.text_search).performClick()
        // An empty keyword is refused before any request.
        assertEquals("搜索内容不能为空", toast)
        chip(hot, "胶带").performClick()
        val open = next(a)
        assertEquals("胶带", open.getStringExtra("keywords"))
        // Tapping a hot keyword both opens the results and saves it as the keyword in Share.
        assertEquals("胶带", Share.getKeywords(a))

        val list = Robolectric.buildActivity(SearchListActivity::class.java, open).setup().get()
        val pager = list.findViewById<ViewPager>(R.id.viewPagerView)
        TestServer.awaitReply { titles(pageList(list, 0)).isNotEmpty() }
        // Page 0 holds the goods matching 胶带.
        assertEquals(listOf("樱花季和纸胶带"), titles(pageList(list, 0)))
        pager.currentItem = 2
        TestServer.awaitReply { rowTexts(pageList(list, 2)).isNotEmpty() }
        // Page 2 holds the one matching article.
        assertTrue(rowTexts(pageList(list, 2)).single().contains("春季新品胶带上线"))
        tapRow(pageList(list, 2), 0)
        val article = next(list)
        assertEquals(FindDetailActivity::class.java.name, article.component!!.className)
        // The article opens with type "2" and fid "1".
        assertEquals(listOf("2", "1"), listOf(article.getStringExtra("type"), article.getStringExtra("fid")))
        pager.currentItem = 1
        // The association page's list is hidden, since no association matches 胶带.
        TestServer.awaitReply { pageList(list, 1).visibility == View.GONE }
        val search = list.findViewById<EditText>(R.id.edit_search_keyword)
        search.setText("")
        list.findViewById<View>(R.id.text_search).performClick()
        // The results screen refuses an empty keyword too.
        assertEquals("搜索内容不能为空", toast)
        search.setText("樱花")
        list.findViewById<View>(R.id.text_search).performClick()
        TestServer.awaitReply { rowTexts(pageList(list, 1)).isNotEmpty() }
        // A new keyword fills the association page; 樱花 matches 樱花社.
        assertEquals(listOf("樱花社"), rowTexts(pageList(list, 1)).map { it.first() })
    }

    /** J34 on each tab: after loading more, a new keyword, read again on return or searched, lists its results from page 1; an empty refresh closes */
    @Test
    fun j34_searchAfterLoadingMore() {
        // The controller is kept to pause and resume the screen later.
        val ctl = Robolectric.buildActivity(SearchListActivity::class.java, Intent(app, SearchListActivity::class.java).putExtra("keywords", "胶带")).setup()
        val list = ctl.get()
        val search = list.findViewById<EditText>(R.id.edit_search_keyword)
        // For each page: a keyword typed before returning to the screen and a title it should
        // find, then a keyword searched with the button and its title.
        val found = listOf(listOf("印章", "复古花卉印章套装", "笔", "星空中性笔"), listOf("印社", "墨韵印社", "文具", "拾光文具团"),
                listOf("印章", "印章社团周年活动", "手帐", "手帐本选购指南"))
        for ((i, k) in found.withIndex()) {
            list.findViewById<ViewPager>(R.id.viewPagerView).currentItem = i
            TestServer.idle(300)
            // Read after the page is shown and idled, so its view exists.
            val refresh = pageView(list, i).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            pullUp(refresh)
            TestServer.idle(300)
            search.setText(k[0])
            // Pause and resume stand for coming back to the screen; the typed keyword should be
            // listed then.
            ctl.pause().resume()
            // The expected title appears even after the page was pulled up to load more.
            TestServer.awaitReply { rowTexts(pageList(list, i)).any { k[1] in it } }
            pullUp(refresh)
            TestServer.idle(300)
            search.setText(k[2])
            // Searching with the button must also list the new keyword's results.
            list.findViewById<View>(R.id.text_search).performClick()
            TestServer.awaitReply { rowTexts(pageList(list, i)).any { k[3] in it } }
            search.setText("无此内容")
            list.findViewById<View>(R.id.text_search).performClick()
            // A keyword with no match leaves no rows and shows the page's empty view.
            TestServer.awaitReply { rowTexts(pageList(list, i)).isEmpty() && pageView(list, i).findViewById<View>(R.id.linear_not).visibility == View.VISIBLE }
            assertTrue(refreshCloses(refresh))
        }
    }

    // ---- helpers ----

    private fun detail(id: String): GoodsDetailActivity {
        // Opens product id's detail screen.
        val a = Robolectric.buildActivity(GoodsDetailActivity::class.java,
                Intent(app, GoodsDetailActivity::class.java).putExtra("product_id", id)).setup().get()
        // The title is set only after the detail reply arrives.
        TestServer.awaitReply { a.findViewById<TextView>(R.id.text_detail_title).text.isNotEmpty() }
        frame()
        return a
    }

    private fun tuan(pid: String): TuanDetailActivity {
        // Opens the association page for pid.
        val t = Robolectric.buildActivity(TuanDetailActivity::class.java,
                Intent(app, TuanDetailActivity::class.java).putExtra("pid", pid)).setup().get()
        // The association's title marks that its reply has arrived.
        TestServer.awaitReply { t.findViewById<TextView>(R.id.text_detail_title).text.isNotEmpty() }
        return t
    }

    private fun goodsList(type1: String, name: String): GoodsActivity {
        // Every extra is set, with empty strings for the unused ones.
        val i = Intent(app, GoodsActivity::class.java).putExtra("type1", type1).putExtra("type2", "").putExtra("label", "")
                .putExtra("name", name).putExtra("tab_id", "").putExtra("keywords", "").putExtra("typeid", "")
        val a = Robolectric.buildActivity(GoodsActivity::class.java, i).setup().get()
        // info is set once the list reply arrives.
        TestServer.awaitReply { a.info != null }
        return a
    }

    /** the view of the pager fragment of type F in MainActivity */
    private inline fun <reified F : Fragment> page(main: AppCompatActivity): View =
            main.supportFragmentManager.fragments.first { it is F }.requireView()

    /** the list of page [i] of the activity's pager */
    private fun pageList(a: AppCompatActivity, i: Int): RecyclerView {
        frame()
        // The list on page i has the id recycler_team.
        return pageView(a, i).findViewById(R.id.recycler_team)
    }

    /** the view of page [i] of the activity's pager */
    private fun pageView(a: AppCompatActivity, i: Int): View =
            (a.findViewById<ViewPager>(R.id.viewPagerView).adapter as FragmentPagerAdapter).getItem(i).requireView()

    private fun next(a: Activity, extra: String? = null): Intent {
        // Each call removes the intent it returns from the queue, so the next call gets the
        // following one.
        val i = shadowOf(a).nextStartedActivity
        // When an extra is named, also asserts that the intent carries it.
        if (extra != null) assertTrue(i.hasExtra(extra))
        return i
    }

    /**
     * The content of the newest popup window; this expects one to have been shown.
     */
    private fun popup(): View = shadowOf(app).latestPopupWindow.contentView

    /**
     * Collects texts depth first. A view that is not VISIBLE, GONE or INVISIBLE, is skipped with
     * all its children.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // Empty texts are left out, so a row's list holds only texts that are shown.
        v is TextView -> if (v.text.isNotEmpty()) listOf(v.text.toString()) else emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** the texts of each laid-out row of a list */
    private fun rowTexts(rv: RecyclerView): List<List<String>> {
        frame()
        // Rows with no view holder are dropped by mapNotNull, so only rows that are laid out are
        // counted.
        return (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView?.let(::texts) }
    }

    /** goods titles (text_collection_title) of the rows of a goods list */
    private fun titles(rv: RecyclerView): List<String> {
        frame()
        return (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull {
            // Rows without a text_collection_title view are left out.
            rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.text_collection_title)?.text?.toString()
        }
    }

    private fun tapRow(rv: RecyclerView, i: Int) {
        frame()
        // Scrolls first, so the row at i has a view holder to tap.
        rv.scrollToPosition(i)
        frame()
        // Fails with a NullPointerException when row i is still not laid out.
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        frame()
    }

    private fun chip(group: ViewGroup, text: String): View {
        for (i in 0 until group.childCount) {
            val v = group.getChildAt(i)
            val t = v.findViewById<TextView>(R.id.text_search_name)
            // Returns the matching TextView itself, not the group child that holds it.
            if (t != null && t.text.toString() == text) return t
        }
        // Fails the test when no chip has this text.
        throw AssertionError("no chip $text")
    }

    /** taps each of the [n] pages of a banner; the screens they open */
    private fun tapBanners(a: Activity, banner: ViewGroup, n: Int): List<Intent> {
        // The banner's pager is its first ViewPager child.
        val pager = (0 until banner.childCount).map { banner.getChildAt(it) }.first { it is ViewPager } as ViewPager
        // Moves to page 1 before the pages are counted.
        pager.currentItem = 1
        frame()
        // Checks that the pager holds one child per banner before tapping.
        assertEquals(n, pager.childCount)
        // Taps each page in child order and takes the intent each tap started.
        return (0 until pager.childCount).map { pager.getChildAt(it).performClick(); next(a) }
    }

    private fun specRow(a: GoodsDetailActivity, product: Int): View {
        frame()
        // Row i of recycler_chang holds sub-product i's chips and spec rows.
        return a.findViewById<RecyclerView>(R.id.recycler_chang).findViewHolderForAdapterPosition(product)!!.itemView
    }

    private fun chips(a: GoodsDetailActivity, product: Int): List<View> {
        // Chips are the children of pop_leixing1.
        val g = specRow(a, product).findViewById<ViewGroup>(R.id.pop_leixing1)
        return (0 until g.childCount).map { g.getChildAt(it) }
    }

    private fun specRows(a: GoodsDetailActivity, product: Int): List<View> {
        // Spec rows are the children of pop_leixing2, for the chip now selected.
        val g = specRow(a, product).findViewById<ViewGroup>(R.id.pop_leixing2)
        return (0 until g.childCount).map { g.getChildAt(it) }
    }

    /**
     * The quantity typed or stepped into that spec row.
     */
    private fun qty(a: GoodsDetailActivity, product: Int, row: Int): String =
            specRows(a, product)[row].findViewById<EditText>(R.id.edit_guige_num).text.toString()

    private fun plus(a: GoodsDetailActivity, product: Int, row: Int, times: Int) {
        repeat(times) {
            // Looks the row up again on every pass, so each tap goes to the row as it is laid out
            // now.
            specRows(a, product)[row].findViewById<View>(R.id.image_guige_jia).performClick()
            frame()
        }
    }
}
