/*
 * Shows a three-column grid of MessageInfo items fetched from the server, filtered by an initial
 * letter chosen from a side list of # and A to Z. initData sets up the title bar, builds both
 * adapters, shows the loading dialog and calls getSheList, which posts keywords and first_name
 * under Config.SHE_LIST_CODE. handler takes that reply, replaces the grid's data and switches
 * between the grid and the no-data layout. Picking a letter stores it in first_name, rebuilds the
 * grid adapter and fetches again. Tapping an item opens TuanDetailActivity with its id.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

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
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.ui.main.adapter.PinAdapter
import com.valtavia.wxl.zhuomicang.ui.main.adapter.SheAdapter
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * 社团，更多
 */
class MoreSheActivity :ProActivity() {


    /**
     * Empty override: the title bar's right button does nothing on this screen.
     */
    override fun onRightClick (v: View) {

    }

    override fun setContentView(): Int = R.layout.ui_like

    override fun initView() {
    }

    override fun initData() {
        getTitleBar()!!.setTitle("社团")

        setStatusBar(R.color.green)
        getTitleBar()!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))

        // Both adapters are built before the request, so adapter is already set when handler
        // receives the reply.
        initAdapter()
        initPinAdapter()

        getLoadingDialog()!!.show()
        getSheList()
    }

    /**
     * Initial-letter filter sent with every request; empty means no letter filter, which the #
     * entry selects.
     */
    var first_name = ""
    /**
     * The JVM setter for keywords is named setTitle, so Java code sets the search keywords through
     * setTitle(String).
     */
    @set:JvmName("setTitle")
    var keywords = ""
    /**
     * Posts the current keywords and first_name as a JSON body. The reply comes back through
     * handler under SHE_LIST_CODE, which dismisses the loading dialog that callers show first.
     */
    private fun getSheList() {
        val json = JSONObject()
        json.put("keywords",keywords)
        json.put("first_name",first_name)
        HttpUtil.getInstance().postJson(Config.SHE_LIST_URL, json.toString(), Config.SHE_LIST_CODE, "", handler)
    }


    var adapter: SheAdapter? = null
    var collectList: ArrayList<MessageInfo> = ArrayList()
    /**
     * Each call makes a new collectList and a new SheAdapter on recycler_she, so a letter pick
     * starts from an empty grid until the reply arrives.
     */
    private fun initAdapter() {
        collectList = ArrayList()
        findViewById<RecyclerView>(R.id.recycler_she).layoutManager = GridLayoutManager(this, 3)
        adapter = SheAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recycler_she).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The clicked position indexes collectList, the list object handed to this
                // adapter, and that item's id goes out as the string extra pid.
                startActivity(Intent(this@MoreSheActivity, TuanDetailActivity::class.java).putExtra("pid", collectList[position].id.toString()))
            }

            override fun onLongClick(position: Int) {

            }
        })

    }

    var adapter_pin: PinAdapter? = null
    var collectList_pin: ArrayList<String> = ArrayList()
    private fun initPinAdapter() {
        findViewById<RecyclerView>(R.id.recycler_pin).layoutManager = LinearLayoutManager(this)

        // There are 27 entries: # at position 0, then A to Z, so position 2 picks B.
        collectList_pin.add("#")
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

        adapter_pin = PinAdapter(this, collectList_pin)
        findViewById<RecyclerView>(R.id.recycler_pin).adapter = adapter_pin
        adapter_pin!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                first_name = collectList_pin[position]
                // The # entry is sent as an empty first_name, so the request carries no letter
                // filter.
                if (first_name == "#"){
                    first_name = ""
                }

                initAdapter()
                getLoadingDialog()!!.show()
                getSheList()
            }

            override fun onLongClick(position: Int) {

            }
        })

    }

    override fun handler(msg: Message) {
        // obj is cast to String before msg.what is checked, so every message reaching this handler
        // must carry a String.
        val s = msg.obj as String
        if (msg.what == Config.SHE_LIST_CODE) {
            getLoadingDialog()!!.dismiss()
            val jsonObject = JSONObject(s)
            // optInt gives 0 when code is missing, which falls to the else branch and shows the
            // empty state with a toast.
            val code = jsonObject.optInt("code")
            if (code == 200) {
                // With code 200, data must be a JSON object or the !! throws; its st_list field is
                // read as a string and parsed by Gson into the item list.
                val data = jsonObject.optJSONObject("data")!!
                val st_list = data.optString("st_list")
                val gson = getGson()
                val messageInfos: ArrayList<MessageInfo> = gson!!.fromJson<ArrayList<MessageInfo>>(st_list, object : TypeToken<ArrayList<MessageInfo>>() {

                }.type)
                adapter!!.updateDataClear(messageInfos)

                // An empty list hides the grid and shows linear_no_data; a non-empty list does the
                // opposite.
                if (messageInfos.size != 0 ){
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_she).visibility = View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_she).visibility = View.GONE
                }


            }else{
                adapter!!.updateDataClear(ArrayList())
                findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_she).visibility = View.GONE
                showToastShort("暂无数据")
            }
        }
    }

    override fun initListener() {
    }


}
