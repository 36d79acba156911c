/*
 * Binds a group row in a list: the group's type picks its icon and color, its name fills the
 * title, and a tap logs an analytics event and navigates to the group screen with the group id in
 * the bundle. The screen name passed to bindItem is stored, sent with the tap event, and decides
 * whether the member count shows.
 */
package com.beldara.ui.sharedVH

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.joanzapata.iconify.fonts.PBIcons
import com.joanzapata.iconify.widget.IconImageView
import com.beldara.R
import com.beldara.sdk.api.models.Group
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.find
import com.beldara.utils.extensions.singleClick
import com.segment.analytics.Properties

class GroupItemVH(itemView: View) : RecyclerView.ViewHolder(itemView)  {

    private val tvTitle: TextView = itemView.find(R.id.tvDashboardItemTitle)
    val ivIcon : IconImageView = itemView.find(R.id.ivDashboardIconTextView)
    private val tvCount : TextView = itemView.find(R.id.tvGroupCount)
    private var screeName : String? = null

    init{
        itemView.clipToOutline = false
    }

    fun bindItem(group: Group, screeName : String){
        this.screeName = screeName

        // Any type other than location or department, including null, falls back to the people
        // icon in aqua.
        when(group.type){
            "location" ->{
                ivIcon.setIcon(PBIcons.location_pin)
                ivIcon.setIconColor(itemView.context.resources.getColor(R.color.beldaraLime, null))
            }
            "department" ->{
                ivIcon.setIcon(PBIcons.flag)
                ivIcon.setIconColor(itemView.context.resources.getColor(R.color.beldaraRed, null))
            }
            else ->{
                ivIcon.setIcon(PBIcons.people)
                ivIcon.setIconColor(itemView.context.resources.getColor(R.color.beldaraAqua, null))
            }
        }

        tvTitle.text = group.name

        // The widget label mirrors the icon choice, so a department group is tracked as
        // department_list_item.
        itemView.singleClick {
            val props = Properties()
            props.putValue("action", "single_tap")
            when(group.type){
                "location" -> props.putValue("widget", "location_list_item")
                "department" -> props.putValue("widget", "department_list_item")
                else -> props.putValue("widget", "group_list_item")
            }
            AnalyticsHelper.sendTrack(it?.context, screeName, props)
            val bundle = Bundle()
            bundle.putInt("group_id", group.id)
            Navigation.findNavController(itemView).navigate(R.id.action_to_groupFragment, bundle)
        }

        // Dashboard rows hide the count; elsewhere a group with null user_ids shows 0, and one
        // with three ids shows 3.
        if(screeName == "Dashboard Screen")
            tvCount.visibility = View.GONE
         else {
            tvCount.text = "${group.user_ids?.size ?: 0}"
            tvCount.visibility = View.VISIBLE
        }

    }
}
