/*
 * Shows and edits the signed-in user's profile. On start it posts the token to the user-info
 * endpoint, and the reply in handler fills the name, email and avatar views and copies their
 * values into the activity's fields. Saving through the title bar's right button reads the two
 * text fields and posts nickname, email, head_icon and token; a successful reply closes the
 * screen. A new avatar goes through a camera/gallery chooser, runtime permission checks and
 * PictureSelector; onActivityResult then uploads the compressed file, and the upload reply stores
 * the returned id and saves the profile at once. Every network reply arrives in handler and is
 * told apart by the request code passed with each post.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.UserInfo
import com.valtavia.wxl.zhuomicang.ui.login.ChangePhoneActivity
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.login.WebViewActivity
import com.valtavia.wxl.zhuomicang.utils.TipsDialog
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.weight.CustomPop
import com.yanzhenjie.alertdialog.AlertDialog

import org.json.JSONObject

/**
 * The public fields mirror the profile as last loaded or edited, and editInfo sends whatever they
 * hold at the moment it is called.
 */
class EditInfoActivity : ProActivity() {
    /**
     * Holds the avatar id sent to the server, not a URL: it is set from userinfo.head_icon on load
     * and replaced by data.id after an upload, while the URL is only used to draw the image.
     */
    var head_icon = ""
    var nickname = ""
    var email = ""
    var birthday = ""
    /**
     * Shared by the avatar chooser and the agreement dialog; each call builds a new dialog and
     * overwrites this reference, and the listeners read the field when clicked, so they act on the
     * most recently created dialog.
     */
    private var dialog_tips: android.app.Dialog? = null
    /**
     * Copied from the user-info reply; zero hides the account-cancellation row and any other value
     * shows it.
     */
    var cancel_user = 0

    override fun setContentView(): Int {
        return R.layout.activity_edit
    }

    override fun initView() {}
    /**
     * Styles the title bar and fires the user-info request; the views stay empty until its reply
     * reaches handler.
     */
    override fun initData() {
        setStatusBar(R.color.green)
        titleBar!!.title = "个人资料"
        titleBar!!.setRightColor(ContextCompat.getColor(this, R.color.white))
        titleBar!!.rightTitle = "保存"
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        getInfo()
        // The label reads V followed by versionName, or V followed by the fallback text when the
        // lookup fails.
        findViewById<TextView>(R.id.textBanben).setText("V"+getVersion())
    }

    /**
     * Looks up this app's own package; any exception is printed and replaced by a fixed message,
     * so callers never see an exception, though versionName itself may be null.
     */
    fun getVersion(): String? {
        return try {
            val manager: PackageManager = this.getPackageManager()
            val info: PackageInfo = manager.getPackageInfo(this.getPackageName(), 0)
            info.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            "无法获取到版本号"
        }
    }

    /**
     * Saving takes the current text of both views and overwrites the values loaded from the
     * server, while head_icon keeps the value from load or from the latest upload.
     */
    override fun onRightClick(v: View) {
        //编辑信息
        nickname = findViewById<EditText>(R.id.edit_info_name).text.toString()
        email = findViewById<EditText>(R.id.edit_info_email).text.toString()
        editInfo()
    }

    override fun initListener() {
        //修改密码
        findViewById<RelativeLayout>(R.id.relative_edit_pwd).setOnClickListener {
            val intent = Intent(this, ChangePwdActivity::class.java)
            startActivity(intent)
        }
        //注销
        findViewById<RelativeLayout>(R.id.relative_zhuxiao).setOnClickListener {
            // The callback acts only when the clicked view is the confirm button: it clears the
            // stored uid and token, opens login, then finishes this activity and every activity
            // AppManager tracks.
            val dialog = TipsDialog(getContext(),object : TipsDialog.OnClick{
                override fun click(view: View) {
                    if(view.id==R.id.tv_confirm){
                        Share.clearUidOrToken(getContext())
                        val intent = Intent(getContext(), LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                        AppManager.getInstance().finishAllActivity()
                    }
                }
            })
            dialog.show()
            dialog.setTipsTitle("注销提示")
            dialog.setTips("账户注销后不能再使用该账户，也将无法找回您的帐号中及与帐号相关的任何内容或信息")
        }
        findViewById<RelativeLayout>(R.id.relative_edit_phone).setOnClickListener {
            val intent = Intent(this, ChangePhoneActivity::class.java)
            // Passes status as the string "2" under the key ChangePhoneActivity reads.
            intent.putExtra("status", "2")
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.relative_edit_head).setOnClickListener {
            dialog_head()
        }
        findViewById<Button>(R.id.btn_edit_out).setOnClickListener {
            outLogin()
        }
        // Both the agreement label and the policy label open the same combined dialog.
        findViewById<TextView>(R.id.text_info_xie).setOnClickListener {
            dialog_Explain()
        }
        findViewById<TextView>(R.id.text_info_zheng).setOnClickListener {
            dialog_Explain()
        }
    }

    /**
     * 编辑信息接口
     */
    private fun editInfo() {
        // Builds the body from the fields as they are now, so an empty email or head_icon is sent
        // as an empty string; the reply comes back to handler tagged EDIT_INFO_CODE.
        val json = JSONObject()
        json.put("nickname", nickname)
        json.put("email", email)
        json.put("head_icon", head_icon)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.EDIT_INFO_URL, json.toString(), Config.EDIT_INFO_CODE, "", handler)
    }

    /**
     * 获取个人信息接口
     */
    private fun getInfo() {
        // Only the token is sent; the reply comes back to handler tagged USER_INFO_CODE.
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.USER_INFO_URL, json.toString(), Config.USER_INFO_CODE, "", handler)
    }

    //退出登录
    private fun outLogin() {
        // Logout follows the same sequence as cancellation: clear credentials, open login, then
        // finish all tracked activities. The dialog cannot be dismissed by tapping outside it.
        AlertDialog.newBuilder(getContext()).setCancelable(false)
            .setTitle("提示").setMessage("确定退出当前账户？")
            .setPositiveButton("确定") { dialog, which ->
                dialog.dismiss()
                Share.clearUidOrToken(this)
                val intent = Intent(getContext(), LoginActivity::class.java)
                startActivity(intent)
                finish()
                AppManager.getInstance().finishAllActivity()
            }.setNegativeButton("取消") { dialog, which ->
                dialog.dismiss()
            }.show()
    }

    /**
     * 选择头像来源（拍照或相册）的弹窗
     */
    private fun dialog_head() {
        // Reuses the dialog_edit_sex layout; its linear_edit_man row opens the camera and its
        // linear_edit_woman row opens the gallery.
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.dialog_edit_sex, null)
        dialog_tips = android.app.AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // show() comes before setContentView because an AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier; only after this can findViewById
        // on the dialog find the rows.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(layout)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        //拍照
        dialog_tips!!.findViewById<LinearLayout>(R.id.linear_edit_man).setOnClickListener {
            // The camera needs three permissions. If any is missing, an explanation dialog appears
            // first, and only its confirm button triggers the request, whose outcome is handled in
            // onRequestPermissionsResult.
            if (checkCameraPremission()) {
                PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .compress(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }else{
                AlertDialog.newBuilder(getContext()).setCancelable(false)
                    .setTitle("提示").setMessage("使用此功能需要先授权相机相册权限，用于拍摄照片或者选择相册中的图片上传头像等功能")
                    .setPositiveButton("确定") { dialog, which ->
                        dialog.dismiss()

                        ActivityCompat.requestPermissions(this, arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), CustomPop.CAMERA_PERMISSION_CODE)

                    }.setNegativeButton("取消") { dialog, which ->
                        dialog.dismiss()
                    }.show()
            }
            // The chooser closes after either choice, whether the picker opened or a permission
            // request began.
            dialog_tips!!.dismiss()
        }
        //相册
        dialog_tips!!.findViewById<LinearLayout>(R.id.linear_edit_woman).setOnClickListener {
            // Gallery options: one image, compressed, with a 1:1 ratio and cropping off.
            // Compression matters because onActivityResult uploads compressPath. The gallery
            // requests its two storage permissions directly, without an explanation dialog.
            if (checkPhotoPremission()) {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .minSelectNum(1)
                    .previewImage(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)
                    .enableCrop(false)
                    .compress(true)
                    .glideOverride(160, 160)
                    .withAspectRatio(1, 1)
                    .rotateEnabled(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }else{
                ActivityCompat.requestPermissions(this, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), CustomPop.PHOTO_PERMISSION_CODE)
            }

            dialog_tips!!.dismiss()
        }
    }

    // 权限回调
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Repeats the picker setup from dialog_head once every permission requested for that code
        // is granted. A denial does nothing, and the user has to tap the row again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CustomPop.CAMERA_PERMISSION_CODE) { //相机相册权限;
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before indexing; the camera request asked for three permissions.
            if (grantResults.size >= 3
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED ) {
                PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .compress(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        } else if (requestCode == CustomPop.PHOTO_PERMISSION_CODE) { //相册权限
            // The gallery request asked for two permissions, so two results must be present and
            // both granted.
            if (grantResults.size >= 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                ) {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .minSelectNum(1)
                    .previewImage(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)
                    .enableCrop(false)
                    .compress(true)
                    .glideOverride(160, 160)
                    .withAspectRatio(1, 1)
                    .rotateEnabled(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }
    }
    /**
     * Each branch casts msg.obj to String and dismisses loadingDialog before parsing. An upload
     * success stores the id, draws the returned URL and saves at once with the nickname and email
     * fields. Those fields are read from the views only in onRightClick, so text typed but not yet
     * saved is not sent here.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        if (msg.what == Config.UPLOAD_CODE) {
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(result)
            if (jsonObject.optInt("code") == 200) {
                val data = jsonObject.optJSONObject("data")
                // data is asserted non-null, so a 200 reply without a data object throws.
                head_icon = data!!.optString("id")
                val url = data.optString("url")
                ImageUtil.getInstance().loadCircleImage(this, findViewById(R.id.image_head), url,0)
                editInfo()
            } else {
                showToastShort("请重新上传")
            }
        } else if (msg.what == Config.USER_INFO_CODE) {
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(result)
            if (jsonObject.optInt("code") == 200) {
                // data is taken as a string and parsed by Gson. nickname, email, head_img and
                // head_icon come from the nested userinfo object, and cancel_user comes from the
                // top level.
                val data = jsonObject.optString("data")
                val userInfo = gson!!.fromJson(data, UserInfo::class.java)
                // An empty nickname leaves the view empty and shows a placeholder hint instead, so
                // saving without typing sends an empty nickname.
                if (userInfo.userinfo.nickname == "") {
                    findViewById<EditText>(R.id.edit_info_name).hint = "暂无昵称"

                } else {
                    findViewById<EditText>(R.id.edit_info_name).setText(userInfo.userinfo.nickname)
                }
                // The reply can arrive after the activity is destroyed, and loading an image into
                // a destroyed context is skipped.
                if (!isDestroyed) {
                    ImageUtil.getInstance().loadCircleImage(getContext(), findViewById(R.id.image_head), userInfo.userinfo.head_img,0)
                }
                findViewById<EditText>(R.id.edit_info_email).setText(userInfo.userinfo.email)
                email = userInfo.userinfo.email
                head_icon = userInfo.userinfo.head_icon.toString()
                nickname = userInfo.userinfo.nickname
                cancel_user = userInfo.cancel_user
                if(cancel_user==0){
                    findViewById<LinearLayout>(R.id.linear_zhuxiao).visibility=View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.linear_zhuxiao).visibility=View.VISIBLE
                }
            }
        } else if (msg.what == Config.EDIT_INFO_CODE) {
            // On code 200 the screen finishes and the server's msg is shown. Any other code only
            // shows msg and keeps the screen open with the user's input.
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(result)
            if (jsonObject.optInt("code") == 200) {
                finish()
                val data = jsonObject.optString("msg")
                showToastShort(data)
            } else {
                val data = jsonObject.optString("msg")
                showToastShort(data)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful PictureSelector results are handled. Single selection means index 0 is
        // the one chosen image, and its compressed file is uploaded with reply code UPLOAD_CODE.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectorList = PictureSelector.obtainMultipleResult(data)
            Log.i("toby", "path---------->" + selectorList[0].compressPath)
            HttpUtil.getInstance()
                .postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, selectorList[0].compressPath, Config.UPLOAD_CODE, handler)
            // The loading dialog is shown after the upload is queued and is dismissed when handler
            // receives UPLOAD_CODE.
            loadingDialog!!.show()
        }
    }
    private fun dialog_Explain() {
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.dialog_xieyi, null)
        dialog_tips = android.app.AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(layout)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val wm = windowManager
        val d = wm.defaultDisplay // 获取屏幕宽、高用
        val p = dialog_tips!!.window!!.attributes // 获取对话框当前的参数值
        // The dialog window is widened to the full display width, and its vertical offset is set
        // to the display height.
        p.width = d.width
        p.y = d.height
        dialog_tips!!.window!!.attributes = p
        // The text is built in two pieces so each piece's span offsets count from zero.
        // SpannableStringBuilder.append copies spans, so xy1's spans move forward by xy's length
        // inside xyall.
        var xy = SpannableStringBuilder()
        var xy1 = SpannableStringBuilder()
        var xyall = SpannableStringBuilder()
        xy.append("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息，你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n你可阅读")
            .append("《服务协议》").append("和")
        xy1.append("《隐私政策》").append("了解详细信息。如你同意请点击“同意”开始接受我们的服务")
        // 113 and 118 are fixed character offsets into xy, so editing the preceding text changes
        // which characters become the clickable, coloured link; the link opens WebViewActivity
        // with type "1".
        xy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@EditInfoActivity, WebViewActivity::class.java)
                intent.putExtra("type", "1")
                startActivity(intent)
            }
        }, 113, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        xy.setSpan(
            ForegroundColorSpan(Color.parseColor("#7dcdbb")),
            113,
            118,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpan.
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).movementMethod =
            LinkMovementMethod.getInstance()
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text = xy
        // Offsets 0 to 6 cover the six characters of 《隐私政策》 at the start of xy1, and a tap opens
        // WebViewActivity with type "2".
        xy1.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@EditInfoActivity, WebViewActivity::class.java)
                intent.putExtra("type", "2")
                startActivity(intent)
            }
        }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text = xy1
        xy1.setSpan(
            ForegroundColorSpan(Color.parseColor("#7dcdbb")),
            0,
            6,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        xyall.append(xy).append(xy1)

        // The text finally shown is xyall, which carries both links and both colours.
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).setText(xyall)

        // Both buttons only dismiss the dialog; neither choice is stored or sent anywhere.
        dialog_tips!!.findViewById<TextView>(R.id.text_order_sure).setOnClickListener {
            dialog_tips!!.dismiss()
        }
        dialog_tips!!.findViewById<TextView>(R.id.text_cancel).setOnClickListener {
            dialog_tips!!.dismiss()
        }
    }
}
