/*
 * Binds an indexed city list: header rows show the index letter and city rows show each entity's
 * nick, both in the same row layout. Only city rows get the tag and the shared click listener, so
 * a click handler can read the tapped UserEntity back from the view's tag.
 */
package com.valtavia.wxl.zhuomicang.ui.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.info.UserEntity

import me.yokeyword.indexablerv.IndexableAdapter

/**
 * CityActivity's city list: an index-letter row, then one row per city. A city row's text_city
 * carries its UserEntity as tag and sends its click to the listener.
 */
class ContactCityAdapter(context: Context, private val listener: View.OnClickListener) : IndexableAdapter<UserEntity>() {
    /**
     * Created once from the constructor context and reused by both create methods.
     */
    private val inflater = LayoutInflater.from(context)

    override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_contact_city, parent, false))
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_contact_city, parent, false))
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String) {
        (holder as VH).text_city.text = indexTitle
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: UserEntity) {
        val vh = holder as VH
        vh.text_city.text = entity.nick
        // The listener receives the TextView, so it reads this tag to know which entity was
        // tapped.
        vh.text_city.tag = entity
        vh.text_city.setOnClickListener(listener)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_city: TextView = view.findViewById(R.id.text_city)
    }
}
