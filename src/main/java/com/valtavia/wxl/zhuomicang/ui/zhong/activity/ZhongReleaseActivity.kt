/*
 * Lets a user publish a post with a title, a description and one uploaded picture, and closes the
 * screen once the server accepts the post. Tapping the picture opens a CustomPop that starts the
 * camera or the gallery through PictureSelector. It asks for camera and storage permissions first
 * when they are missing. The chosen file comes back in onActivityResult and is uploaded at once.
 * Both network calls go through HttpUtil and answer on the shared handler, keyed by UPLOAD_CODE or
 * ADD_GRAS_CODE, and each branch hides the loading dialog its request showed. The upload's id is
 * kept in imgarr, and submit posts only when the title, the description and imgarr are all filled.
 */
package com.valtavia.wxl.zhuomicang.ui.zhong.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Message
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.weight.CustomPop
import org.json.JSONObject

//发布
class ZhongReleaseActivity : ProActivity() {

    var boolean = false
    var pop: CustomPop? = null
    /**
     * Server id of the uploaded picture. It stays empty until an upload returns code 200, and
     * postRelease sends it as "icon".
     */
    var imgarr = ""
    /**
     * Filled from the edit fields on each submit click and read afterwards by postRelease.
     */
    var description = ""
    var title = ""
    var list = ""

    var chooseCameraOrPhoto = 1  // 1 照相机  2 相册

    val picPathList = ArrayList<String>()
    var cameraPath = ""

    override fun setContentView(): Int {
        return R.layout.ui_release
    }

    /**
     * msg.obj is cast to String for every message, so HttpUtil has to deliver the response body as
     * text. Messages with any other what value are ignored.
     */
    override fun handler(msg: Message) {
        var msgStr = msg.obj as String
        when (msg.what) {

            Config.UPLOAD_CODE -> {
                // Hides the dialog that onActivityResult showed when the upload started.
                loadingDialog!!.dismiss()
                val json = JSONObject(msgStr)
                val code = json.optInt("code")
                if (code == 200) {
                    val jsonObj = json.getJSONObject("data")
                    // A new successful upload replaces the previous id, so only the latest picture
                    // is posted. On failure the previous id and thumbnail stay.
                    imgarr = jsonObj.optString("id")
                    var url = jsonObj.optString("url")

                    // The returned url is shown in the same ImageView the user taps, so that view
                    // serves as both the preview and the picker.
                    ImageUtil.getInstance().loadRoundCircleImage(context, findViewById<ImageView>(R.id.image_add), url, 0, 1)
                } else {
                    showToastShort("请重新上传")
                }
            }

            Config.ADD_GRAS_CODE -> {
                // This dismisses the loading dialog that postRelease showed.
                loadingDialog!!.dismiss()
                val json = JSONObject(msgStr)
                val code = json.optInt("code")
                if (code == 200) {
                    // On success the screen closes. Otherwise the server's msg is shown and the
                    // form stays filled so the user can retry.
                    finish()
                    showToastShort("发布成功，等待后台审核")
                } else {
                    var msg = json.optString("msg")
                    showToastShort(msg)
                }

            }

        }
    }


    override fun initView() {
    }

    override fun initData() {
        // Sets the title text and colours the status bar and title bar with the same green.
        titleBar!!.setTitle("我想团")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
    }

    /**
     * Builds the JSON body from the values captured at submit plus the stored token. The response
     * comes back to the handler as ADD_GRAS_CODE.
     */
    private fun postRelease() {
        val json = JSONObject()

        json.put("token", Share.getToken(this))
        json.put("title", title)
        json.put("icon", imgarr)
        json.put("description", description)
        HttpUtil.getInstance().postJson(
            Config.ADD_GRAS_URL,
            json.toString(),
            Config.ADD_GRAS_CODE,
            "",
            handler
        )
        // Shown after the request is handed to HttpUtil and dismissed in the ADD_GRAS_CODE branch.
        loadingDialog!!.show()
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_release_submit).setOnClickListener {

            description = findViewById<EditText>(R.id.edit_release_bref).text.toString()
            title = findViewById<EditText>(R.id.edit_release_title).text.toString()

            // Checks run in order: title, description, picture. The first empty one shows its
            // toast and stops the click. Text is compared without trimming, so input of only
            // spaces passes.
            if (title == "") {
                showToastShort("请输入标题")
                return@setOnClickListener
            }
            if (description == "") {
                showToastShort("请输入商品描述")
                return@setOnClickListener
            }

            if (imgarr =="") {
                showToastShort("请上传商品缩略图")
                return@setOnClickListener
            }
            postRelease()

        }

        findViewById<ImageView>(R.id.image_add).setOnClickListener {
            checkPhotoPremission()
            chooseImage()
        }
    }

    /**
     * Clears picPathList and cameraPath, then shows a fresh CustomPop with the window alpha at 0.6
     * (1.0 − 0.4). Only onClose sets it back to 1.0.
     */
    private fun chooseImage() {
        picPathList.clear()
        cameraPath = ""
        pop = CustomPop(this)
        setAlpha(1.0f - 0.4f)
        pop!!.show(object : CustomPop.OnCheckListener {
            override fun onCamera() {

                chooseCameraOrPhoto = 1
                // 检查一系列权限
                if (!checkCameraPremission()) {
                    // In this branch the pop stays open and nothing launches yet.
                    // onRequestPermissionsResult opens the camera itself once all three
                    // permissions are granted.
                    ActivityCompat.requestPermissions(
                        this@ZhongReleaseActivity, arrayOf(
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), CustomPop.CAMERA_PERMISSION_CODE
                    )
                } else {
                    // Captures one photo with compression. The result returns to onActivityResult
                    // under CHOOSE_REQUEST.
                    PictureSelector.create(this@ZhongReleaseActivity)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST)

                    pop!!.dismiss()

                }
            }

            override fun onPhoto() {

                chooseCameraOrPhoto = 2

                if (!checkPhotoPremission()) {
                    ActivityCompat.requestPermissions(
                        this@ZhongReleaseActivity, arrayOf(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), CustomPop.PHOTO_PERMISSION_CODE
                    )
                } else {
                    // Opens the gallery for exactly one image (min and max 1), with no crop,
                    // compression on and the in-gallery camera entry enabled. The result also uses
                    // CHOOSE_REQUEST.
                    PictureSelector.create(this@ZhongReleaseActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)
                        .maxSelectNum(1)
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
                }
            }

            override fun onClose() {
                pop!!.dismiss()
                setAlpha(1.0f)
            }
        })

    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CustomPop.CAMERA_PERMISSION_CODE) {
            // The indexes follow the order of the requested array: CAMERA, READ_EXTERNAL_STORAGE,
            // WRITE_EXTERNAL_STORAGE. All three must be granted before the camera opens. An
            // interrupted request has no results.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
            ) {
                PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .compress(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        } else if (requestCode == CustomPop.PHOTO_PERMISSION_CODE) {
            // Index 0 is READ_EXTERNAL_STORAGE and index 1 is WRITE_EXTERNAL_STORAGE, matching the
            // request in onPhoto. An interrupted request has no results.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                // After a grant the gallery allows up to 9 images, but onActivityResult uploads
                // only the first.
                PictureSelector.create(this)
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
            }
        }


    }


    /**
     * 图片选择结果回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored, which leaves imgarr and the thumbnail unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                Log.i("toby", "path---------->" + selectList.size)
                // Every launch sets compress(true), and the compressPath of item 0 is the one file
                // sent. The answer arrives on the handler as UPLOAD_CODE.
                HttpUtil.getInstance().postImageOneNoProgress(
                    Config.UPLOAD_IMAGE_URL,
                    selectList[0].compressPath,
                    Config.UPLOAD_CODE,
                    handler
                )
                // The dialog stays up until the UPLOAD_CODE reply dismisses it.
                loadingDialog!!.show()

            }
        }
    }


}
