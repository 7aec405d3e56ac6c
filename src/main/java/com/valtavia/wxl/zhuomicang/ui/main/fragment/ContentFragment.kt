/*
 * Shows paged search results inside SearchListActivity. It reads the keyword from the host's
 * mTitle, posts it with a page number to the news list endpoint, and renders the returned
 * MessageInfo items through FindAdapter. Pull-to-refresh resets page to 1 and load-more increments
 * it, and both then call getNews. The reply arrives asynchronously in handler, which uses the
 * current page to decide whether to replace or append. loadData does nothing until createView has
 * set prepared and the fragment is visible, and every cast here assumes the host is
 * SearchListActivity.
 */
package com.valtavia.wxl.zhuomicang.ui.main.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.find.adapter.FindAdapter
import com.valtavia.wxl.zhuomicang.ui.main.activity.SearchListActivity
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_goods.*
import org.json.JSONObject

class ContentFragment : ProV4Fragment() {

    var type = ""
    var collectList = arrayListOf<MessageInfo>()
    var adapter: FindAdapter? = null
    var page: Int = 1
    var keywords = ""

    /**
     * Called on an existing instance, this builds a separate fragment whose arguments hold the
     * given value under the "type" key.
     */
    fun newInstance(types: String): ContentFragment {
        val fragment = ContentFragment()
        val bundle = Bundle()
        bundle.putString("type", types)
        fragment.arguments = bundle
        return fragment
    }


    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.activity_goods, container, false)
        // prepared gates loadData, so no request is sent before the views exist.
        prepared = true
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        text_status.text = "抱歉，暂无搜索到内容\n请换个关键词搜索试试看~"
        var searchActivity = activity as SearchListActivity
        keywords = searchActivity.mTitle.toString()
        // page is incremented before the request, so handler sees a page other than 1 and appends
        // instead of replacing.
        refreshLayout.setOnLoadMoreListener {
            page++
            getNews()
        }
        // Resetting page to 1 makes handler clear the list and show either the results or the
        // empty state.
        refreshLayout.setOnRefreshListener {
            page = 1
            getNews()
        }

        initAdapter()
    }


    private fun initAdapter() {
        // The adapter is only set up when the inflated layout provides recycler_team.
        if (recycler_team != null) {
            collectList.clear()
            recycler_team.layoutManager = LinearLayoutManager(activity!!)
            adapter = FindAdapter(activity!!, collectList)
            recycler_team.adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    var intent = Intent(activity!!, FindDetailActivity::class.java)
                    intent.putExtra("type","2")
                    // position indexes collectList, the list handed to the adapter. The detail
                    // screen receives type "2" and the item's id as fid.
                    intent.putExtra("fid",collectList.get(position).id)
                    startActivity(intent)
                }
                override fun onLongClick(position: Int) {

                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun loadData() {
        // visable comes from the base fragment, and both flags must be true before anything is
        // fetched.
        if (!prepared || !visable) {
            return
        }
        //当View已经初始化完毕，并且是可见的，则调用懒加载方法
        var searchActivity = activity as SearchListActivity
        keywords = searchActivity.mTitle.toString()
        (activity as SearchListActivity).mclick!!.setOnClickListener {
            var clickActivity = activity as SearchListActivity
            keywords = clickActivity.mTitle.toString()
            if (keywords == "") {
                showToastShort(activity!!, "搜索内容不能为空")
                return@setOnClickListener
            }
            page = 1
            getNews()
        }

        // Each resume restarts from the first page with the current keyword.
        page = 1
        getNews()
    }


    private fun getNews() {
        var json = JSONObject()
        // typeid and sort are sent empty, and limit fixes ten items per page. The reply is routed
        // to handler tagged with NEWS_LIST_CODE.
        json.put("typeid", "")
        json.put("sort", "")
        json.put("keywords", keywords)
        json.put("page", page)
        json.put("limit", "10")

        HttpUtil.getInstance().postJson(
            Config.NEWS_LIST_URL, json.toString(),
            Config.NEWS_LIST_CODE, "", handler
        )
    }

    override fun handler(msg: Message) {
        val response = msg.obj as String
        // Only replies tagged NEWS_LIST_CODE are handled, and the loading dialog is dismissed
        // first.
        if (msg.what == Config.NEWS_LIST_CODE) {
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(response)
            if (jsonObject.optInt("code") == 200) {
                val data = jsonObject.optJSONObject("data")
                // The item list is read from data.list and parsed with Gson, using a TypeToken for
                // the generic ArrayList type.
                val infoList = data!!.optString("list")
                val list = gson!!.fromJson<ArrayList<MessageInfo>>(
                    infoList,
                    object : TypeToken<ArrayList<MessageInfo>>() {

                    }.type
                )
                // This check skips UI updates when the reply arrives after the views are gone.
                if (refreshLayout != null) {
                    // For example, page 3 with 0 items ends load-more with no more data, while
                    // page 1 with 0 items clears the adapter and shows linear_not.
                    if (page != 1) {
                        adapter!!.updateData(list)
                        if (list.size != 0)
                            refreshLayout.finishLoadMore()
                        else
                            refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        if (list.size != 0) {

                            adapter!!.updateDataClear(list)
                            refreshLayout.finishRefresh()
                            linear_not.visibility = View.GONE
                            recycler_team.visibility = View.VISIBLE
                        } else {

                            adapter!!.updateDataClear(arrayListOf())
                            refreshLayout.finishRefresh()
                            linear_not.visibility = View.VISIBLE
                            recycler_team.visibility = View.GONE

                        }
                    }
                }
            } else {
                //数据刷新完毕
                if (refreshLayout != null) {

                    // On a non-200 code, load-more is stopped as exhausted, while a first-page
                    // request is marked failed and the empty state is shown.
                    if (page != 1)
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    else {
                        refreshLayout.finishRefresh(false)
                        linear_not.visibility = View.VISIBLE
                        recycler_team.visibility = View.GONE
                    }
                }
            }
        }
    }

}
