/*
 * Shows a two-column grid of products that can be exchanged, with two tabs that switch between the
 * points list and the gold-coin list. Tab selection sets the request type and the matching order
 * type, then refetches the list. Network replies come back through handler, keyed by request code.
 * Tapping an item's exchange button opens a confirm dialog. Confirming posts the exchange, and a
 * success reply reopens the same dialog in result mode, which links to the exchange-record screen.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bagua.forum.ui.listener.ItemClickListener
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MallDetailInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.IntegerMallAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_integer_mall.*
import org.json.JSONObject
import java.util.ArrayList

class IntegerMallActivity : ProActivity() {
    var adapter: IntegerMallAdapter? = null
    private var dialog_tips: Dialog? = null
    /**
     * Set from the tapped exchange button's tag in listener; postChange then reads product_id when
     * the user confirms.
     */
    var position=0
    var product_id=0
    var status= ""
     /**
      * The same list instance is handed to the adapter, and click positions index into it. It is
      * cleared on tab switch before refetching.
      */
     var  collectList = arrayListOf<MallDetailInfo>()
     /**
      * Holds "1" or "2", derived from tab position + 1, and is sent as the list request's type.
      */
     var  type = "1"
    /**
     * Holds "2" when type is "1", otherwise "3". It is sent with the exchange request and passed
     * to the detail screen.
     */
    var order_type = "2"
    override fun setContentView(): Int {
        return R.layout.activity_integer_mall
    }

    override fun handler(msg: Message) {
        // Both request codes post a String body, so the cast assumes every message routed here
        // carries one.
        val str = msg.obj as String
        when (msg.what) {
            Config.INTEGER_MALL_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(str)
                val code = json.optInt("code")
                if (code == 200) {
                    val data = json.optString("data")
                    // Parses the data field as a JSON array of MallDetailInfo and hands it to the
                    // adapter through updateDataClear.
                    val list = gson!!.fromJson<ArrayList<MallDetailInfo>>(data, object : TypeToken<ArrayList<MallDetailInfo>>() {}.type)
                    adapter!!.updateDataClear(list)
                    refreshLayout.finishRefresh()
                    // An empty list (for example a data field of []) swaps the grid for the
                    // no-data view.
                    if (list.size == 0) {
                        recycler_mall.visibility = View.GONE
                        linear_no_data.visibility = View.VISIBLE
                    } else {
                        recycler_mall.visibility = View.VISIBLE
                        linear_no_data.visibility = View.GONE
                    }
                } else {
                    // Any code other than 200 marks the refresh as failed and shows the no-data
                    // view.
                    refreshLayout.finishRefresh(false)
                    recycler_mall.visibility = View.GONE
                    linear_no_data.visibility = View.VISIBLE
                }
            }
            Config.CHANGE_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(str)
                val code = json.optInt("code")
                if (code == 200) {
                    // Passes mode 1, so the dialog shows the result and hides cancel.
                    dialogExchange(1)
                } else {
                    val message = json.optString("msg")
                    showToastShort(message)
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    override fun initView() {
        val data = arrayListOf<String>()
        data.add("积分兑换")
        data.add("金币兑换")
        initTabLayout(data)
    }
    override fun initData() {
        titleBar!!.setTitle("积分商城")
        titleBar!!.setRightTitle("兑换记录")
        titleBar!!.setRightColor(ContextCompat.getColor(this, R.color.white))
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
    }
    override fun onRightClick(v: View) {
        startActivity(Intent(this,ChangeDetailActivity::class.java))
    }

    override fun initListener() {
        refreshLayout.setOnLoadMoreListener  {
            // The whole list arrives in one request, so load-more ends at once with no more data.
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.setOnRefreshListener {
            getData()
        }
    }
    private fun initAdapter() {
        recycler_mall.setLayoutManager(GridLayoutManager(this, 2))
        // The adapter receives listener, so its exchange buttons route to the handler below. A
        // plain item click opens the detail screen with the item id and the current order_type.
        adapter = IntegerMallAdapter(this, collectList, listener)
        recycler_mall.setAdapter(adapter)
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(this@IntegerMallActivity, MallDetailActivity::class.java)
                intent.putExtra("product_id", collectList[position].id.toString())
                intent.putExtra("order_type", order_type)
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    /**
     * Sends token and type. The reply returns to handler under INTEGER_MALL_CODE, which dismisses
     * the loading dialog shown here.
     */
    private fun getData() {
        val `object` = JSONObject()
        `object`.put("token", Share.getToken(this))
        `object`.put("type", type)
        HttpUtil.getInstance().postJson(Config.INTEGER_MALL_URL, `object`.toString(), Config.INTEGER_MALL_CODE, "", handler)
        loadingDialog!!.show()
    }
    //初始化兑换类型Tab
    private fun initTabLayout(strings: ArrayList<String>) {
        //TabLayout的Tab标签
        for (string in strings) {
            order_tab_layout.addTab(order_tab_layout.newTab().setText(string))
        }
        // The adapter must exist before getData, because the success branch of handler
        // dereferences adapter.
        initAdapter()
        getData()
        //设置TabLayout标签的选中监听事件
        order_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // For example, tab position 1 gives type "2" and order_type "3".
                type = (tab.position  + 1).toString()
                order_type = if(type.equals("1")){
                    "2"
                }else{
                    "3"

                }
                collectList.clear()
                getData()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }
    private val listener = View.OnClickListener { view ->
        when (view.id) {
            R.id.text_integer_change -> {
                // The adapter is expected to store the item position as an Int tag on the button.
                position = view.tag as Int
                product_id = collectList.get(position).id
                dialogExchange(0)
            }
        }
    }
    /**
     * Posts uid, token, and the product_id and order_type current when the user confirms. The
     * reply arrives in handler under CHANGE_CODE.
     */
    private fun postChange() {
        val `object` = JSONObject()
        `object`.put("uid", Share.getUid(this))
        `object`.put("token", Share.getToken(this))
        `object`.put("product_id", product_id)
        `object`.put("order_type", order_type)
        HttpUtil.getInstance().postJson(Config.CHANGE_URL, `object`.toString(), Config.CHANGE_CODE, "", handler)
        loadingDialog!!.show()   }

    /**
     * Mode 0 asks for confirmation, and any other value shows success. Each call builds a new
     * dialog and overwrites dialog_tips.
     */
    private fun dialogExchange(status : Int) {
        val view = layoutInflater.inflate(R.layout.dialog_change, null)
        val dialog: Dialog = AlertDialog.Builder(this).create()
        dialog_tips = dialog
        val window = dialog.window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The custom view is set after show, so the AlertDialog's own layout, installed on first
        // show, does not replace it.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        if (status == 0){
            dialog_tips!!.findViewById<TextView>(R.id.text_dialog_title).setText("确定兑换该商品吗？")
            dialog_tips!!.findViewById<TextView>(R.id.text_dialog_content).visibility = View.GONE
            dialog_tips!!.findViewById<Button>(R.id.btn_cancel).visibility = View.VISIBLE
        }else{
            dialog_tips!!.findViewById<TextView>(R.id.text_dialog_title).setText("兑换成功")
            dialog_tips!!.findViewById<TextView>(R.id.text_dialog_content).visibility = View.VISIBLE
            dialog_tips!!.findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
        }
        dialog_tips!!.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dialog_tips!!.dismiss()
        }
        // In confirm mode this sends the exchange. In success mode it opens the exchange-record
        // screen.
        dialog_tips!!.findViewById<Button>(R.id.btn_sure).setOnClickListener {
            dialog_tips!!.dismiss()
            if (status == 0){
                postChange()
            }else{
                startActivity(Intent(this,ChangeDetailActivity::class.java))
            }
        }
    }
}
