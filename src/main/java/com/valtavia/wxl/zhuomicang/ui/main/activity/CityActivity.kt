/*
 * Shows a server-fetched city list in an indexed list grouped by first character, lets the user
 * filter it by a typed substring, and returns the picked city to the calling activity. initView
 * creates both lists and the adapter, then posts to /address/zone_list with request code 1.
 * handler receives that reply, appends the cities to arrayList_city and passes them through
 * initDatas into the adapter. A search copies matches from arrayList_city into arrayList_search
 * and shows those, while an empty box shows the full list again. Tapping a row or the
 * current-location header stores the name with Share.saveCity and finishes with result code 333
 * and the extras cityname and code.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.content.Intent
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.info.UserEntity
import com.valtavia.wxl.zhuomicang.ui.main.adapter.ContactCityAdapter
import com.wt.weiutils.utils.HttpUtil

import me.yokeyword.indexablerv.IndexableLayout

import org.json.JSONException
import org.json.JSONObject

class CityActivity : ProActivity() {

    /**
     * Full city list as received from the server: handler appends to it and search reads from it,
     * so search only finds anything after a reply has arrived.
     */
    private var arrayList_city: ArrayList<MessageInfo>? = null
    private var mAdapter: ContactCityAdapter? = null
    /**
     * Reused holder for search matches; it is cleared before each search, so results of two
     * queries never mix.
     */
    private var arrayList_search: ArrayList<MessageInfo>? = null

    /**
     * Row click handler given to ContactCityAdapter; only views with id text_city act, and each
     * must carry its UserEntity in its tag or the cast throws.
     */
    private val listener = View.OnClickListener { v ->
        when (v.id) {
            R.id.text_city -> {
                val info = v.tag as UserEntity
                // 返回数据
                val cityName = info.nick
                val code = info.mobile
                Share.saveCity(this, cityName)
                val intent = Intent()
                intent.putExtra("cityname", cityName)
                intent.putExtra("code", code)
                // The caller gets result code 333 with the extras cityname and code; the location
                // header path below uses the same code and keys.
                setResult(333, intent)
                finish()
            }
        }
    }


    override fun setContentView(): Int = R.layout.ui_city1

    override fun initView() {
        findViewById<TextView>(R.id.text_ding).setOnClickListener {
            //定位

        }

        // Both lists are created before initAdapter and getCities because the reply in handler and
        // the search listener dereference them with !!.
        arrayList_city = ArrayList()
        arrayList_search = ArrayList()

        initAdapter()
        getCities()

    }

    /**
     * Handles the reply to getCities, whose request code is 1; other codes fall to the empty
     * branch. Only code 200 with a data string that is neither empty nor the text null updates the
     * list. A missing key or a non-JSON body raises JSONException, which is printed and leaves the
     * list as it was.
     */
    override fun handler(msg: Message) {
        val s = msg.obj.toString()
        when (msg.what) {
            1-> try {
                getLoadingDialog()!!.dismiss()
                val jsonObject = JSONObject(s)
                val code = jsonObject.getInt("code")
                if (code == 200) {
                    val data = jsonObject.getString("data")
                    if (data != "null" && data !="") {
                        val gson = getGson()
                        var messageList = gson!!.fromJson<ArrayList<MessageInfo>>(data, object : TypeToken<ArrayList<MessageInfo>>() {}.type)
                        // addAll appends rather than replaces, so the adapter gets the accumulated
                        // list each time.
                        arrayList_city!!.addAll(messageList)

                        mAdapter!!.setDatas(initDatas(arrayList_city!!))
                        findViewById<IndexableLayout>(R.id.indexableLayout).setCompareMode(0)

                    }

                }


            } catch (e: JSONException) {
                e.printStackTrace()
            }

            else->{}
        }
    }

    override fun initData() {
        setStatusBar(R.color.green)
    }

    override fun initListener() {



        //搜索
        findViewById<TextView>(R.id.image_search).setOnClickListener{
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.edit_search).text.toString())) {
                val sStr = findViewById<EditText>(R.id.edit_search).text.toString()
                //去除首尾空格：i 为首个非空格位置，end 为末个非空格位置
                var first = 0
                var end = sStr.length - 1

                var i = 0
                // Worked case: for "  ab " the loop moves i from 0 to 2 over the leading spaces,
                // sets first at 'a', then moves end from 4 to 3 past the trailing space and stops
                // at 'b', giving "ab". Any char at or below the space code, such as a tab, counts
                // as blank.
                while (i <= end) {

                    //防止出现空格
                    val isspace = sStr.get(if (first == 0) i else end).toInt() <= ' '.toInt()

                    if (first == 0) {
                        if (!isspace) {
                            first = 1
                        } else {
                            ++i
                        }
                    } else if (isspace) {
                        --end
                    } else {
                        break
                    }
                }

                // For input made only of blanks, i passes end and the range is empty, so temp is
                // empty and the list on screen stays unchanged.
                val temp = sStr.subSequence(i, end + 1).toString()


                if (!TextUtils.isEmpty(temp)) {

                    if (arrayList_search != null && arrayList_search!!.size > 0){
                        arrayList_search!!.clear()
                    }

                    arrayList_city!!.forEach {
                        // Matching is a case-sensitive substring test on the title, always against
                        // the full city list rather than the current results.
                        if (it.title.contains(temp)){
                            arrayList_search!!.add(it)
                        }
                    }

                    mAdapter!!.setDatas(initDatas(arrayList_search!!))

                }
            }else{
                findViewById<EditText>(R.id.edit_search).text.clear()
                // An empty search box restores the full list.
                mAdapter!!.setDatas(initDatas(arrayList_city!!))
            }

        }


        //返回
        findViewById<ImageView>(R.id.image_back).setOnClickListener{
            finish()
        }

        //选择当前定位城市
        findViewById<RelativeLayout>(R.id.relative_city).setOnClickListener{
            // Only acts when the location header has text; it returns that text with the fixed
            // code 11 rather than a code from the server list.
            if (findViewById<TextView>(R.id.item_header_city_dw).text.toString() != "") {
                // 返回数据
                val cityName = findViewById<TextView>(R.id.item_header_city_dw).text.toString()
                Share.saveCity(this, cityName)
                val intent = Intent()
                intent.putExtra("cityname", cityName)
                intent.putExtra("code", 11)
                setResult(333, intent)
                finish()
            }
        }


    }

    fun initAdapter() {
        findViewById<IndexableLayout>(R.id.indexableLayout).setLayoutManager(LinearLayoutManager(this))
        // The listener passed here is the one that returns the chosen city when a row is tapped.
        mAdapter = ContactCityAdapter(this, listener)
        findViewById<IndexableLayout>(R.id.indexableLayout).setAdapter(mAdapter)
        findViewById<IndexableLayout>(R.id.indexableLayout).setOverlayStyle_Center()

    }



    private fun getCities() {
        val httpUtils = HttpUtil.getInstance()
        val url = Config.IP + "/address/zone_list"
        // Empty body and request code 1; the reply reaches handler with msg.what 1.
        httpUtils.postJson(url, "", 1,"", handler)
    }

    /**
     * Turns each MessageInfo into a UserEntity built from its title, its id and the title's first
     * character, keeping input order. An empty title would make substring(0, 1) throw.
     */
    private fun initDatas(arrayList: ArrayList<MessageInfo>): List<UserEntity> {
        val mDatas:ArrayList<UserEntity> = ArrayList()



        var index=0
        val total=arrayList.size

        while (index<total){
            val info = arrayList.get(index)

            if (info.title.contains("重庆")){
                log( "chongqing -----------------")
                val userEntity = UserEntity(info.title, info.id,info.title.substring(0,1))
                mDatas.add(userEntity)
            }else{
                val userEntity = UserEntity(info.title, info.id,info.title.substring(0,1))
                mDatas.add(userEntity)
            }


            index++
        }

        return mDatas
    }


}
