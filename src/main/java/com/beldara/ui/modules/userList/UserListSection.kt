/*
 * Turns a list of users into one section of a SectionedRecyclerViewAdapter. Each content item is a
 * user_view row bound through UserItemVH, which receives the click and long-click handlers. The
 * header is optional. A non-null headerTitle gives a real header layout with SectionHeaderVH, and
 * a null one gives a bare View with the library's EmptyViewHolder.
 */
package com.beldara.ui.modules.userList

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.models.User
import com.beldara.ui.sharedVH.SectionHeaderVH
import com.beldara.ui.sharedVH.UserItemVH
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class UserListSection(private val users: ArrayList<User>,
                      private var headerTitle: String?,
                      private val clickHandler: ((Context, String) -> Unit)?,
                      private val longClickHandler: ((Context, String) -> Unit)?,
                      private val bindUserClick: Boolean = true) : Section(
        SectionParameters.builder()
                .itemResourceId(R.layout.user_view)
                .headerViewWillBeProvided()
                .build()) {

    override fun getContentItemsTotal(): Int {
        return users.size
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val itemHolder = holder as UserItemVH
        // The position counts within this section's items only, so it indexes users directly.
        itemHolder.bindUser(users[position], false, bindUserClick = bindUserClick)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return UserItemVH(view, clickHandler, longClickHandler)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        if (holder is SectionHeaderVH) {
            // Only a header built for a non-null title is a SectionHeaderVH, so the title is
            // present here.
            holder.bindItem(headerTitle!!)
        }
    }

    override fun getHeaderView(parent: ViewGroup?): View {
        return if (headerTitle != null) {
            LayoutInflater.from(parent?.context).inflate(R.layout.calendar_section_header_view, parent, false)
        } else View(parent?.context)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        // This must test the same condition as getHeaderView so the holder type matches the view
        // that was inflated.
        return if (headerTitle != null) {
            SectionHeaderVH(view)
        } else {
            SectionedRecyclerViewAdapter.EmptyViewHolder(view)
        }
    }

}
