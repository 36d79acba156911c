/*
 * Lists groups, showing each group's name and member count. Each bind asks the application's
 * userHelper for members of that group who have an avatar. If any are found, the title is dark and
 * the count badge is yellow. Otherwise both are light gray. A click passes the row view and its
 * group to the listener, which the holder copies when it is created.
 */
package com.beldara.ui.modules.faces.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.sdk.api.models.Group
import com.beldara.utils.extensions.inflate
import com.beldara.utils.extensions.singleClick

class FGTeamLocationAdapter(var mItems: ArrayList<Group>) : RecyclerView.Adapter<FGTeamLocationAdapter.ViewHolder>() {
    var onItemClickListener : ((View, Group) -> Unit)? = null

    class ViewHolder(view: View, var onItemClickListener: ((View, Group) -> Unit)?) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.tv_row_title) as TextView
        private val groupSize: TextView = view.findViewById(R.id.tv_group_size) as TextView
        private val mView: View = view

        fun setItem(group: Group) {
            // The click handler is reattached on every bind, so a recycled row reports the group
            // it currently shows.
            itemView?.singleClick {
                onItemClickListener?.invoke(mView, group)
            }

            title.text = group.name
            groupSize.text = group.memberships_count.toString()

            // Groups with members that have an avatar are highlighted
            val app = BeldaraApplication.get()
            val linkedUsers = app.userHelper.getAllUsersWithAvatarInGroup(group)
            // A null result and an empty result are treated the same way: the group is not
            // highlighted.
            if (!linkedUsers.isNullOrEmpty()) {
                title.setTextColor(mView.resources.getColor(R.color.near_black, null))
                groupSize.setBackgroundResource(R.drawable.yellow_oval_background_frame)
            } else {
                title.setTextColor(mView.resources.getColor(R.color.beldara_text_light_gray, null))
                groupSize.setBackgroundResource(R.drawable.light_gray_oval_background_frame)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = parent.inflate(R.layout.row_item_faces_game_rounds)

        return ViewHolder(itemView, onItemClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes mItems directly, so it must stay below mItems.size.
        holder.setItem(mItems[position])
    }

    override fun getItemCount(): Int = mItems.size
}
