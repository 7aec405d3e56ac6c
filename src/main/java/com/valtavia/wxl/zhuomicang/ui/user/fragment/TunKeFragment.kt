/*
 * Shows one status's orders in a paged, selectable list and sends the chosen order ids on to
 * SendActivity. getOrder posts the status, page, keywords and token, and handler takes the
 * TUN_LIST_CODE reply, resets totals on a first page and hands the parsed orders to
 * TunSendAdapter. The row listener and the select-all box change pay_status on orders in
 * collectList, the list the adapter was built with, and keep count, total_price, check_num and
 * check_all in step with the footer texts. page, keywords and the totals are fields shared by all
 * these paths, so refresh, search and the host's title click set page to 1 before calling
 * getOrder.
 */
package com.valtavia.wxl.zhuomicang.ui.user.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.TunInfo
import com.valtavia.wxl.zhuomicang.ui.user.activity.SendActivity
import com.valtavia.wxl.zhuomicang.ui.user.activity.TunActivity
import com.valtavia.wxl.zhuomicang.ui.user.adapter.TunSendAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.utils.HttpUtil
import java.text.DecimalFormat
import org.json.JSONObject

public class TunKeFragment: ProV4Fragment() {
    /**
     * Row index parsed from the tag of the last tapped select control; the listener reads and
     * changes the order at this index.
     */
    var position:Int = 0
    /**
     * Page asked for next: load-more raises it before getOrder, a failed later page lowers it
     * again, and refresh, search and the title click set it back to 1.
     */
    var page=1
    var adapter: TunSendAdapter? = null
    var type = ""
    var keywords=""
    var collectList:ArrayList<TunInfo> = ArrayList()
    /**
     * Sum of num over the items of selected orders, shown as "共N件"; selecting an order whose items
     * have num 2 and 1 adds 3.
     */
    var count=0
    /**
     * Sum of pay_price over the selected items of orders with order_type 1 only; items of other
     * orders add to count but not to this.
     */
    var total_price=0.0
    /**
     * 1 when the selected quantity equals total_list, else 0; passed to SendActivity with
     * check_num.
     */
    var check_all=0
    var check_num=0
    /**
     * Sum of hoard_order_count over every page loaded since the last first page; select-all is
     * allowed only once this reaches kfh.
     */
    var hoard_order_count=0
    /**
     * Taken from order_count.kfh of the latest reply with data, replaced on each page rather than
     * summed.
     */
    var kfh=0
    /**
     * Comma-joined ids of the selected orders, rebuilt on each tap of the buy button.
     */
    var order_id_list=""
    var total_list=0
    var position1=0

    /**
     * Returns a new fragment, not this one, whose arguments carry types under "type" for
     * onActivityCreated to read back. It is a member function, so a caller needs an instance to
     * reach it.
     */
    fun newInstance(types: String):TunKeFragment{
        val bundle = Bundle()
        bundle.putString("type", types)
        val fragment = TunKeFragment()
        fragment.arguments = bundle
        return fragment
    }

    /**
     * msg.obj is cast to String before the code is checked, so a message with any other obj throws
     * here. The TUN_LIST_CODE branch first dismisses the loading dialog that getOrder showed.
     */
    override fun handler(msg: Message) {
        val body = msg.obj as String

        when(msg.what){
            Config.TUN_LIST_CODE ->{
                loadingDialog!!.dismiss()
                val json = JSONObject(body)
                if (json.optInt("code")==200){
                    val data=json.optString("data")
                    // An empty or "null" data text only ends the pending refresh or load-more,
                    // leaving the list and totals as they were.
                    if (data!="null"&&data!=""){
                        // A first page replaces the whole list with unselected orders, so the
                        // counts and the shown selection start again from nothing.
                        if (page==1){
                            hoard_order_count=0
                            total_list=0
                            count=0
                            total_price=0.0
                            check_all=0
                            check_num=0
                            requireView().findViewById<TextView>(R.id.text_order_num).text="共0件"
                            requireView().findViewById<TextView>(R.id.text_total_price).text="¥0.00"
                            requireView().findViewById<CheckBox>(R.id.image_select).isChecked=false
                        }
                        hoard_order_count+=(json.optInt("hoard_order_count"))
                        val order_count=json.optJSONObject("order_count")
                        // order_count must be present in every successful reply with data, since
                        // the !! throws otherwise.
                        kfh=(order_count!!.optInt("kfh"))
                        val list=gson!!.fromJson<ArrayList<TunInfo>>(data,object : TypeToken<ArrayList<TunInfo>>(){}.type)
                        // New orders and their items always arrive unselected; total_list adds up
                        // the quantities of every loaded item and is later compared with the
                        // selected count, which adds up quantities too, to set check_all.
                        for (i in 0 until list.size){
                            list.get(i).setPay_status(0)
                            for (j in 0 until list.get(i).son_list.size){
                                list.get(i).son_list.get(j).setAfter_status(0)
                                total_list+=list.get(i).son_list.get(j).num
                            }
                        }
                        // findViewById gives null when the layout lacks refreshLayout; then the
                        // new orders are not handed to the adapter and no refresh is ended.
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!=null){
                            if (page==1){
                                // A first page goes through updateDataClear and picks between the
                                // empty view and the list; later pages go through updateData and
                                // end load-more.
                                adapter!!.updateDataClear(list)
                                if (list.size==0){
                                    requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility= View.VISIBLE
                                    requireView().findViewById<RecyclerView>(R.id.recycler_team).visibility= View.GONE
                                }else{
                                    requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility= View.GONE
                                    requireView().findViewById<RecyclerView>(R.id.recycler_team).visibility= View.VISIBLE
                                }
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            }else{
                                adapter!!.updateData(list)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            }
                        }
                    }else if (page==1){
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                }else{
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!=null){
                        // A failed later page keeps the loaded orders and asks for the same page
                        // next time; a failed first page shows the empty view.
                        if (page!=1){
                            page--
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                        }else{
                            requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility= View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.recycler_team).visibility= View.GONE
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                        }
                    }
                    // The server's msg is shown for a failed reply whatever the page.
                    showToastShort(activity!!,json.optString("msg"))
                }
            }
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Marking the fragment prepared lets loadData pass its check once the fragment is also
        // visible.
        val view = inflater.inflate(R.layout.activity_tuan,container,false)
        setPrepared(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // type is sent as hoard_status; a missing argument becomes the text "null", since
        // getString gives a nullable value and toString turns null into "null".
        arguments?.let {
            type = it.getString("type").toString()
        }
        // loadData runs first so keywords can hold the host's title before the first getOrder
        // below.
        loadData()
        page=1
        count=0
        total_price=0.0
        // initAdapter clears collectList and attaches a fresh adapter before the request, so the
        // reply has an adapter to fill.
        initAdapter()
        if (requireView().findViewById<TextView>(R.id.text_order_num)!=null){
            requireView().findViewById<TextView>(R.id.text_order_num).text="共0件"
        }
        if (requireView().findViewById<TextView>(R.id.text_total_price)!=null){
            requireView().findViewById<TextView>(R.id.text_total_price).text="¥0.00"
        }
        collectList.clear()
        getOrder()

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            page++
            getOrder()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // The page-1 reply resets the counts, the totals and the select-all box, so only the
            // page and list are reset here.
            page=1
            collectList.clear()
            getOrder()
        }

        requireView().findViewById<CheckBox>(R.id.image_select).setOnClickListener {
            // Select-all is refused, and the box unchecked again, until hoard_order_count reaches
            // kfh. This keeps whole-list selection from covering only some of the orders. A refusal
            // leaves the selection and its counts as they were.
            if (hoard_order_count<kfh){
                showShortToast(activity!!,"请上划到底部，加载更多数据")
                requireView().findViewById<CheckBox>(R.id.image_select).isChecked=false
                return@setOnClickListener
            }
            count = 0
            total_price = 0.0
            // Checked: every order and item is marked selected, count takes all item num values
            // and total_price all order_type 1 prices. Two orders, one of order_type 1 with items
            // of num 1 priced 12.5 and 7.5 and another with one item of num 4, give count 6 and
            // "¥20.00".
            if (requireView().findViewById<CheckBox>(R.id.image_select).isChecked) {
                for (i in 0 until collectList.size) {
                    collectList.get(i).setPay_status(1)
                    for (j in 0 until collectList.get(i).son_list.size) {
                        count += collectList.get(i).son_list.get(j).num
                        collectList.get(i).son_list[j].setAfter_status(1)
                        if (collectList.get(i).order_type == 1) {
                            if (total_price == 0.0) {
                                total_price = collectList.get(i).son_list[j].pay_price.toDouble()
                            } else {
                                total_price += collectList.get(i).son_list[j].pay_price.toDouble()
                            }
                        }
                    }
                }
                check_all=1
            } else {
                total_price = 0.0
                count = 0
                for (i in 0 until collectList.size) {
                    collectList.get(i).setPay_status(0)
                    for (j in 0 until collectList.get(i).son_list.size) {
                        collectList.get(i).son_list[j].setAfter_status(0)
                    }
                }
                check_all=0
            }
            // check_num follows count so SendActivity gets the quantity shown in the footer; every
            // row changed, so all are redrawn.
            check_num=count
            requireView().findViewById<TextView>(R.id.text_total_price).text = "¥" + DecimalFormat("#0.00").format(total_price)
            requireView().findViewById<TextView>(R.id.text_order_num).text = "共" + count + "件"
            adapter!!.notifyDataSetChanged()
        }

        // Joins the ids of orders with pay_status 1 in list order; ids 5 and 9 give "5,9".
        requireView().findViewById<TextView>(R.id.text_car_buy).setOnClickListener {
            order_id_list=""
            for (i in 0 until collectList.size){
                if (collectList.get(i).pay_status==1){
                    if (order_id_list==""){
                        order_id_list=collectList.get(i).id.toString()
                    }else{
                        order_id_list+=","+collectList.get(i).id
                    }
                }
            }

            // With nothing selected a toast is shown and SendActivity is not started.
            if (order_id_list==""){
                showShortToast(activity!!,"请选择发货商品")
                return@setOnClickListener
            }

            val intent = Intent(activity, SendActivity::class.java)
            intent.putExtra("order_id_list",order_id_list)
            intent.putExtra("check_num",check_num)
            intent.putExtra("check_all",check_all)
            startActivity(intent)
        }

        // The search bar is hidden, yet its button keeps a listener that reads the keyword box,
        // starts again at page 1 and rebuilds the adapter before requesting.
        requireView().findViewById<RelativeLayout>(R.id.relative_search).visibility=View.GONE
        requireView().findViewById<TextView>(R.id.text_order_search).setOnClickListener {
            keywords=requireView().findViewById<EditText>(R.id.edit_search_keyword).text.toString()
            page=1
            initAdapter()
            getOrder()
        }
    }

    /**
     * Each call clears collectList, then builds a new TunSendAdapter over it and sets it with a
     * new layout manager. The listener is passed in so row taps reach this fragment. Runs only
     * when recycler_team is in the view.
     */
    private  fun initAdapter(){
        if (requireView().findViewById<RecyclerView>(R.id.recycler_team) != null) {
            collectList.clear()
            requireView().findViewById<RecyclerView>(R.id.recycler_team).layoutManager = LinearLayoutManager(activity!!)
            adapter = TunSendAdapter(activity!!, collectList,listener)
            requireView().findViewById<RecyclerView>(R.id.recycler_team).adapter = adapter
        }
    }

    /**
     * Handles image_select and image_select2 taps from adapter rows, toggling selection of the
     * whole order at the tagged position.
     */
    private val listener = View.OnClickListener {
        when(it.id){
            R.id.image_select, R.id.image_select2 ->{
                // The row's tag holds its adapter position, an item's tag "row/child"; an item tap
                // selects its whole order, since orders are what is shipped.
                position= Integer.parseInt(it.tag.toString().split("/")[0])
                // Deselecting subtracts every item's num, and subtracts pay_price only for
                // order_type 1 and only while total_price is not 0.0. An order with items of num 2
                // and 1 priced 10 and 5 takes count 3 and total 15.0 down to 0 and 0.0.
                if(collectList.get(position).pay_status==1){
                    collectList.get(position).pay_status=0
                    for (i in 0 until collectList.get(position).son_list.size){
                        collectList.get(position).son_list[i].setAfter_status(0)
                        if (collectList.get(position).order_type==1){
                            count-=collectList.get(position).son_list[i].num
                            if (total_price==0.0){
                                total_price=0.0
                            }else{
                                total_price-=collectList.get(position).son_list[i].pay_price.toDouble()
                            }
                        }else{
                            count-=collectList.get(position).son_list[i].num
                        }
                    }
                }else{
                    collectList.get(position).pay_status=1
                    for (i in 0 until collectList.get(position).son_list.size){
                        collectList.get(position).son_list[i].setAfter_status(1)
                        if (collectList.get(position).order_type==1){
                            count+=collectList.get(position).son_list[i].num
                            if (total_price==0.0){
                                total_price+=collectList.get(position).son_list[i].pay_price.toDouble()
                            }else{
                                total_price+=collectList.get(position).son_list[i].pay_price.toDouble()
                            }
                        }else{
                            count+=collectList.get(position).son_list[i].num
                        }
                    }
                }
                check_num=count
                // check_all and the select-all box both follow total_list == count, so with
                // total_list 6 a count of 6 ticks the box.
                if (total_list==check_num){
                    check_all=1
                }else{
                    check_all=0
                }
                requireView().findViewById<TextView>(R.id.text_order_num).text = "共" + count + "件"
                requireView().findViewById<CheckBox>(R.id.image_select).isChecked =(total_list== count)
                // Only the tapped row is redrawn, since only its order and items changed.
                adapter!!.notifyItemChanged(position)
                requireView().findViewById<TextView>(R.id.text_total_price).text="¥"+ DecimalFormat("#0.00").format(total_price)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Runs only when the fragment is prepared and visible. The host is cast to TunActivity, so any
     * other host throws. Its mclick listener is set to re-read the title and ask for page 1, and
     * that page-1 reply then resets the totals.
     */
    override fun loadData() {
        if (isPrepared() && isVisable()) {
            keywords =(activity as TunActivity).getmTitle().toString()
            (activity as TunActivity).mclick!!.setOnClickListener {
                keywords =(activity as TunActivity).getmTitle().toString()
                page=1
                getOrder()
            }
        }
    }



    /**
     * Posts hoard_status, page, keywords and token as JSON to TUN_LIST_URL with TUN_LIST_CODE, so
     * the reply reaches handler's branch for that code.
     */
    private fun getOrder(){
        val json= JSONObject()
        json.put("hoard_status",type)
        json.put("page",page)
        // Keywords are left out only when they are the text "null".
        if (keywords!="null"){
            json.put("keywords",keywords)
        }
        json.put("token",Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.TUN_LIST_URL,json.toString(),Config.TUN_LIST_CODE,"",handler)
        // The dialog stays up until handler receives the TUN_LIST_CODE reply.
        loadingDialog!!.show()
    }

}
