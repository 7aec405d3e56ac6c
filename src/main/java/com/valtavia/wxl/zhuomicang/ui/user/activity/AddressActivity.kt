/*
 * Shows the user's saved delivery addresses, lets them add, edit or delete entries, and, when
 * opened with status "2", lets them pick one and return it to the caller. Each onResume rebuilds
 * the adapter over collectList and posts a token-only list request. Replies come back through
 * handler, split by request code. A delete posts the chosen id, and a 200 reply triggers a fresh
 * list request, so the loading dialog stays up until the list reply dismisses it. Row buttons
 * carry their index in the view tag, which the shared click listener uses to find the entry.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Message
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.AddressInfo
import com.valtavia.wxl.zhuomicang.ui.user.adapter.AddressAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_address.*

import org.json.JSONObject

/**
 * 收货地址
 */
class AddressActivity : ProActivity() {
    var position: Int = 0
    var status: String = ""
    var collectList = ArrayList<AddressInfo>()
    var adapter: AddressAdapter? = null
    override fun setContentView(): Int {
        return R.layout.activity_address
    }

    /**
     * Both replies are read as JSON strings, and an integer code of 200 in the reply means
     * success.
     */
    override fun handler(msg: Message) {
        var result = msg.obj as String
        when (msg.what) {
            Config.LIST_ADDRESS_CODE -> {
                loadingDialog!!.dismiss()
                var jsonObject = JSONObject(result)
                if (jsonObject.optInt("code") == 200) {
                    var data = jsonObject.optString("data")
                    // The TypeToken keeps the generic element type, so Gson builds AddressInfo
                    // objects rather than plain maps.
                    var listInfo = gson!!.fromJson<ArrayList<AddressInfo>>(
                        data,
                        object : TypeToken<ArrayList<AddressInfo>>() {}.type
                    )
                    adapter!!.updateDataClear(listInfo)
                    refreshLayout.finishRefresh()
                }
            }
            Config.DELETE_ADDRESS_CODE -> {
                var jsonObject = JSONObject(result)
                if (jsonObject.optInt("code") == 200) {
                    // No entry is removed locally; the whole list is fetched again, and that reply
                    // closes the dialog opened by deleteAddress.
                    getAddressList()
                } else {
                    // On failure no further request follows, so the server's msg text is shown and
                    // the dialog is closed here.
                    val msg = jsonObject.optString("msg")
                    showToastShort(msg)
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    override fun initData() {
        setStatusBar(R.color.green)
        titleBar!!.setTitle("收货地址")
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        // status stays "" unless the caller supplies it, and only "2" turns item taps into a
        // selection.
        if (intent.getStringExtra("status") != null) {
            status = intent.getStringExtra("status").toString()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on every resume means that coming back from AddAddressActivity after an add
        // or edit shows fresh data.
        position = 0
        initAdapter()
        collectList.clear()
        getAddressList()
    }

    override fun initView() {
    }

    override fun initListener() {
        // Load-more ends at once with no more data, because the list request sends only the token
        // and has no paging.
        refreshLayout.setOnLoadMoreListener {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.setOnRefreshListener {
            getAddressList()
        }
        btn_address_add.setOnClickListener {
            val intent = Intent(this, AddAddressActivity::class.java)
            // Empty extras are sent for a new address; the edit branch below fills the same keys
            // with the entry's id and the entry itself.
            intent.putExtra("id", "")
            intent.putExtra("info", "")
            startActivity(intent)
        }
    }

    private fun initAdapter() {
        recycler_address.layoutManager = LinearLayoutManager(this)
        adapter = AddressAdapter(this, collectList, listener)
        recycler_address.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onLongClick(position: Int) {
            }

            override fun onItemClick(position: Int) {
                if (status == "2") {
                    var data = Intent()
                    data.putExtra("info", collectList[position])
                    // The caller receives result code 333 with the tapped AddressInfo under
                    // "info".
                    setResult(333, data)
                    finish()
                }
            }
        })
    }

    /**
     * The same listener serves every row's delete and edit views, and v.tag must hold the row
     * index as an Int or the cast throws.
     */
    private val listener = View.OnClickListener { v ->
        when (v.id) {
            R.id.linear_address_delete -> {
                address_id = collectList[v.tag as Int].id.toString()
                deleteAddress()
            }
            R.id.linear_address_edit -> {
                position = v.tag as Int
                val intent = Intent(this, AddAddressActivity::class.java)
                intent.putExtra("id", collectList[position].id.toString())
                intent.putExtra("info", collectList[position])
                startActivity(intent)
            }
        }
    }
    /**
     * Carries the id from the click to deleteAddress, which reads it when building the request.
     */
    var address_id: String = ""
    private fun deleteAddress() {
        var userInfo = JSONObject()
        userInfo.put("token", Share.getToken(this))
        userInfo.put("address_id", address_id)
        // The reply is tagged with DELETE_ADDRESS_CODE, which handler uses to pick the delete
        // branch.
        HttpUtil.getInstance().postJson(Config.DELETE_ADDRESS_URL, userInfo.toString(), Config.DELETE_ADDRESS_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun getAddressList() {
        var userInfo = JSONObject()
        userInfo.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.LIST_ADDRESS_URL, userInfo.toString(), Config.LIST_ADDRESS_CODE, "", handler)
        loadingDialog!!.show()
    }
}
