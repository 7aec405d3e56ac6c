/*
 * Shows the message centre: five fixed rows, each opening its type's message list, with the latest
 * message text under each row refreshed on every resume. rows and contents are parallel arrays in
 * which index i stands for type and status i + 1. That one index ties tap handling and reply
 * handling to the same row.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Intent
import android.os.Message
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * 消息中心: one row per message type, in MessageMsgActivity's "status" order (1 系统消息,
 * 2 订单消息, 3 关注上新, 4 即将开团, 5 即将截团). /member/user_news gives the latest message
 * of each type ({type, content}), shown under its row; a row tap opens that type's list.
 */
class MessageActivity : ProActivity() {
    /**
     * Order matters: index 0 is type 1, so reordering these ids keeps the click target and the
     * text slot together only if contents is reordered the same way.
     */
    private val rows = arrayOf(R.id.linear_message_1, R.id.linear_message_2, R.id.linear_message_3,
        R.id.linear_message_4, R.id.linear_message_5)
    private val contents = arrayOf(R.id.text_message_1, R.id.text_message_2, R.id.text_message_3,
        R.id.text_message_4, R.id.text_message_5)

    override fun setContentView(): Int = R.layout.activity_message

    override fun initView() {
        titleBar!!.setTitle("消息中心")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // Fetched on each resume rather than once, so the previews reflect the server after
        // returning from a list; no loading dialog is shown.
        getData()
    }

    override fun initListener() {
        for (i in rows.indices) {
            findViewById<LinearLayout>(rows[i]).setOnClickListener {
                // i + 1 turns the zero-based index into the 1-based status; for example, the third
                // row sends "3".
                startActivity(Intent(this, MessageMsgActivity::class.java).putExtra("status", "${i + 1}"))
            }
        }
    }

    private fun getData() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.MESSAGE_URL, json.toString(), Config.MESSAGE_CODE, "", handler)
    }

    override fun handler(msg: Message) {
        val s = msg.obj as String
        when (msg.what) {
            Config.MESSAGE_CODE -> {
                val json = JSONObject(s)
                if (json.optInt("code") == 200) {
                    val data = json.optString("data")
                    if (data != "null" && data != "") {
                        val list: ArrayList<MessageInfo> = gson!!.fromJson(data, object : TypeToken<ArrayList<MessageInfo>>() {}.type)
                        for (info in list) {
                            // Types outside 1..5 are skipped rather than indexing past the array.
                            // For example, type 3 writes contents[2], which is text_message_3, and
                            // a later entry of the same type overwrites an earlier one.
                            if (info.type in 1..5) {
                                findViewById<TextView>(contents[info.type - 1]).text = info.content
                            }
                        }
                    }
                } else {
                    showToastShort(json.optString("msg"))
                }
            }
        }
    }
}
