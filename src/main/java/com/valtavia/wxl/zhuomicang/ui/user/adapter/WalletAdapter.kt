/*
 * Shows balance records as rows with the type title, creation time and a signed amount. The sign
 * comes from type and the amount's form from status, and both are read again on each bind.
 */
package com.valtavia.wxl.zhuomicang.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.oneusemall.base.ProBaseAdapter
import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.BalanceInfo

class WalletAdapter(context: Context, list: ArrayList<BalanceInfo.ListBean>) : ProBaseAdapter<BalanceInfo.ListBean>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_wallet, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val vh= holder as VH
        val data= list[position]
        // Type 1 gets "+" and any other type "-". Status 0 shows pay_price as given, status 1
        // truncates it to a whole number (e.g. type 2 with 30.5 shows "-30), and status 2 uses
        // number instead. Any other status does not set the amount text here.
        if(data.status==0){
            if(data.type==1){
                vh.text_integral_count.text="+"+data.pay_price
            }else
                vh.text_integral_count.text="-"+data.pay_price
        }else if(data.status==1){
            if(data.type==1){
                vh.text_integral_count.text="+"+data.pay_price.toDouble().toInt()
            }else
                vh.text_integral_count.text="-"+data.pay_price.toDouble().toInt()
        }else if(data.status==2){
            if(data.type==1){
                vh.text_integral_count.text="+"+data.number
            }else
                vh.text_integral_count.text="-"+data.number
        }
        vh.text_team_num.text=data.create_time
        vh.text_team_title.text=data.type_title
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    /**
     * The three text views are found once per inflated row and reused on every later bind.
     */
    inner class VH constructor(view: View) : RecyclerView.ViewHolder(view) {
        val text_team_title: TextView = view.findViewById(R.id.text_team_title)
        val text_team_num: TextView = view.findViewById(R.id.text_team_num)
        val text_integral_count: TextView = view.findViewById(R.id.text_integral_count)


    }
}
