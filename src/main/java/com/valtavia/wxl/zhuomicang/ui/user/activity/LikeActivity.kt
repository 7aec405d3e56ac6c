/*
 * Shows a three-column grid of followed items fetched from the server, with an A to Z letter strip
 * that narrows the request by first letter. onResume and each letter tap rebuild the grid adapter
 * and then call postCode, which posts the token and the current first_name and shows the loading
 * dialog. The reply comes back through handler under LIKE_LIST_CODE, which fills the adapter and
 * switches between the grid and the no-data placeholder. The letter strip is built once in
 * initView, but first_name is kept across resumes, so coming back to the screen repeats the
 * request with the last chosen letter.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.TuanDetailActivity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.PinAdapter
import com.valtavia.wxl.zhuomicang.ui.main.adapter.SheAdapter
import com.wt.weiutils.utils.HttpUtil

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class LikeActivity : ProActivity() {
    /**
     * Backing list for the grid; initAdapter replaces it with a new empty list on every refresh,
     * and item clicks read their entry from it by position.
     */
    var collectList:ArrayList<MessageInfo> =ArrayList()
    var adapter:SheAdapter?= null
    /**
     * Letter filter sent with every request; it stays empty until a letter is tapped in the strip.
     */
    var first_name=""
    override fun setContentView(): Int {
       return R.layout.ui_like
    }

    override fun handler(msg: Message) {
        var result=msg.obj.toString()
        // Only replies tagged with LIKE_LIST_CODE are handled; any other message code is ignored.
        if (msg.what== Config.LIKE_LIST_CODE){
            try {
                // The dialog is dismissed before parsing, so it closes even when the reply is not
                // valid JSON.
                loadingDialog!!.dismiss()
                val jsob= JSONObject(result)
                val code=jsob.getInt("code")
                if (code==200){
                    val data=jsob.getString("data")
                    // The data field is read as a JSON string and deserialized through a
                    // TypeToken, because a plain class token cannot carry the generic
                    // ArrayList<MessageInfo> type.
                    var list = gson!!.fromJson<ArrayList<MessageInfo>>(
                        data,
                        object : TypeToken<ArrayList<MessageInfo>>() {}.type
                    )
                    adapter!!.updateDataClear(list!!)
                    // An empty result hides the grid and shows the placeholder; for example, a
                    // letter with no matches leaves only the no-data layout visible.
                    if (list.size!=0){
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.GONE
                        findViewById<RecyclerView>(R.id.recycler_she).visibility=View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                        findViewById<RecyclerView>(R.id.recycler_she).visibility=View.GONE
                    }
                }else{
                    // A non-200 code is treated the same as an empty list; the server message is
                    // not shown.
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_she).visibility=View.GONE
                }
            }catch (e: JSONException){
                // Parse failures are only logged, and the views keep whatever visibility they had
                // before.
                e.printStackTrace()
            }
        }
    }

    override fun initView() {
        initPinAdapter()
    }

    override fun initListener() {

    }

    override fun initData() {
        titleBar!!.title="我的关注"
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
    }

    override fun onResume() {
        super.onResume()
        // Both lists are reset on every resume before the grid adapter is rebuilt and the list is
        // requested again.
        arrayList_city = ArrayList()
        arrayList_search=ArrayList()
        initAdapter()
        postCode()
    }
    /**
     * Sends the token and letter filter as a JSON body; the reply is delivered asynchronously to
     * handler under LIKE_LIST_CODE.
     */
    private fun postCode(){
        val `object` = JSONObject()
        `object`.put("token",Share.getToken(this))
        `object`.put("first_name",first_name)
        var data = `object`.toString()
        HttpUtil.getInstance().postJson(Config.LIKE_LIST_URL, data, Config.LIKE_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }
    var adapter_pin:PinAdapter?= null
    var collectList_pin:ArrayList<String> =ArrayList()
    private var arrayList_city: ArrayList<MessageInfo>? = null
    private var arrayList_search: ArrayList<MessageInfo>? = null
    /**
     * Builds a fresh empty list and adapter for the grid, so rows from an earlier request do not
     * stay on screen while the next one loads.
     */
    private fun initAdapter() {
        collectList= ArrayList()
        var gridLayoutManager=GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.recycler_she).setLayoutManager(gridLayoutManager)
        adapter=SheAdapter(this,collectList)
        findViewById<RecyclerView>(R.id.recycler_she).setAdapter(adapter)
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                var intent=Intent(this@LikeActivity,TuanDetailActivity::class.java)
                // The id is passed as a string extra named pid to the detail screen.
                intent.putExtra("pid",collectList.get(position).id.toString())
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {
            }
        })
    }
    /**
     * Called only from initView here; each call appends another 26 letters to the same list, so
     * calling it again would repeat the strip.
     */
    private fun initPinAdapter() {
        var linearLayoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_pin).setLayoutManager(linearLayoutManager)
        collectList_pin.add("A")
        collectList_pin.add("B")
        collectList_pin.add("C")
        collectList_pin.add("D")
        collectList_pin.add("E")
        collectList_pin.add("F")
        collectList_pin.add("G")
        collectList_pin.add("H")
        collectList_pin.add("I")
        collectList_pin.add("J")
        collectList_pin.add("K")
        collectList_pin.add("L")
        collectList_pin.add("M")
        collectList_pin.add("N")
        collectList_pin.add("O")
        collectList_pin.add("P")
        collectList_pin.add("Q")
        collectList_pin.add("R")
        collectList_pin.add("S")
        collectList_pin.add("T")
        collectList_pin.add("U")
        collectList_pin.add("V")
        collectList_pin.add("W")
        collectList_pin.add("X")
        collectList_pin.add("Y")
        collectList_pin.add("Z")
        adapter_pin=PinAdapter(this,collectList_pin)
        findViewById<RecyclerView>(R.id.recycler_pin).setAdapter(adapter_pin)
        adapter_pin!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // Stores the tapped letter, for example C at position 2, then rebuilds the grid
                // and requests the list filtered by that letter.
                first_name=collectList_pin.get(position)
                initAdapter()
                postCode()

            }

            override fun onLongClick(position: Int) {
            }
        })
    }
}
