/*
 * Shows a paged, two-column grid of the user's posts, loaded from Config.ANLI_LIST_URL, and lets
 * the user share entries. onResume calls loadData, which resets page to 1, builds the
 * ReleaseAdapter and calls getOrder. The response returns through handler, which parses it by
 * type: "2" gives ZhongInfo rows in a ZhongXiangAdapter, and any other type gives ReleaseInfo rows
 * in the ReleaseAdapter. Pull to refresh and load more only change page and call getOrder again.
 * Clicking a ZhongXiang item opens a share popup that sends the fixed title, summary and link to
 * WeChat, QQ, Weibo or the clipboard.
 */
package com.valtavia.wxl.zhuomicang.ui.user.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.ReleaseInfo
import com.valtavia.wxl.zhuomicang.info.ShareContent
import com.valtavia.wxl.zhuomicang.info.ZhongInfo
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.ReleaseAdapter
import com.valtavia.wxl.zhuomicang.ui.zhong.adapter.ZhongXiangAdapter
import com.valtavia.wxl.zhuomicang.weight.PopCallBackListener
import com.valtavia.wxl.zhuomicang.weight.SharePop2
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_order.*

import org.json.JSONObject

/*
* 发布列表
* */
class ReleaseFragment :ProV4Fragment(){
    /**
     * Holds the rows for every type except "2". loadData creates it before the first request, and
     * handler relies on that through adapter!!.
     */
    var adapter: ReleaseAdapter? = null
    /**
     * Holds the rows when type is "2". It is rebuilt in handler whenever a first page arrives.
     */
    var adapter1: ZhongXiangAdapter? = null
    /**
     * Set from the fragment arguments. It is sent in each request, picks the parser in handler and
     * decides what an item click does.
     */
    var type =""
    /**
     * The list the ReleaseAdapter is built on. initAdapter empties it before building a new
     * adapter.
     */
    var collectList: ArrayList<ReleaseInfo> = ArrayList()
    var collectList1: ArrayList<ZhongInfo> = ArrayList()


    /**
     * Called on an existing instance but returns a new fragment. The type is stored under "type"
     * in its arguments, and onActivityCreated reads it back.
     */
    fun newInstance(types: String): ReleaseFragment {
        val args = Bundle()
        args.putString("type", types)
        val fragment = ReleaseFragment()
        fragment.arguments = args
        return fragment
    }

    /**
     * Only GOODS_ORDER_LIST_CODE messages are handled, and their obj must be the response text.
     * The loading dialog opened by getOrder is closed here first.
     */
    override fun handler(msg: Message) {
      val result = msg.obj as String
        if (msg.what==Config.GOODS_ORDER_LIST_CODE){
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(result)
            // Code 200 is success. Any other code takes the error branch below and shows the
            // server's msg.
            if (jsonObject.optInt("code") == 200) {
                val data = jsonObject.optString("data")
                // optString gives the text "null" for a JSON null and "" for a missing key, so
                // both skip parsing and leave the list as it is; the refresh or load-more ends.
                if(data!="null" && data!="") {
                    if (type == "2") {
                        val collectBeanList = gson!!
                            .fromJson<ArrayList<ZhongInfo>>(
                                data,
                                object : TypeToken<ArrayList<ZhongInfo>>() {

                                }.type
                            )
                        // The adapter is built for a first page (or when there is none yet), so
                        // the recycler shows adapter1 before its data is updated and a further
                        // page keeps the scroll position.
                        if (page == 1 || adapter1 == null) initAdapter1()
                        if (refreshLayout != null) {
                            if (page != 1) {
                                adapter1!!.updateData(collectBeanList)
                                refreshLayout.finishLoadMore()
                            } else {
                                adapter1!!.updateDataClear(collectBeanList)
                                refreshLayout.finishRefresh()
                                // An empty first page hides the grid and shows the no-data view
                                // instead.
                                if (collectBeanList.size == 0) {
                                    linear_no_data.visibility = View.VISIBLE
                                    recycler_team.visibility = View.GONE
                                } else {
                                    linear_no_data.visibility = View.GONE
                                    recycler_team.visibility = View.VISIBLE
                                }
                            }
                        }
                    } else {
                        // No adapter is built on this path, so it depends on loadData having run
                        // initAdapter before any response arrives.
                        val collectBeanList = gson!!
                            .fromJson<ArrayList<ReleaseInfo>>(
                                data,
                                object : TypeToken<ArrayList<ReleaseInfo>>() {

                                }.type
                            )

                        if (refreshLayout != null) {
                            if (page != 1) {
                                adapter!!.updateData(collectBeanList)
                                refreshLayout.finishLoadMore()
                            } else {
                                adapter!!.updateDataClear(collectBeanList)
                                refreshLayout.finishRefresh()
                                if (collectBeanList.size == 0) {
                                    linear_no_data.visibility = View.VISIBLE
                                    recycler_team.visibility = View.GONE
                                } else {
                                    linear_no_data.visibility = View.GONE
                                    recycler_team.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                } else if (refreshLayout != null) {
                    if (page != 1) refreshLayout.finishLoadMore() else refreshLayout.finishRefresh()
                }
            } else {
                // A failed later page stops load-more for good. A failed first page marks the
                // refresh as failed and shows the no-data view.
                if (refreshLayout != null) {
                    if (page != 1) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout.finishRefresh(false)
                        linear_no_data.visibility = View.VISIBLE
                        recycler_team.visibility = View.GONE
                    }
                }
                showToastShort(activity2, jsonObject.optString("msg"))
            }
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // setPrepared(true) is the first half of the gate that loadData checks, so no request is
        // sent before the view exists.
        val root = inflater.inflate(R.layout.activity_order, container, false)
        setPrepared(true);
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments!=null){
            // With a string template, a null argument becomes the text "null". That matches
            // neither "1" nor "2", so it takes the ReleaseInfo path.
            val string = arguments!!.getString("type")
            type = "$string"
        }
        // Load more moves to the next page. Refresh goes back to page 1, so handler replaces the
        // rows instead of appending them.
        refreshLayout.setOnLoadMoreListener {
            page++
            getOrder()
        }
        refreshLayout.setOnRefreshListener {
            page = 1
            getOrder()
        }
    }

    private fun initAdapter(){
        if (recycler_team !=null){
            collectList.clear()
            // A new two-column grid and a new adapter replace the old ones on each loadData, so
            // the list starts empty.
            recycler_team.layoutManager = GridLayoutManager(activity,2)
            adapter = ReleaseAdapter(activity!!, collectList)
            recycler_team.adapter = adapter
            adapter!!.getListener(object :ItemClickListener{
                override fun onItemClick(position: Int) {
                    // Only type "1" items open a detail screen, and only once examine_status is 1.
                    // Otherwise the user sees a toast.
                    if (type=="1"){
                        if (collectList.get(position).examine_status==1){
                            var intent: Intent? = Intent(activity, FindDetailActivity ::class.java)
                            intent!!.putExtra("type","1")
                            // The detail screen receives the row's id as a string under "fid",
                            // together with type "1".
                            intent.putExtra("fid",collectList.get(position).id.toString())
                            startActivity(intent)
                        }else{
                            showToastShort(activity!!,"审核通过后才可查看详情")
                        }

                    }
                }

                override fun onLongClick(position: Int) {

                }

            })
        }
    }

    private fun initAdapter1(){
        collectList.clear()
        if (recycler_team !=null){
            // The empty click listener is passed to the adapter, and clicking any item opens the
            // share panel no matter which position it is.
            recycler_team.layoutManager = GridLayoutManager(activity,2)
            adapter1 = ZhongXiangAdapter(activity!!, collectList1,listener)
            recycler_team.adapter = adapter1
            adapter1!!.getListener(object :ItemClickListener{
                override fun onItemClick(position: Int) {
                    showShare()

                }

                override fun onLongClick(position: Int) {

                }

            })
        }
    }

    /**
     * Returning to the fragment always reloads from page 1, so the list is refetched on every
     * resume.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun loadData() {
        // isPrepared comes from createView and isVisable from the base class. Both must be true,
        // otherwise nothing loads.
        if (isPrepared && isVisable) {
            page = 1
            initAdapter()
            getOrder()
        }
    }

    private val listener = View.OnClickListener { view ->
        when (view.id) {

        }
    }

    /**
     * Sends the current page, the type, a page size of "15" and the user's token as JSON. The
     * answer comes back to handler under GOODS_ORDER_LIST_CODE.
     */
    private fun getOrder() {
            val jsonObject = JSONObject()
            jsonObject.put("page",page)
            jsonObject.put("type",type)
            jsonObject.put("num","15")
            jsonObject.put("token", Share.getToken(activity!!))
            HttpUtil.getInstance().postJson(Config.ANLI_LIST_URL,jsonObject.toString(),
                Config.GOODS_ORDER_LIST_CODE,"", handler)
            // The dialog opens after the post is queued, and handler dismisses it when the reply
            // arrives.
            loadingDialog!!.show()
    }
    /**
     * Passed to shareToQQ. It reports cancel, success and error by toast, and warnings are
     * ignored.
     */
    var qqShareListener: IUiListener = object : IUiListener {

        override fun onCancel() {
            showToastShort(activity!!, "取消分享")
        }

        override fun onComplete(response: Any) {
            showToastShort(activity!!, "分享成功")
        }

        override fun onError(e: UiError) {
            showToastShort(activity!!, "分享失败")
        }

        override fun onWarning(i: Int) {}
    }
    /**
     * A page value of 1 means a first page everywhere in handler, so it replaces data rather than
     * appending.
     */
    var page =1
    var goods_img = ""
    /**
     * title, bref and share_url are the content used by every share channel in showShare.
     */
    var title = "种草"
    var bref = "种草详细信息"
    var share_url = "http://share.example/home/share/grass"
    /*
    *
    * 显示分享面板
    * */
    private fun showShare() {
        // The activity is dimmed to 0.6 while the popup is up. Every callback below restores alpha
        // 1 and dismisses the popup.
        val share = SharePop2(activity!!)
        setAlpha(activity!!, 0.6f)
        share.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                val shareContent = ShareContent()
                shareContent.title = title
                shareContent.content = bref
                shareContent.url = share_url
                shareContent.type = 1
                // Both WeChat callbacks build the same content. Only the last argument to share1
                // differs: 1 here and 2 in onShareFriend.
                Share.share1(activity!!, shareContent,1)
                share.dismiss()
                setAlpha(activity!!, 1f)
            }


            override fun onShareFriend() {
                val shareContent = ShareContent()
                shareContent.title = title
                shareContent.content = bref
                shareContent.url = share_url
                shareContent.type = 1
                Share.share1(activity!!, shareContent,2)
                share.dismiss()
                setAlpha(activity!!, 1f)
            }

            override fun onShareQQ() {
                val bundle = Bundle()
                //分享类型
                bundle.putInt("req_type", 1)
                bundle.putString("title", title)// 标题
                bundle.putString("summary", bref)// 摘要
                bundle.putString("targetUrl", share_url)// 内容地址
                bundle.putString("imageUrl", goods_img)// 网络图片地址
                bundle.putString("appName", "桌迷藏")// 应用名称
                // A new Tencent instance is created for each QQ share instead of being kept in a
                // field.
                var mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity!!)
                mTencent.shareToQQ(activity!!, bundle, qqShareListener)
                setAlpha(activity!!, 1f)
                share.dismiss()
            }


            override fun onShareWeibo() {
                //分享微博
                var wbShareHandler = WbShareHandler(activity!!)
                // The app is registered with the Weibo SDK before shareMessage, on a new handler
                // each time.
                wbShareHandler.registerApp()
                val weiboMessage = WeiboMultiMessage()
                // textObj is a getter, so every read builds a new TextObject from the current
                // title and share_url.
                weiboMessage.textObject = textObj
                wbShareHandler.shareMessage(weiboMessage, false)
                setAlpha(activity!!, 1f)
                share.dismiss()
            }

            override fun onShareLianjie() {
                // On success the clipboard holds only share_url, and a toast shows the result
                // either way.
                if (copy(share_url)) {
                    showToastShort(activity!!, "复制成功")
                } else {
                    showToastShort(activity!!, "复制失败")
                }
                setAlpha(activity!!, 1f)
                share.dismiss()

            }
            override fun onSaveOrCancel() {
                setAlpha(activity!!, 1f)
                share.dismiss()
            }
        })
    }

    /**
     * The Weibo text is the title followed directly by the link, for example "种草" plus share_url
     * with no separator. The same link is set as actionUrl.
     */
    private val textObj: TextObject
        get() {
        val textObject = TextObject()
        textObject.text = sharedText
        textObject.actionUrl = share_url
        return textObject
    }

    private val sharedText: String
        get() = title + share_url

    //复制
    private fun copy(copyStr: String): Boolean {
        // Any exception returns false, including a null activity from activity!!, because that
        // happens inside the try.
        return try {
            val manager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            manager.setPrimaryClip(ClipData.newPlainText("Label", copyStr))
            true
        } catch (e: Exception) {
            false
        }
    }



}
