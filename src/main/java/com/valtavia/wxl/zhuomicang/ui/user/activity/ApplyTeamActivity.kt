/*
 * Collects an applicant's details for a team-leader request, checks that none is empty and posts
 * them as JSON to the team-application endpoint. The button listener copies each EditText into the
 * matching field before validating, and applyTeam reads those fields, so the copy must happen
 * first. The reply is matched in handler by msg.what against Config.APPLY_TEAM_CODE, the code
 * passed to postJson. There the msg text is shown as a toast, and the screen closes only when code
 * is 200.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.os.Message
import android.widget.Button
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * 功能描述： 申请新团界面
 */
class ApplyTeamActivity: ProActivity() {
    /**
     * Each of these fields holds the text read on the last button press; they start empty and are
     * only sent by applyTeam.
     */
    var name : String = ""
    var mobile : String = ""
    var id_card : String = ""
    var weixin : String = ""
    var qq : String = ""
    var qq_group : String = ""
    var team_name : String = ""

    override fun handler(msg: Message) {
        // The body is cast to String before the switch, so every message delivered here must carry
        // a String in obj.
        val result: String = msg.obj as String
        when (msg.what) {
            //申请团队
            Config.APPLY_TEAM_CODE -> {
                loadingDialog!!.dismiss()
                val resultInfo = JSONObject(result)
                // optInt yields 0 when code is missing, so a reply without it takes the failure
                // branch and the screen stays open.
                if (resultInfo.optInt("code") == 200) {
                    val message = resultInfo.optString("msg")
                    showToastShort(message)
                    finish()
                } else {
                    val message = resultInfo.optString("msg")
                    showToastShort(message)
                }
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_apply_team
    }

    override fun initData() {
        setStatusBar(R.color.green)
        titleBar!!.setTitle("申请团长")
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
    }

    override fun initView() {
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            name = findViewById<EditText>(R.id.edit_apply_name).text.toString()
            mobile = findViewById<EditText>(R.id.edit_mobile).text.toString()
            id_card = findViewById<EditText>(R.id.edit_id_card).text.toString()
            weixin = findViewById<EditText>(R.id.edit_weixin).text.toString()
            qq = findViewById<EditText>(R.id.edit_qq).text.toString()
            qq_group = findViewById<EditText>(R.id.edit_qq_group).text.toString()
            team_name = findViewById<EditText>(R.id.text_team_name).text.toString()
            // Checks run in form order and stop at the first empty field, so with both name and
            // mobile blank only the name prompt appears. The text is not trimmed, so input made
            // only of spaces counts as filled.
            if (name == ""){
                showToastShort("请输入真实姓名")
            }else if (mobile == ""){
                showToastShort("请输入电话号码")
            }else if (id_card == ""){
                showToastShort("请输入身份证号码")
            }else if (weixin == ""){
                showToastShort("请输入微信号")
            }else if (qq == ""){
                showToastShort("请输入qq号")
            }else if (qq_group == ""){
                showToastShort("请输入qq群号")
            }else if (team_name == ""){
                showToastShort("请输入团名")
            }else {
                applyTeam()
            }
        }
    }

    private fun applyTeam() {
        val params = JSONObject()
        // The key names are what the endpoint receives, so renaming one changes the request; the
        // token comes from Share and the rest from the fields set in the click listener.
        params.put("token",Share.getToken(this))
        params.put("name",name)
        params.put("mobile",mobile)
        params.put("qq",qq)
        params.put("qq_group",qq_group)
        params.put("weixin",weixin)
        params.put("team_name",team_name)
        params.put("id_card",id_card)
        HttpUtil.getInstance().postJson(
            Config.APPLY_TEAM_URL, params.toString(), Config.APPLY_TEAM_CODE, "", this.handler
        )
    }
}
