/*
 * Shows a two-pane category browser: top categories on the left and the sub-categories of the
 * selected one on the right. Both lists come from one endpoint. The pid sent in the request picks
 * the level, and the handler reads the current pid to decide how to parse the reply. On start pid
 * is reset, the first reply selects the first category, and the right pane is rebuilt before a
 * second request for its children. A tap repeats that rebuild-then-request order. Both lists are
 * owned here and handed to the adapters by reference, so they are changed in place and the
 * adapters are then refreshed.
 */
package com.valtavia.wxl.zhuomicang.ui.sort.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.oneusemall.base.ProV4Fragment
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.Config
import com.valtavia.wxl.zhuomicang.base.Share
import com.valtavia.wxl.zhuomicang.info.MessageInfo
import com.valtavia.wxl.zhuomicang.info.SortInfo
import com.valtavia.wxl.zhuomicang.ui.sort.adapter.ClassAdapter
import com.valtavia.wxl.zhuomicang.ui.sort.adapter.ClassfenAdapter
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class ClassFragment : ProV4Fragment {
    override fun handler(msg: Message) {
        // The reply body is expected as a String in msg.obj; any other type makes this cast throw.
        val s = msg.obj as String
        when(msg.what){
            Config.CLASS_MAIN_CODE -> {
                // Dismissed before the code check, so a reply with a code other than 200 still
                // hides the dialog.
                loadingDialog!!.dismiss()
                val json = JSONObject(s)
                if (json.optInt("code") == 200) {
                    // With no pid the response holds the top categories; otherwise the sub-categories of pid
                    if(pid == ""){
                        val categories = gson!!.fromJson<ArrayList<MessageInfo>>(json.getString("data"),object : TypeToken<java.util.ArrayList<MessageInfo>>(){}.type)

                        // Example: data [A, B, C] gives A status "1", pid = A.id and name =
                        // A.title, while B and C get "0".
                        for (i in categories.indices){
                            if(i == 0){
                                categories[i].status = "1"
                                pid = categories[i].id
                                name = categories[i].title
                            }else{
                                categories[i].status = "0"
                            }
                        }

                        adapter!!.updateDataClear(categories)
                        // initAdapter1 clears the sub-category list and creates adapter_fen before
                        // getInfo, so the reply fills a fresh, empty list. With no top category
                        // pid stays empty and there is nothing more to ask for.
                        initAdapter1(name)
                        if (pid != "") getInfo()
                    }else{
                        // If the right pane was never created, sub-category replies are dropped.
                        if(adapter_fen != null){
                            val subCategories = gson!!.fromJson<ArrayList<SortInfo>>(json.getString("data"),object : TypeToken<java.util.ArrayList<SortInfo>>(){}.type)
                            // addAll appends, so this relies on initAdapter1 having cleared the
                            // list before the request went out.
                            collectList_fen.addAll(subCategories)
                            adapter_fen!!.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    var rootView: View? = null
    /**
     * Title of the selected top category, passed on to the sub-category adapter.
     */
    var name = ""
    var collectList = ArrayList<MessageInfo>()
    var collectList_fen = ArrayList<SortInfo>()
    /**
     * Id of the selected top category; empty means the next request asks for the top level.
     */
    var pid = ""

    constructor()


    override fun createView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        isPrepared = true
        if (rootView == null) {
            // The view is inflated once and reused; when it is re-created it is first detached
            // from its old parent if it still has one, because a view with a parent cannot be
            // added again.
            rootView = inflater.inflate(R.layout.fragment_class, null)
        } else {
            val viewGroup = rootView!!.parent as? ViewGroup
            viewGroup?.removeView(rootView)
        }
        return rootView!!
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadData()
        initAdapter()
        // Reset so the first reply is parsed as top categories, even when the fragment still holds
        // an old selection.
        pid = ""
        // Stays visible until the handler receives the reply.
        loadingDialog!!.show()
        getInfo()
    }

    override fun onResume() {
        super.onResume()
    }

    var adapter: ClassAdapter? = null
    var adapter_fen: ClassfenAdapter? = null

    override fun loadData() {
        if (isPrepared) {
            isVisable
        }
    }

    private fun initAdapter() {
        // Emptied before the adapter is built over this same list.
        collectList.clear()
        view!!.findViewById<RecyclerView>(R.id.recycler_class).layoutManager = LinearLayoutManager(activity)
        adapter = ClassAdapter(activity!!, collectList)
        view!!.findViewById<RecyclerView>(R.id.recycler_class).adapter = adapter

        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // Marks the tapped row selected and all the others unselected, and records its id
                // and title for the request.
                for (i in collectList.indices){
                    if(i == position){
                        collectList[i].status = "1"
                        pid = collectList[i].id
                        name = collectList[i].title
                    }else{
                        collectList[i].status = "0"
                    }
                    adapter!!.notifyDataSetChanged()
                }

                loadingDialog!!.show()
                // Clears and rebuilds the right pane before the request, so the reply does not mix
                // with the previous category's children.
                initAdapter1(name)
                getInfo()
            }

            override fun onLongClick(position: Int) {
            }
        })
    }


    private fun initAdapter1(name:String) {
        collectList_fen.clear()
        // The right pane is optional; if the layout lacks it, no sub-category adapter is made
        // here.
        if(view!!.findViewById<RecyclerView>(R.id.recycler_class1) != null){
            view!!.findViewById<RecyclerView>(R.id.recycler_class1).layoutManager = LinearLayoutManager(activity)
            // Gets the selected top category's title.
            adapter_fen = ClassfenAdapter(activity!!, collectList_fen,name)
            view!!.findViewById<RecyclerView>(R.id.recycler_class1).adapter = adapter_fen

            adapter_fen!!.setOnItemClickListener { view, position ->
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Sends the token and the current pid; the reply reaches handler under CLASS_MAIN_CODE, where
     * pid is read again to choose the branch.
     */
    private fun getInfo() {
        val json = JSONObject()
        json.put("token",Share.getToken(activity!!))
        json.put("pid",pid)
        HttpUtil.getInstance().postJson(Config.CLASS_MAIN_URL,json.toString(),Config.CLASS_MAIN_CODE,"",handler)
    }
}
