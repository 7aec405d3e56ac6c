/*
 * Robolectric tests that walk the account journeys against TestServer's backend: guide and splash,
 * consent, SMS and password login, registration, password reset, QQ and WeChat sign-in, a kept
 * session, the update prompt and leaving the app. Each test starts from a reloaded seed and ends
 * by draining late replies, so no test depends on another's order. A test taps real views, waits
 * for the asynchronous replies with awaitReply, and then checks both sides: what the app shows or
 * stores (toasts, started intents, Share values) and what the backend state now holds. The private
 * helpers at the end open screens, type text, fetch SMS codes, bind a phone and forge a WeChat
 * reply.
 */
package com.valtavia.wxl.zhuomicang.jobs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.hjq.bar.TitleBar
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.ui.login.BangActivity
import com.valtavia.wxl.zhuomicang.ui.login.CodeActivity
import com.valtavia.wxl.zhuomicang.ui.login.FindActivity
import com.valtavia.wxl.zhuomicang.ui.login.GuideActivity
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.login.RegisterActivity
import com.valtavia.wxl.zhuomicang.ui.login.StartActivity
import com.valtavia.wxl.zhuomicang.ui.login.WebViewActivity
import com.valtavia.wxl.zhuomicang.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import com.tencent.mm.opensdk.channel.a.a as WXMessageChecksum

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Lets replies to this test's requests land now, instead of reaching the activities of the
     * next test.
     */
    @After
    fun tearDown() = TestServer.settle()

    /**
     * Reloads the seed, so users, tokens and codes changed by one test are back to their seeded
     * values for the next.
     */
    @Before
    fun setUp() = TestServer.reset()

    /** J1: first run shows the stand-in's guide pages, the last opens CodeActivity; then the splash hands over after 3 s */
    @Test
    fun j01_launch() {
        // Preferences are fresh here, so isFirstRun reads as its default true and the guide stays,
        // starting nothing.
        val guide = open(GuideActivity::class.java)
        assertNull(shadowOf(guide).nextStartedActivity)
        val pager = guide.findViewById<ViewPager>(R.id.viewpager)
        // The pager's adapter only appears once the guide reply has been handled.
        TestServer.awaitReply { pager.adapter != null }
        assertEquals(TestServer.state.start.yindao.size, pager.adapter!!.count)
        // Moves to the last page before its image is tapped, so the tap is made on the page the
        // user would be seeing.
        pager.currentItem = pager.adapter!!.count - 1
        guide.views.last()!!.findViewById<ImageView>(R.id.iv_image).performClick()
        assertEquals(CodeActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        // The tap has written isFirstRun = false into the "share" preferences, and that is why the
        // second GuideActivity below skips the guide.
        assertFalse(guide.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("isFirstRun", true))
        // With isFirstRun now false, a new guide screen forwards to StartActivity and finishes
        // itself.
        val again = open(GuideActivity::class.java)
        assertEquals(StartActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)

        // j02 shows that agreeing to the consent dialog writes a non-empty Lat, so setting one
        // here makes StartActivity run as it does after consent.
        Share.saveLat(guide, "111")
        val start = open(StartActivity::class.java)
        val splash = start.findViewById<ImageView>(R.id.image_qidong)
        // The splash image is set only after the start reply arrives.
        TestServer.awaitReply { splash.drawable != null }
        // peekNextStartedActivity leaves the intent queued for nextStartedActivity on the
        // following line. The longer timeout leaves room for the splash delay on top of the reply.
        TestServer.awaitReply(6000) { shadowOf(start).peekNextStartedActivity() != null }
        assertEquals(CodeActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
        assertTrue(start.isFinishing)
    }

    /** J2: the consent dialog: cancel closes the screen and stores nothing; agree stores consent and goes on */
    @Test
    fun j02_consentDialog() {
        val code = open(CodeActivity::class.java)
        // Without stored consent, the screen shows the consent dialog while it is created; this
        // picks that dialog.
        val declined = ShadowDialog.getLatestDialog()
        declined.findViewById<TextView>(R.id.text_cancel).performClick()
        assertTrue(code.isFinishing)
        assertFalse(declined.isShowing)
        // Lat still empty proves that cancelling stores nothing.
        assertEquals("", Share.getLat(code))

        val start = open(StartActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        // A touch outside the dialog must not dismiss it; only the two buttons close it.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.text_order_sure).performClick()
        assertFalse(dialog.isShowing)
        // Agreeing writes a non-empty Lat, the value j01 and j04 set by hand.
        assertNotEquals("", Share.getLat(start))
        // Same wait as in j01: the hand-over comes after the splash delay.
        TestServer.awaitReply(6000) { shadowOf(start).peekNextStartedActivity() != null }
        assertEquals(CodeActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
    }

    /** J3: the consent dialog's two links open the user agreement and the privacy policy from the stand-in */
    @Test
    fun j03_readAgreements() {
        val start = open(StartActivity::class.java)
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_info_xieyi)
        val spanned = text.text as Spanned
        // The spans are sorted by where they start, so links[0] is the first link in the text and
        // pairs with the first title.
        val links = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        for ((i, title) in listOf("用户协议", "隐私政策").withIndex()) {
            links[i].onClick(text)
            // Builds the web screen from the intent the link just started, which also consumes it
            // from the queue.
            val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
            val page = shadowOf(web.findViewById<WebView>(R.id.webView))
            // The page content is loaded only after the agreement reply arrives, so its load data
            // is null until then.
            TestServer.awaitReply { page.lastLoadDataWithBaseURL != null }
            assertEquals(title, web.findViewById<TitleBar>(R.id.titleBar).title)
            // Agreements are keyed by position plus one: "1" for the first link, "2" for the
            // second.
            assertTrue(page.lastLoadDataWithBaseURL.data.contains(TestServer.state.agreements["${i + 1}"]!!))
        }
    }

    /** J4: log in with an SMS code; the agreement box must be ticked */
    @Test
    fun j04_smsCodeLogin() {
        // Skips the consent dialog, as in j01.
        Share.saveLat(RuntimeEnvironment.getApplication(), "111")
        val code = open(CodeActivity::class.java)
        type(code, R.id.text_account, "13800000000")
        // The code-request reply arrives as a toast, and smsCode takes its six digits.
        val sms = smsCode(tapForToast(code.findViewById(R.id.text_get_code)))
        // No condition is given, so idle runs the whole 200 ms; that gives the countdown time to
        // show its first value.
        TestServer.idle(200)
        assertEquals("60 S", code.findViewById<TextView>(R.id.text_get_code).text.toString())
        val login = code.findViewById<Button>(R.id.btn_login)
        // The login button stays disabled until a code has been typed.
        assertFalse(login.isEnabled)
        type(code, R.id.text_code, sms)
        assertTrue(login.isEnabled)
        login.performClick()
        // With the agreement box unticked, the tap only warns; no login is sent.
        assertEquals("请同意服务使用协议和隐私政策", ShadowToast.getTextOfLatestToast())
        code.findViewById<ImageView>(R.id.image_check).performClick()
        login.performClick()
        // The token is written only when the login reply arrives.
        TestServer.awaitReply { Share.getToken(code) != "" }
        val user = TestServer.state.userByMobile("13800000000")
        assertEquals(user.uid, TestServer.state.tokens[Share.getToken(code)])
        assertEquals("13800000000", Share.getAccount(code))
        // After the login, the backend holds no code under this mobile's key.
        assertNull(TestServer.state.codes["13800000000|6"])
        assertEquals(MainActivity::class.java.name, shadowOf(code).nextStartedActivity.component!!.className)
    }

    /** J5: log in with a password */
    @Test
    fun j05_passwordLogin() {
        // Password login needs no consent value; the screen is built directly.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.text_account).setText("13800000000")
        activity.findViewById<EditText>(R.id.text_password).setText("123456")
        activity.findViewById<ImageView>(R.id.image_check).performClick()
        activity.findViewById<Button>(R.id.btn_login).performClick()
        // As in j04, the saved token marks that the reply has been handled.
        TestServer.awaitReply { Share.getToken(activity) != "" }
        val user = TestServer.state.userByMobile("13800000000")
        assertEquals(user.uid, Share.getUid(activity))
        assertEquals(user.uid, TestServer.state.tokens[Share.getToken(activity)])
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** J5 from the tab bar: logged out, 种草 opens login and the shown page's tab stays checked; logged in, it opens its page */
    @Test
    fun j05_loginFromTab() {
        val main = open(MainActivity::class.java)
        val tab = main.findViewById<RadioButton>(R.id.bottom_car)
        // Logged out, the tab tap only starts LoginActivity.
        tab.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The home tab stays checked, because the 种草 tap did not switch pages.
        assertTrue(main.findViewById<RadioButton>(R.id.bottom_main).isChecked)
        // Writes a token and uid into Share, so the same tap now counts as logged in without
        // rebuilding the screen.
        TestServer.login()
        tab.performClick()
        // Logged in, the tab switches the pager to page 3.
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
    }

    /** J6: register with an inviter's code (a wrong one is refused) and without one */
    @Test
    fun j06_register() {
        val inviter = TestServer.state.userByMobile("13800000000")
        // Two runs: 13900000001 registers with the inviter's code, and 13900000002 registers with
        // an empty one.
        for ((mobile, invite) in listOf("13900000001" to inviter.yqm_code, "13900000002" to "")) {
            val reg = open(RegisterActivity::class.java)
            type(reg, R.id.edit_find_account, mobile)
            // Each new mobile gets its own SMS code first.
            type(reg, R.id.edit_find_code, smsCode(tapForToast(reg.findViewById(R.id.text_get_code))))
            type(reg, R.id.edit_find_pwd, "abc123")
            if (invite != "") {
                // Only the run with an inviter first tries a wrong code, which the reply refuses
                // before the real code is typed.
                type(reg, R.id.edit_find_again, "NOSUCH")
                assertEquals("邀请码不存在", tapForToast(reg.findViewById(R.id.btn_find_sure)))
            }
            type(reg, R.id.edit_find_again, invite)
            assertEquals("注册成功", tapForToast(reg.findViewById(R.id.btn_find_sure)))
            assertEquals(LoginActivity::class.java.name, shadowOf(reg).nextStartedActivity.component!!.className)
            assertTrue(reg.isFinishing)
            val user = TestServer.state.userByMobile(mobile)
            assertEquals("abc123", user.password)
            // A user registered without a code has inviter 0; otherwise the inviter's uid.
            assertEquals(if (invite == "") 0 else inviter.uid, user.inviter)
        }
    }

    /** J7: reset a forgotten password; the confirmation must match */
    @Test
    fun j07_resetPassword() {
        val find = open(FindActivity::class.java)
        type(find, R.id.edit_find_account, "13800000000")
        type(find, R.id.edit_find_code, smsCode(tapForToast(find.findViewById(R.id.text_get_code))))
        type(find, R.id.edit_find_pwd, "654321")
        type(find, R.id.edit_find_again, "654320")
        find.findViewById<Button>(R.id.btn_find_sure).performClick()
        // The mismatch is caught on the device: the toast is read at once, with no wait for a
        // reply.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast())
        type(find, R.id.edit_find_again, "654321")
        assertEquals("密码已重置，请登录", tapForToast(find.findViewById(R.id.btn_find_sure)))
        // Success closes the reset screen.
        assertTrue(find.isFinishing)
        assertEquals("654321", TestServer.state.userByMobile("13800000000").password)
    }

    /** J8: QQ sign-in: QQ is not installed and the app says so; the bind screen binds a new phone to the openid */
    @Test
    fun j08_qqLogin() {
        val login = open(LoginActivity::class.java)
        // The first QQ tap is made before ticking the agreement, so it only warns.
        login.findViewById<View>(R.id.linear_qq).performClick()
        assertEquals("请同意服务使用协议和隐私政策", ShadowToast.getTextOfLatestToast())
        login.findViewById<ImageView>(R.id.image_check).performClick()
        login.findViewById<View>(R.id.linear_qq).performClick()
        // The test device has no QQ installed, so sign-in stops at this toast.
        assertEquals("请安装手机QQ", ShadowToast.getTextOfLatestToast())

        // QQ sign-in cannot finish here, so the bind screen is opened directly with an openid,
        // nickname, sftype and avatar URL.
        val bang = Robolectric.buildActivity(BangActivity::class.java, Intent().putExtra("openid", "qq-openid-1")
            .putExtra("nickname", "小Q").putExtra("sftype", "2").putExtra("headimgurl", "http://qq.example/1.png")).setup().get()
        // 13900000003 is not in the seed, so binding creates a user carrying the openid and
        // nickname.
        bind(bang, "13900000003")
        val user = TestServer.state.userByMobile("13900000003")
        assertEquals("qq-openid-1", user.openid)
        assertEquals("小Q", user.nickname)
        assertEquals(user.uid, TestServer.state.tokens[Share.getToken(bang)])
        assertEquals(user.uid, Share.getUid(bang))
        assertEquals("13900000003", Share.getAccount(bang))
        assertEquals(MainActivity::class.java.name, shadowOf(bang).nextStartedActivity.component!!.className)
    }

    /** J9: WeChat sign-in: the reply for an unbound openid opens the bind screen; once bound, the next reply logs in */
    @Test
    fun j09_weChatLogin() {
        val login = open(LoginActivity::class.java)
        login.findViewById<ImageView>(R.id.image_check).performClick()
        login.findViewById<View>(R.id.linear_wei).performClick()
        // The WeChat tap leaves Share's share-or-login value at 0 before the replies below arrive.
        assertEquals(0, Share.getShareOrLogin(login))

        val first = weChatReply("wx-openid-1")
        // An openid that no user has yet leads to the bind screen rather than a login.
        TestServer.awaitReply { shadowOf(first).peekNextStartedActivity() != null }
        val toBind = shadowOf(first).nextStartedActivity
        assertEquals(BangActivity::class.java.name, toBind.component!!.className)
        assertEquals("wx-openid-1", toBind.getStringExtra("openid"))
        // Binds the openid to an existing user; this also saves a session.
        bind(Robolectric.buildActivity(BangActivity::class.java, toBind).setup().get(), "13800000000")
        val user = TestServer.state.userByMobile("13800000000")
        assertEquals("wx-openid-1", user.openid)

        // Keeps the token from binding, so the wait below only ends when the second reply saves a
        // new one.
        val bindToken = Share.getToken(login)
        val again = weChatReply("wx-openid-1")
        TestServer.awaitReply { Share.getToken(again) != bindToken }
        assertEquals(user.uid, TestServer.state.tokens[Share.getToken(again)])
        assertEquals(user.uid, Share.getUid(again))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        // The WeChat screen closes after it starts MainActivity.
        assertTrue(again.isFinishing)
    }

    /** J10: with a saved session the code-login screen opens the home screen at once */
    @Test
    fun j10_stayLoggedIn() {
        Share.saveLat(RuntimeEnvironment.getApplication(), "111")
        // Saves a valid token and uid for the default mobile before any screen opens.
        val user = TestServer.login()
        val code = open(CodeActivity::class.java)
        // The check runs with no wait: a saved session is enough for the code screen to move on at
        // once.
        assertEquals(MainActivity::class.java.name, shadowOf(code).nextStartedActivity.component!!.className)
        assertTrue(code.isFinishing)
        // The token in Share is still the one the backend knows for this user.
        assertEquals(user.uid, TestServer.state.tokens[Share.getToken(code)])
    }

    /** J11: no prompt while the stand-in's version is the app's versionCode (1); a newer one is offered */
    @Test
    fun j11_updatePrompt() {
        val same = open(MainActivity::class.java)
        // The loading dialog hides once the version reply has been handled, and only then does "no
        // prompt" mean anything.
        TestServer.awaitReply { !same.getLoadingDialog()!!.isShowing }
        // An update prompt is recognised by its text_no_content view.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.text_no_content) != null })

        // Raises the backend's version above the app's versionCode; vsersion_code is the state's
        // field name as it stands.
        TestServer.state.version.apply { vsersion_code = 2; content = "新增商品搜索"; url = "http://www.app-host.example/app.apk" }
        // A new MainActivity asks for the version again and now gets the raised one.
        val main = open(MainActivity::class.java)
        TestServer.awaitReply { ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.text_no_content) != null } }
        val prompt = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.text_no_content) != null }
        assertEquals("新增商品搜索", prompt.findViewById<TextView>(R.id.text_no_content).text.toString())
        // The close button is shown on this prompt.
        assertEquals(View.VISIBLE, prompt.findViewById<View>(R.id.image_no_close).visibility)
        // Tapping go opens the download URL with ACTION_VIEW and closes the prompt.
        prompt.findViewById<TextView>(R.id.text_go_score).performClick()
        val browse = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals("http://www.app-host.example/app.apk", browse.dataString)
        assertFalse(prompt.isShowing)
    }

    /** J12: the first back press warns, the second leaves the app */
    @Test
    fun j12_exitWithTwoBackPresses() {
        val main = open(MainActivity::class.java)
        // The first back press only shows the warning toast.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出桌迷藏", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // A second back press right after the first finishes MainActivity.
        assertTrue(main.isFinishing)
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    /**
     * Sets the text directly, which fires the EditText's text watchers as typing would.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** taps [view] and returns the toast the reply brings */
    private fun tapForToast(view: View): String {
        // The count is taken before the tap, so a toast already on screen is not mistaken for the
        // reply's.
        val shown = ShadowToast.shownToastCount()
        view.performClick()
        // Fails the test if no new toast appears within awaitReply's timeout.
        TestServer.awaitReply { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    /** the code the stand-in's SMS gateway tells in its reply */
    private fun smsCode(msg: String) = Regex("\\d{6}").find(msg)!!.value

    /** BangActivity: get a code for [mobile], type it and bind */
    private fun bind(bang: BangActivity, mobile: String) {
        // bind expects the bind screen to be open and to accept a code for any mobile.
        type(bang, R.id.text_account, mobile)
        type(bang, R.id.text_code, smsCode(tapForToast(bang.findViewById(R.id.text_get_code))))
        // Binding succeeds when a token different from this one is saved, whether or not a session
        // existed before.
        val before = Share.getToken(bang)
        bang.findViewById<Button>(R.id.btn_bang).performClick()
        TestServer.awaitReply { Share.getToken(bang) != before }
    }

    /** WXEntryActivity receiving a granted SendAuth reply as the WeChat app sends it (signed with the SDK's checksum) */
    private fun weChatReply(openid: String): WXEntryActivity {
        // A granted SendAuth answer for the given openid. The auth code and state values are fixed
        // strings.
        val resp = SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK
            openId = openid
            code = "wx-auth-code"
            state = "wechat_sdk_demo_test"
        }
        val content = "weixin://sendresp"
        // This value goes both into the version extra and into the checksum, so the two must
        // change together.
        val sdk = 0x28000000
        // toBundle writes the response fields as extras. The _mmessage_ extras carry the content,
        // version and sender package, and the checksum is computed from those same three values.
        val intent = Intent().putExtras(android.os.Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdk)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WXMessageChecksum.a(content, sdk, "com.tencent.mm"))
        // Building the activity hands this intent to WXEntryActivity as its launch intent.
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }
}
