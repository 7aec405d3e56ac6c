/*
 * Robolectric tests drive the community screens by tapping real views: the post and article lists,
 * a post's detail page with its comments, collecting, sharing, publishing posts and wishes, and
 * the wish and group-goods lists. Each test then checks both the rendered rows and
 * TestServer.state, the data that the screens' requests read and change. Every step whose result
 * comes back later is followed by TestServer.awaitReply with a condition on the views or the
 * state, not by an immediate assertion. Private helpers at the end find window roots by
 * reflection, walk view trees for TextViews, tap rows in category popups and hand fake
 * image-picker results back to an activity.
 */
package com.valtavia.wxl.zhuomicang.jobs

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hjq.bar.TitleBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindReleaseActivity
import com.valtavia.wxl.zhuomicang.ui.find.adapter.FindAdapter
import com.valtavia.wxl.zhuomicang.ui.find.adapter.FindGoodsAdapter
import com.valtavia.wxl.zhuomicang.ui.find.fragment.FindFragment
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsDetailActivity
import com.valtavia.wxl.zhuomicang.ui.zhong.activity.ZhongReleaseActivity
import com.valtavia.wxl.zhuomicang.ui.zhong.fragment.ZhongFragment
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The Robolectric runner supplies the shadows that shadowOf, ShadowToast and ShadowDialog read, so
 * activities, dialogs and toasts can be checked on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest {

    @After
    fun tearDown() = TestServer.settle()

    /**
     * Tests add and remove posts, comments, wishes and wants in TestServer.state, so reset runs
     * before each one; the fixed counts asserted below (four posts, three comments, four wishes)
     * depend on starting from that reset data.
     */
    @Before
    fun setUp() = TestServer.reset()

    /** J37: browse posts by tab and picked category, then the articles tab filtered the same way */
    @Test
    fun j37_browseDiscovery() {
        // tab builds a fresh MainActivity on each call, so this fragment and its view belong to
        // this test alone.
        val find = tab(FindFragment::class.java)
        val view = find.requireView()
        val tabs = view.findViewById<TabLayout>(R.id.order_tab_layout)
        val grid = view.findViewById<RecyclerView>(R.id.recycler_goods)
        // The tab count is the top-level categories plus one articles tab; the assertion below
        // shows four categories by default, so 4 + 1 = 5.
        TestServer.awaitReply { tabs.tabCount == 5 && grid.adapter!!.itemCount > 0 }
        // Only type 1 with pid 0 counts as a top-level post category, and the assertion needs
        // these in the same order as the tabs.
        val top = TestServer.state.findTypes.filter { it.type == 1 && it.pid == 0 }.map { it.title }
        assertEquals(top + "文章", (0 until 5).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("樱花胶带拼贴分享"), titles(grid, R.id.text_collection_title))

        // This control opens the category popup here; the label text_zhong_time then shows the
        // chosen title, as the next check confirms.
        view.findViewById<View>(R.id.linear_zhong_time).performClick()
        pick("旅行手帐")
        // 旅行手帐 has no posts, so the wait is for the no-data panel rather than for rows.
        TestServer.awaitReply { view.findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }
        assertEquals("旅行手帐", view.text(R.id.text_zhong_time))
        view.findViewById<View>(R.id.linear_zhong_time).performClick()
        pick("日常手帐")
        // Switching to 日常手帐 must hide the no-data panel again and show its single post.
        TestServer.awaitReply { grid.visibility == View.VISIBLE && grid.adapter!!.itemCount == 1 }
        // Tapping the sort control changes its label to 时间排序 and keeps the same single filtered
        // post.
        view.findViewById<View>(R.id.linear_zhong_zan).performClick()
        assertEquals("时间排序", view.text(R.id.text_zhong_zan))
        TestServer.awaitReply { grid.adapter!!.itemCount == 1 }

        // With five tabs, index 4 is the articles tab; with no filter, its row count must match
        // every stored article.
        tabs.getTabAt(4)!!.select()
        TestServer.awaitReply { grid.adapter!!.itemCount == TestServer.state.articles.size }
        view.findViewById<View>(R.id.linear_zhong_time).performClick()
        // Under the articles tab the same popup filters articles; 活动公告 leaves exactly one.
        pick("活动公告")
        TestServer.awaitReply { titles(grid, R.id.text_find_title) == listOf("印章社团周年活动") }
        rows(grid)[0].performClick()
        // nextStartedActivity returns the intent the row tap launched, so its extras can be read
        // without starting the detail screen.
        val next = shadowOf(find.requireActivity()).nextStartedActivity
        assertEquals(FindDetailActivity::class.java.name, next.component!!.className)
        // Articles open the detail screen with type "2"; here the article's fid is also 2.
        assertEquals(listOf("2", "2"), listOf(next.getStringExtra("type"), next.getStringExtra("fid")))
    }

    /** the articles tab is the last one and each category before it filters posts, however many the server names */
    @Test
    fun articlesTabFollowsTheCategories() {
        // Adding a fifth top-level category (id 5) makes six tabs: index 4 becomes this empty
        // category and the articles tab moves to index 5.
        TestServer.state.findTypes.add(backend.State.FindType().apply { id = 5; title = "贴纸"; type = 1; pid = 0 })
        val view = tab(FindFragment::class.java).requireView()
        val tabs = view.findViewById<TabLayout>(R.id.order_tab_layout)
        val grid = view.findViewById<RecyclerView>(R.id.recycler_goods)
        TestServer.awaitReply { tabs.tabCount == 6 && grid.adapter!!.itemCount > 0 }
        tabs.getTabAt(4)!!.select()
        TestServer.awaitReply { view.findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }
        // Category tabs use FindGoodsAdapter and the articles tab uses FindAdapter, so the adapter
        // type shows which kind of list is showing.
        assertTrue(grid.adapter is FindGoodsAdapter)
        tabs.getTabAt(5)!!.select()
        TestServer.awaitReply { grid.adapter is FindAdapter && grid.adapter!!.itemCount == TestServer.state.articles.size }
    }

    /** pulling down on a post or article list whose first page is empty ends the refresh */
    @Test
    fun refreshOfAnEmptyListEnds() {
        val view = tab(FindFragment::class.java).requireView()
        val tabs = view.findViewById<TabLayout>(R.id.order_tab_layout)
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        TestServer.awaitReply { tabs.tabCount == 5 }
        view.findViewById<View>(R.id.linear_zhong_time).performClick()
        // The refresh is first tried on a post list filtered down to nothing.
        pick("旅行手帐")
        TestServer.awaitReply { view.findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }
        assertTrue(refreshCloses(refresh))

        tabs.getTabAt(4)!!.select()
        TestServer.awaitReply { view.findViewById<RecyclerView>(R.id.recycler_goods).adapter!!.itemCount == TestServer.state.articles.size }
        // Clearing the articles after the list has loaded makes the next refresh's first page
        // empty, and the no-data panel must appear again.
        TestServer.state.articles.clear()
        assertTrue(refreshCloses(refresh))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.linear_no_data).visibility)
    }

    /** J38: a post with its images and comment tree; the view count goes up */
    @Test
    fun j38_readPostWithComments() {
        // Post 1 opens as type "1"; detail returns only after the title has been filled in.
        val activity = detail("1", "1")
        // The counter counts replies as well: one top-level comment plus its one reply gives (2).
        assertEquals("(2)", activity.text(R.id.text_detail_number))
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recycler_image).adapter!!.itemCount)
        // Replies are not separate rows: the single top-level comment row holds them, each shown
        // as author name, "：", then content.
        val row = rows(activity.findViewById(R.id.recycler_content)).single()
        assertEquals("好好看！求链接", row.text(R.id.text_comment_content))
        assertEquals(listOf("卓米小团员：就在首页的樱花社拼团哦"), replies(row))
        // Reading the stored post shows the detail request was recorded; it must read 43 after
        // this one open.
        assertEquals(43, TestServer.state.posts.first { it.id == 1 }.view)
    }

    /** J39: comment, reply to a comment and reply to a reply */
    @Test
    fun j39_commentAndReply() {
        // The returned user's uid is compared with the author of the new comments below.
        val user = TestServer.login()
        val activity = detail("1", "1")
        val list = activity.findViewById<RecyclerView>(R.id.recycler_content)
        activity.findViewById<EditText>(R.id.edit_find_comment).setText("我也想要")
        activity.findViewById<TextView>(R.id.text_find_submit).performClick()
        // A top-level comment raises the counter from (2) to (3) and is appended as a second row
        // after the seeded one.
        TestServer.awaitReply { activity.text(R.id.text_detail_number) == "(3)" && rows(list).size == 2 }
        assertEquals("我也想要", rows(list)[1].text(R.id.text_comment_content))

        // Tapping a comment row opens the reply dialog that reply then fills in and sends.
        rows(list)[0].performClick()
        reply("谢谢分享")
        TestServer.awaitReply { rows(list).firstOrNull()?.let { replies(it).size } == 2 }
        // A reply to the first top-level comment is stored with pid 1, that comment's id.
        assertEquals(1, TestServer.state.comments.first { it.content == "谢谢分享" }.pid)

        // The first reply line is the seeded reply; replying to it stores pid 2 and shows
        // "name：回复name：content" in the same row.
        texts(rows(list)[0], R.id.text_comment_second)[0].performClick()
        reply("收到")
        TestServer.awaitReply { rows(list).firstOrNull()?.let { replies(it).size } == 3 }
        val last = TestServer.state.comments.last()
        assertEquals(listOf(user.uid, 2, "收到"), listOf(last.uid, last.pid, last.content))
        assertTrue(replies(rows(list)[0]).contains("卓米小团员：回复卓米小团员：收到"))

        // a reply to a nested line of the second thread joins that thread
        val thanks = TestServer.state.comments.first { it.content == "谢谢分享" }
        // After the steps above, the last reply line of the first row belongs to the 谢谢分享 thread.
        texts(rows(list)[0], R.id.text_comment_second).last().performClick()
        reply("不客气")
        TestServer.awaitReply { rows(list).firstOrNull()?.let { replies(it).size } == 4 }
        texts(rows(list)[0], R.id.text_comment_second).last().performClick()
        reply("好的")
        TestServer.awaitReply { TestServer.state.comments.last().content == "好的" }
        // The reply made from the nested line is stored with 谢谢分享's id as pid.
        assertEquals(thanks.id, TestServer.state.comments.last().pid)

        // the main box after a reply writes a comment of its own
        activity.findViewById<EditText>(R.id.edit_find_comment).setText("还有别的颜色吗")
        activity.findViewById<TextView>(R.id.text_find_submit).performClick()
        TestServer.awaitReply { TestServer.state.comments.last().content == "还有别的颜色吗" }
        // pid 0 marks a top-level comment, so the main box must not keep the target of the last
        // reply.
        assertEquals(0, TestServer.state.comments.last().pid)
    }

    /** an empty comment or reply is refused before any call */
    @Test
    fun emptyCommentIsRefused() {
        TestServer.login()
        val activity = detail("1", "1")
        // The submit button is tapped with the comment box still empty.
        activity.findViewById<TextView>(R.id.text_find_submit).performClick()
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        // Clearing the toast record makes sure the second assertion sees a new toast from the
        // empty reply and not the first one again.
        ShadowToast.reset()
        rows(activity.findViewById(R.id.recycler_content))[0].performClick()
        reply("")
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        // Idling gives any stray request time to land; the count must still be the three seeded
        // comments.
        TestServer.idle(500)
        assertEquals(3, TestServer.state.comments.size)
    }

    /** J40: collect an article and take it back */
    @Test
    fun j40_collect() {
        val user = TestServer.login()
        val activity = detail("2", "2")
        // The third child of the TitleBar is tapped as the collect star.
        val star = activity.findViewById<TitleBar>(R.id.titleBar).getChildAt(2)
        star.performClick()
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "收藏成功" }
        // isFav is keyed by user uid, type 2 and fid 2, the same values passed to detail.
        assertTrue(TestServer.state.isFav(user.uid, 2, 2))
        star.performClick()
        TestServer.awaitReply { ShadowToast.getTextOfLatestToast() == "已取消收藏" }
        assertFalse(TestServer.state.isFav(user.uid, 2, 2))
    }

    /** J41: share a post by copying its link */
    @Test
    fun j41_shareCopyLink() {
        val activity = detail("1", "1")
        // The share button opens a popup window; the short idle lets that window attach before the
        // roots are searched.
        activity.findViewById<View>(R.id.linear_share).performClick()
        TestServer.idle(100)
        // Several windows can be open, so the search runs from the newest root back to find the
        // one holding the copy-link button.
        roots().last { it.findViewById<View>(R.id.imagelianjie) != null }.findViewById<View>(R.id.imagelianjie).performClick()
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied link ends in /type/1/fid/1, the type and fid passed to detail.
        assertEquals("http://app.example/home/share/details/type/1/fid/1", clip.getItemAt(0).text.toString())
    }

    /** J42: publish a post with two picked images and a two-level category */
    @Test
    fun j42_publishPost() {
        val user = TestServer.login()
        // setup carries the activity through create, start and resume, so its views and listeners
        // are ready.
        val activity = Robolectric.buildActivity(FindReleaseActivity::class.java).setup().get()
        // 教程 / 拼贴教程 are stored as type1 4 and type2 41, checked below.
        chooseCategory(activity, "教程", "拼贴教程")
        val grid = activity.findViewById<GridView>(R.id.noScrollgridview)
        pickImages(activity, gridTile(grid, 0), 2)
        // The grid holds one tile more than the picked images, so two images give a count of 3.
        TestServer.awaitReply { grid.adapter.count == 3 }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.edit_find_title).setText("拼贴新作")
        // The content box is given HTML markup as body text.
        activity.findViewById<EditText>(R.id.edit_feed_content).setText("<p>春天的一页</p>")
        activity.findViewById<Button>(R.id.btn_find_sure).performClick()
        // The screen finishes itself after a successful publish, so finishing is the signal to
        // wait for.
        TestServer.awaitReply { activity.isFinishing }
        assertEquals("发布成功，等待后台审核", ShadowToast.getTextOfLatestToast())
        val post = TestServer.state.posts.last()
        // A new post starts with examine_status 0, and the success toast says it awaits review.
        assertEquals(listOf(user.uid, "拼贴新作", 4, 41, 0), listOf(post.uid, post.title, post.type1, post.type2, post.examine_status))
        assertEquals(2, post.icon.size)
    }

    /** publishing checks login, category, text, title and images, in that order */
    @Test
    fun publishPostChecksEachFieldInTurn() {
        val activity = Robolectric.buildActivity(FindReleaseActivity::class.java).setup().get()
        val submit = activity.findViewById<Button>(R.id.btn_find_sure)
        submit.performClick()
        // With no login, the first tap starts LoginActivity instead of showing a toast.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        TestServer.login()
        submit.performClick()
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast())
        chooseCategory(activity)
        submit.performClick()
        assertEquals("请输入内容详情", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.edit_feed_content).setText("内容")
        submit.performClick()
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.edit_find_title).setText("标题")
        submit.performClick()
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast())
        // None of the refused taps added a post; the count stays at the four from reset.
        assertEquals(4, TestServer.state.posts.size)
    }

    /** a camera or album permission request that the system cancels (no results) leaves the publish screens as they are */
    @Test
    fun cancelledPermissionRequestOpensNothing() {
        val find = Robolectric.buildActivity(FindReleaseActivity::class.java).setup().get()
        val wish = Robolectric.buildActivity(ZhongReleaseActivity::class.java).setup().get()
        // Each publish screen is paired with its image source: the first grid tile for posts,
        // image_add for wishes.
        for ((activity, source) in listOf(find to gridTile(find.findViewById(R.id.noScrollgridview), 0), wish to wish.findViewById<View>(R.id.image_add))) {
            for (choice in listOf("拍照", "从相册选择")) {
                source.performClick()
                // texts with id 0 returns every TextView in the chooser dialog, and the one whose
                // text equals the choice is tapped.
                texts(ShadowDialog.getLatestDialog().window!!.decorView, 0).first { (it as TextView).text.toString() == choice }.performClick()
                // the system's permission screen is interrupted: it answers with no data, so no results
                shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
                // After the empty result, no further activity-for-result may have been started.
                assertNull(shadowOf(activity).nextStartedActivityForResult)
            }
        }
    }

    /** J43: wishes with their banner, both sorts and paging */
    @Test
    fun j43_browseWishes() {
        TestServer.login()
        // Nine older wishes (ids 101 to 109, create_time 1001 to 1009, examine_status 1) join the
        // three seeded ones, giving 12 in all.
        for (i in 1..9) TestServer.state.wishes.add(backend.State.Wish().apply {
            id = 100 + i; uid = 2; title = "旧愿望$i"; icon = "wish1"; examine_status = 1; create_time = 1000L + i
        })
        val zhong = tab(ZhongFragment::class.java)
        val view = zhong.requireView()
        val grid = view.findViewById<RecyclerView>(R.id.recycler_goods)
        // The first page shows 10 of the 12 wishes.
        TestServer.awaitReply { grid.adapter!!.itemCount == 10 }
        // The three seeded wishes lead the list, ahead of the nine added ones.
        assertEquals(listOf("金属书签", "想团一款复古信纸", "求开团透明印章"), titles(grid, R.id.text_collection_title).take(3))
        // The banner's ViewPager is the first child of the bannerViewPager container and shows two
        // pages.
        val banner = view.findViewById<ViewGroup>(R.id.bannerViewPager).getChildAt(0) as ViewPager
        assertEquals(2, banner.adapter!!.count)

        pullUp(view.findViewById(R.id.refreshLayout))
        // Loading the next page adds the remaining 2 wishes: 10 + 2 = 12.
        TestServer.awaitReply { grid.adapter!!.itemCount == 12 }
        // the banner still opens its target once a second page has loaded
        frame()
        banner.getChildAt(0).performClick()
        assertEquals(GoodsDetailActivity::class.java.name, shadowOf(zhong.requireActivity()).nextStartedActivity.component!!.className)

        // The first tap sorts by want count, so 求开团透明印章 comes first with 30人想要.
        view.findViewById<View>(R.id.linear_zhong_zan).performClick()
        TestServer.awaitReply { titles(grid, R.id.text_collection_title).firstOrNull() == "求开团透明印章" }
        assertEquals("30人想要", rows(grid)[0].text(R.id.text_zhong_num))
        // A second tap on the same control reverses the order, so 金属书签 ends up last.
        view.findViewById<View>(R.id.linear_zhong_zan).performClick()
        TestServer.awaitReply { titles(grid, R.id.text_collection_title).lastOrNull() == "金属书签" }
        // The time control brings back the time order, with 金属书签 first.
        view.findViewById<View>(R.id.linear_zhong_time).performClick()
        TestServer.awaitReply { titles(grid, R.id.text_collection_title).firstOrNull() == "金属书签" }
    }

    /** J44: want a wish and take it back */
    @Test
    fun j44_wantWish() {
        val user = TestServer.login()
        val grid = tab(ZhongFragment::class.java).requireView().findViewById<RecyclerView>(R.id.recycler_goods)
        // With only the seeded data, the first page shows 3 wishes.
        TestServer.awaitReply { grid.adapter!!.itemCount == 3 }
        // The first row is wish id 3; its want button raises zan_num from 5 to 6 and stores a want
        // for this user.
        rows(grid)[0].findViewById<View>(R.id.linear_zhong_bt).performClick()
        TestServer.awaitReply { rows(grid)[0].text(R.id.text_zhong_num) == "6人想要" }
        assertEquals(6, TestServer.state.wishes.first { it.id == 3 }.zan_num)
        assertTrue(TestServer.state.wants.any { it.uid == user.uid && it.gid == 3 })
        // Tapping again takes the want back: the count returns to 5 and no wants remain.
        rows(grid)[0].findViewById<View>(R.id.linear_zhong_bt).performClick()
        TestServer.awaitReply { rows(grid)[0].text(R.id.text_zhong_num) == "5人想要" }
        assertTrue(TestServer.state.wants.isEmpty())
    }

    /** J45: open group goods filtered by a picked category, then the closed ones */
    @Test
    fun j45_groupGoodsTabs() {
        TestServer.login()
        val zhong = tab(ZhongFragment::class.java)
        val view = zhong.requireView()
        val grid = view.findViewById<RecyclerView>(R.id.recycler_goods)
        val tabs = view.findViewById<TabLayout>(R.id.order_tab_layout)
        TestServer.awaitReply { grid.adapter!!.itemCount == 3 }
        // Tab 1 lists the five open group goods; in this fragment the category popup hangs off
        // linear_zhong_zan.
        tabs.getTabAt(1)!!.select()
        TestServer.awaitReply { titles(grid, R.id.text_collection_title).size == 5 }
        view.findViewById<View>(R.id.linear_zhong_zan).performClick()
        pick("文具")
        // The 文具 filter leaves two goods; tapping the first starts GoodsDetailActivity with
        // product_id "3".
        TestServer.awaitReply { titles(grid, R.id.text_collection_title) == listOf("星空中性笔", "A5点阵手帐本") }
        rows(grid)[0].performClick()
        val next = shadowOf(zhong.requireActivity()).nextStartedActivity
        assertEquals(GoodsDetailActivity::class.java.name, next.component!!.className)
        assertEquals("3", next.getStringExtra("product_id"))
        // Tab 2 lists the closed goods, with just one here.
        tabs.getTabAt(2)!!.select()
        TestServer.awaitReply { titles(grid, R.id.text_collection_title) == listOf("文具盲盒福袋") }
    }

    /** J46: publish a wish with one uploaded image */
    @Test
    fun j46_publishWish() {
        val user = TestServer.login()
        val activity = Robolectric.buildActivity(ZhongReleaseActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edit_release_title).setText("想团羽毛笔")
        activity.findViewById<EditText>(R.id.edit_release_bref).setText("配墨水的那种")
        pickImages(activity, activity.findViewById<ImageView>(R.id.image_add), 1)
        // The loading dialog is captured right after the pick, and the upload is taken as done
        // once that dialog is hidden.
        val loading = ShadowDialog.getLatestDialog()
        TestServer.awaitReply { !loading.isShowing }
        activity.findViewById<Button>(R.id.btn_release_submit).performClick()
        TestServer.awaitReply { activity.isFinishing }
        assertEquals("发布成功，等待后台审核", ShadowToast.getTextOfLatestToast())
        val wish = TestServer.state.wishes.last()
        assertEquals(listOf(user.uid, "想团羽毛笔", "配墨水的那种", 0), listOf(wish.uid, wish.title, wish.description, wish.examine_status))
        // The stored icon path ends with the name under which the single upload was saved.
        assertTrue(wish.icon.endsWith("/img/upload/" + TestServer.state.uploads.keys.single()))
    }

    /** a wish needs a title, a description and an image, checked in that order */
    @Test
    fun publishWishChecksEachFieldInTurn() {
        TestServer.login()
        val activity = Robolectric.buildActivity(ZhongReleaseActivity::class.java).setup().get()
        val submit = activity.findViewById<Button>(R.id.btn_release_submit)
        submit.performClick()
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.edit_release_title).setText("标题")
        submit.performClick()
        assertEquals("请输入商品描述", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.edit_release_bref).setText("描述")
        submit.performClick()
        assertEquals("请上传商品缩略图", ShadowToast.getTextOfLatestToast())
        // The wish count stays at the four from reset, so no refused tap stored a wish.
        assertEquals(4, TestServer.state.wishes.size)
    }

    // ---- helpers ----

    /** MainActivity with its tab fragments; the fragment of the given class */
    private fun <T : Fragment> tab(type: Class<T>): T {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return type.cast(main.supportFragmentManager.fragments.first { type.isInstance(it) })
    }

    /**
     * type and fid are passed as String extras, the same form the list rows put in their intents.
     */
    private fun detail(type: String, fid: String): FindDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FindDetailActivity::class.java).putExtra("type", type).putExtra("fid", fid)
        val activity = Robolectric.buildActivity(FindDetailActivity::class.java, intent).setup().get()
        // The title is empty until the detail reply has been shown, so callers get a fully loaded
        // screen.
        TestServer.awaitReply { activity.text(R.id.text_detail_title).isNotEmpty() }
        return activity
    }

    /** types into the reply dialog the last tap opened and sends it */
    private fun reply(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_find_comment1).setText(text)
        dialog.findViewById<TextView>(R.id.text_find_submit1).performClick()
    }

    /** picks 手帐分享 / 日常手帐 in the category popups */
    private fun chooseCategory(activity: FindReleaseActivity, first: String = "手帐分享", second: String = "日常手帐") {
        activity.findViewById<TextView>(R.id.text_find_type).performClick()
        pick(first)
        pick(second)
        assertEquals("$first/$second", activity.text(R.id.text_find_type))
    }

    /** waits for a category popup row with this title and taps it */
    private fun pick(title: String) {
        var row: View? = null
        TestServer.awaitReply {
            row = roots().mapNotNull { it.findViewById<RecyclerView>(R.id.recycler_reason) }
                .flatMap { rows(it) }.lastOrNull { it.text(R.id.text_name) == title }
            row != null
        }
        row!!.performClick()
    }

    /**
     * taps [source], then 从相册选择 in the chooser, and hands the screen back what the picker returns
     * for [count] images (temp PNG files as the compressed paths)
     */
    private fun pickImages(activity: Activity, source: View, count: Int) {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the picker ignores a second open within 800 ms (wall clock) of the last one
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        source.performClick()
        texts(ShadowDialog.getLatestDialog().window!!.decorView, 0).first { (it as TextView).text.toString() == "从相册选择" }.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val media = (1..count).map {
            // Each picked image is a real 8x8 RGB PNG written to a temp file, not an empty file.
            val file = File.createTempFile("pick", ".png").also { f -> ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f) }
            LocalMedia().apply { path = file.path; compressPath = file.path }
        }
        // putIntentResult packs the LocalMedia list into the result intent that the activity
        // receives.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
        // the chooser has closed and the screen is no longer dimmed
        shadowOf(Looper.getMainLooper()).idle()
        // The window's alpha must be back at 1 after the looper has idled.
        assertEquals(1f, activity.window.attributes.alpha)
    }

    /** the window roots (activities, dialogs, popups) */
    @Suppress("UNCHECKED_CAST")
    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        // The list is copied into a new ArrayList, so windows opening or closing later do not
        // change what the caller iterates.
        return ArrayList(global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>)
    }

    /**
     * Returns one title per visible row, in row order, read from the TextView with this id.
     */
    private fun titles(list: RecyclerView, id: Int): List<String> = rows(list).map { it.text(id) }

    /** the reply lines of a comment row, nested ones included */
    private fun replies(row: View): List<String> = texts(row, R.id.text_comment_second).map { (it as TextView).text.toString() }

    /** every TextView under [v] with this id (0: any id) */
    private fun texts(v: View, id: Int): List<View> {
        val own = if (v is TextView && (id == 0 || v.id == id)) listOf<View>(v) else emptyList()
        return own + if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it), id) } else emptyList()
    }

    /**
     * findViewById can return null here, and reading text then throws, so a missing id fails the
     * test at this call.
     */
    private fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    private fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
