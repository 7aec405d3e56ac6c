/*
 * Builds the search entry screen: initData asks the server for hot keywords once, and every
 * onResume redraws the saved-keyword row from Share. Both rows go through addChips, which rebuilds
 * a FlexboxLayout with one clickable chip per word. Every way into a search, chip or button, ends
 * in search, which refuses empty text, stores the keyword as the only saved one and opens the
 * result list. Network replies come back through handler, keyed by Config.SEARCH_HOT_CODE.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.content.Intent
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * 搜索: the hot keywords from /appindex/hot_search and the last saved keyword, as chips. A chip or
 * the search button saves the keyword and opens SearchListActivity with it under "keywords".
 */
class SearchActivity : ProActivity() {
    /**
     * Holds the last parsed hot list; it is replaced whole on each reply, and only its titles are
     * shown.
     */
    var collectList = ArrayList<MessageInfo>()

    override fun setContentView(): Int = R.layout.activity_search

    override fun initView() {
    }

    override fun initData() {
        getHot()
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so a search made from this screen shows when coming back.
        showHistory()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.text_search).setOnClickListener {
            search(findViewById<EditText>(R.id.edit_search_keyword).text.toString())
        }
    }

    private fun getHot() {
        val json = JSONObject()
        HttpUtil.getInstance().postJson(Config.SEARCH_HOT_URL, json.toString(), Config.SEARCH_HOT_CODE, "", handler)
        // Shown after posting; only the SEARCH_HOT_CODE reply dismisses it.
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val s = msg.obj as String
        when (msg.what) {
            Config.SEARCH_HOT_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(s)
                if (json.optInt("code") == 200) {
                    val data = json.optString("data")
                    // optString yields "null" for a JSON null and "" for a missing key, so both
                    // leave the hot row empty.
                    if (data != "null" && data != "") {
                        collectList = gson!!.fromJson(data, object : TypeToken<ArrayList<MessageInfo>>() {}.type)
                        addChips(findViewById(R.id.flex_search_hot), collectList.map { it.title })
                    }
                } else {
                    showToastShort(json.optString("msg"))
                }
            }
        }
    }

    /**
     * MainActivity clears the saved keyword at launch, so the row shows only after a search.
     */
    private fun showHistory() {
        val keywords = Share.getKeywords(this)
        if (keywords == "") {
            findViewById<LinearLayout>(R.id.linear_search_history).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.linear_search_history).visibility = View.VISIBLE
            // Share holds a single keyword string, so this row has at most one chip.
            addChips(findViewById(R.id.flex_search_history), listOf(keywords))
        }
    }

    private fun addChips(flexbox: FlexboxLayout, words: List<String>) {
        // Cleared first so that redrawing on every resume does not stack duplicate chips.
        flexbox.removeAllViews()
        for (word in words) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.item_search, null)
            val text_search_name = contentView.findViewById<TextView>(R.id.text_search_name)
            text_search_name.text = word
            text_search_name.setOnClickListener {
                search(word)
            }
            flexbox.addView(contentView)
        }
    }

    private fun search(keywords: String) {
        // Only the exact empty string is refused; the text is not trimmed, so a keyword of only
        // spaces passes.
        if (keywords == "") {
            showToastShort("搜索内容不能为空")
            return
        }
        // Saved before leaving, which is what showHistory picks up on return.
        Share.saveKeywords(this, keywords)
        startActivity(Intent(this, SearchListActivity::class.java).putExtra("keywords", keywords))
    }
}
