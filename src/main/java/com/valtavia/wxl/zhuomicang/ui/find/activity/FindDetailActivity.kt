/*
 * Shows one feed item, chosen by the "type" and "fid" intent extras, and lets the user comment on
 * it, collect it and share it. Each request goes through HttpUtil.postJson with a request code and
 * this activity's handler, and handler(msg) handles the JSON reply according to msg.what. The
 * detail reply fills a WebView with the HTML content, the title, time and view labels, an image
 * list when type is "1", the collect icon and a two-level comment tree. The fields pid and content
 * are shared between the comment entry points and sendComment, so each caller sets them before
 * sending. A successful comment reloads the whole detail, while a successful collect only flips
 * is_collect locally.
 */
package com.valtavia.wxl.zhuomicang.ui.find.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebSettings
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bagua.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.CommentInfo
import com.valtavia.wxl.zhuomicang.info.ShareContent
import com.valtavia.wxl.zhuomicang.ui.find.adapter.FindCommentAdapter
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.DetailImageAdapter1
import com.valtavia.wxl.zhuomicang.weight.PopCallBackListener
import com.valtavia.wxl.zhuomicang.weight.SharePop2
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.ui_find_detail.*

import org.json.JSONArray
import org.json.JSONObject

class FindDetailActivity : ProActivity() {

    /**
     * Created in initAdapter over collectList with the click listener; detail replies refresh it
     * through updateDataClear.
     */
    var adapter: FindCommentAdapter? = null//评论列表
    var status: String = ""
    var type: String = "" //动态类型
    /**
     * Sent with every request and also part of share_url.
     */
    var fid: String = "" //动态id
    var content: String = ""
    /**
     * Parent id sent by sendComment: "0" means a top-level comment, and the listener sets it to a
     * comment's or reply's id before the reply dialog opens.
     */
    var pid: String = "0"
    /**
     * Cleared after a successful comment, just before the detail is reloaded.
     */
    var collectList: ArrayList<CommentInfo> = arrayListOf() //数据
    var collectListImage: ArrayList<String> = arrayListOf() //动态图集
    private var dialog_tips: Dialog? = null
    /**
     * Index of the tapped top-level comment, read from the view tag.
     */
    var position: Int = 0
    var adapterImage: DetailImageAdapter1? = null
    /**
     * 0 means not collected and any other value means collected; it picks the title-bar icon and
     * is flipped after a successful collect reply.
     */
    var is_collect: Int = 0

    override fun handler(msg: Message) {
        // All three request codes deliver a String body, so the cast is shared; a non-String obj
        // would throw ClassCastException.
        var json = msg.obj as String
        when (msg.what) {
            Config.NEWS_DETAIL_CODE -> {//动态详情接口
                // Closes the loading dialog that loadDetail showed, whatever the reply holds.
                getLoadingDialog()!!.dismiss()
                val jsonObject = JSONObject(json)
                // Only code 200 touches the UI; any other code leaves the screen unchanged without
                // a message.
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.optJSONObject("data")
                    val detail = data!!.optJSONObject("detail")
                    var content = detail!!.optString("content")
                    // The script runs on window.onload and sets every img to width 100% and height
                    // auto, so images in the HTML content scale to the WebView width; it is
                    // prepended to the server HTML.
                    val str = "<script type='text/javascript'> " +
                            "window.onload = function(){var \$img = document.getElementsByTagName('img');" +
                            "for(var p in  \$img){\$img[p].style.width = '100%'; \$img[p].style.height ='auto'}}" +
                            "</script>" + content
                    // A base URL is passed so relative links and images in the content have an
                    // http origin to resolve against.
                    webView.loadDataWithBaseURL("http://webhost.net", str, "text/html", "UTF-8", null)

                    text_detail_title.text = detail.optString("title")
                    text_detail_time.text = detail.optString("create_time")
                    text_detail_view.text = detail.optString("view")

                    is_collect = detail.optInt("is_collect")
                    title = detail.optString("title")
                    // The raw content string, the same one rendered as HTML above, becomes the
                    // share summary.
                    bref = detail.optString("content")
                    // Only type "1" shows the image list; other types leave recycler_image at its
                    // layout visibility.
                    if (type.equals("1")) {
                        recycler_image.visibility = View.VISIBLE
                        val contentAtlasArray = detail.optJSONArray("content_atlas")
                        // The first atlas entry becomes goods_img, the QQ share image; an empty
                        // array keeps the previous value, and a missing array throws at the !!.
                        if (contentAtlasArray!!.length() > 0) {
                            goods_img = contentAtlasArray.optString(0)
                        }

                        val datas = ArrayList<String>()
                        for (i in 0 until contentAtlasArray.length()) {
                            val bean1 = contentAtlasArray.optString(i)
                            datas.add(bean1)
                            adapterImage!!.updateDataClear(datas)
                        }
                    }

                    // The icon follows the server's is_collect, overriding the default set in
                    // initView.
                    if (is_collect == 0) {
                        titleBar!!.setRightIcon(R.drawable.find_not)
                    } else {
                        titleBar!!.setRightIcon(R.drawable.find_collention)
                    }

                    // Each top-level comment carries a child_list of replies, and each reply may
                    // carry its own child_list; a missing comment or child_list array throws at
                    // the !!, while an empty one is fine.
                    val commentArray = data.optJSONArray("comment")
                    val comment_count = data.optString("comment_count")

                    val datas = ArrayList<CommentInfo>()
                    for (i in 0 until commentArray!!.length()) {
                        val bean = CommentInfo()
                        bean.nickname = commentArray.optJSONObject(i).optString("nickname")
                        bean.content = commentArray.optJSONObject(i).optString("content")
                        bean.create_time = commentArray.optJSONObject(i).optString("create_time")
                        bean.head_icon = commentArray.optJSONObject(i).optString("head_icon")
                        bean.id = commentArray.optJSONObject(i).optInt("id")
                        bean.uid = commentArray.optJSONObject(i).optInt("uid")
                        val childArray = commentArray.optJSONObject(i).optJSONArray("child_list")

                        val datas1 = ArrayList<CommentInfo.ChildListBean>()
                        for (j in 0 until childArray!!.length()) {
                            val bean1 = CommentInfo.ChildListBean()
                            bean1.nickname = childArray.optJSONObject(j).optString("nickname")
                            bean1.content = childArray.optJSONObject(j).optString("content")
                            bean1.create_time = childArray.optJSONObject(j).optString("create_time")
                            bean1.head_icon = childArray.optJSONObject(j).optString("head_icon")
                            bean1.parent_head_icon = childArray.optJSONObject(j).optString("parent_head_icon")
                            bean1.parent_nickname = childArray.optJSONObject(j).optString("parent_nickname")
                            bean1.id = childArray.optJSONObject(j).optInt("id")
                            bean1.uid = childArray.optJSONObject(j).optInt("uid")
                            val child_listArray = childArray.optJSONObject(j).optJSONArray("child_list")

                            // A non-empty nested list is parsed by parseChildList; an empty one
                            // gets a fresh list, so child_list is never null on these beans.
                            if (child_listArray!!.length() > 0) {
                                bean1.child_list = parseChildList(child_listArray)
                            } else {
                                bean1.child_list = ArrayList<CommentInfo.ChildListBean>()
                            }
                            datas1.add(bean1)
                        }
                        bean.child_list = datas1
                        datas.add(bean)
                        // 将数据设置给适配器
                        adapter!!.updateDataClear(datas)
                    }
                    // The count string is wrapped in parentheses, e.g. "5" is shown as "(5)".
                    text_detail_number.text = "(${comment_count})"
                }

            }
            Config.NEWS_COMMENT_CODE -> {//动态评论接口
                getLoadingDialog()!!.dismiss()
                val jsonObject = JSONObject(json)
                val code = jsonObject.optInt("code")
                // Re-enables the button that sendComment disabled, on success and on failure
                // alike.
                text_find_submit.isClickable = true
                if (code == 200) {
                    // On success the list is rebuilt from a fresh detail request, so the new
                    // comment appears as the server stores it, and the loading dialog shows again.
                    collectList.clear()
                    loadDetail()
                } else {
                    // On failure the server's msg is shown as a toast.
                    var msg = jsonObject.optString("msg")
                    showToastShort(msg)
                }
            }
            Config.COLLECTION_CODE -> {//收藏接口
                getLoadingDialog()!!.dismiss()
                val jsonObject = JSONObject(json)
                if (jsonObject.optInt("code") == 200) {
                    // Toggles the local state instead of refetching: 0 becomes 1 with the
                    // collected icon, and any other value becomes 0.
                    if (is_collect == 0) {
                        is_collect = 1
                        titleBar!!.setRightIcon(R.drawable.find_collention)
                    } else {
                        is_collect = 0
                        titleBar!!.setRightIcon(R.drawable.find_not)
                    }
                }
                // The server msg is toasted for success and failure alike.
                var msg = jsonObject.optString("msg")
                showToastShort(msg)
            }
        }
    }

    /**
     * Maps each object in the array to a ChildListBean with the same fields as the reply loop in
     * handler; a null array, or an entry without a child_list array, throws at the !!.
     */
    private fun parseChildList(child_listArray: JSONArray?): ArrayList<CommentInfo.ChildListBean> {
        val datas = ArrayList<CommentInfo.ChildListBean>()
        for (i in 0 until child_listArray!!.length()) {
            val bean1 = CommentInfo.ChildListBean()
            bean1.nickname = child_listArray.optJSONObject(i).optString("nickname")
            bean1.content = child_listArray.optJSONObject(i).optString("content")
            bean1.create_time = child_listArray.optJSONObject(i).optString("create_time")
            bean1.head_icon = child_listArray.optJSONObject(i).optString("head_icon")
            bean1.parent_head_icon = child_listArray.optJSONObject(i).optString("parent_head_icon")
            bean1.parent_nickname = child_listArray.optJSONObject(i).optString("parent_nickname")
            bean1.id = child_listArray.optJSONObject(i).optInt("id")
            bean1.uid = child_listArray.optJSONObject(i).optInt("uid")
            val child_listArray1 = child_listArray.optJSONObject(i).optJSONArray("child_list")

            if (child_listArray1!!.length() > 0) {
                parseChildList(child_listArray1)
            }
            datas.add(bean1)
        }
        return datas
    }

    override fun initView() {
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        // Appending "" turns a missing extra into the text "null", which is then sent to the
        // server and put in share_url.
        type = intent.getStringExtra("type") + ""
        fid = intent.getStringExtra("fid") + ""
        // share_url depends only on type and fid, so it is ready before the detail reply arrives.
        share_url = "http://app.example/home/share/details/type/${type}/fid/${fid}"
        // Starts as not collected until the detail reply sets the real icon.
        titleBar!!.setRightIcon(R.drawable.find_not)
        titleBar!!.setTitle("详情")
        // initAdapter must run before loadDetail, because handler dereferences adapter and
        // adapterImage with !! when the reply arrives.
        initAdapter()
        loadDetail()
    }

    /**
     * The right title-bar icon is the collect toggle; an empty token opens LoginActivity instead
     * of sending.
     */
    override fun onRightClick(v: View) {
        if (Share.getToken(this).equals("")) {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        } else {
            postCollection()
        }
    }

    /**
     * Sends token, fid and type; the reply comes back under COLLECTION_CODE and flips is_collect
     * there.
     */
    private fun postCollection() {
        val mJsonObject = JSONObject()
        mJsonObject.put("token", Share.getToken(this))
        mJsonObject.put("fid", fid)
        mJsonObject.put("type", type)
        HttpUtil.getInstance()
            .postJson(Config.COLLECTION_URL, mJsonObject.toString(), Config.COLLECTION_CODE, "", handler)
        getLoadingDialog()!!.show()
    }

    /**
     * Both are filled by the detail reply, so sharing before it arrives uses empty strings.
     */
    var title: String = ""
    var bref: String = ""
    /**
     * The token is sent even when it is empty; the reply comes back under NEWS_DETAIL_CODE.
     */
    private fun loadDetail() {
        var mJsonObject = JSONObject()
        mJsonObject.put("token", Share.getToken(this))
        mJsonObject.put("type", type)
        mJsonObject.put("fid", fid)

        HttpUtil.getInstance().postJson(Config.NEWS_DETAIL_URL, mJsonObject.toString(), Config.NEWS_DETAIL_CODE, "", handler)
        getLoadingDialog()!!.show()
    }

    /**
     * Reads content and pid from the fields, so callers set both first; the submit button stays
     * disabled until the NEWS_COMMENT_CODE reply re-enables it.
     */
    private fun sendComment() {
        text_find_submit.isClickable = false
        val mJsonObject = JSONObject()
        mJsonObject.put("type", type)
        mJsonObject.put("token", Share.getToken(this))
        mJsonObject.put("fid", fid)
        mJsonObject.put("content", content)
        mJsonObject.put("pid", pid)
        HttpUtil.getInstance().postJson(Config.NEWS_COMMENT_URL, mJsonObject.toString(), Config.NEWS_COMMENT_CODE, "", handler)
        getLoadingDialog()!!.show()
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {
        recycler_content.layoutManager = LinearLayoutManager(this)
        adapter = FindCommentAdapter(this, collectList, listener)
        recycler_content.adapter = adapter
        // Both callbacks are empty; replies are driven by the separate listener passed to the
        // constructor.
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
            }

            override fun onLongClick(position: Int) {
            }
        })

        // The image list is laid out vertically and fed by the detail reply when type is "1".
        recycler_image.layoutManager = LinearLayoutManager(this)
        adapterImage = DetailImageAdapter1(this, collectListImage)
        recycler_image.adapter = adapterImage
    }

    override fun setContentView(): Int {
        return R.layout.ui_find_detail
    }

    override fun initData() {
        val setting = webView.settings
        // JavaScript must be on for the injected onload script that resizes images.
        setting.javaScriptEnabled = true
        // Cached resources are used whenever they exist, even if stale, and the network is used
        // only when nothing is cached.
        setting.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

    }

    override fun initListener() {
        text_find_submit.setOnClickListener {
            // An empty box only shows a toast; otherwise the box is cleared before sending.
            content = edit_find_comment!!.text.toString()
            if (content.equals("")) {
                showToastShort("请输入评论内容")
            } else {
                edit_find_comment!!.setText("")
                // The main box writes a top-level comment, whatever reply was written before.
                pid = "0"
                sendComment()
            }
        }

        // Opens the share popup.
        linear_share!!.setOnClickListener { showShare() }
    }

    /**
     * linear_find_comment has an Int tag, the index of a top-level comment; text_comment_second
     * has a "childIndex,parentIndex" tag, so "2,0" picks collectList[0].child_list[2].
     */
    private val listener = View.OnClickListener { v ->
        when (v!!.id) {
            R.id.linear_find_comment -> {
                position = (v.tag) as Int
                pid = collectList.get(position).id.toString()
                dialog_tips()
            }
            R.id.text_comment_second -> {
                val tags = (v.tag) as String
                val tag = tags.split(",")
                pid = collectList.get(tag[1].toInt()).child_list.get(tag[0].toInt()).id.toString()
                dialog_tips()
            }
        }
    }

    /**
     * An EditText is set on the builder so the dialog window can take keyboard input, then the
     * real layout replaces it through setContentView, which is called after show().
     */
    private fun dialog_tips() {
        //加载dialog的布局文件
        val view = layoutInflater.inflate(R.layout.dialog_comment, null)
        //覆盖默认Dialog样式
        val builder = AlertDialog.Builder(this, R.style.inputDialog)
        builder.setView(EditText(this))
        dialog_tips = builder.create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent) // 设置窗口背景为透明
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)//点击空白区域关闭当前Dialog
        // With a 1080x1920 screen the dialog is 1080 wide and moved down by y = 960 from its
        // gravity position.
        val dm = windowManager.defaultDisplay // 获取屏幕宽、高用

        val p = dialog_tips!!.window!!.attributes  // 获取对话框当前的参数值
        p.width = dm.width
        p.y = dm.height / 2
        dialog_tips!!.window!!.attributes = p
        // Empty input toasts and keeps the dialog open; otherwise the box is cleared, the button
        // is disabled, sendComment posts with the pid set by the listener, and the dialog closes.
        view.findViewById<TextView>(R.id.text_find_submit1).setOnClickListener {
            content = view.findViewById<EditText>(R.id.edit_find_comment1)!!.text.toString()
            if (content.equals("")) {
                showToastShort("请输入评论内容")
                return@setOnClickListener
            } else {
                view.findViewById<EditText>(R.id.edit_find_comment1)!!.setText("")
            }

            view.findViewById<TextView>(R.id.text_find_submit1)!!.isClickable = false
            sendComment()
            dialog_tips!!.dismiss()
        }

    }

    /**
     * The link used by every share option and by copy.
     */
    var share_url = ""
    var goods_img = ""
    /**
     * Passed to shareToQQ; cancel, success and error each show a toast, and warnings are ignored.
     */
    var qqShareListener: IUiListener = object : IUiListener {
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
     * Dims the window to 0.6 while the popup is open; each option restores alpha 1 and dismisses
     * the popup.
     */
    private fun showShare() {
        val sharePop = SharePop2(this)
        setAlpha(0.6f)
        sharePop.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                val shareContent = ShareContent()
                shareContent.title = title
                shareContent.content = bref
                shareContent.url = share_url
                shareContent.type = 1
                // The two Share.share1 calls send the same content and differ only in the last
                // argument, 1 here and 2 below.
                Share.share1(this@FindDetailActivity, shareContent, 1)
                sharePop.dismiss()
                setAlpha(1f)
            }


            override fun onShareFriend() {
                var shareContent = ShareContent()
                shareContent.title = title
                shareContent.content = bref
                shareContent.url = share_url
                shareContent.type = 1
                Share.share1(this@FindDetailActivity, shareContent, 2)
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

                // A new Tencent instance is made on each QQ share; results come back through
                // qqShareListener.
                val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this@FindDetailActivity)
                mTencent.shareToQQ(this@FindDetailActivity, params, qqShareListener)
                setAlpha(1f)
                sharePop.dismiss()
            }

            override fun onShareWeibo() {
                // registerApp is called before shareMessage, and the message text comes from
                // getTextObj.
                val weiboShareAPI = WbShareHandler(this@FindDetailActivity)
                weiboShareAPI.registerApp()
                val weiboMessage = WeiboMultiMessage()
                weiboMessage.textObject = getTextObj()
                weiboShareAPI.shareMessage(weiboMessage, false)
                setAlpha(1f)
                sharePop.dismiss()
            }

            override fun onShareLianjie() {
                // The toast reports whether copy put the link on the clipboard.
                var flag = copy(share_url)
                if (flag) {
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

    /**
     * The text is the title plus the link, and tapping the share opens share_url.
     */
    private fun getTextObj(): TextObject {
        val textObject = TextObject()
        textObject.text = getSharedText()
        textObject.actionUrl = share_url
        return textObject
    }

    /**
     * 获取分享的文本
     */
    private fun getSharedText(): String {
        // Joined with no separator, so a title "A" is followed directly by the link.
        return title + share_url
    }

    /**
     * 复制粘贴方法
     */
    private fun copy(copyStr: String): Boolean {
        // Any exception, such as a failed cast of the clipboard service, returns false so the
        // caller toasts a failure.
        return try {
            //获取剪贴板管理器：
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", copyStr)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            true
        } catch (e: java.lang.Exception) {
            false
        }
    }
}
