/*
 * Covers the user's list screens against TestServer: coupons, collections, follows, history, my
 * posts and wishes, invitations, the shopping guide, contact, feedback and messages. setUp resets
 * the state and logs in the seeded user, whom the tests filter for as uid 1. Pager pages are
 * located through page(), which returns a lambda that queries the fragment manager again on each
 * call. Because of that, awaitReply can poll a tab before its fragment or view exists, and count()
 * reports 0 on null. Navigation is checked by taking the next started intent with next() and,
 * where the test continues, opening it with open().
 */
package com.valtavia.wxl.zhuomicang.jobs

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.State
import com.google.android.material.tabs.TabLayout
import com.hjq.bar.TitleBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.login.RegisterActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.TuanDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.fragment.MainFragment
import com.valtavia.wxl.zhuomicang.ui.user.activity.CollectionActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.CouponActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.FeedbackActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.HistoryActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.KefuActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.LikeActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.MessageActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.MessageMsgActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.MyRealseActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.ShareActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.ZhiyinActivity
import com.valtavia.wxl.zhuomicang.ui.user.fragment.CollectionGoodsFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.CollectionNewsFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.CollectionfindFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.CouponFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.ReleaseFragment
import com.valtavia.wxl.zhuomicang.ui.user.fragment.UserFragment
import com.wt.weiutils.weight.CustomPop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import q.rorbin.badgeview.QBadgeView
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ListsJobsTest {

    /**
     * Getters, not stored values, so each access reads TestServer.state at that moment.
     */
    private val st get() = TestServer.state
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestServer.settle()

    @Before
    fun setUp() {
        TestServer.reset()
        // Logs in the default user whose uid 1 and mobile 13800000000 the tests filter on;
        // emptyListsShowNoData logs in another user on top of this.
        TestServer.login()
    }

    /** J80: my coupons by kind; a usable coupon's tap opens the goods list, a used-up one does nothing */
    @Test
    fun j80_myCoupons() {
        val a = open(CouponActivity::class.java)
        // postage is a lambda, not a view: each postage() call searches the fragments again, so it
        // sees the page once the pager has created it.
        val postage = page(a) { f: CouponFragment -> f.type == "1" }
        val mine = st.coupons.filter { it.uid == 1 }
        // The postage tab holds the user's coupons with use_type 1; the discount tab below holds
        // all the others.
        TestServer.awaitReply { count(postage()) == mine.count { it.use_type == 1 } }
        assertEquals(listOf("立即使用", "已过期"), rows(postage()).map { text(it, R.id.text_coupon_type) })
        assertEquals("【邮费抵扣券】", text(rows(postage())[0], R.id.text_coupon_title))
        // The second postage coupon is expired, so its tap starts no activity.
        rows(postage())[1].findViewById<View>(R.id.linear_all).performClick()
        assertNull(shadowOf(a).nextStartedActivity)

        // Selecting tab 1 makes the pager create the discount page, found by its type "2".
        a.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(1)!!.select()
        val discount = page(a) { f: CouponFragment -> f.type == "2" }
        TestServer.awaitReply { count(discount()) == mine.count { it.use_type != 1 } }
        assertEquals(listOf("5", "10", "0.9折"), rows(discount()).map { text(it, R.id.text_coupon_price) })
        assertEquals(listOf("可直接使用", "满¥50可用", "满¥100可用"), rows(discount()).map { text(it, R.id.text_coupon_content) })
        rows(discount())[1].findViewById<View>(R.id.linear_all).performClick()
        // A usable discount coupon opens the goods list with type1 "1".
        val goods = next(a, GoodsActivity::class.java)
        assertEquals("1", goods.getStringExtra("type1"))
        assertEquals("商品列表", goods.getStringExtra("name"))
    }

    /** J81: collected goods, posts and articles, each tap opening its detail */
    @Test
    fun j81_myCollections() {
        val a = open(CollectionActivity::class.java)
        val favs = st.favs.filter { it.uid == 1 }
        val goods = page(a) { _: CollectionGoodsFragment -> true }
        // Goods are favourites of type 3, posts type 1 and articles type 2; each tab's count is
        // checked against that slice.
        TestServer.awaitReply { count(goods()) == favs.count { it.type == 3 } }
        val product = favs.first { it.type == 3 }.fid
        // A collected product's row shows the product's group_name, not a separate title.
        assertEquals(st.product(product).group_name, text(rows(goods())[0], R.id.text_collection_title))
        rows(goods())[0].performClick()
        assertEquals("$product", next(a, GoodsDetailActivity::class.java).getStringExtra("product_id"))

        a.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(1)!!.select()
        val posts = page(a) { _: CollectionfindFragment -> true }
        TestServer.awaitReply { count(posts()) == favs.count { it.type == 1 } }
        val post = st.posts.first { p -> favs.any { it.type == 1 && it.fid == p.id } }
        assertEquals(post.title, text(rows(posts())[0], R.id.text_collection_title))
        rows(posts())[0].performClick()
        // The same detail screen serves posts and articles, told apart by the "type" extra: "1"
        // for a post, "2" for an article.
        next(a, FindDetailActivity::class.java).let {
            assertEquals("1", it.getStringExtra("type"))
            assertEquals("${post.id}", it.getStringExtra("fid"))
        }

        a.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(2)!!.select()
        val news = page(a) { _: CollectionNewsFragment -> true }
        TestServer.awaitReply { count(news()) == favs.count { it.type == 2 } }
        val article = st.articles.first { n -> favs.any { it.type == 2 && it.fid == n.id } }
        assertEquals(article.title, text(rows(news())[0], R.id.text_find_title))
        rows(news())[0].performClick()
        next(a, FindDetailActivity::class.java).let {
            assertEquals("2", it.getStringExtra("type"))
            assertEquals("${article.id}", it.getStringExtra("fid"))
        }
    }

    /** J82: the associations I follow, all and by initial letter; a tap opens the association */
    @Test
    fun j82_follows() {
        // Adds a follow of association 2 (fav type 4), so the grid lists two associations.
        st.favs.add(State.Fav().apply { uid = 1; type = 4; fid = 2 })
        val a = open(LikeActivity::class.java)
        val grid = a.findViewById<RecyclerView>(R.id.recycler_she)
        TestServer.awaitReply { count(grid) == 2 }
        assertEquals(listOf("樱花社", "墨韵印社"), rows(grid).map { text(it, R.id.text_she_name) })
        assertEquals("${st.association(1).follow_num}关注", text(rows(grid)[0], R.id.text_she_num))

        // Tapping the letter "M" in the initial-letter index narrows the grid to the one
        // association under it.
        rows(a.findViewById<RecyclerView>(R.id.recycler_pin)).first { text(it, R.id.text_pin_name) == "M" }.performClick()
        TestServer.awaitReply { count(a.findViewById<RecyclerView>(R.id.recycler_she)) == 1 }
        val filtered = a.findViewById<RecyclerView>(R.id.recycler_she)
        assertEquals("墨韵印社", text(rows(filtered)[0], R.id.text_she_name))
        rows(filtered)[0].performClick()
        assertEquals("2", next(a, TuanDetailActivity::class.java).getStringExtra("pid"))
    }

    /** J83: viewing products records them; the history lists the latest first and a tap opens the product */
    @Test
    fun j83_history() {
        // Opening a product detail records a visit; waiting for the title ensures the reply, and
        // with it the record, has arrived before the next product opens.
        for (id in listOf("1", "3")) {
            val d = open(GoodsDetailActivity::class.java, Intent(app, GoodsDetailActivity::class.java).putExtra("product_id", id))
            TestServer.awaitReply { d.findViewById<TextView>(R.id.text_detail_title).text.isNotEmpty() }
        }
        assertEquals(listOf(1, 3), st.history.filter { it.uid == 1 }.map { it.product_id })
        val a = open(HistoryActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recycler_team)
        TestServer.awaitReply { count(list) == 2 }
        // The history lists the latest visit first, the reverse of the order the visits were
        // recorded: products 1 then 3 show as 3, 1.
        assertEquals(listOf(st.product(3).group_name, st.product(1).group_name), rows(list).map { text(it, R.id.text_collection_title) })
        rows(list)[0].performClick()
        assertEquals("3", next(a, GoodsDetailActivity::class.java).getStringExtra("product_id"))
    }

    /** J83: after a load-more, leaving and coming back shows the history's first page once */
    @Test
    fun j83_historyAfterReturn() {
        // 11 visits make a full first page of 10 and a one-row second page.
        repeat(11) { st.history.add(State.Visit().apply { uid = 1; product_id = 1 }) }
        val screen = Robolectric.buildActivity(HistoryActivity::class.java).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.recycler_team)
        TestServer.awaitReply { count(list) == 10 }
        pullUp(screen.get().findViewById(R.id.refreshLayout))
        TestServer.awaitReply { count(list) == 11 }
        screen.pause().stop().restart().start().resume()
        // The count is not awaited here because it stays at 11 until the reload lands; the closing
        // loading dialog marks the reload's end.
        TestServer.awaitReply { !screen.get().getLoadingDialog()!!.isShowing }
        // 10, not 11 or 21: the reload replaces the list with the first page.
        assertEquals(10, count(list))
    }

    /** J84: my posts (only reviewed ones open) and my wishes (a tap opens the share panel; copy link) */
    @Test
    fun j84_myPublications() {
        val a = open(MyRealseActivity::class.java)
        val posts = page(a) { f: ReleaseFragment -> f.type == "1" }
        // The list shows the newest post first, so the server's list is reversed to match.
        val mine = st.posts.filter { it.uid == 1 }.reversed()
        TestServer.awaitReply { count(posts()) == mine.size }
        assertEquals(mine.map { it.title }, rows(posts()).map { text(it, R.id.text_collection_title) })
        // examine_status 1 marks a reviewed post; any other value only gives a toast.
        val pending = mine.indexOfFirst { it.examine_status != 1 }
        rows(posts())[pending].performClick()
        assertEquals("审核通过后才可查看详情", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)
        val approved = mine.indexOfFirst { it.examine_status == 1 }
        rows(posts())[approved].performClick()
        assertEquals("${mine[approved].id}", next(a, FindDetailActivity::class.java).getStringExtra("fid"))

        a.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(1)!!.select()
        val wishes = page(a) { f: ReleaseFragment -> f.type == "2" }
        val myWishes = st.wishes.filter { it.uid == 1 }.reversed()
        TestServer.awaitReply { count(wishes()) == myWishes.size }
        assertEquals(myWishes.map { it.title }, rows(wishes()).map { text(it, R.id.text_collection_title) })
        rows(wishes())[0].performClick()
        // A wish tap opens a popup window whose imagelianjie view copies the share link.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.imagelianjie).performClick()
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals("http://share.example/home/share/grass", clip())

        // a further page joins the shown list: same adapter, so the scroll position stays
        repeat(15) { i -> st.wishes.add(State.Wish().apply { id = 900 + i; uid = 1; title = "心愿$i" }) }
        // The adapter is captured before the load-more so the check below can compare identity.
        val shown = wishes()!!.findViewById<RecyclerView>(R.id.recycler_team).adapter
        pullUp(wishes()!!.findViewById(R.id.refreshLayout))
        // Only two more rows than the first load are expected after one load-more.
        TestServer.awaitReply { count(wishes()) == myWishes.size + 2 }
        assertSame(shown, wishes()!!.findViewById<RecyclerView>(R.id.recycler_team).adapter)
    }

    /** J85: a user registered with my code joins my invitations; level, code, QR code saved, link copied */
    @Test
    fun j85_inviteFriends() {
        val me = st.userByMobile("13800000000")
        val reg = open(RegisterActivity::class.java)
        type(reg, R.id.edit_find_account, "13900000009")
        // The verification code comes back in a toast; the first run of six digits in it is taken
        // as the code.
        val sms = Regex("\\d{6}").find(tapForToast(reg.findViewById(R.id.text_get_code)))!!.value
        type(reg, R.id.edit_find_code, sms)
        type(reg, R.id.edit_find_pwd, "abc123")
        // The invitation code goes into edit_find_again, which registration reads as the inviter's
        // code.
        type(reg, R.id.edit_find_again, me.yqm_code)
        assertEquals("注册成功", tapForToast(reg.findViewById(R.id.btn_find_sure)))
        val invited = st.users.filter { it.inviter == me.uid }
        // Two invitees: the user just registered plus one the server already had with this
        // inviter.
        assertEquals(2, invited.size)

        val screen = Robolectric.buildActivity(ShareActivity::class.java).setup()
        val a = screen.get()
        val list = a.findViewById<RecyclerView>(R.id.recycler_team)
        TestServer.awaitReply { count(list) == 2 }
        // An invitee with an empty nickname shows 暂无昵称.
        assertEquals(invited.map { it.nickname.ifEmpty { "暂无昵称" } }, rows(list).map { text(it, R.id.text_share_name) })
        TestServer.awaitReply { rows(list)[0].findViewById<ImageView>(R.id.image_share_icon).drawable != null }
        assertEquals("(已成功邀请2人)", text(a.window.decorView, R.id.text_share_num))
        // The level line and gold gap come from the logged-in user's state as the server reports
        // it.
        assertEquals("还需 1 金币成为铜牌团友", text(a.window.decorView, R.id.text_share_jinbi))
        assertEquals("普通团友", text(a.window.decorView, R.id.text_share_leave))
        assertEquals("邀请码：${me.yqm_code}", text(a.window.decorView, R.id.text_share_code))

        // Tapping the code opens a dialog with a QR image; storage permissions are granted before
        // the long press so the image can be saved.
        a.findViewById<View>(R.id.image_code).performClick()
        val qr = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.image_code)
        assertTrue(qr.drawable != null)
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        qr.performLongClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Any non-empty .png under externalCacheDir counts as the saved QR image.
        assertTrue(a.externalCacheDir!!.walk().any { it.isFile && it.name.endsWith(".png") && it.length() > 0 })

        a.findViewById<View>(R.id.image_share).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.imagelianjie).performClick()
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals("http://app.example/home/share/register?yqm_code=${me.yqm_code}", clip())

        // after a load-more, leaving and coming back lists the first page again
        pullUp(a.findViewById(R.id.refreshLayout))
        TestServer.awaitReply { !a.getLoadingDialog()!!.isShowing }
        screen.pause().stop().restart().start().resume()
        TestServer.awaitReply { count(list) == 2 }

        // refused (signed out) there is no link to encode: a long press on the code saves nothing
        st.tokens.clear()
        val signedOut = open(ShareActivity::class.java)
        TestServer.awaitReply { !signedOut.getLoadingDialog()!!.isShowing }
        signedOut.findViewById<View>(R.id.image_code).performClick()
        ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.image_code).performLongClick()
        // Still one .png: the file saved above, with none added by the signed-out screen.
        assertEquals(1, a.externalCacheDir!!.walk().count { it.isFile && it.name.endsWith(".png") })
    }

    /** J86: the shopping guide, as the stand-in holds it */
    @Test
    fun j86_shoppingGuide() {
        val a = open(ZhiyinActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recycler_team)
        // The guide shows the server's guides in order, titles and contents alike.
        TestServer.awaitReply { count(list) == st.guides.size }
        assertEquals(st.guides.map { it.title }, rows(list).map { text(it, R.id.text_zhi_title) })
        assertEquals(st.guides.map { it.content }, rows(list).map { text(it, R.id.text_zhi_content) })
    }

    /** J87: contact us shows the service WeChat and QQ the profile page saved; complaint opens the feedback form */
    @Test
    fun j87_contactUs() {
        val main = open(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.bottom_person).performClick()
        val profile = main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().first().requireView()
        // The "ID" text shows that the profile reply has arrived, after which the contact details
        // are available to KefuActivity.
        TestServer.awaitReply { text(profile, R.id.text_user_id).startsWith("ID") }
        profile.findViewById<View>(R.id.linear_user_kefu).performClick()
        // Opened with the intent the profile started, which open() checks names KefuActivity.
        val kefu = open(KefuActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals(st.service.weixin, text(kefu.window.decorView, R.id.text_user_wei))
        assertEquals(st.service.qq, text(kefu.window.decorView, R.id.text_user_qq))
        kefu.findViewById<View>(R.id.text_tousu).performClick()
        next(kefu, FeedbackActivity::class.java)
    }

    /** J88: feedback needs a type, then text; two pictures are uploaded; the stand-in keeps it all */
    @Test
    fun j88_sendFeedback() {
        val a = open(FeedbackActivity::class.java)
        // Waits for the feedback types to load into arrayList before any checks.
        TestServer.awaitReply { a.arrayList.size == st.feedbackTypes.size }
        // an interrupted permission request answers with empty results
        a.onRequestPermissionsResult(CustomPop.CAMERA_PERMISSION_CODE, arrayOf(), IntArray(0))
        a.onRequestPermissionsResult(CustomPop.PHOTO_PERMISSION_CODE, arrayOf(), IntArray(0))
        // With no type chosen the type check fails first, even though the content is empty too.
        a.findViewById<Button>(R.id.btn_feedback_submit).performClick()
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast())

        // The type dialog lists the loaded types; 商品问题 is sent as type_id "2".
        a.findViewById<View>(R.id.text_feedback_type).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        rows(dialog.findViewById<RecyclerView>(R.id.recycler_reason)).first { text(it, R.id.text_name) == "商品问题" }.performClick()
        dialog.findViewById<Button>(R.id.btn_sure).performClick()
        assertEquals("商品问题", text(a.window.decorView, R.id.text_feedback_type))
        a.findViewById<Button>(R.id.btn_feedback_submit).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())

        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Resets DoubleUtils' static lastClickTime to 0, so the picker library does not treat this
        // tap as coming right after an earlier one.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // Tile 0 of the picture grid opens the source dialog, whose options are found by their
        // text.
        gridTile(a.findViewById(R.id.noScrollgridview), 0).performClick()
        (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).let { texts(it).first { t -> t.text == "从相册选择" } }.performClick()
        val picker = shadowOf(a).nextStartedActivityForResult
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        // Two files with the same PNG bytes are handed back as already compressed media.
        val media = (1..2).map { i ->
            val f = File(app.cacheDir, "fb$i.png").apply { writeBytes(png) }
            LocalMedia().apply { path = f.path; compressPath = f.path; isCompressed = true; mimeType = "image/png" }
        }
        // The result is delivered to the picker intent the screen started, packed the way
        // PictureSelector packs its own results.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
        TestServer.awaitReply { a.collectList.size == 2 }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        // Three grid items for two pictures: the two images plus one further tile.
        assertEquals(3, a.findViewById<GridView>(R.id.noScrollgridview).adapter.count)

        a.findViewById<EditText>(R.id.edit_feed_content).setText("胶带少发了一卷")
        a.findViewById<Button>(R.id.btn_feedback_submit).performClick()
        TestServer.awaitReply { a.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val sent = st.feedback.last()
        assertEquals(1, sent.uid)
        assertEquals("2", sent.type_id)
        assertEquals("胶带少发了一卷", sent.content)
        // The last two uploads are taken as this form's pictures; icon holds their ids
        // comma-separated, in any order.
        val ids = st.uploads.values.toList().takeLast(2)
        assertEquals(ids.map { it.id.toString() }.toSet(), sent.icon.split(",").toSet())
        assertTrue(ids.all { png.contentEquals(it.bytes) })
    }

    /** J89: the home badge counts the messages, the profile's the hoard; the centre shows the latest of each kind and opens its list */
    @Test
    fun j89_readMessages() {
        // Adds a type 3 message. maxByOrNull compares create_time as strings, which works because
        // the "yyyy-MM-dd HH:mm" form sorts in time order.
        st.messages.add(State.Message().apply { type = 3; title = "关注上新"; content = "樱花社上新了和纸胶带"; create_time = "2024-03-07 08:00" })
        val main = open(MainActivity::class.java)
        val home = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first().requireView()
        TestServer.awaitReply { badge(home) != null }
        assertEquals(st.messages.size, badgeNumber(home))
        home.findViewById<View>(R.id.image_main_msg).performClick()
        next(main, MessageActivity::class.java)
        main.findViewById<RadioButton>(R.id.bottom_person).performClick()
        val profile = main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().first().requireView()
        TestServer.awaitReply { badge(profile) != null }
        // The profile badge counts the user's orders with hoard_status 1, 2 or 3.
        assertEquals(st.orders.count { it.uid == 1 && it.hoard_status in 1..3 }, badgeNumber(profile))
        profile.findViewById<View>(R.id.linear_user_message).performClick()
        val centre = open(MessageActivity::class.java, shadowOf(main).nextStartedActivity)
        TestServer.awaitReply { text(centre.window.decorView, R.id.text_message_1).isNotEmpty() }
        // Each kind 1–5 has its own text_message_n showing that kind's latest content, or an empty
        // string when the kind has no messages.
        for (type in 1..5) {
            val latest = st.messages.filter { it.type == type }.maxByOrNull { it.create_time }
            assertEquals(latest?.content ?: "", text(centre.window.decorView, listOf(R.id.text_message_1, R.id.text_message_2,
                R.id.text_message_3, R.id.text_message_4, R.id.text_message_5)[type - 1]))
        }
        centre.findViewById<View>(R.id.linear_message_1).performClick()
        val list = open(MessageMsgActivity::class.java, shadowOf(centre).nextStartedActivity)
        // The first row opens the list with status "1" and the title 系统消息, listing only type 1
        // messages.
        assertEquals("1", list.intent.getStringExtra("status"))
        assertEquals("系统消息", list.findViewById<TitleBar>(R.id.titleBar).title.toString())
        val rv = list.findViewById<RecyclerView>(R.id.recycler_message)
        TestServer.awaitReply { count(rv) == st.messages.count { it.type == 1 } }
        assertEquals(st.messages.filter { it.type == 1 }.map { it.title }, rows(rv).map { text(it, R.id.text_message_title) })
    }

    /** lists with nothing in them show the no-data view (a new user: no history, follows or coupons) */
    @Test
    fun emptyListsShowNoData() {
        // A user with no history, follows or coupons, so every list gets an empty reply.
        TestServer.login("13900000000")
        val history = open(HistoryActivity::class.java)
        TestServer.awaitReply { history.findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }
        assertEquals(View.GONE, history.findViewById<View>(R.id.recycler_team).visibility)
        // a pull-down on the empty history ends with the reply
        assertTrue(refreshCloses(history.findViewById(R.id.refreshLayout)))
        val like = open(LikeActivity::class.java)
        TestServer.awaitReply { like.findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }
        val coupons = open(CouponActivity::class.java)
        val postage = page(coupons) { f: CouponFragment -> f.type == "1" }
        TestServer.awaitReply { postage()?.findViewById<View>(R.id.linear_no_data)?.visibility == View.VISIBLE }
    }

    // ---- helpers ----

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        // Catches a wrong intent, such as a queued one for another screen, before building the
        // activity.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** the activity [from] started, checked to be [cls] */
    private fun next(from: Activity, cls: Class<out Activity>): Intent {
        // Robolectric's nextStartedActivity removes the intent from the queue, so each call checks
        // a different start and returns null once none is left.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /** the view of the first pager page of type F that [which] accepts, once it is there */
    private inline fun <reified F : Fragment> page(a: FragmentActivity, crossinline which: (F) -> Boolean): () -> View? = {
        a.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { which(it) && it.view != null }?.view
    }

    /**
     * Returns 0 while the page or its list is missing, so awaitReply can poll a page before it
     * exists.
     */
    private fun count(page: View?) = count(page?.findViewById<RecyclerView>(R.id.recycler_team))

    private fun count(rv: RecyclerView?) = rv?.adapter?.itemCount ?: 0

    /**
     * Fails if the page has no view yet; callers wait for the count first.
     */
    private fun rows(page: View?) = rows(page!!.findViewById<RecyclerView>(R.id.recycler_team))

    private fun rows(rv: RecyclerView) = com.valtavia.wxl.zhuomicang.jobs.rows(rv)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** taps [view] and returns the toast the reply brings */
    private fun tapForToast(view: View): String {
        // Records the toast count before the tap, so an older toast is not taken for the reply.
        val shown = ShadowToast.shownToastCount()
        view.performClick()
        TestServer.awaitReply { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Reads the first item of the primary clip as text.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** the badge bound over the page's linear_user_tun (home: the message icon; profile: the hoard row), if any */
    private fun badge(home: View): QBadgeView? {
        // The badge is attached as a sibling of linear_user_tun, so the search looks through that
        // view's parent.
        val box = home.findViewById<View>(R.id.linear_user_tun).parent as ViewGroup
        return (0 until box.childCount).map { box.getChildAt(it) }.filterIsInstance<QBadgeView>().firstOrNull()
    }

    /**
     * QBadgeView keeps its number in a private field, read here by reflection; a missing badge
     * makes the read fail.
     */
    private fun badgeNumber(page: View) = QBadgeView::class.java.getDeclaredField("number").apply { isAccessible = true }.getInt(badge(page))

    /** every TextView under [v] */
    private fun texts(v: View): List<TextView> =
        (if (v is TextView) listOf(v) else emptyList()) + if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
}
