/*
 * Lets a signed-in user publish a post with a title, body text, a two-level category and images.
 * Each request goes out through HttpUtil with a response code, and every reply arrives in handler,
 * which branches on that code. Picking a category is a loop: getType fetches a list, its reply
 * opens the popup built by dialogPai, and the tapped item either sets the first level and fetches
 * its children or sets the second level. Images chosen with PictureSelector are uploaded
 * separately in onActivityResult, and updatePic appends each successful reply to the id string
 * that postRelease sends as "icon".
 */
package com.valtavia.wxl.zhuomicang.ui.find.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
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
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.zhong.adapter.ZhongreasonAdapter
import com.valtavia.wxl.zhuomicang.weight.MyGridview
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.weight.CustomPop

import org.json.JSONObject

class FindReleaseActivity : ProActivity(){
    var adapter: AddGridAdapter? = null
    var boolean: Boolean = false
    var pop: CustomPop? = null
    private var popupWindow: PopupWindow? = null
    var position: Int = 0

    /**
     * Parent id for the next category request. Empty means the top level is being listed; after a
     * first-level pick it holds that item's id, which makes the next pick count as the second
     * level.
     */
    var pid = "";
    var title = "";
    /**
     * Comma-separated ids of the uploaded images, in the order the uploads succeeded. Empty until
     * the first upload succeeds, and the submit check rejects it while empty.
     */
    var imgarr = "";

    var collectList = ArrayList<MessageInfo>()
    /**
     * Handles taps on grid cells; the tapped cell's position is read from the view tag as an Int,
     * then the image chooser opens.
     */
    private val clickListener = { view: View ->
        if(view.id == R.id.item_grida_image){
            position = view.tag as Int
            Log.i("toby","position----------->$position")
            checkPhotoPremission()
            chooseImage()
        }
    }
    var content ="";
    var mobile = "";
    /**
     * Comma-separated image URLs, built in step with imgarr.
     */
    var list="";
    /**
     * Set to 1 when the camera is chosen and 2 when the gallery is chosen.
     */
    var chooseCameraOrPhoto = 1
    val picPathList = ArrayList<String>()
    var cameraPath = ""
    /**
     * type1 and type2 are the chosen category ids that get submitted; the _name fields hold only
     * the labels shown as "first/second".
     */
    var type1="";
    var type2="";
    var type1_name="";
    var type2_name="";
    override fun setContentView(): Int {
        return R.layout.ui_find_release
    }

    /**
     * msg.obj is cast to String for every code, so each reply routed here must carry the response
     * text. Each branch first dismisses the loading dialog that its request showed.
     */
    override fun handler(msg: Message) {
        val str = msg.obj as String
        when (msg.what) {
            // A reply with code 200 must contain a "data" object; getJSONObject throws if it is
            // missing. Any other code only asks the user to upload again.
            Config.UPLOAD_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(str)
                if (jsonObject.optInt("code") == 200) {
                    val obj = jsonObject.getJSONObject("data")
                    val id = obj.optString("id")
                    val url = obj.optString("url")
                    updatePic(url,id)
                    showToastShort("上传成功")
                } else {
                    showToastShort("请重新上传")
                }

            }
            // The server's "msg" is shown whether or not the submit succeeded; only code 200
            // closes the screen.
            Config.FIND_SUBMIT_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(str)
                if (jsonObject.optInt("code") == 200) {
                    finish()
                }
                val msg = jsonObject.optString("msg")
                showToastShort(msg)
            }
            // A successful reply replaces arrayList with the new level, closes any popup that is
            // still open and opens a fresh one from dialogPai.
            Config.FIND_SORT_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(str)
                if (json.optInt("code") == 200) {
                    val data = json.getString("data")
                    arrayList =
                        gson!!.fromJson<ArrayList<MessageInfo>>(data, object : TypeToken<ArrayList<MessageInfo>>() {}.type)
                    if(popupWindow!=null){
                        if(popupWindow!!.isShowing){
                            popupWindow!!.dismiss()
                        }
                    }
                    dialogPai()
                }

            }
        }
    }

    override fun initData() {
        titleBar!!.setTitle("发布")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
        initAdapter()
    }

    /**
     * Sends the fields that the submit button has already checked; icon carries the
     * comma-separated image ids, for example "5,9".
     */
    private fun postRelease() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("title",title)
        jsonObject.put("icon",imgarr)
        jsonObject.put("type1",type1)
        jsonObject.put("type2",type2)
        jsonObject.put("content", content)
        HttpUtil.getInstance().postJson(Config.FIND_SUBMIT_URL,jsonObject.toString(), Config.FIND_SUBMIT_CODE, "", handler)
        loadingDialog!!.show()
    }


    /**
     * type is always 1. The pid value decides which level comes back: empty for the top
     * categories, a first-level id for its children.
     */
    private fun getType() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("type",1)
        jsonObject.put("pid",pid)
        HttpUtil.getInstance().postJson(Config.FIND_SORT_URL,jsonObject.toString(), Config.FIND_SORT_CODE, "", handler)
        loadingDialog!!.show()
    }


    override fun initListener() {
        // The checks run in this order: login, category, content, title, images. The first one
        // that fails stops the submit, so the user sees one prompt at a time.
        findViewById<Button>(R.id.btn_find_sure).setOnClickListener {
           content = findViewById<EditText>(R.id.edit_feed_content).text.toString()
            title = findViewById<EditText>(R.id.edit_find_title).text.toString()
            // An empty token is treated as not signed in, and the user is sent to LoginActivity
            // instead of posting.
            if (Share.getToken(this) == "")  {
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            if(type1==""||type2==""){
                showToastShort("请选择分类")
                return@setOnClickListener
            }
           if(content == ""){
               showToastShort("请输入内容详情")
               return@setOnClickListener
           }
            if(title ==""){
                showToastShort("请输入标题")
                return@setOnClickListener
            }
            if(imgarr==""){
                showToastShort("请上传图片")
                return@setOnClickListener
            }

            postRelease()
        }

        // 选择分类
        findViewById<TextView>(R.id.text_find_type).setOnClickListener {
            // Clearing pid restarts the choice at the top level. type1 and type2 keep their old
            // values until new picks replace them.
            pid=""
            getType()
        }
    }

    /**
     * Builds a new adapter over collectList and binds it to the grid. Other methods call this to
     * redraw the grid after the list changes.
     */
    private fun initAdapter() {
        adapter = AddGridAdapter(this@FindReleaseActivity, collectList, clickListener,0)
        findViewById<MyGridview>(R.id.noScrollgridview).adapter = adapter
    }
    /**
     * 上传图片成功后需要做的操作
     */
    private fun updatePic(url:String,img_id:String) {
       // The first id starts the strings, and later ids are appended with commas. For example,
       // uploads returning ids 5 and then 9 give imgarr "5,9", and the URLs go into list in the
       // same order.
       if(imgarr==""){
           imgarr=img_id
           list=url
       }else{
           imgarr="$imgarr,$img_id"
           list="$list,$url"
       }

        // MessageInfo is reused as a grid item, with the image URL in title and the upload id in
        // id.
        val messageInfo = MessageInfo()
        messageInfo.title=url
        messageInfo.id=img_id
        collectList.add(messageInfo)
        initAdapter()
    }


    /**
     * Clearing the previous paths first means leftovers from an earlier choice are not kept.
     */
    private fun chooseImage() {
        picPathList.clear()
        cameraPath = ""
        pop = CustomPop(this)
        // Dims the screen behind the chooser. Only onClose shown here sets the alpha back to 1.
        setAlpha(0.6f)
        pop!!.show(object: CustomPop.OnCheckListener{
            override fun onCamera() {
                // If permission is missing, the chooser stays open and onRequestPermissionsResult
                // opens the camera once the user grants it.
                chooseCameraOrPhoto = 1
                //权限判断
                if (checkCameraPremission()){
                    //权限已经被授予
                    PictureSelector.create(this@FindReleaseActivity)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)

                        .forResult(PictureConfig.CHOOSE_REQUEST)
                    pop!!.dismiss()
                }else{
                    //申请权限
                    ActivityCompat.requestPermissions(this@FindReleaseActivity,
                        arrayOf(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        CustomPop.CAMERA_PERMISSION_CODE)
                }
            }

            override fun onPhoto() {
                chooseCameraOrPhoto = 2
                //权限判断
                if (checkPhotoPremission()){
                    //权限已经被授予
                    PictureSelector.create(this@FindReleaseActivity)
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
                }else{
                    //申请权限
                    ActivityCompat.requestPermissions(this@FindReleaseActivity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        CustomPop.PHOTO_PERMISSION_CODE)
                }
            }

            override fun onClose() {
                pop!!.dismiss()
                setAlpha(1f)
            }

        })
    }

    /**
     * Opens the picker again after the user grants permission, so the choice needs no second tap.
     * A denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CustomPop.CAMERA_PERMISSION_CODE){
            // Indexes follow the order of the permission array requested in onCamera: camera, read
            // storage, write storage. All three must be granted. An interrupted request has no
            // results.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED){
                //允许授权
                PictureSelector.create(this@FindReleaseActivity)
                    .openCamera(PictureMimeType.ofImage())
                    .compress(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }else if (requestCode == CustomPop.PHOTO_PERMISSION_CODE){
            // Indexes follow the order of the permission array requested in onPhoto: read and then
            // write storage. An interrupted request has no results.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                // Uses the same gallery settings as onPhoto, so the two builders must be changed
                // together.
                PictureSelector.create(this@FindReleaseActivity)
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
     * The camera and the gallery both return under CHOOSE_REQUEST, so both go through this one
     * upload path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    Log.i("toby","path---------->${selectList.size}")
                    for(i in 0 until selectList.size){
                        // Uploads the compressed copy of each selected image. Each reply reaches
                        // handler under UPLOAD_CODE and goes to updatePic, so picking three images
                        // sends three requests.
                        HttpUtil.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL,selectList[i].compressPath,Config.UPLOAD_CODE,handler)
                        loadingDialog!!.show()
                    }
                }
            }
        }
    }

    override fun initView() {

    }

    /**
     * Holds the category level being shown now. The FIND_SORT_CODE reply replaces it before
     * dialogPai reads it.
     */
    var arrayList = ArrayList<MessageInfo>()
    private fun dialogPai() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_reason, null)
        val manager = windowManager
        val width = manager.defaultDisplay.width

        // The popup spans the full display width and is neither focusable nor closed by outside
        // touches. It closes only through the dismiss calls in this file.
        popupWindow = PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindow!!.isClippingEnabled = false
        popupWindow!!.isFocusable = false
        popupWindow!!.isOutsideTouchable = false //这个是设置点击范围之外的区域是否可以响应事件
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())//这个是给整个popwindow背景变透明
        val recycler_reason = view.findViewById<RecyclerView>(R.id.recycler_reason)
        val btnReason = view.findViewById<Button>(R.id.btn_sure)
        val text = view.findViewById<TextView>(R.id.text_ttle)
        // The title and confirm button are hidden, because tapping an item picks it right away.
        text.visibility= View.GONE
        recycler_reason.setHasFixedSize(true)
        recycler_reason.layoutManager = LinearLayoutManager(this)
        val categoryAdapter = ZhongreasonAdapter(this, arrayList)
        recycler_reason.adapter = categoryAdapter
        categoryAdapter.notifyDataSetChanged()
        btnReason.visibility= View.GONE
        categoryAdapter.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
            val messageInfo = arrayList[position]
                run {
                    popupWindow!!.dismiss()
                    // An empty pid means this pick is first-level. Its id becomes pid, the list is
                    // emptied, and getType loads the children, which show in a new popup.
                    if(pid ==""){
                        type1_name=messageInfo.title
                        type1 = messageInfo.id

                        pid =messageInfo.id;

                        categoryAdapter.updateDataClear(ArrayList())
                        getType()
                    }else{
                        // A second-level pick stores type2 and writes both labels into the
                        // category field, for example "A/B".
                        initAdapter()
                        type2_name=messageInfo.title
                        type2 = messageInfo.id
                        findViewById<TextView>(R.id.text_find_type).text="$type1_name/$type2_name"
                        popupWindow!!.dismiss()
                    }
                }
            }
            override fun onLongClick(position: Int) {
            }
        })
        // popupWindow was just created above, so this check decides whether the new popup is shown
        // under the category field.
        if (popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        } else {
            popupWindow!!.showAsDropDown(findViewById<TextView>(R.id.text_find_type)) //显示window的位置
        }
    }


}
