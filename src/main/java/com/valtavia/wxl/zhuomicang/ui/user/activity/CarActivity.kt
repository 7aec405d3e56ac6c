/*
 * Runs a shopping cart screen. The cart is a list of groups in collectList, each holding son_list
 * entries. Every server call posts JSON through HttpUtil together with a result code and this
 * activity's handler, and handler(msg) picks the matching branch by msg.what. Selection is stored
 * on the rows themselves: three_typeid is 1 on a selected entry and status is 1 on a fully
 * selected group. Beside that, list_id, count and total_price are adjusted step by step in the
 * click handlers and shown in the footer. A quantity change first deselects the row, and the new
 * quantity is written into it only when the server's answer arrives.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.content.Context
import android.content.Intent
import android.os.Message
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.CarInfo
import com.valtavia.wxl.zhuomicang.ui.main.activity.SettlementActivity
import com.valtavia.wxl.zhuomicang.ui.main.activity.TuanDetailActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.CarAdapter
import com.valtavia.wxl.zhuomicang.weight.BetterGesturesRecyclerView
import com.wt.weiutils.utils.HttpUtil

import java.text.DecimalFormat

import org.json.JSONObject

class CarActivity : ProActivity() {

    /**
     * Quantity sent by addCar and written into the entry by the ADD_CAR_CODE branch of handler
     * when the request succeeds.
     */
    var num = 0
    /**
     * Group index of the row touched last, parsed from a view tag; the ADD_CAR_CODE response uses
     * it to find the row again.
     */
    var position = 0
    /**
     * Entry index inside son_list of group position, parsed from the part after the slash in the
     * view tag.
     */
    var position1 = 0
    // 1 skips the reload on the next onResume
    var type_img = 0
    /**
     * Number of all entries across all groups, counted on each list load. It is compared with
     * count to tick the master checkbox, while count only grows for entries whose jieteam_status
     * is "2".
     */
    var total_list = 0
    /**
     * 0 for the plus button and 1 for a typed quantity; the ADD_CAR_CODE branch uses it to choose
     * how one_sum_price is recomputed when addtype is "1".
     */
    var type_add = 0
    var product_id = ""
    var new_price = ""
    /**
     * "1" for the plus button or a typed quantity, "2" for the minus button; it is sent to the
     * server and also chooses the branch in the response handler.
     */
    var addtype = ""
    /**
     * Holds either a single entry id or a comma-joined list of selected ids, depending on which
     * action filled it last.
     */
    var car_id = ""
    /**
     * Running sum of one_sum_price over the selected entries, kept up to date on each toggle
     * rather than recomputed.
     */
    var total_price = 0.0
    /**
     * Number of selected entries that are selectable, shown in the footer as the item count.
     */
    var count = 0
    var list: ArrayList<String> = ArrayList()
    /**
     * Car ids of the selected entries, joined into car_id for checkout or deletion.
     */
    var list_id: ArrayList<String> = ArrayList()
    /**
     * Shared with CarAdapter; it is cleared and then filled with addAll, so callers must clear it
     * before each getCar to avoid duplicate rows.
     */
    var collectList = ArrayList<CarInfo>()
    var adapter: CarAdapter? = null

    fun getmType(): Int? {
        return type_img
    }

    fun setmType(type_img: Int?) {
        // The !! makes a null argument throw a NullPointerException instead of leaving type_img
        // unchanged.
        this.type_img = type_img!!
    }

    fun getClickListener(): View.OnClickListener {
        return listener
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        // A null argument throws. The new listener does not reach the current adapter, as
        // described at initAdapter.
        listener = clickListener!!
    }

    fun getEditorListener(): TextView.OnEditorActionListener {
        return actionListener
    }

    fun setEditorListener(editorListener: TextView.OnEditorActionListener?) {
        // A null argument throws. The edit listener is only replaced in this field, so views
        // already holding the old one keep it.
        actionListener = editorListener!!
    }

    override fun initData() {

        titleBar!!.setTitle("购物车")
        // The right title acts as the delete button; pressing it calls onRightClick.
        titleBar!!.setRightTitle("删除")

        titleBar!!.setRightColor(ContextCompat.getColor(this, R.color.white))
        setTranslucentForImageView(true, titleBar!!)


    }

    override fun onResume() {
        super.onResume()
        // A value of 1 is used once and then reset to 0, so only the very next resume skips the
        // reload.
        if (type_img == 1) {
            type_img = 0
        } else {
            // The list is cleared before initAdapter so the new adapter starts empty, and getCar's
            // response then appends the fresh rows. The old selection ids and the master checkbox
            // are reset because they refer to rows that are about to be replaced.
            collectList.clear()
            findViewById<CheckBox>(R.id.image_select).isChecked = false
            list_id.clear()
            initAdapter()
            getCar()
        }
    }

    override fun onRightClick(v: View) {
        // Joins the selected ids with commas, for example list_id ["12","15"] gives car_id
        // "12,15". With nothing selected, a toast is shown instead of calling deleteCar.
        car_id = ""
        for (i in list_id.indices) {
            car_id = if (car_id == "") {
                list_id[i]
            } else {
                "$car_id,${list_id[i]}"
            }
        }
        if (car_id == "") {
            showToastShort("请选择要删除的商品")
        } else {
            deleteCar()
        }

    }

    override fun handler(msg: Message) {
        // msg.obj must be the response body as a String, otherwise this cast throws. Later
        // branches reuse s to hold the server's msg text.
        var s = msg.obj as String

        if (msg.what == Config.CAR_LIST_CODE) {
            loadingDialog!!.dismiss()

            val json = JSONObject(s)
            if (json.optInt("code") == 200) {
                val data = json.optJSONObject("data")
                // data!! throws if the response has code 200 but no data object.
                val product_list = data!!.optString("product_list")
                val list = gson!!.fromJson<ArrayList<CarInfo>>(product_list,
                    object : TypeToken<ArrayList<CarInfo>>() {}.type)


                // Resets the selection state of the freshly parsed rows and records each entry's
                // group index in icon. For example, groups with 3 and 2 entries give total_list 5.
                total_list = 0
                for (i in list.indices) {
                    list[i].status = 0
                    for (j in list[i].son_list.indices) {
                        list[i].son_list[j].three_typeid = 0
                        list[i].son_list[j].icon = i
                        total_list++
                    }

                }
                // Appends rather than replaces, which relies on the caller having cleared
                // collectList first.
                collectList.addAll(list)
                adapter!!.notifyDataSetChanged()

                // Totals and selected ids start from zero because every row was just loaded
                // unselected. This is also where count and list_id are reset after a delete.
                total_price = 0.0
                count = 0
                list_id.clear()


                val df = DecimalFormat("0.00")
                findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(total_price)
                findViewById<TextView>(R.id.text_order_num).text = "共${count}件"



            }
        } else if (msg.what == Config.ADD_CAR_CODE) {
            // Writes the requested quantity into the row only after the server accepts it, using
            // position, position1, num, addtype and type_add as the last click left them.
            loadingDialog!!.dismiss()

            val json = JSONObject(s)
            if (json.optInt("code") == 200) {
                if (addtype == "1") {
                    // Plus button: the subtotal grows by one unit price. For example,
                    // one_sum_price "30.0" with price "10" becomes "40.0".
                    if (type_add == 0) {
                        // The index checks skip the update if the list was cleared or reloaded
                        // while the request was pending.
                        if (position < collectList.size) {
                            if (position1 < collectList[position].son_list.size) {
                                collectList[position].son_list[position1].num = num

                                collectList[position].son_list[position1].one_sum_price =
                                    (collectList[position].son_list[position1].one_sum_price.toDouble() + collectList[position].son_list[position1].price.toDouble()).toString()
                            }

                        }
                    } else {

                        // Typed quantity: the subtotal is recomputed from scratch. For example,
                        // num 4 with price "2.5" gives "10.0".
                        if (position < collectList.size) {
                            if (position1 < collectList[position].son_list.size) {
                                collectList[position].son_list[position1].num = num

                                collectList[position].son_list[position1].one_sum_price =
                                    (num * collectList[position].son_list[position1].price.toDouble()).toString()
                            }

                        }
                    }
                } else {
                    // Minus button: the subtotal shrinks by one unit price. For example, "40.0"
                    // with price "10" becomes "30.0".
                    if (position < collectList.size) {
                        if (position1 < collectList[position].son_list.size) {
                            collectList[position].son_list[position1].num = num

                            collectList[position].son_list[position1].one_sum_price =
                                (collectList[position].son_list[position1].one_sum_price.toDouble() - collectList[position].son_list[position1].price.toDouble()).toString()
                        }

                    }
                }
                // Refreshes only the group row that holds the edited entry.
                adapter!!.notifyItemChanged(position)

                s = json.optString("msg")
                showToastShort(s)
            } else {
                s = json.optString("msg")
                showToastShort(s)
            }



        } else if (msg.what == Config.CAR_DELETE_CODE) {
            loadingDialog!!.dismiss()

            val json = JSONObject(s)
            if (json.optInt("code") == 200) {

                // On success the whole cart is reloaded. count and list_id are reset when the
                // CAR_LIST_CODE response arrives, not here.
                collectList.clear()
                getCar()

                total_price = 0.0

                val df = DecimalFormat("0.00")
                findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(total_price)
                s = json.optString("msg")
                showToastShort(s)
                findViewById<TextView>(R.id.text_order_num).text = "共0件"
                findViewById<CheckBox>(R.id.image_select).isChecked = false



            } else {
                s = json.optString("msg")
                showToastShort(s)
            }

        } else if (msg.what == Config.CAR_INFO_CODE) {
            loadingDialog!!.dismiss()

            val json = JSONObject(s)
            if (json.optInt("code") == 200) {
                // The data field is forwarded as a raw string, together with the same joined
                // car_id that was sent to the server.
                val data = json.optString("data")

                val intent = Intent(this, SettlementActivity::class.java)
                intent.putExtra("product_info", data)
                intent.putExtra("enter_type", 2)
                intent.putExtra("type", 1)
                intent.putExtra("car_id", car_id)
                startActivity(intent)

            } else {
                s = json.optString("msg")
                showToastShort(s)
            }

        } else if (msg.what == Config.DELETE_JIFEN_CODE) {
            loadingDialog!!.dismiss()

            // This branch does not check the response code, so the cart is reloaded and the totals
            // are reset whatever the server answered.
            collectList.clear()
            getCar()

            total_price = 0.0

            val df = DecimalFormat("0.00")
            findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(total_price)
            findViewById<CheckBox>(R.id.image_select).isChecked = false
            findViewById<TextView>(R.id.text_order_num).text = "共0件"
        }

    }

    /**
     * The answer is handled in the ADD_CAR_CODE branch. That branch reads the shared fields, so a
     * second quantity click before the answer arrives changes what it applies.
     */
    private fun addCar() {
        val json = JSONObject()
        // Besides num, addtype and car_id, the request carries a fixed screen_type "2" and the
        // user's uid and token from Share.
        json.put("screen_type", "2")
        json.put("num", num)
        json.put("addtype", addtype)
        json.put("car_id", car_id)
        json.put("uid", Share.getUid(this))
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.ADD_CAR_URL, json.toString(), Config.ADD_CAR_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Requests checkout details for the joined car_id; on success the CAR_INFO_CODE branch opens
     * SettlementActivity.
     */
    private fun carInfo() {
        val json = JSONObject()
        json.put("car_id", car_id)
        json.put("uid", Share.getUid(this))
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.CAR_INFO_URL, json.toString(), Config.CAR_INFO_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Used both for bulk deletion (comma-joined ids) and for deleting a single entry (one id),
     * since the server receives whatever car_id holds.
     */
    private fun deleteCar() {
        val json = JSONObject()
        json.put("car_id", car_id)
        json.put("uid", Share.getUid(this))
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.CAR_DELETE_URL, json.toString(), Config.CAR_DELETE_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Only the token is sent here, while the other requests also send uid.
     */
    private fun getCar() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.CAR_LIST_URL, json.toString(), Config.CAR_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Sends only uid; its answer goes to the DELETE_JIFEN_CODE branch, which reloads the cart.
     */
    private fun delete() {
        val json = JSONObject()
        json.put("uid", Share.getUid(this))
        HttpUtil.getInstance().postJson(Config.DELETE_JIFEN_URL, json.toString(), Config.DELETE_JIFEN_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_delete).setOnClickListener {
            delete()
        }

        findViewById<TextView>(R.id.text_car_buy).setOnClickListener {
            // Same comma join as in onRightClick, but used for checkout. With nothing selected, a
            // toast is shown and no request is made.
            car_id = ""
            for (i in list_id.indices) {
                car_id = if (car_id == "") {
                    list_id[i]
                } else {
                    "$car_id,${list_id[i]}"
                }
            }
            if (car_id == "") {
                showToastShort("请选择要结算的商品")
            } else {
                carInfo()
            }

        }

        findViewById<CheckBox>(R.id.image_select).setOnClickListener {
            count = 0
            // A CheckBox has already toggled its state when the click listener runs, so isChecked
            // is the new state.
            if (findViewById<CheckBox>(R.id.image_select).isChecked) {
                for (i in collectList.indices) {
                    collectList[i].status = 1
                    for (j in collectList[i].son_list.indices) {
                        // Only entries with jieteam_status "2" can be selected. Already selected
                        // ones are not added to list_id or the total a second time, but each one
                        // is counted, so count ends up equal to the number of selectable entries.
                        if (collectList[i].son_list[j].jieteam_status == "2") {
                            if (collectList[i].son_list[j].three_typeid == 0) {
                                list_id.add(collectList[i].son_list[j].car_id.toString())
                                // Both branches give the same sum; starting from 0.0, assigning
                                // and adding are equivalent.
                                if (total_price == 0.0) {
                                    total_price = collectList[i].son_list[j].one_sum_price.toDouble()
                                } else {
                                    total_price += collectList[i].son_list[j].one_sum_price.toDouble()
                                }
                            }
                            collectList[i].son_list[j].three_typeid = 1
                            count++
                        }
                    }
                }



            } else {
                // Unchecking clears every group and entry, whether it was selectable or not.
                list_id.clear()
                total_price = 0.0
                count = 0
                for (i in collectList.indices) {
                    collectList[i].status = 0
                    for (j in collectList[i].son_list.indices) {
                        collectList[i].son_list[j].three_typeid = 0
                    }
                }
            }

            val df = DecimalFormat("0.00")
            findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(total_price)
            findViewById<TextView>(R.id.text_order_num).text = "共${count}件"

            // A full refresh is needed because every row's checkbox may have changed.
            adapter!!.notifyDataSetChanged()

        }
    }

    // Quantity edits; action 4 is the IME "send" action, tags are "position/position1"
    private var actionListener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Hides the soft keyboard once the quantity is submitted.
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
            }


            // The tag "2/0", for example, gives group 2 and entry 0; a tag without a slash makes
            // spdit[1] throw.
            val tag = v.tag as String
            val spdit = tag.split("/")
            position = spdit[0].toInt()
            position1 = spdit[1].toInt()

            // An empty field sends quantity 0, and any other non-numeric text makes toInt throw.
            if (v.text.toString() == "") {
                num = 0
            } else {
                num = v.text.toString().toInt()
            }
            addtype = "1"
            product_id = collectList[position].id.toString()
            car_id = collectList[position].son_list[position1].car_id.toString()

            // The edited entry is deselected and its old subtotal is taken off the total, because
            // the server answer will change that subtotal.
            if (collectList[position].son_list[position1].three_typeid == 1) {
                collectList[position].son_list[position1].three_typeid = 0
                list_id.remove(car_id)

                if (total_price > 0) {
                    total_price -= collectList[position].son_list[position1].one_sum_price.toDouble()
                }

            }
            // The group can no longer be fully selected once one of its entries was deselected.
            collectList[position].status = 0

            // Makes the response handler recompute the subtotal as num times price instead of
            // adding one unit.
            type_add = 1
            // count is recounted from the rows instead of being decremented, so it matches
            // three_typeid after the deselection.
            count = 0
            for (i in collectList.indices) {
                for (j in collectList[i].son_list.indices) {
                    if (collectList[i].son_list[j].three_typeid == 1) {
                        count++
                    }
                }
            }

            findViewById<TextView>(R.id.text_order_num).text = "共${count}件"

            adapter!!.notifyItemChanged(position)

            val df = DecimalFormat("0.00")
            findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(total_price)


            addCar()

            // Returning true consumes the send action; other actions return false and get the
            // default handling.
            return@OnEditorActionListener true
        }
        false
    }

    private var listener = View.OnClickListener { view: View ->

        when (view.id) {
            R.id.text_car_title -> {
                // Here the tag is the group index alone, not the "group/entry" form used by the
                // other row buttons, and the group's id is opened as pid.
                position = view.tag.toString().toInt()


                val intent = Intent(this, TuanDetailActivity::class.java)
                intent.putExtra("pid", collectList[position].id.toString())
                startActivity(intent)

            }
            R.id.image_car_jia -> {
                    log("collectList=====================>" + collectList.size)
                    val tag = view.tag as String
                    val spdit = tag.split("/")
                    position = spdit[0].toInt()
                    position1 = spdit[1].toInt()
                    // The new quantity is the stored one plus one; the row keeps its old num until
                    // the server confirms.
                    num = collectList[position].son_list[position1].num
                    product_id = collectList[position].id.toString()
                    car_id = collectList[position].son_list[position1].car_id.toString()
                    addtype = "1"
                    num++

                    if (collectList[position].son_list[position1].three_typeid == 1) {
                        collectList[position].son_list[position1].three_typeid = 0
                        list_id.remove(car_id)
                        if (total_price > 0) {
                            total_price -= collectList[position].son_list[position1].one_sum_price.toDouble()
                        }
                    }
                    collectList[position].status = 0

                    // Makes the response handler add one unit price to the subtotal.
                    type_add = 0
                    count = 0
                    for (i in collectList.indices) {
                        for (j in collectList[i].son_list.indices) {
                            if (collectList[i].son_list[j].three_typeid == 1) {
                                count++
                            }
                        }
                    }

                    findViewById<TextView>(R.id.text_order_num).text = "共${count}件"

                    adapter!!.notifyItemChanged(position)

                    val df = DecimalFormat("0.00")
                    findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(total_price)

                    addCar()

                }
            R.id.image_car_jian -> {

                    val tag = view.tag as String
                    val spdit = tag.split("/")
                    position = spdit[0].toInt()
                    position1 = spdit[1].toInt()
                    addtype = "2"
                    // The minus button does nothing when the quantity is 1 or less, so the
                    // quantity never drops below 1 this way. type_add is not set here because the
                    // addtype "2" branch does not read it.
                    if (collectList[position].son_list[position1].num > 1) {
                        num = collectList[position].son_list[position1].num
                        product_id = collectList[position].id.toString()
                        car_id = collectList[position].son_list[position1].car_id.toString()

                        num--


                        if (collectList[position].son_list[position1].three_typeid == 1) {
                            collectList[position].son_list[position1].three_typeid = 0
                            list_id.remove(car_id)

                            if (total_price > 0) {
                                total_price -= collectList[position].son_list[position1].one_sum_price.toDouble()
                            }

                        }
                        collectList[position].status = 0

                        count = 0
                        for (i in collectList.indices) {
                            for (j in collectList[i].son_list.indices) {
                                if (collectList[i].son_list[j].three_typeid == 1) {
                                    count++
                                }
                            }
                        }
                        findViewById<TextView>(R.id.text_order_num).text = "共${count}件"


                        adapter!!.notifyItemChanged(position)

                        val df = DecimalFormat("0.00")
                        findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(total_price)


                        addCar()
                    }

                }
            R.id.image_select -> {
                // Group checkbox: the tag is the group index. The group toggles on its current
                // status, and only entries with jieteam_status "2" are changed.
                position = view.tag.toString().toInt()
                if (collectList[position].status == 1) {
                    collectList[position].status = 0
                    for (i in collectList[position].son_list.indices) {
                        if (collectList[position].son_list[i].jieteam_status == "2") {
                            if (collectList[position].son_list[i].three_typeid == 1) {

                                // The running count and total are adjusted only for entries that
                                // really change state, so toggling a group never counts an entry
                                // twice.
                                count--
                                if (total_price == 0.0) {
                                    total_price = 0.0
                                } else {

                                    total_price -= collectList[position].son_list[i].one_sum_price.toDouble()
                                }
                                list_id.remove(collectList[position].son_list[i].car_id.toString())
                            }
                            collectList[position].son_list[i].three_typeid = 0
                        }
                    }
                } else {
                    // Selecting adds only the selectable entries not already selected, for example
                    // two unselected items priced "5.0" and "7.5" raise the total by 12.5.
                    collectList[position].status = 1
                    for (i in collectList[position].son_list.indices) {
                        if (collectList[position].son_list[i].jieteam_status == "2") {
                            if (collectList[position].son_list[i].three_typeid == 0) {
                                count++
                                list_id.add(collectList[position].son_list[i].car_id.toString())
                                if (total_price == 0.0) {
                                    total_price = collectList[position].son_list[i].one_sum_price.toDouble()
                                } else {
                                    total_price += collectList[position].son_list[i].one_sum_price.toDouble()
                                }
                            }
                            collectList[position].son_list[i].three_typeid = 1
                        }


                    }
                }

                findViewById<TextView>(R.id.text_order_num).text = "共${count}件"

                // Ticks the master checkbox only when the selected count equals total_list.
                findViewById<CheckBox>(R.id.image_select).isChecked = total_list == count


                // Passing position as the payload asks the adapter for a partial update of that
                // group row.
                adapter!!.notifyItemChanged(position, position)

                val df = DecimalFormat("0.00")
                // Kotlin compares these Doubles numerically, so both 0.0 and -0.0 match and the
                // footer shows "¥0.00" rather than "¥-0.00".
                if (total_price == -0.0) {
                    findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(0.00)
                } else {
                    findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(total_price)
                }

            }
            R.id.image_select1 -> {
                val tag = view.tag as String
                val spdit = tag.split("/")
                position = spdit[0].toInt()
                position1 = spdit[1].toInt()
                // Single entry toggle: any selected entry can be deselected, but only an entry
                // with jieteam_status "2" can be selected.
                if (collectList[position].son_list[position1].three_typeid == 1) {

                    count--
                    collectList[position].son_list[position1].three_typeid = 0
                    list_id.remove(collectList[position].son_list[position1].car_id.toString())
                    if (total_price == 0.0) {
                        total_price = 0.0
                    } else {
                        total_price -= collectList[position].son_list[position1].one_sum_price.toDouble()
                    }

                } else {
                    if (collectList[position].son_list[position1].jieteam_status == "2") {
                        count++
                        collectList[position].son_list[position1].three_typeid = 1
                        list_id.add(collectList[position].son_list[position1].car_id.toString())
                        if (total_price == 0.0) {
                            total_price = collectList[position].son_list[position1].one_sum_price.toDouble()
                        } else {
                            total_price += collectList[position].son_list[position1].one_sum_price.toDouble()
                        }


                    }

                }

                // Recomputes the group flag from its entries. For example, a group of 3 entries
                // with 2 selectable, both selected, gives 2 == 2, so status is 1. A group with no
                // selectable entries also gets status 1, since 0 == 0.
                var selectedCount = 0
                var selectableCount = 0
                for (i in collectList[position].son_list.indices) {
                    if (collectList[position].son_list[i].three_typeid == 1) {
                        selectedCount++
                    }

                }

                for (i in collectList[position].son_list.indices) {
                    if (collectList[position].son_list[i].jieteam_status == "2") {
                        selectableCount++
                    }

                }

                if (selectedCount == selectableCount) {
                    collectList[position].status = 1
                } else {
                    collectList[position].status = 0
                }

                adapter!!.notifyDataSetChanged()
                log("total_list------------" + total_list)
                log("list------------" + selectedCount)

                adapter!!.notifyItemChanged(position, position)

                // Same rule as for the group checkbox: the master box is ticked when count reaches
                // total_list.
                findViewById<CheckBox>(R.id.image_select).isChecked = total_list == count

                val df = DecimalFormat("0.00")
                if (total_price == -0.0) {
                    findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(0.00)
                } else {
                    findViewById<TextView>(R.id.text_total_price).text = "¥" + df.format(total_price)
                }


                findViewById<TextView>(R.id.text_order_num).text = "共${count}件"

            }
            R.id.text_address_delete -> {
                // Deletes this one entry by its own car_id. The CAR_DELETE_CODE response then
                // reloads the whole cart.
                val tag = view.tag as String
                val spdit = tag.split("/")
                position = spdit[0].toInt()
                position1 = spdit[1].toInt()
                car_id = collectList[position].son_list[position1].car_id.toString()
                deleteCar()
            }
        }
    }


    private fun initAdapter() {



        // Called from onResume on every reload, so each reload gets a new layout manager and a new
        // adapter bound to the cleared collectList.
        findViewById<BetterGesturesRecyclerView>(R.id.recycler_team).layoutManager = LinearLayoutManager(this)
        // The adapter shares the collectList instance, so in-place edits followed by notify calls
        // reach it. It captures listener as it is now, so a later setClickListener takes effect only at
        // the next initAdapter.
        adapter = CarAdapter(this, collectList, listener)
        findViewById<BetterGesturesRecyclerView>(R.id.recycler_team).adapter = adapter


    }

    override fun initView() {
    }

    override fun setContentView(): Int {
        // The layout resource for this screen, which provides the recycler, the footer texts and
        // the master checkbox used above.
        return R.layout.activity_car
    }

}
