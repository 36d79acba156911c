/*
 * Shows group search hits in a RecyclerView and sends taps to a group screen or a user list.
 * onCreateViewHolder inflates each row. onBindViewHolder fills the title, subtitle and icon from
 * the hit's source, then attaches a click listener that branches on the hit's _type. Virtual group
 * ids carry a field key after a colon, which both binding and clicks split out and look up as a
 * field definition. Navigation goes through the tapped view's NavController, so the list must sit
 * inside a navigation host.
 */
package com.beldara.adapters

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.joanzapata.iconify.widget.IconTextView
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.models.search.SearchHitGroups
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.UIUtils
import com.segment.analytics.Properties

import java.io.Serializable

/**
 * mSearchTerm is only used to highlight matching words in each row's title.
 */
class SearchAdapterGroups(
    private val mContext: Context,
    hits: ArrayList<SearchHitGroups>,
    private val mSearchTerm: String
) : RecyclerView.Adapter<SearchAdapterGroups.ViewHolder>() {


    /**
     * The same list object passed as hits, not a copy. Changes made to that list later need a
     * notify call on this adapter before they show.
     */
    val data: List<SearchHitGroups>


    init {

        this.data = hits
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.list_item_search_group, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hit = data[position]
        holder.title.text = UIUtils.highlightWords(hit._source.name, mSearchTerm)
        // Default icon; the group_type and virtual_group branches below may replace it.
        holder.icon.setText(R.string.icon_people)
        // A null or empty group_type hides the subtitle. "group" and "custom_group" show the
        // selected team name instead of the raw type. "location" gets the map icon and any other
        // type gets the flag.
        if (hit._source.group_type != null && hit._source.group_type != "") {
            holder.group_type.visibility = View.VISIBLE
            holder.group_type.text = hit._source.group_type

            if (hit._source.group_type == "group" || hit._source.group_type == "custom_group") {
                holder.group_type.text = PrefsUtils.getSelectedCompanyTeamName()
            }

            if (hit._source.group_type == "location") {
                holder.icon.setText(R.string.icon_map)
            } else {
                holder.icon.setText(R.string.icon_flag)
            }
        } else {
            holder.group_type.visibility = View.GONE
        }

        if (hit._type == "virtual_group") {
            // For an id like "x:skills" the split gives ["x", "skills"], so the field is "skills".
            // The id must have a part after a colon, and that field must have a definition, or
            // binding throws.
            val hitId =
                hit._id.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val field: String?
            field = hitId[1]

            val helper = BeldaraApplication.get().fieldDefinitionHelper
            val def = helper.get(field)

            // Overwrites any subtitle and icon set by the group_type branch above.
            holder.group_type.text = def!!.name
            holder.icon.setText(R.string.icon_people)

            // birth_date shows the birthday icon, start_date the trophy, skills the lightbulb and
            // interests the thumb. Any other field keeps the people icon.
            if (field == "birth_date" || field == "start_date") {
                if (field == "birth_date") {
                    holder.icon.setText(R.string.icon_birthday)
                }
                if (field == "start_date") {
                    holder.icon.setText(R.string.icon_trophy)
                }
            }

            if (field == "skills") {
                holder.icon.setText(R.string.icon_lightbulb)
            }

            if (field == "interests") {
                holder.icon.setText(R.string.icon_thumb)
            }

        }
        // Other _type values get a listener that does nothing.
        holder.container.setOnClickListener { view ->
            if (hit._type == "group") {
                val args = Bundle()
                val groupHelper = BeldaraApplication.get().groupHelper

                // Looks up a stored group by id. The _id must parse as a Long, or the tap throws.
                val group = groupHelper.get(hit._id.toLong())

                // When no stored group is found, the group is fetched with a progress dialog
                // shown. Success navigates with the returned id, and failure shows a toast. This
                // path sends no analytics event.
                if (group == null) {
                    val pd = ProgressDialog(mContext)
                    pd.setMessage("Loading...")
                    pd.show()

                    BeldaraApplication.get().api.getGroup(hit._id, Response.Listener { response ->
                        pd.dismiss()
                        args.putInt("group_id", response!!.id!!)
                        Navigation.findNavController(view).navigate(R.id.action_to_groupFragment, args)
                    }, Response.ErrorListener { error ->
                        pd.dismiss()
                        Toast.makeText(mContext, "Unable to retrieve Group. Try again.", Toast.LENGTH_LONG).show()
                    })
                } else {
                    // The event name depends on the group type, compared ignoring case.
                    if (group.type.equals("location", ignoreCase = true)) {
                        AnalyticsHelper.sendTrack(mContext, "Mobile Search Location Tapped")
                    } else {
                        AnalyticsHelper.sendTrack(mContext, "Mobile Search Group Tapped")
                    }
                    args.putInt("group_id", group.id!!)
                    Navigation.findNavController(view).navigate(R.id.action_to_groupFragment, args)
                }
            } else if (hit._type == "virtual_group") {
                val args = Bundle()
                val hitId =
                    hit._id.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var props = Properties()
                // Field properties are added only when the id has a field part; the event is sent
                // either way.
                if (hitId.size > 1) {
                    val hFieldId = hitId[1]
                    val helper = FieldDefinitionHelper()
                    val hFieldDef = helper.get(hFieldId)

                    props = props.putValue("hit_field_id", hFieldDef!!.id)
                    props = props.putValue("hit_field_name", hFieldDef!!.field_name)
                    props = props.putValue("hit_field_type", hFieldDef!!.field_type)
                }
                AnalyticsHelper.sendTrack(mContext, "Mobile Search Virtual Group Tapped", props)
                // The user_ids value is cast to Serializable so it can go in the Bundle.
                args.putSerializable("users_ids", hit._source.user_ids as Serializable)
                args.putString("title", hit._source.name)
                Navigation.findNavController(view).navigate(R.id.action_to_userListFragment, args)
            }

        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var title: TextView
        var group_type: TextView
        var container: View
        var icon: IconTextView

        init {
            // The title id comes from the androidx.media R class, not the app's own.
            title = v.findViewById(androidx.media.R.id.title)
            container = v
            v.setTag(R.string.noSpaceAfter, true)
            group_type = v.findViewById(R.id.group_type)
            icon = v.findViewById(R.id.icon)
        }
    }
}
