/*
 * Robolectric tests for the profile tab and the screens behind it: personal info, avatar,
 * password, phone number, log-out, account cancellation, team application and addresses, all run
 * against TestServer. setUp resets the server, logs in the demo user and stores its mobile with
 * Share.saveAccount. Tests drive screens through the helpers, wait for server replies with
 * TestServer.awaitReply, and settle the main looper where a list must finish laying out. They then
 * check the demo record, TestServer.state and the token, uid and account kept by Share. Changing
 * demo's fields before opening a screen changes what the server reports to it.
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
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.valtavia.wxl.zhuomicang.Apps
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.TestServer
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.AddressInfo
import com.valtavia.wxl.zhuomicang.ui.login.ChangeNewActivity
import com.valtavia.wxl.zhuomicang.ui.login.ChangePhoneActivity
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.AddAddressActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.AddressActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.ApplyTeamActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.ChangePwdActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.EditInfoActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.SendActivity
import com.valtavia.wxl.zhuomicang.ui.user.fragment.UserFragment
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
import java.io.File
import java.util.Base64
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class ProfileJobsTest {

    /**
     * Getters, so every use reads the state and application of the current test after its reset.
     */
    private val state get() = TestServer.state
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var demo: backend.State.User

    @After
    fun tearDown() = TestServer.settle()

    @Before
    fun setUp() {
        TestServer.reset()
        demo = TestServer.login()
        // j54 expects this stored account to show as the current number on the phone-change
        // screen.
        Share.saveAccount(app, demo.mobile)
    }

    // ---- helpers ----

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Latest toast as a String, or null if none has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Advances the main looper by 50 ms and runs whatever falls due, such as list layout or work
     * posted by a dialog.
     */
    private fun settle() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

    /**
     * Takes the next started intent from `from`, asserts its target class, and builds that screen
     * from the same intent so its extras reach it.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** MainActivity, then the 我的 tab (page 4) as the user taps it; returns the profile page's view */
    private fun openProfile(): View {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tapping the bottom tab goes through the same listener a user's tap would. The page
        // counts as loaded once the ID text carries its prefix.
        main.findViewById<RadioButton>(R.id.bottom_person).performClick()
        val page = main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().first().requireView()
        TestServer.awaitReply { page.findViewById<TextView>(R.id.text_user_id).text.startsWith("ID") }
        return page
    }

    private fun pageText(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun openEditInfo(): EditInfoActivity {
        val a = Robolectric.buildActivity(EditInfoActivity::class.java).setup().get()
        // The e-mail field is filled from the reply, so a match with demo.email means the info has
        // arrived.
        TestServer.awaitReply { text(a, R.id.edit_info_email) == demo.email }
        return a
    }

    /**
     * Waits for the two seeded addresses, then settles so rows are laid out before row() is used.
     */
    private fun openAddresses(status: String = "1"): AddressActivity {
        val a = Robolectric.buildActivity(AddressActivity::class.java, Intent(app, AddressActivity::class.java).putExtra("status", status)).setup().get()
        TestServer.awaitReply { a.collectList.size == 2 }
        settle()
        return a
    }

    /**
     * Fails with a NullPointerException if the row has not been laid out, which is why settle is
     * called before it.
     */
    private fun row(a: Activity, i: Int): View =
        a.findViewById<RecyclerView>(R.id.recycler_address).findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Flattens the view tree with ViewGroups included, each parent before its children.
     */
    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    private fun latestDialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    /** the titleBar's right text (保存) */
    private fun tapTitleRight(a: Activity, label: String) =
        views(a.findViewById(R.id.titleBar)).filterIsInstance<TextView>().first { it.text == label }.performClick()

    // ---- jobs ----

    /** J50: the profile tab shows the user's summary from /member/index */
    @Test
    fun j50_profileSummary() {
        val page = openProfile()
        assertEquals(demo.nickname, pageText(page, R.id.text_user_name))
        // The ID line puts the "ID：" prefix before id_code; the long-press copy in j57 copies
        // id_code alone.
        assertEquals("ID：" + demo.id_code, pageText(page, R.id.text_user_id))
        assertEquals("普通用户", pageText(page, R.id.text_user_vip))
        assertEquals(View.GONE, page.findViewById<View>(R.id.image_icon).visibility)
        assertEquals("500.00", pageText(page, R.id.text_user_balance))
        assertEquals("120", pageText(page, R.id.text_user_integer))
        assertEquals("50", pageText(page, R.id.text_user_gold))
        // A user without a team application sees the apply text, and the row takes taps.
        assertEquals("申请成为团长", pageText(page, R.id.text_user_team_name))
        assertTrue(page.findViewById<View>(R.id.relative_user_team).isClickable)
        // the hoard badge: the seed holds three hoarded orders of the demo user
        assertEquals(3, state.orders.count { it.uid == demo.uid && it.hoard_status in 1..3 })
        assertEquals(View.VISIBLE, Apps.myMessageBadge1!!.visibility)
        // The service WeChat id from the reply is saved with Share and read back through
        // Share.getWei.
        assertEquals(state.service.weixin, Share.getWei(app))
    }

    /** the team row follows the user's team state: under review, rejected, leader, member of a team */
    @Test
    fun profile_teamRowFollowsState() {
        // is_team 2 means under review, and the row stops taking taps. Each openProfile builds a
        // new MainActivity, so the page reloads with the changed record.
        demo.is_team = 2
        var page = openProfile()
        assertEquals("团长申请审核中", pageText(page, R.id.text_user_team_name))
        assertFalse(page.findViewById<View>(R.id.relative_user_team).isClickable)
        demo.is_team = 3
        page = openProfile()
        assertEquals("团长申请审核失败", pageText(page, R.id.text_user_team_name))
        assertTrue(page.findViewById<View>(R.id.relative_user_team).isClickable)
        // is_team 1 marks a leader: the row shows team_name and the leader icon.
        demo.is_team = 1
        demo.team_name = "卓米一团"
        page = openProfile()
        assertEquals("卓米一团", pageText(page, R.id.text_user_team_name))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.image_user_is_team).visibility)
        // A pid of 2, set here while the user is still a leader, hides the team row entirely.
        demo.pid = 2
        page = openProfile()
        assertEquals(View.GONE, page.findViewById<View>(R.id.relative_user_team).visibility)
    }

    /** J51: edit nickname and e-mail, save from the title bar */
    @Test
    fun j51_editInfo() {
        val a = openEditInfo()
        assertEquals(demo.nickname, text(a, R.id.edit_info_name))
        // Both fields go out in one save from the title bar's 保存 text, and the screen finishes
        // once the server confirms.
        type(a, R.id.edit_info_name, "新昵称")
        type(a, R.id.edit_info_email, "new@app-host.example")
        tapTitleRight(a, "保存")
        TestServer.awaitReply { a.isFinishing }
        assertEquals("保存成功", toast())
        assertEquals("新昵称", demo.nickname)
        assertEquals("new@app-host.example", demo.email)
    }

    /** J52: pick a picture from the gallery; it is uploaded and saved as the avatar at once */
    @Test
    fun j52_changeAvatar() {
        val a = openEditInfo()
        // Storage permissions are granted first, so the gallery choice starts the picker directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(a, R.id.relative_edit_head)
        latestDialogView().findViewById<View>(R.id.linear_edit_woman).performClick()
        val picker = shadowOf(a).nextStartedActivityForResult
        // The picker is started for a result with request code 188, which the result fed back
        // below goes with.
        assertEquals(188, picker.requestCode)
        // PNG bytes written to the cache dir serve as the picked file, and the upload must carry
        // them byte for byte.
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        val file = File(app.cacheDir, "head.png").apply { writeBytes(png) }
        // The media is marked compressed with compressPath set to the same file, so either path
        // the screen reads points at these bytes.
        val media = LocalMedia().apply {
            path = file.path; compressPath = file.path; isCompressed = true; mimeType = "image/png"
        }
        // The result is built with PictureSelector.putIntentResult, the form the picture library
        // reads back.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        TestServer.awaitReply { a.isFinishing }
        assertEquals("保存成功", toast())
        val upload = state.uploads.values.last()
        // head_icon gets the upload id and head_img its /img/upload/ URL. The nickname keeps its
        // seeded value, so only the avatar was saved.
        assertEquals(upload.id.toString(), demo.head_icon)
        assertTrue(demo.head_img.endsWith("/img/upload/" + upload.id))
        assertTrue(png.contentEquals(upload.bytes))
        assertEquals("卓米小团员", demo.nickname)
    }

    /** J53: change the password; afterwards the old one no longer logs in */
    @Test
    fun j53_changePassword() {
        val a = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        // The seeded password 123456 serves as the old one.
        type(a, R.id.edit_old, "123456")
        type(a, R.id.edit_new, "654321")
        type(a, R.id.edit_again, "654321")
        tap(a, R.id.btn_sure)
        // Success clears the stored token, the server drops every token of the user, and
        // LoginActivity is opened.
        TestServer.awaitReply { Share.getToken(a) == "" }
        assertEquals("654321", demo.password)
        assertFalse(state.tokens.containsValue(demo.uid))
        val login = next(a, LoginActivity::class.java)
        type(login, R.id.text_account, demo.mobile)
        type(login, R.id.text_password, "123456")
        tap(login, R.id.image_check)
        tap(login, R.id.btn_login)
        // The old password is refused and no token is stored.
        TestServer.awaitReply { toast() == "密码错误" }
        assertEquals("", Share.getToken(login))
    }

    /** the password screen's checks: mismatch, empty fields, and a wrong old password from the server */
    @Test
    fun changePassword_checks() {
        val a = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        type(a, R.id.edit_new, "654321")
        type(a, R.id.edit_again, "654322")
        // The mismatch is reported before the empty old password, which shows the order of the
        // checks on the device.
        tap(a, R.id.btn_sure)
        assertEquals("两次新密码输入不一致", toast())
        type(a, R.id.edit_again, "654321")
        tap(a, R.id.btn_sure)
        assertEquals("新密码和旧密码都不能为空", toast())
        // With every field filled the request goes out. The server refuses the wrong old password,
        // so the password stays and the token is kept.
        type(a, R.id.edit_old, "000000")
        tap(a, R.id.btn_sure)
        TestServer.awaitReply { toast() == "原密码错误" }
        assertEquals("123456", demo.password)
        assertTrue(Share.getToken(a) != "")
    }

    /** J54: verify the current phone with a code, then bind a new one with its code */
    @Test
    fun j54_changePhone() {
        // With status "2" the screen shows the stored current number and leads on to
        // ChangeNewActivity.
        val old = Robolectric.buildActivity(ChangePhoneActivity::class.java,
            Intent(app, ChangePhoneActivity::class.java).putExtra("status", "2")).setup().get()
        assertEquals(demo.mobile, text(old, R.id.text_account))
        tap(old, R.id.text_get_code)
        TestServer.awaitReply { toast()?.startsWith("验证码已发送") == true }
        // Codes in state.codes are keyed by number plus a suffix: "|5" when verifying the current
        // number, "|2" when binding the new one.
        type(old, R.id.text_code, state.codes[demo.mobile + "|5"]!!.code)
        tap(old, R.id.btn_sure)
        TestServer.awaitReply { shadowOf(old).peekNextStartedActivity() != null }
        val step2 = next(old, ChangeNewActivity::class.java)
        type(step2, R.id.text_account, "13700000000")
        tap(step2, R.id.text_get_code)
        TestServer.awaitReply { state.codes.containsKey("13700000000|2") }
        type(step2, R.id.text_code, state.codes["13700000000|2"]!!.code)
        tap(step2, R.id.btn_sure)
        // Binding the new number logs the user out: the token is cleared, the account is saved as
        // the new number, and LoginActivity opens.
        TestServer.awaitReply { Share.getToken(step2) == "" }
        assertEquals("13700000000", demo.mobile)
        assertEquals("13700000000", Share.getAccount(step2))
        assertEquals(LoginActivity::class.java.name, shadowOf(step2).nextStartedActivity.component!!.className)
    }

    /** the phone screens' checks: empty number, empty code, a wrong code */
    @Test
    fun changePhone_checks() {
        val a = Robolectric.buildActivity(ChangePhoneActivity::class.java,
            Intent(app, ChangePhoneActivity::class.java).putExtra("status", "2")).setup().get()
        // The number is prefilled, so the first submit fails on the empty code.
        tap(a, R.id.btn_sure)
        assertEquals("请输入验证码", toast())
        // Clearing the number makes the code request fail on the device.
        type(a, R.id.text_account, "")
        tap(a, R.id.text_get_code)
        assertEquals("请输入电话号码", toast())
        type(a, R.id.text_account, demo.mobile)
        type(a, R.id.text_code, "000000")
        // The server rejects a wrong code, and the flow does not go on to the next screen.
        tap(a, R.id.btn_sure)
        TestServer.awaitReply { toast() == "验证码错误" }
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /** J55: log out after confirming */
    @Test
    fun j55_logOut() {
        val a = openEditInfo()
        tap(a, R.id.btn_edit_out)
        // button1 is the positive button of the platform AlertDialog. settle lets the log-out work
        // run before Share is checked.
        latestDialogView().findViewById<Button>(android.R.id.button1).performClick()
        settle()
        assertEquals("", Share.getToken(a))
        // Logging out resets the stored uid to 0 as well as clearing the token.
        assertEquals(0, Share.getUid(a))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /** J56: cancel the account (row shown when the server allows it), confirm in the tips dialog */
    @Test
    fun j56_cancelAccount() {
        // cancel_user 1 makes the server allow cancellation, which is what shows the row.
        demo.cancel_user = 1
        val a = openEditInfo()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.linear_zhuxiao).visibility)
        tap(a, R.id.relative_zhuxiao)
        // Confirming clears the token at once, with no wait for a reply before the check.
        latestDialogView().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("", Share.getToken(a))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /** J57: a long press on the ID copies it */
    @Test
    fun j57_copyId() {
        val page = openProfile()
        // The copied text is id_code without the "ID：" prefix.
        page.findViewById<View>(R.id.text_user_id).performLongClick()
        assertEquals("复制成功", toast())
        val cm = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(demo.id_code, cm.primaryClip!!.getItemAt(0).text.toString())
    }

    /** J58: apply to become a group leader from the profile's team row; the row then shows the review */
    @Test
    fun j58_applyTeam() {
        val page = openProfile()
        page.findViewById<View>(R.id.relative_user_team).performClick()
        // The profile page lives in MainActivity, which is what starts the application screen.
        val main = page.context as Activity
        val a = next(main, ApplyTeamActivity::class.java)
        type(a, R.id.edit_apply_name, "王小明")
        type(a, R.id.edit_mobile, "13800000000")
        type(a, R.id.edit_id_card, "110101199001011234")
        type(a, R.id.edit_weixin, "wx_xm")
        type(a, R.id.edit_qq, "12345")
        type(a, R.id.edit_qq_group, "67890")
        type(a, R.id.text_team_name, "小明团")
        tap(a, R.id.btn_sure)
        TestServer.awaitReply { a.isFinishing }
        assertEquals("提交成功，等待审核", toast())
        // Submitting sets is_team to 2 and stores one application, and a fresh profile then shows
        // the review text.
        assertEquals(2, demo.is_team)
        assertEquals("小明团", state.teamApplications.single().team_name)
        assertEquals("团长申请审核中", pageText(openProfile(), R.id.text_user_team_name))
    }

    /** the application's seven checks, in form order */
    @Test
    fun applyTeam_checksEachField() {
        val a = Robolectric.buildActivity(ApplyTeamActivity::class.java).setup().get()
        val fields = listOf(
            R.id.edit_apply_name to "请输入真实姓名", R.id.edit_mobile to "请输入电话号码", R.id.edit_id_card to "请输入身份证号码",
            R.id.edit_weixin to "请输入微信号", R.id.edit_qq to "请输入qq号", R.id.edit_qq_group to "请输入qq群号",
            R.id.text_team_name to "请输入团名")
        // Each pass submits with the next field empty, expects that field's message, then fills it
        // with "x1". The last field is filled without another submit, so nothing reaches the
        // server.
        for ((id, message) in fields) {
            tap(a, R.id.btn_sure)
            assertEquals(message, toast())
            type(a, id, "x1")
        }
        assertTrue(state.teamApplications.isEmpty())
    }

    /** J59: my addresses, default first, phone masked */
    @Test
    fun j59_addresses() {
        val a = openAddresses()
        // Row 0 is the default address: it shows the default marker and a phone with its middle
        // four digits masked.
        val first = row(a, 0)
        assertEquals("张三", first.findViewById<TextView>(R.id.text_address_name).text.toString())
        assertEquals("138****0000", first.findViewById<TextView>(R.id.text_address_phone).text.toString())
        assertEquals("北京市北京市东城区景山前街4号", first.findViewById<TextView>(R.id.text_address_address).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.image_address_mo).visibility)
        assertEquals("李四", row(a, 1).findViewById<TextView>(R.id.text_address_name).text.toString())
        assertEquals(View.GONE, row(a, 1).findViewById<View>(R.id.image_address_mo).visibility)
    }

    /** J60: add an address with the region picker and the default flag; the list shows it on return */
    @Test
    fun j60_addAddress() {
        // Kept as a controller so the list can be stopped while the add screen runs, then
        // restarted to reload.
        val list = Robolectric.buildActivity(AddressActivity::class.java,
            Intent(app, AddressActivity::class.java).putExtra("status", "1")).setup()
        TestServer.awaitReply { list.get().collectList.size == 2 }
        tap(list.get(), R.id.btn_address_add)
        list.pause().stop()
        val a = next(list.get(), AddAddressActivity::class.java)
        // The region picker needs every province from state.regions loaded first.
        TestServer.awaitReply { a.provinceItems.size == state.regions.size }
        type(a, R.id.edit_add_name, "王五")
        type(a, R.id.edit_add_phone, "1360000000")
        type(a, R.id.edit_add_address, "朝阳路1号")
        tap(a, R.id.relative_add_address)
        val picker = latestDialogView()
        // The third picker is the county, and index 1 gives the county whose id is 110105.
        views(picker).filterIsInstance<NumberPicker>()[2].value = 1
        views(picker).filterIsInstance<Button>().first { it.text == "确定" }.performClick()
        assertEquals("北京市北京市朝阳区", text(a, R.id.text_add_address))
        // a refused save leaves the form open for another try
        tap(a, R.id.btn_sure)
        // "1360000000" has ten digits, so the server refuses it. The loading dialog must be hidden
        // again so the form can be sent once more.
        TestServer.awaitReply { toast() == "请输入正确的手机号" }
        assertFalse(a.getLoadingDialog()!!.isShowing)
        type(a, R.id.edit_add_phone, "13600000000")
        // The checkbox makes the new address the default, and afterwards the user has exactly one
        // default address.
        a.findViewById<CheckBox>(R.id.image_select).performClick()
        tap(a, R.id.btn_sure)
        TestServer.awaitReply { a.isFinishing }
        assertEquals("保存成功", toast())
        val added = state.addresses.last()
        assertEquals("110105", added.county_id)
        assertEquals(1, added.is_default)
        assertEquals(1, state.addresses.count { it.uid == demo.uid && it.is_default == 1 })
        // Restarting reloads the list with three addresses, the new default first.
        list.restart().start().resume()
        TestServer.awaitReply { list.get().collectList.size == 3 }
        assertEquals("王五", list.get().collectList[0].username)
    }

    /** the add-address checks, in form order; nothing is sent */
    @Test
    fun addAddress_checks() {
        // Empty id and info extras open the screen for a new address.
        val a = Robolectric.buildActivity(AddAddressActivity::class.java,
            Intent(app, AddAddressActivity::class.java).putExtra("id", "").putExtra("info", "")).setup().get()
        val fields = listOf(R.id.edit_add_name to "请输入真实姓名", R.id.edit_add_phone to "请输入电话号码",
            R.id.edit_add_address to "请输入详细地址")
        // Each pass submits with the next field empty, expects its message, then fills the field.
        // Once all three are filled, the missing city is the last check, and the address count
        // stays at 2.
        for ((id, message) in fields) {
            tap(a, R.id.btn_sure)
            assertEquals(message, toast())
            type(a, id, "13600000000")
        }
        tap(a, R.id.btn_sure)
        assertEquals("请选择城市", toast())
        assertEquals(2, state.addresses.size)
    }

    /** J61: edit an address, come back, then delete the second row */
    @Test
    fun j61_editAndDeleteAddress() {
        val list = Robolectric.buildActivity(AddressActivity::class.java,
            Intent(app, AddressActivity::class.java).putExtra("status", "1")).setup()
        TestServer.awaitReply { list.get().collectList.size == 2 }
        settle()
        // Row 1's edit button opens AddAddressActivity filled with that address, whose id is 2.
        row(list.get(), 1).findViewById<View>(R.id.linear_address_edit).performClick()
        list.pause().stop()
        val edit = next(list.get(), AddAddressActivity::class.java)
        assertEquals("李四", text(edit, R.id.edit_add_name))
        assertEquals("上海市上海市黄浦区", text(edit, R.id.text_add_address))
        type(edit, R.id.edit_add_address, "南京东路200号")
        tap(edit, R.id.btn_sure)
        // The edit replaces the street in place, so the address count stays at 2.
        TestServer.awaitReply { edit.isFinishing }
        assertEquals("南京东路200号", state.address(2).address)
        assertEquals(2, state.addresses.size)
        // Restarting reloads the list; the wait also checks the changed street before the row is
        // used.
        list.restart().start().resume()
        TestServer.awaitReply { list.get().collectList.size == 2 && list.get().collectList[1].address == "南京东路200号" }
        settle()
        // Deleting row 1 removes address 2 on the server, leaving the default address as the only
        // row.
        row(list.get(), 1).findViewById<View>(R.id.linear_address_delete).performClick()
        TestServer.awaitReply { list.get().collectList.size == 1 }
        assertNull(state.address(2))
        assertEquals("张三", list.get().collectList[0].username)
    }

    /** J62: on the shipment screen, pick another address from the list; the shipment goes there */
    @Test
    fun j62_pickAddressForShipment() {
        // The extras name order 1 as the single checked order, and the screen first loads the
        // default address.
        val send = Robolectric.buildActivity(SendActivity::class.java, Intent(app, SendActivity::class.java)
            .putExtra("order_id_list", "1").putExtra("check_num", 1).putExtra("check_all", 1)).setup().get()
        TestServer.awaitReply { text(send, R.id.text_address_name) == "张三" }
        tap(send, R.id.relative_choose_address)
        val started = shadowOf(send).nextStartedActivityForResult
        // Request code 333 is used both to start the pick and as the result code AddressActivity
        // sets.
        assertEquals(333, started.requestCode)
        val pick = Robolectric.buildActivity(AddressActivity::class.java, started.intent).setup().get()
        TestServer.awaitReply { pick.collectList.size == 2 }
        settle()
        // Opened from this screen, a row tap finishes the list with the chosen AddressInfo under
        // "info".
        row(pick, 1).performClick()
        assertTrue(pick.isFinishing)
        assertEquals(333, shadowOf(pick).resultCode)
        val picked = shadowOf(pick).resultIntent
        assertEquals("李四", picked.getParcelableExtra<AddressInfo>("info")!!.username)
        // Feeding the result back replaces the address, and the screen shows ¥10.00 postage for
        // it.
        shadowOf(send).receiveResult(started.intent, 333, picked)
        assertEquals("李四", text(send, R.id.text_address_name))
        assertEquals("¥10.00", text(send, R.id.text_postage_price))
        tap(send, R.id.text_settlement_submit)
        // The shipment order for order 1 is stored with address_id 2, the picked address.
        TestServer.awaitReply { state.shipOrders.any { it.order_ids.contains(1) } }
        assertEquals(2, state.shipOrders.first { it.order_ids.contains(1) }.address_id)
    }
}
