/*
 * Runs a feedback form. It loads the list of problem types from the server, lets the user pick one
 * type in a bottom dialog, attaches images from the camera or gallery, and submits the type id,
 * the text and the image ids. Each network call posts its JSON reply to handler(), and the Config
 * code on the message picks the branch. Shared fields carry state between steps: arrayList caches
 * the types, reason holds the chosen type id, and imgarr, list and collectList grow as each image
 * upload succeeds. A submit only goes out after a type has been chosen in the dialog and the
 * content is non-empty.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.adapter.AddGridAdapter
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.ReasonAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.weight.CustomPop
import kotlinx.android.synthetic.main.activity_feedback.*
import org.json.JSONObject

class FeedbackActivity : ProActivity() {
    var adapter: AddGridAdapter? = null
    /**
     * Set when the type field is tapped before any types have loaded, so that the
     * FEEDBACK_TYPE_CODE reply opens the dialog. Nothing in this class sets it back to false, so
     * every later type reply also opens the dialog.
     */
    var showTypesWhenLoaded = false
    private var dialog_tips: Dialog? = null
    var pop: CustomPop? = null
    var position = 0
    /**
     * Comma-separated ids of the uploaded images, sent as "icon". For example, after uploads
     * return ids 12 and 15, it holds "12,15".
     */
    var imgarr = ""
    /**
     * One MessageInfo per uploaded image, with title set to the URL and id to the image id. This
     * list backs the grid adapter.
     */
    var collectList = ArrayList<MessageInfo>()
    private val clickListener = { v: View ->
        when (v.id) {
            R.id.item_grida_image -> {
                // The grid cell's tag must be an Int, or this cast throws ClassCastException.
                position = v.tag as Int
                Log.i("toby", "position----------->$position")
                checkPhotoPremission()
                chooseImage()
            }
        }
    }
    var content = ""
    var mobile = ""
    /**
     * Id of the selected problem type. An empty string means none is chosen, and the submit button
     * refuses to post in that case.
     */
    internal var reason = ""
    /**
     * Problem types from the server. addAll appends, so each repeated load adds another copy of
     * the entries.
     */
    val arrayList = ArrayList<MessageInfo>()

    override fun setContentView(): Int = R.layout.activity_feedback
    override fun initView() {
    }

    /**
     * msg.obj must be the raw JSON string of the reply. Every branch dismisses the loading dialog
     * first and treats only "code" == 200 as success.
     */
    override fun handler(msg: Message) {
        val s = msg.obj as String
        when (msg.what) {
            Config.UPLOAD_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(s)
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.getJSONObject("data")
                    val img_id = data.optString("id")
                    val url = data.optString("url")
                    // Adds the new image to the id and URL strings and to the grid.
                    updatePic(url, img_id)
                    showToastShort("上传成功")
                } else {
                    showToastShort("请重新上传")
                }
            }
            Config.FEEDBACK_TYPE_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(s)
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.optString("data")
                    // The TypeToken keeps the generic element type, which erasure would otherwise
                    // lose, so Gson builds MessageInfo objects rather than maps.
                    val arr = gson!!.fromJson<ArrayList<MessageInfo>>(data, object : TypeToken<ArrayList<MessageInfo>>() {

                    }.type)
                    arrayList.addAll(arr)
                    if (showTypesWhenLoaded) {
                        dialog_tips()
                    }
                }
            }
            Config.FEEDBACK_SUBMIT_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(s)
                // On success the activity finishes. The server's "msg" is shown as a toast in both
                // the success and failure cases.
                if (jsonObject.optInt("code") == 200) {
                    finish()
                }
                val msg1 = jsonObject.optString("msg")
                showToastShort(msg1)
            }
        }
    }

    override fun initData() {
        // Sets up the title bar and the grid before the type request starts, so the list of types
        // begins loading as soon as the screen opens.
        getTitleBar()!!.setTitle("意见反馈")
        setStatusBar(R.color.green)
        getTitleBar()!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        initAdapter()
        getFeedbackType()
    }

    private fun getFeedbackType() {//获取问题类型
        val json = JSONObject()
        // The reply comes back to handler() under FEEDBACK_TYPE_CODE.
        json.put("token", Share.getToken(this))
        //请求数据
        HttpUtil.getInstance().postJson(Config.FEEDBACK_TYPE_URL, json.toString(), Config.FEEDBACK_TYPE_CODE, "", handler)
        loadingDialog!!.show()
    }


    /**
     * Sends the token, the image ids (imgarr), the text and the type id (reason). The validation
     * is done by the submit listener, not here.
     */
    private fun postFeedback() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("icon", imgarr)
        json.put("content", content)
        json.put("type_id", reason)
        //请求数据
        HttpUtil.getInstance().postJson(Config.FEEDBACK_SUBMIT_URL, json.toString(), Config.FEEDBACK_SUBMIT_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun initListener() {
        // setOnClickListener keeps only the latest listener, so the validating listener set
        // further down replaces this empty one.
        btn_feedback_submit.setOnClickListener {

        }
        // Uses the cached types when present. Otherwise it refetches them and lets the reply open
        // the dialog.
        text_feedback_type.setOnClickListener {
            if (arrayList.isNotEmpty()) {
                dialog_tips()

            } else {
                showTypesWhenLoaded = true
                getFeedbackType()
            }
        }
        btn_feedback_submit.setOnClickListener {
            // Checks the type before the content. The text is not trimmed, so text made only of
            // spaces counts as content.
            content = edit_feed_content.text.toString()
            if (reason == "") {
                showToastShort("请选择问题类型")
            } else if (content == "") {
                showToastShort("请输入内容")
            } else {
                postFeedback()
            }
        }
    }

    private fun initAdapter() {
        // Rebuilt from collectList each time an upload succeeds.
        adapter = AddGridAdapter(this, collectList, clickListener, 0)
        noScrollgridview.adapter = adapter
    }

    private fun dialog_tips() {

        // Opening the dialog clears the earlier choice until the user confirms a new one.
        // text_feedback_type still shows the old label meanwhile.
        reason = ""
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_reason, null)
        dialog_tips = AlertDialog.Builder(this).create()
        val window = dialog_tips!!.window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The custom view is set after show(), so it replaces the content that AlertDialog
        // installs when it is first shown.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(dialogView)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val m = windowManager
        val d = m.defaultDisplay
        val p = dialog_tips!!.window!!.attributes
        p.width = d.width//dialog 宽度为屏幕宽度
        // Uses the full screen width, and a y offset equal to the screen height pushes the dialog
        // toward the bottom edge.
        p.y = d.height//dialog 纵向偏移为屏幕高度
        dialog_tips!!.window!!.attributes = p
        val recyclerView = dialogView.findViewById<View>(R.id.recycler_reason) as RecyclerView
        val btn_tips_do = dialogView.findViewById<Button>(R.id.btn_sure)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = ReasonAdapter(this, arrayList)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        btn_tips_do.setOnClickListener {
            reason = ""
            // selectedId and selectedItem are read as parallel lists. Only the first entry is
            // used, so one type id is sent even if several are selected.
            if (adapter.selectedId.size > 0) {//有选中
                dialog_tips!!.dismiss()
                reason = adapter.selectedId[0]
                text_feedback_type.text = adapter.selectedItem[0]
            } else {
                showToastShort("请选择问题类型")
            }
        }
    }

    private fun updatePic(url: String, img_id: String) {
        // The first image starts the strings and later ones are appended after a comma. For
        // example, ids "7" then "9" give "7,9", and list gets the matching URLs.
        if (imgarr == "") {
            imgarr = img_id
            list = url
        } else {
            imgarr += "," + img_id
            list += "," + url
        }
        val message = MessageInfo()
        message.title = url
        message.id = img_id
        collectList.add(message)
        initAdapter()
    }

    var list = ""
    var chooseCameraOrPhoto = 1//记录是相机还是相册
    val picPathList = ArrayList<String>()
    var cameraPath = ""


    ///拍照相关
    private fun chooseImage() {
        // Clears the earlier picker state and dims the window to 0.6 while the popup is open. Only
        // onClose restores the alpha to 1.
        picPathList.clear()
        cameraPath = ""
        pop = CustomPop(this)
        this.setAlpha(0.6f)
        pop!!.show(object : CustomPop.OnCheckListener {
            override fun onCamera() {
                chooseCameraOrPhoto = 1
                //相机的逻辑
                if (checkCameraPremission()) {
                    // The result arrives in onActivityResult under CHOOSE_REQUEST. The popup is
                    // dismissed here only when the permission is already held.
                    PictureSelector.create(this@FeedbackActivity)
                            .openCamera(PictureMimeType.ofImage())
                            .compress(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST)
                    pop!!.dismiss()
                } else {
                    // The reply arrives in onRequestPermissionsResult under
                    // CAMERA_PERMISSION_CODE, which launches the camera if the permissions are
                    // granted.
                    ActivityCompat.requestPermissions(this@FeedbackActivity, arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE), CustomPop.CAMERA_PERMISSION_CODE)
                }
            }

            override fun onPhoto() {
                chooseCameraOrPhoto = 2
                //相册的逻辑
                if (checkPhotoPremission()) {
                    // Allows one to nine images with compression. Each chosen image becomes a
                    // separate upload in onActivityResult.
                    PictureSelector.create(this@FeedbackActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .minSelectNum(1)
                            .maxSelectNum(9)
                            .previewImage(true)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .isCamera(true)
                            .enableCrop(false)
                            .compress(true)
                            .glideOverride(160, 160)
                            .withAspectRatio(1, 1)
                            .rotateEnabled(false)
                            .forResult(PictureConfig.CHOOSE_REQUEST)
                    pop!!.dismiss()
                } else {
                    ActivityCompat.requestPermissions(this@FeedbackActivity, arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE), CustomPop.PHOTO_PERMISSION_CODE)
                }
            }

            override fun onClose() {
                pop!!.dismiss()
                this@FeedbackActivity.setAlpha(1f)
            }
        })
    }

    /**
     * Launches the picker again once the requested permissions are granted. If any permission is
     * denied, nothing happens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CustomPop.CAMERA_PERMISSION_CODE) {
            // Indexes follow the order the permissions were requested in: camera, read, write.
            // The arrays are empty when the request was interrupted.
            if (grantResults.size >= 3
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                PictureSelector.create(this).openCamera(PictureMimeType.ofImage()).compress(true).forResult(PictureConfig.CHOOSE_REQUEST)
            }
        } else if (requestCode == CustomPop.PHOTO_PERMISSION_CODE) {
            if (grantResults.size >= 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // After a grant, the gallery opens in single-selection mode without preview. The
                // direct path in onPhoto allows up to nine images.
                PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)
                        .previewImage(false)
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


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //结果回调
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Every launch sets compress(true), and compressPath is the file that gets
                    // uploaded.
                    val mSelectList = PictureSelector.obtainMultipleResult(data)
                    Log.i("toby", "path---------->" + mSelectList[0].compressPath)
                    // Starts one upload per image. Each reply reaches the UPLOAD_CODE branch on
                    // its own, so ids are appended in the order the replies arrive, and the first
                    // reply dismisses the loading dialog.
                    for (i in mSelectList.indices) {
                        HttpUtil.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, mSelectList[i].compressPath, Config.UPLOAD_CODE, handler)
                        loadingDialog!!.show()
                    }
                }
            }
        }

    }

}
