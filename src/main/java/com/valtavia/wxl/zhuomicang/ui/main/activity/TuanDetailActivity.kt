/*
 * Shows a detail page for the item given by the "pid" extra: a header with image, title, follow
 * count and follow state, and three tabs that share one RecyclerView. Each request (detail, tab
 * product list, news list, follow toggle) is posted through HttpUtil with a request code and this
 * activity's handler. The reply comes back to handler, which switches on that code, dismisses the
 * loading dialog and updates the views. The first two tabs swap in a two-column product grid and
 * reload products for the tab's type, while the third swaps in a vertical news list. A successful
 * follow toggle re-requests the detail, so the header shows the server's new state.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.info.TodayInfo
import com.valtavia.wxl.zhuomicang.ui.find.activity.FindDetailActivity
import com.valtavia.wxl.zhuomicang.ui.find.adapter.FindAdapter
import com.valtavia.wxl.zhuomicang.ui.login.LoginActivity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.MainGoodsAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import org.json.JSONObject

class TuanDetailActivity : ProActivity() {
    override fun setContentView(): Int {
        return R.layout.ui_tuan_detail
    }

    /**
     * Grid adapter for the first two tabs; initAdapter rebuilds it on every switch to them, always
     * over collectList.
     */
    var adapter: MainGoodsAdapter? = null
    /**
     * Vertical-list adapter for the third tab; initNewsAdapter rebuilds it after clearing
     * collectList_news.
     */
    var adapter_news: FindAdapter? = null
    /**
     * Item id from the launching intent; it is sent as pid to the detail request, typeid to the
     * product list, cateid to the news list and fid to the follow toggle.
     */
    var pid = ""
    var status = ""
    /**
     * Product list type, equal to tab position plus one: "1" for the first tab and "2" for the
     * second, while "3" sends the news request instead.
     */
    var type = "1"
    /**
     * Item clicks read ids from these backing lists by position.
     */
    var collectList_news = ArrayList<MessageInfo>()
    var collectList = ArrayList<TodayInfo>()
    /**
     * Every message's obj is cast to String, so any message sent to this handler must carry a
     * string body; what picks the branch, and each branch first dismisses the dialog its request
     * showed. A reply whose code is not 200 shows the no-data panel for lists, or toasts the
     * server's msg for detail and follow.
     */
    override fun handler(msg: Message) {
        var result = msg.obj as String

        if (msg.what == Config.TUAN_TABS_CODE) {
            loadingDialog!!.dismiss()
            var json = JSONObject(result)
            if (json.optInt("code") == 200) {
                var data = json.optString("data")
                // Here data is the array itself, read as a string and parsed by Gson into
                // TodayInfo items.
                var product_data = gson!!.fromJson<ArrayList<TodayInfo>>(
                    data,
                    object : TypeToken<ArrayList<TodayInfo>>() {}.type
                )
                adapter!!.updateDataClear(product_data)
                // Both tab kinds use the same recycler and no-data panel, so the panel reflects
                // only the latest list reply.
                if (product_data.size!=0){
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_goods).visibility = View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_goods).visibility = View.GONE
                }
            }else{
                findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_goods).visibility = View.GONE
            }
        }else if (msg.what == Config.TUAN_DETAIL_CODE) {
            loadingDialog!!.dismiss()
            var json = JSONObject(result)
            if (json.optInt("code") == 200) {
                var data = json.optJSONObject("data")
                // Skips the header image once the activity is destroyed, because the reply arrives
                // asynchronously and may come after the user has left.
                if (!isDestroyed) {
                    ImageUtil.getInstance().loadCustRoundCircleImage(
                        context,
                        findViewById(R.id.image_detail_head),
                        data!!.optString("imgurl"),0)
                }
                findViewById<TextView>(R.id.text_detail_title).setText( data!!.optString("title"))
                findViewById<TextView>(R.id.text_detail_count).setText( data.optString("follow_num")+"关注")
                // The numeric value is kept in the field, while the label compares the string form
                // with "1"; any other value, including a missing field, shows the follow prompt.
                follow_status = data.optInt("follow_status")
                if (data.optString("follow_status")=="1"){
                    findViewById<TextView>(R.id.text_detail_follow).setText("已关注")

                }else{
                    findViewById<TextView>(R.id.text_detail_follow).setText("+  关注")

                }
                // The same imgurl is loaded again, blurred, into the header background.
                ImageUtil.getInstance().loadBlurImage(
                    context,  findViewById<ImageView>(R.id.image_detail_bg),
                    data.optString("imgurl"),
                    0,
                    50
                )
            }else{
                var msg = json.optString("msg")
                showToastShort(msg)
            }
        }else if (msg.what == Config.NEWS_LIST_CODE) {
            loadingDialog!!.dismiss()
            var json = JSONObject(result)
            if (json.optInt("code") == 200) {
                var data = json.optJSONObject("data")
                // News items sit under data.list, unlike product replies where data is the list.
                var list = data!!.optString("list")
                var news_data = gson!!.fromJson<ArrayList<MessageInfo>>(
                    list,
                    object : TypeToken<ArrayList<MessageInfo>>() {}.type
                )
                if (news_data.size!=0){
                    adapter_news!!.updateDataClear(news_data)
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_goods).visibility = View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_goods).visibility = View.GONE
                }
            }else{
                findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_goods).visibility = View.GONE
            }

        }else if (msg.what == Config.COLLECTION_CODE){
            loadingDialog!!.dismiss()
            var json = JSONObject(result)
            if (json.optInt("code") == 200) {
                // On success the detail is fetched again, so the follow label and count come from
                // the server rather than being flipped locally.
                getDetail()
            }else{
                var msg = json.optString("msg")
                showToastShort(msg)
            }
        }
    }

    /**
     * Follow state from the last detail reply; 0 until that reply arrives.
     */
    var follow_status =0

    override fun initView() {

        // A missing extra becomes the text "null", since toString on a null String? returns
        // "null".
        pid = intent.getStringExtra("pid").toString()


        // Only the detail request starts here; the first list load starts in initTabLayout.
        getDetail()
    }

    override fun initData() {
        titleBar!!.setTitle("")


        // The order of the three labels fixes the type values 1, 2 and 3.
        initTabLayout(arrayListOf<String>("开团","截团","相关内容"))


        // The header at relative_top is drawn under the translucent status bar, and the title bar
        // is made transparent so the blurred background shows through.
        setTranslucentForImageView(true, findViewById<RelativeLayout>(R.id.relative_top))
        titleBar!!.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.transparent
            )
        )


    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_detail_follow).setOnClickListener {
            // An empty stored token is treated as logged out, so the login screen opens instead of
            // posting.
            if (Share.getToken(this).equals("")) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                postCollection()
            }
        }
    }

    /**
     * Adding to an empty TabLayout selects the first tab before the listener exists, so the first
     * tab's grid and list are set up by hand here.
     */
    private fun initTabLayout(array: ArrayList<String>) {
        for (s in array) {
            findViewById<TabLayout>(R.id.order_tab_layout).addTab(
                findViewById<TabLayout>(R.id.order_tab_layout).newTab().setText(s)
            )
        }
        initAdapter()
        getList()
        findViewById<TabLayout>(R.id.order_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Example: the third tab has position 2, giving type "3" and the news branch.
                type = (tab.position+1).toString()
                if (type=="3"){
                    initNewsAdapter()
                    getNews()
                }else{
                    initAdapter()
                    getList()
                }
            }
            // Unselect and reselect do nothing, so tapping the current tab does not reload.
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
            }


        })

    }
    /**
     * The news list is cleared before the adapter is built, so a switch starts from an empty list
     * until the reply arrives.
     */
    private fun initNewsAdapter() {
        collectList_news.clear()
        // Replaces the grid layout manager on the shared recycler with a vertical list.
        findViewById<RecyclerView>(R.id.recycler_goods).layoutManager = LinearLayoutManager(this)
        adapter_news = FindAdapter(this, collectList_news)
        findViewById<RecyclerView>(R.id.recycler_goods).adapter = adapter_news
        adapter_news!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                var intent = Intent(this@TuanDetailActivity, FindDetailActivity::class.java)
                // Opens the detail screen with type "2" and the clicked item's id as fid.
                intent.putExtra("type","2")
                intent.putExtra("fid",collectList_news.get(position).id)
                startActivity(intent)
            }
            override fun onLongClick(position: Int) {

            }
        })
    }

    /**
     * Unlike initNewsAdapter, this does not clear collectList before building a new grid adapter
     * over it.
     */
    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recycler_goods).layoutManager =
            GridLayoutManager(this, 2)
        adapter =
            MainGoodsAdapter(
                this,
                collectList
            )

        findViewById<RecyclerView>(R.id.recycler_goods).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                var intent = Intent(this@TuanDetailActivity, GoodsDetailActivity::class.java)
                // The numeric id is sent as a string product_id.
                intent.putExtra("product_id",collectList.get(position).id.toString())
                startActivity(intent)
            }
            override fun onLongClick(position: Int) {

            }
        })
    }
    /**
     * Always asks for page "1" with limit "10", empty typeid and sort, filtered by cateid set to
     * pid.
     */
    private fun getNews() {
        val mRequest = JSONObject()
        mRequest.put("typeid", "")
        mRequest.put("sort", "")
        mRequest.put("page", "1")
        mRequest.put("cateid", pid)
        mRequest.put("limit", "10")
        HttpUtil.getInstance().postJson(
            Config.NEWS_LIST_URL,
            mRequest.toString(), Config.NEWS_LIST_CODE, "", handler
        )

    }


    /**
     * Sends the stored token along with pid; the reply is handled under TUAN_DETAIL_CODE.
     */
    private fun getDetail() {
        val mRequest = JSONObject()
        mRequest.put("token", Share.getToken(this))
        mRequest.put("pid", pid)
        HttpUtil.getInstance().postJson(
            Config.TUAN_DETAIL_URL, mRequest.toString(), Config.TUAN_DETAIL_CODE, "",
            handler
        )

        // The dialog stays up until handler receives the detail reply.
        loadingDialog!!.show()
    }
    private fun postCollection() {
        val mRequest = JSONObject()
        mRequest.put("token", Share.getToken(this))
        mRequest.put("fid", pid)
        // A fixed numeric type 4 goes with fid.
        mRequest.put("type",4)

        HttpUtil.getInstance().postJson(
            Config.COLLECTION_URL, mRequest.toString(), Config.COLLECTION_CODE, "",
            handler
        )

        loadingDialog!!.show()
    }
    /**
     * Reads the current type, so it must run after type is set for the selected tab.
     */
    private fun getList() {
        var mRequest = JSONObject()
        mRequest.put("typeid",pid)

        mRequest.put("type",type)
        HttpUtil.getInstance().postJson(
            Config.TUAN_TABS_URL,
            mRequest.toString(), Config.TUAN_TABS_CODE, "", handler
        )
        loadingDialog!!.show()
    }
}
