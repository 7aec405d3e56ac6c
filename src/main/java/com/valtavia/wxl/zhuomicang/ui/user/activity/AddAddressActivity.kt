/*
 * Shows a form for entering a new address or editing an existing one, with a three-level province,
 * city and county picker. initData starts a background fetch of the region tree, fills the form
 * from the "info" extra when the "id" extra is non-empty, and wires the save button and the
 * default checkbox. Every server reply arrives in handler, routed by msg.what. A city reply
 * rebuilds the three picker lists. The picker callback writes the chosen region ids, and
 * saveAddress later reads them to build the request.
 */
package com.valtavia.wxl.zhuomicang.ui.user.activity

import android.graphics.Color
import android.os.Message
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.ProActivity
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.AddressInfo
import com.valtavia.wxl.zhuomicang.info.AddressInfoPO
import com.valtavia.wxl.zhuomicang.info.PCACodePO
import com.wt.weiutils.pickerview.builder.OptionsPickerBuilder
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.activity_add_address.*
import org.json.JSONObject

class AddAddressActivity : ProActivity() {
    var info:AddressInfo?=null
    /**
     * Assigned by either city reply. The picker callback reads it, so the picker must only open
     * after one of those replies has arrived.
     */
    lateinit var pcaCodeList: List<PCACodePO>
    /**
     * Province entries.
     */
    var provinceItems: MutableList<AddressInfoPO> = ArrayList()
    /**
     * cityItems[p] holds the cities of the province at position p in provinceItems.
     */
    var cityItems: MutableList<List<AddressInfoPO>> = ArrayList()
    /**
     * areaItems[p][c] holds the counties of city c in province p, so the three lists stay aligned
     * by index.
     */
    var areaItems: MutableList<List<List<AddressInfoPO>>> = ArrayList()
    var username=""
    var mobile=""
    /**
     * Region ids are kept as strings. An empty province_id means no region has been chosen yet,
     * and the save button rejects that case.
     */
    var province_id=""
    var city_id=""
    var county_id= ""
    private var address=""
    /**
     * "1" marks the default address and "2" any other, kept in step with the checkbox.
     */
    private var is_default="2"
    /**
     * A non-empty value is sent as "id" in the save request.
     */
    private var address_id=""
    override fun initView() {

    }

    override fun initData() {
        setStatusBar(R.color.green)
        titleBar!!.title="新增地址"
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
        getCity()
        // toString turns a missing extra into text rather than null.
        address_id= intent.getStringExtra("id").toString()
        if(address_id!=""){
            info=intent.getParcelableExtra("info")
            username= info!!.username
            mobile=info!!.mobile
            address=info!!.address
            province_id=info!!.province_id.toString()
            city_id=info!!.city_id.toString()
            county_id=info!!.county_id.toString()
            is_default=info!!.is_default.toString()
            edit_add_name.setText(username)
            edit_add_phone.setText(mobile)
            edit_add_address.setText(address)
            text_add_address.text=info!!.province+info!!.city+info!!.county
            // Setting the checkbox here also fires its listener once it is registered below, so
            // is_default and the box stay in agreement.
            if (is_default=="1"){
                image_select.isChecked =true
            }else{
                image_select.isChecked =false
            }
        }

        // Fields are checked in order name, phone, address, region; the first empty one shows its
        // toast and stops the save.
        btn_sure.setOnClickListener {
            username= edit_add_name.text.toString()
            mobile= edit_add_phone.text.toString()
            address=edit_add_address.text.toString()
            if (username==""){
                showToastShort("请输入真实姓名")
                return@setOnClickListener
            }
            if (mobile==""){
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            if (address==""){
                showToastShort("请输入详细地址")
                return@setOnClickListener
            }
            // In edit mode province_id comes from the passed info, so the region check passes
            // without opening the picker.
            if (province_id==""){
                showToastShort("请选择城市")
                return@setOnClickListener
            }
            saveAddress()
        }

        image_select.setOnCheckedChangeListener { _, b ->
            if (b){
                is_default="1"
            }else{
                is_default="2"
            }
        }
    }

    override fun initListener() {
        relative_add_address.setOnClickListener {
            // The tree from the initial fetch is reused when present. Otherwise code 99 refetches
            // it, and the reply opens the picker.
            if (provinceItems.size!=0){
                showAddressPicker(provinceItems,cityItems,areaItems)
            }else{
                getCityForPicker()
            }

        }


    }


    override fun setContentView(): Int {
        return R.layout.activity_add_address
    }

    override fun handler(msg: Message) {
        // Every reply handled here is expected to carry its body as a String.
        val json= msg.obj as String
        if (msg.what== Config.ADD_ADDRESS_CODE){
            loadingDialog!!.dismiss()
            val obj= JSONObject(json)
            // A failed save shows the server's msg and keeps the form open for another try.
            if (obj.optInt("code")==200){
                val str= obj.optString("msg")
                showToastShort(str)
                finish()
            }else{
                val str= obj.optString("msg")
                showToastShort(str)
            }
        }else if (msg.what==99){
            val obj= JSONObject(json)
            if (obj.optInt("code")==200){
                val str= obj.optString("data")
                pcaCodeList= Gson().fromJson(str,object : TypeToken<List<PCACodePO>>(){}.type)
                provinceItems.clear()
                cityItems.clear()
                areaItems.clear()
                // Example: a province with cities A (counties x, y) and B (no counties) adds [A,
                // B] to cityItems and [[x, y], []] to areaItems.
                for (po in pcaCodeList) {
                    val provinceCities= ArrayList<AddressInfoPO>()
                    val provinceAreas= ArrayList<List<AddressInfoPO>>()
                    val list= po.son_list
                    for (po1 in list) {
                        provinceCities.add(AddressInfoPO(po1.id,po1.title))
                        val itemList2= ArrayList<AddressInfoPO>()
                        val list1= po1.son_list

                        for (po2 in list1) {
                            // County objects are added as they come, while provinces and cities
                            // are rebuilt as id and title pairs.
                            itemList2.add(po2)
                        }
                        provinceAreas.add(itemList2)
                    }
                    provinceItems.add(AddressInfoPO(po.id,po.title))
                    cityItems.add(provinceCities)
                    areaItems.add(provinceAreas)
                }
                // Only this reply opens the picker, because it answers a tap on the region row.
                showAddressPicker(provinceItems,cityItems,areaItems)
            }
        }else if (msg.what==Config.GET_CITY_CODE){
            val obj= JSONObject(json)
            if (obj.optInt("code")==200){
                val str= obj.optString("data")
                pcaCodeList= Gson().fromJson(str,object : TypeToken<List<PCACodePO>>(){}.type)
                provinceItems.clear()
                cityItems.clear()
                areaItems.clear()
                for (po in pcaCodeList) {
                    val provinceCities= ArrayList<AddressInfoPO>()
                    val provinceAreas= ArrayList<List<AddressInfoPO>>()
                    val list= po.son_list
                    for (po1 in list) {
                        provinceCities.add(AddressInfoPO(po1.id,po1.title))
                        val itemList2= ArrayList<AddressInfoPO>()
                        val list1= po1.son_list
                        for (po2 in list1) {
                            itemList2.add(po2)
                        }
                        provinceAreas.add(itemList2)
                    }
                    provinceItems.add(AddressInfoPO(po.id,po.title))
                    cityItems.add(provinceCities)
                    areaItems.add(provinceAreas)
                }
            }
        }
    }

    private fun getCity(){
        HttpUtil.getInstance().postJson(Config.GET_CITY_URL,"",Config.GET_CITY_CODE,"",handler)
    }
    private fun getCityForPicker(){
        // Code 99 tells handler to open the picker after parsing.
        HttpUtil.getInstance().postJson(Config.GET_CITY_URL,"",99,"",handler)
    }
    private fun saveAddress(){
        val obj1= JSONObject()
        obj1.put("token", Share.getToken(this))
        obj1.put("username",username)
        obj1.put("mobile",mobile)
        obj1.put("address",address)
        obj1.put("is_default",is_default)
        obj1.put("province_id",province_id)
        obj1.put("city_id",city_id)
        obj1.put("county_id",county_id)
        // Without an id, the request carries no "id" field.
        if (address_id!=""){
            obj1.put("id",address_id)
        }
        HttpUtil.getInstance().postJson(Config.ADD_ADDRESS_URL,obj1.toString(),Config.ADD_ADDRESS_CODE,"",handler)
        // The dialog is dismissed in handler when the ADD_ADDRESS_CODE reply arrives.
        loadingDialog!!.show()
    }
    private fun showAddressPicker(provinceItems: List<AddressInfoPO>,
                                  cityItems: List<List<AddressInfoPO>>,
                                  areaItems: List<List<List<AddressInfoPO>>>
    ) {
        //三级联动效果
        //条件选择器
            val pvOptions = OptionsPickerBuilder(
                this
            ) { options1, option2, options3, _ -> //返回的分别是三个级别的选中位置
                val opt1 = provinceItems[options1]
                // options1 and option2 index the aligned lists built in handler.
                val opt2 = cityItems[options1][option2]
                province_id= provinceItems[options1].id
                city_id= cityItems[options1][option2].id
                // The raw tree is checked because a city with no counties has an empty inner list,
                // and indexing it with options3 would fail.
                if (pcaCodeList[options1].son_list[option2].son_list.size>0){
                    val opt3 = areaItems[options1][option2][options3]
                    county_id= areaItems[options1][option2][options3].id
                    text_add_address.text=opt1.pickerViewText+opt2.pickerViewText+opt3.pickerViewText
                }else{
                    // "0" is sent as county_id when the chosen city has no counties, and the label
                    // shows only province and city.
                    county_id="0"
                    text_add_address.text=opt1.pickerViewText+opt2.pickerViewText
                }

            }
                .setTitleText("城市选择")
               .setDividerColor(Color.BLACK)
               .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<AddressInfoPO>()
        // The three lists must share the alignment described at their fields for the linked wheels
        // to match.
        pvOptions.setPicker(provinceItems, cityItems, areaItems)
        pvOptions.show()
    }
}
