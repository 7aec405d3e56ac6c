/*
 * Shows the current user's invitation page: a paged list of invited users, the invite count, level
 * progress, the user's invite code and avatar, and ways to spread the invite link. getInfo posts
 * the page number and token through HttpUtil, and the reply comes back through handler, which
 * fills the list, the views and share_url. share_url is built from the returned invite code, so
 * sharing, copying and the QR dialog only carry the link after a successful reply. The QR dialog
 * renders share_url with ZXing, and a long press saves it. When storage permission is missing, it
 * asks first and resumes the save in onRequestPermissionsResult.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.ShareContent
import com.valtavia.wxl.zhuomicang.info.ShareInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.ShareAdapter
import com.valtavia.wxl.zhuomicang.weight.PopCallBackListener
import com.valtavia.wxl.zhuomicang.weight.SharePop2
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_share.*

import org.json.JSONObject

/**
 * Implements WbShareCallback so that Weibo share results come back to onWbShareSuccess,
 * onWbShareCancel and onWbShareFail.
 */
class ShareActivity : ProActivity(), WbShareCallback {
    /**
     * Created in initAdapter from initData; handler dereferences it with !!, so initAdapter must
     * have run before the first SHARE_INFO_CODE reply arrives.
     */
    var adapter: ShareAdapter? = null
    private var dialog_tips: Dialog? = null
    var status = "";

    /**
     * Empty until a successful info reply sets it from the invite code; every share path, the copy
     * action and the QR code read it at the moment they run.
     */
    var share_url = "";
    override fun initView() {
    }

    override fun initListener() {
        image_share.setOnClickListener { showShare() }
        // Load-more asks for the next page, and handler appends its rows because page is no longer
        // 1.
        refreshLayout.setOnLoadMoreListener {
            page++;
            getInfo()
        }
        // Pull-to-refresh restarts at page 1, which makes handler replace the list instead of
        // appending.
        refreshLayout.setOnRefreshListener {
            page = 1;
            getInfo()
        }
        image_code.setOnClickListener {
            dialogCode()
        }
    }

    var collectList = ArrayList<ShareInfo.UserInfoBean>();
    var month = "";
    /**
     * Page number sent to the server; the value 1 selects replace mode in handler, and any other
     * value selects append mode.
     */
    var page = 1;
    override fun initData() {
        titleBar!!.setTitle("我的邀请")
        setTranslucentForImageView(true, titleBar!!)

        initAdapter()
        // Disabled so the bar takes no touch input and only displays the progress set from the
        // info reply.
        sb_progress.setEnabled(false)

    }

    /**
     * Every return to the foreground clears the list and refetches from page 1.
     */
    override fun onResume() {
        super.onResume()
        collectList.clear()
        page = 1
        getInfo()
    }

    var goods_img = ""

    override fun handler(msg: Message) {
        // Every reply handled here must carry its JSON body as a String in msg.obj; the cast
        // throws otherwise.
        var jsonStr = msg.obj as String
        when (msg.what) {
            Config.SHARE_INFO_CODE -> {
                // Dismissed before parsing, so the loading dialog shown by getInfo closes even if
                // the JSON parse below throws.
                getLoadingDialog()!!.dismiss()
                val jsonObject = JSONObject(jsonStr)
                if (jsonObject.optInt("code") == 200) {
                    var data = jsonObject.optString("data")
                    var infos = gson!!.fromJson(data, ShareInfo::class.java)
                    // Page 1 replaces the list and finishes the refresh; later pages append and
                    // finish the load-more spinner.
                    if (page == 1) {
                        adapter!!.updateDataClear(infos.invite_list)
                        refreshLayout.finishRefresh()
                        // An empty first page, such as a user with no invites, hides recycler_team
                        // and shows linear_no_data instead.
                        if (infos.invite_list.size == 0) {
                            linear_no_data.visibility = View.VISIBLE
                            recycler_team.visibility = View.GONE
                        } else {
                            linear_no_data.visibility = View.GONE
                            recycler_team.visibility = View.VISIBLE
                        }
                    } else {

                        adapter!!.updateData(infos.invite_list)
                        refreshLayout.finishLoadMore()
                    }
                    text_share_num.setText("(已成功邀请" + infos.invit_count + "人)")
                    sb_progress.setProgress(infos.next_level_left)
                    sb_progress.setMax(infos.nextlevel.upgrade_num)
                    // next_level_left feeds both the bar's progress and the remaining-coins text,
                    // while the bar's max comes from the next level's upgrade_num.
                    text_share_jinbi.setText("还需 ${infos.next_level_left} 金币成为${infos.nextlevel.title}")
                    text_share_leave.setText(infos.curlevel.title)

                    text_share_code.setText("邀请码：${infos.user_info.yqm_code}")
                    yqm_code = infos.user_info.yqm_code
                    // Rebuilt from the invite code on each successful reply, so shares and the QR
                    // code carry the link only after the first such reply.
                    share_url = "http://app.example/home/share/register?yqm_code=" + yqm_code
                    text_share_name.setText(infos.user_info.nickname)
                    ImageUtil.getInstance()
                        .loadCircleImage(getContext(), image_share_head, infos.user_info.head_img, 0);

                } else {
                    // Any non-200 code ends paging with no more data and marks the refresh as
                    // failed, whichever of the two was running.
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    refreshLayout.finishRefresh(false)
                }
            }
            Config.DELETE_ADDRESS_CODE -> {
                val jsonObject = JSONObject(jsonStr)
                if (jsonObject.optInt("code") == 200) {
                    // On success getInfo shows the loading dialog again, so it is only dismissed
                    // here on failure.
                    getInfo()
                } else {
                    showToastShort(jsonObject.optString("msg"))
                    getLoadingDialog()!!.dismiss()
                }
            }

        }

    }

    /**
     * Renames the JVM getter because a Kotlin property named title would otherwise compile to
     * getTitle(), clashing with Activity.getTitle(); Kotlin code still reads it as title.
     */
    @get:JvmName("getTitle_2")
    var title: String = "邀请好友"
    /**
     * Summary text sent with title in the WeChat and QQ shares.
     */
    var bref: String = "邀请好友获取积分"
    private fun initAdapter() {
        recycler_team.setLayoutManager(LinearLayoutManager(this@ShareActivity));
        adapter = ShareAdapter(this@ShareActivity, collectList)
        recycler_team.setAdapter(adapter);


    }

    /**
     * Builds the request from the current page, a fixed page size of 10 and the stored token. The
     * reply is tagged SHARE_INFO_CODE and handled in handler, which also dismisses the loading
     * dialog shown here.
     */
    private fun getInfo() {
        val mJsonObject = JSONObject()
        mJsonObject.put("page", page)
        mJsonObject.put("num", "10")
        mJsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(
            Config.SHARE_INFO_URL,
            mJsonObject.toString(),
            Config.SHARE_INFO_CODE, "", handler
        )
        getLoadingDialog()!!.show()
    }

    var yqm_code = "";


    /**
     * Shows a dialog with a transparent background holding a 500x500 QR code of share_url.
     * setContentView and the findViewById lookups run after show(), once the dialog's window
     * exists.
     */
    private fun dialogCode() {
        val inflater = layoutInflater

        val mView = inflater.inflate(R.layout.dialog_code, null)
        dialog_tips = AlertDialog.Builder(this).create()
        val window = dialog_tips!!.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(mView)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        // If encoding fails, createQRImage returns null and the ImageView gets no bitmap.
        dialog_tips!!.findViewById<ImageView>(R.id.image_code).setImageBitmap(
            createQRImage(share_url, 500, 500)
        );
        dialog_tips!!.findViewById<ImageView>(R.id.image_code)
            .setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // With write permission the QR code is saved at once; otherwise both storage
                    // permissions are requested under code 2345, and the save resumes in
                    // onRequestPermissionsResult.
                    if (ActivityCompat.checkSelfPermission(
                            this@ShareActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // Encodes a fresh bitmap rather than reading back the displayed one; a
                        // null result ends the long press without saving.
                        val createQRImage = createQRImage(share_url, 500, 500) ?: return true
                        saveImage(createQRImage)

                    } else {
                        checkPhoto(2345)
                    }
                    // Returning true consumes the long press in both branches.
                    return true
                }

            });
    }

    /**
     * Requests read and write storage together under the given code. For 2345,
     * onRequestPermissionsResult checks both results in the order listed here.
     */
    fun checkPhoto(code: Int) {
        //         申请权限
        ActivityCompat.requestPermissions(
            this@ShareActivity, arrayOf<String>(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), code
        );
    }

    /**
     * Encodes content as a QR matrix sized widthPix by heightPix and paints it pixel by pixel into
     * an ARGB_8888 bitmap, returning null if any step throws.
     */
    fun createQRImage(
        content: String?,
        widthPix: Int,
        heightPix: Int
    ): Bitmap? {
        try {
            val hints = HashMap<EncodeHintType, Any>()
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8")
            // H is ZXing's highest error-correction level, which trades data capacity for
            // tolerance of damage.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)

            // A quiet-zone margin of one module keeps the code close to the bitmap edge.
            hints.put(EncodeHintType.MARGIN, 1)
            var matrix : BitMatrix ?=null
            try {
                matrix = QRCodeWriter().encode(
                    content, BarcodeFormat.QR_CODE, widthPix,
                    heightPix, hints
                )
            } catch (e: WriterException) {
                e.printStackTrace()
            }

            val pixels = IntArray(widthPix * heightPix)
            for (y in 0 until heightPix) {
                for (x in 0 until widthPix) {
                    // A WriterException leaves matrix null, so this !! throws and the outer catch
                    // turns that into a null return.
                    if (matrix!!.get(x, y)) {
                        // Set modules become opaque black and unset ones opaque white. The index
                        // is row-major: at width 500, x=3 and y=2 land at 2*500+3 = 1003.
                        pixels[y * widthPix + x] = -0x1000000
                    } else {
                        pixels[y * widthPix + x] = -0x1
                    }
                }
            }
            val bitmap = Bitmap.createBitmap(
                widthPix, heightPix,
                Bitmap.Config.ARGB_8888
            )
            // The stride equals widthPix because the array holds one row per widthPix entries.
            bitmap.setPixels(
                pixels, 0, widthPix, 0, 0, widthPix,
                heightPix
            )
            return bitmap

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Dims the window to 0.6 alpha while the SharePop2 is open; every callback below restores
     * alpha 1 and dismisses the pop.
     */
    private fun showShare() {
        var sharePop = SharePop2(this)
        setAlpha(0.6f)
        sharePop.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                var shareContent = ShareContent()
                shareContent.title = title
                shareContent.content = bref
                shareContent.url = share_url
                shareContent.type = 1
                // The two WeChat callbacks build identical content and differ only in the last
                // argument, 1 here and 2 in onShareFriend.
                Share.share1(this@ShareActivity, shareContent, 1);
                sharePop.dismiss()
                setAlpha(1f)
            }

            override fun onShareFriend() {
                var shareContent = ShareContent()
                shareContent.title = title
                shareContent.content = bref
                shareContent.url = share_url
                shareContent.type = 1
                Share.share1(this@ShareActivity, shareContent, 2);
                sharePop.dismiss()
                setAlpha(1f)
            }

            override fun onShareQQ() {
                val params = Bundle()
                params.putInt("req_type", 1)
                params.putString("title", title)
                params.putString("summary", bref)
                params.putString("targetUrl", share_url)
                params.putString("imageUrl", goods_img)
                params.putString("appName", "桌迷藏")

                // Creates a new Tencent instance for each share; qqShareListener turns the outcome
                // into a toast.
                var mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this@ShareActivity)
                mTencent.shareToQQ(this@ShareActivity, params, qqShareListener)
                setAlpha(1f)
                sharePop.dismiss()
            }

            override fun onShareWeibo() {
                // Weibo gets only a text object, built by getTextObj; the result returns through
                // this activity's WbShareCallback methods.
                val handler = WbShareHandler(this@ShareActivity)
                handler.registerApp()
                val message = WeiboMultiMessage()
                message.textObject = getTextObj()
                handler.shareMessage(message, false)
                setAlpha(1f)
                sharePop.dismiss()
            }

            override fun onShareLianjie() {
                // The copy outcome picks the toast; copy reports failure as false instead of
                // throwing.
                if (copy(share_url)) {
                    showToastShort("复制成功")
                } else {
                    showToastShort("复制失败")
                }
                setAlpha(1f)
                sharePop.dismiss()
            }

            override fun onSaveOrCancel() {
                setAlpha(1f)
                sharePop.dismiss()
            }

        })
    }

    override fun onRightClick(v: View) {
    }

    override fun setContentView(): Int {
        return R.layout.activity_share
    }
    /**
     * Maps each QQ share outcome to a toast; onWarning does nothing.
     */
    var qqShareListener: IUiListener =
       object : IUiListener {
           override fun onCancel() {
               showToastShort("取消分享")
           }

           override fun onComplete(response: Any) {
               showToastShort("分享成功")
           }

           override fun onError(e: UiError) {
               showToastShort("分享失败")
           }

           override fun onWarning(p0: Int) {
           }

       }

    /**
     * 微博内容对象。
     *
     * @return 微博内容对象
     */
    private fun getTextObj(): TextObject? {
        val textObject = TextObject()
        textObject.text = getSharedText()
        textObject.actionUrl = share_url
        return textObject
    }

    /**
     * 获取分享的文本内容。
     *
     * @return 分享的文本内容
     */
    private fun getSharedText(): String? {
        // Joins title and link with no separator, so the text is 邀请好友 followed immediately by the
        // URL.
        return title + share_url
    }

    /**
     * Puts copyStr on the system clipboard as plain text. Any exception, such as a failed cast of
     * the service, yields false.
     */
    private fun copy(copyStr: String): Boolean {

        return try {
            //获取剪贴板管理器
            val cm: ClipboardManager =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            //创建普通字符型ClipData

            val mClipData = ClipData.newPlainText("Label", copyStr)
            cm.setPrimaryClip(mClipData)

            true;
        } catch (e: Exception) {
            false;
        }

    }

    override fun onWbShareSuccess() {
        showToastShort("分享成功")
    }

    override fun onWbShareCancel() {
        showToastShort("取消分享")
    }

    override fun onWbShareFail() {
        showToastShort("分享失败")
    }


    /**
     * Builds a path under externalCacheDir from the EXTERNAL_STORAGE environment value plus
     * zhuomicang and creates that directory if absent. It then writes the bitmap to a file named
     * by the current time in milliseconds.
     */
    private fun saveImage(bitmap: Bitmap) {
        val localPath: String = "${System.getenv("EXTERNAL_STORAGE")}/zhuomicang/"
        var file =
            File(externalCacheDir, localPath)
        if (!file.exists()) {
            file.mkdirs()
            log("dddddddddddddddddddd")
        }
        // Millisecond names rarely repeat, so the exists branch below only fires when two saves
        // land in the same millisecond.
        val localPath1 = localPath + "${System.currentTimeMillis()}" + ".png";
        val file1 = File(externalCacheDir, localPath1)
        if (file1.exists()) {
             showToastShort("该图片已存在")
        } else {
            try {
                //通过io流的方式来压缩保存图片
                val fileOutputStream = FileOutputStream(file1)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()

               // Each failure type below logs under share_save and shows a toast; none is
               // rethrown.
               showToastShort("保存成功")
            } catch (e: FileNotFoundException) {
               Log.i("share_save","saveImage: ${e.message}")
                showToastShort("文件未发现")
                e.printStackTrace()
            } catch (e: IOException) {
                Log.i("share_save","saveImage: ${e.message}")
                showToastShort("保存出错了...")
                e.printStackTrace()
            } catch (e: Exception) {
                Log.i("share_save","saveImage: ${e.message}")
                showToastShort("保存出错了...")
                e.printStackTrace()
            }

            //保存图片后发送广播通知更新数据库
            val uri = Uri.fromFile(file1)
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))

        }
    }

    /**
     * Code 200 rechecks write permission and either saves or makes a new request under 2345. Code
     * 2345 saves only when both requested permissions were granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            200 -> {
                if (ActivityCompat.checkSelfPermission(
                        this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    val createQRImage = createQRImage(share_url, 500, 500) ?: return
                    saveImage(createQRImage)
                } else {
                    checkPhoto(2345)
                }
            }
            2345 -> {
                // the result arrays are empty when the permission request was interrupted
                if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Same regeneration as the long-press path; a null bitmap returns without
                    // saving.
                    val createQRImage = createQRImage(share_url, 500, 500) ?: return
                    saveImage(createQRImage)
                }
            }
        }
    }
}
