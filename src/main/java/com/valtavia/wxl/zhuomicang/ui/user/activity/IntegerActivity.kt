/*
 * Shows the user's points screen: balance, consecutive sign-in days, a seven-column weekly sign-in
 * grid, and a list of tasks whose buttons sign in, show an invite code or open other screens.
 * Every resume rebuilds both adapters and calls getInfo, whose reply in handler fills the grid,
 * the task list and yqm_code. Signing in, from the top button or the first task row, posts to the
 * sign endpoint, and a successful reply calls getInfo again so the grid and balance refresh. The
 * invite dialog reads yqm_code, so it shows whatever the latest getInfo reply stored.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.activity.MainActivity
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.SignInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.GoodsActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.IntegerAdapter
import com.valtavia.wxl.zhuomicang.ui.user.adapter.IntegerSignAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.TimeUtils
import kotlinx.android.synthetic.main.ui_integer.*
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class IntegerActivity : ProActivity() {

    var adapter: IntegerAdapter? = null
    var position = 0
    var taskAdapter: IntegerSignAdapter? = null
    private var dialog_tips: Dialog? = null
    var yqm_code: String = ""

    var status: String = ""
    var collectList: ArrayList<SignInfo.SignConfigBean> = arrayListOf()
    var taskList: ArrayList<SignInfo.SignInfoBean> = arrayListOf()
    /**
     * Shared by the task rows: the clicked view's tag is read as the row index, and only that
     * index picks the action.
     */
    private val listener = View.OnClickListener { v ->
        when (v.id) {
            R.id.text_sure -> {
                position = v.tag as Int
                if (position == 0) {
                    // Row 0 is the sign-in task; it posts only when its status is 0, a value that
                    // handler sets from today's entry in the weekly grid.
                    if (taskList[position].status == 0) {
                        postSign()
                    }
                } else if (position == 1) {
                    dialogInvite()
                } else if (position == 2) {
                    // Row 2 opens the goods list with type1 set to 3 and the other filters empty.
                    val intent = Intent(this@IntegerActivity, GoodsActivity::class.java)
                    intent.putExtra("type1", "3")
                    intent.putExtra("type2", "")
                    intent.putExtra("label", "")
                    intent.putExtra("name", "商品列表")
                    intent.putExtra("tab_id", "")
                    intent.putExtra("keywords", "")
                    intent.putExtra("typeid", "")
                    startActivity(intent)
                } else if (position == 3) {
                    // Row 3 opens the main screen with position 3 as an extra.
                    val i = Intent(this@IntegerActivity, MainActivity::class.java)
                    i.putExtra("position", 3)
                    startActivity(i)
                }
            }
        }
    }

    override fun handler(msg: Message) {
        val obj = msg.obj as String
        when (msg.what) {
            Config.SIGN_INFO_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(obj)
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.optString("data")
                    val info = gson!!.fromJson(data, SignInfo::class.java)

                    adapter!!.updateDataClear(info.sign_config)
                    text_balance.text = info.score
                    text_integer_day.text = info.follow_sign_day.toString()
                    yqm_code = info.yqm_code
                    // Gets today's weekday from TimeUtils for a yyyy-MM-dd string and looks for
                    // the grid entry whose day matches; that entry's is_sign sets the first task
                    // row's status: 0 stays 0 (sign-in allowed), and any other value becomes 1.
                    // For example, if today's entry has is_sign 1, row 0 gets status 1 and tapping
                    // it posts nothing.
                    val ts = Date()
                    val today = SimpleDateFormat("yyyy-MM-dd").format(ts)
                    for (i in 0..info.sign_config.size - 1) {
                        if (TimeUtils.getWeekByDateStr(today) == info.sign_config[i].day) {
                            if (info.sign_config[i].is_sign == 0) {
                                info.sign_info[0].status = 0
                            } else {
                                info.sign_info[0].status = 1
                            }
                        }
                    }
                    // The task list goes to the adapter only after the status override, so the
                    // first row shows today's state.
                    taskAdapter!!.updateDataClear(info.sign_info)
                }
            }
            Config.SIGN_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(obj)
                if (jsonObject.optInt("code") == 200) {
                    // A successful sign-in reloads everything through getInfo rather than updating
                    // the views locally.
                    getInfo()
                } else {
                    showToastShort(jsonObject.optString("msg"))
                }
            }
        }
    }

    override fun initData() {
        titleBar!!.setTitle("我的积分")
        setTranslucentForImageView(true, titleBar!!)
    }

    override fun initView() {
    }

    /**
     * initAdapter and initTaskAdapter run on every resume, creating new adapters each time before
     * getInfo fills them.
     */
    override fun onResume() {
        super.onResume()
        initAdapter()
        initTaskAdapter()
        getInfo()
    }

    override fun initListener() {
        text_sign.setOnClickListener {
            postSign()
        }
        text_integer_detail.setOnClickListener {
            startActivity(Intent(this, IntegerDetailActivity::class.java))
        }
        text_integer_mall.setOnClickListener {
            startActivity(Intent(this, IntegerMallActivity::class.java))
        }
    }

    private fun initAdapter() {
        // Seven columns for the weekly sign-in grid.
        recycler_sign.layoutManager = GridLayoutManager(this, 7)
        adapter = IntegerAdapter(this, collectList)
        recycler_sign.adapter = adapter
    }

    private fun initTaskAdapter() {
        recycler_sign1.layoutManager = LinearLayoutManager(this)
        // listener is passed to the adapter, which is where the task buttons get their click
        // handling.
        taskAdapter = IntegerSignAdapter(this, taskList, listener)
        recycler_sign1.adapter = taskAdapter
    }

    private fun getInfo() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.SIGN_INFO_URL, jsonObject.toString(), Config.SIGN_INFO_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun postSign() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.SIGN_URL, jsonObject.toString(), Config.SIGN_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun dialogInvite() {
        val inflate = layoutInflater.inflate(R.layout.dialog_integer, null)
        val dialog = AlertDialog.Builder(this).create()
        // Keeps the dialog in dialog_tips so the cancel button can dismiss it.
        dialog_tips = dialog
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // setContentView runs after show, and the findViewById calls come after it, so they look
        // up views in the inflated dialog_integer layout.
        dialog.show()
        dialog.setContentView(inflate)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<TextView>(R.id.text_yqm_code).text = yqm_code
        dialog.findViewById<Button>(R.id.btn_copy).setOnClickListener {
            if (copy(yqm_code)) {
                showToastShort("复制成功")
            } else {
                showToastShort("复制失败")
            }
        }
        dialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dialog_tips!!.dismiss()
        }
    }

    /**
     * Puts copyStr on the system clipboard as plain text and returns true, or false if any
     * exception is thrown along the way; the caller turns that into a toast.
     */
    private fun copy(copyStr: String): Boolean {
        return try {
            //获取剪贴板管理器
            val cmb =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", copyStr)
            // 将ClipData内容放到系统剪贴板里。
            cmb.setPrimaryClip(mClipData)
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun setContentView(): Int {
        return R.layout.ui_integer
    }

}
