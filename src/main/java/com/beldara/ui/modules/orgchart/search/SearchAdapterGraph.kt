/*
 * Shows search results made of graph entries in a RecyclerView, and places one header row in front
 * of the first orphaned entry. The header's adapter position equals that entry's dataset index,
 * and every later entry moves down one slot. onBindViewHolder reverses that shift to find each
 * row's entry. It then fills in the job title and descriptor, with the search term highlighted,
 * and loads avatars through Picasso in one of three layouts chosen by entry type. Clicks on
 * entries that are not orphaned pass an id to the listener set through setOnItemSelectedListener.
 */
package com.beldara.ui.modules.orgchart.search

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.transformations.LeftRoundedTransformation
import com.beldara.transformations.RightRoundedTransformation
import com.beldara.transformations.RoundedTransformation
import com.beldara.utils.UIUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

/**
 * mSearchTerm is only used to highlight matching words in the job title and name text.
 */
class SearchAdapterGraph(
    val mContext: Context,
    hits: List<Graph>?,
    private val mSearchTerm: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returned by getItemViewType, and checked by onCreateViewHolder to choose which layout to
     * inflate.
     */
    val VIEW_TYPE_HEADER = 1
    var VIEW_TYPE_ITEM = 0
        private set
    /**
     * A null dataset gives an empty list, because getItemCount then returns 0.
     */
    private val mDataset: List<Graph>?
    private val headerPosition: Int
    /**
     * Stays null until setOnItemSelectedListener is called; clicks before then do nothing.
     */
    private var itemSelectedListener: ((Long) -> Unit)? = null

    init {
        // headerPosition is -1 when no entry is orphaned or the dataset is null, so no row ever
        // matches it.
        mDataset = hits
        // the header is shown in front of the first orphaned entry
        headerPosition = mDataset?.indexOfFirst { it.isOrphaned == true } ?: -1
    }

    /**
     * Has nothing to bind; onBindViewHolder returns early for the header position.
     */
    class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v)

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_job_title: TextView = v.findViewById<View>(R.id.tv_job_title) as TextView
        var tv_user_name: TextView = v.findViewById<View>(R.id.tv_user_name) as TextView
        var iv_user_profile: ImageView = v.findViewById<View>(R.id.iv_profile_picture) as ImageView
        var iv_profile_picture_left: ImageView = v.findViewById<View>(R.id.iv_profile_picture_left) as ImageView
        var iv_profile_picture_right: ImageView = v.findViewById<View>(R.id.iv_profile_picture_right) as ImageView
        var v_unassigned_line: View = v.findViewById(R.id.unassigned_line_2)
        var container: View = v

        /**
         * Chooses the rounding from the flags: both true rounds all corners, only left rounds the
         * left side, and every other case, including both false, uses the right-side drawable and
         * transformation.
         */
        fun bindAvatar(baseUser: BaseUser?, imageView: ImageView?, roundLeftCorners: Boolean = true, roundRightCorners: Boolean = true) {
            val imageView = imageView ?: return
            val defaultImageResourceId = if (roundLeftCorners && roundRightCorners) {
                R.drawable.unassigned_node_avatar
            } else if (roundLeftCorners) {
                R.drawable.unassigned_node_avatar_left
            } else {
                R.drawable.unassigned_node_avatar_right
            }
            // url is null when there is no user or no "medium" entry; then only the default
            // background drawable is shown.
            val url = baseUser?.avatar_urls?.get("medium")
            imageView.tag = url
            val context = imageView.context
            // Converts 3dp to pixels for the corner radius, e.g. 6px on a screen with density 2.
            val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context.resources.displayMetrics).toInt()
            val borderTransformation: Transformation = if (roundLeftCorners && roundRightCorners) {
                 RoundedTransformation(radius, 0)
            } else if (roundLeftCorners) {
                LeftRoundedTransformation(radius, 0)
            } else {
                RightRoundedTransformation(radius, 0)
            }
            imageView.setBackgroundResource(defaultImageResourceId)
            // Holders are recycled, so a pending load for an earlier row is cancelled and its
            // image cleared before this row is bound.
            Picasso.get().cancelRequest(imageView)
            imageView.setImageDrawable(null)
            url?.let {
                imageView.tag = url
                // The default background and padding are removed so the loaded picture fills the
                // view on its own.
                imageView.background = null
                imageView.setPadding(0, 0, 0, 0)
                Picasso.get()
                    .load(url)
                    .fit()
                    .centerCrop()
                    .transform(borderTransformation)
                    .placeholder(R.drawable.unassigned_node_avatar)
                    .into(imageView)
            }
        }
    }

    /**
     * Only one position can be the header; every other position, including all when headerPosition
     * is -1, is an item.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == headerPosition) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view
        if (viewType == VIEW_TYPE_HEADER) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_search_header, parent, false)
            val vh = HeaderViewHolder(v)
            return vh
        }
        // inflate view
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_search_graph, parent, false)
        val vh = ViewHolder(v)
        return vh
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position:
    Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if (position == headerPosition) {
            return
        }
        // Example: dataset [A, B, O1, O2] gives headerPosition 2; position 2 is the header,
        // position 3 maps to index 2 (O1) and position 4 to index 3 (O2).
        val hit = if (headerPosition != -1 && position > headerPosition) {
            mDataset!![position - 1]
        } else {
            mDataset!![position]
        }
        // set data
        (holder as ViewHolder).iv_user_profile.alpha = if (hit.isOrphaned == true) 0.5f else 1.0f
        holder.tv_job_title.alpha = if (hit.isOrphaned == true) 0.5f else 1.0f
        holder.tv_user_name.alpha = if (hit.isOrphaned == true) 0.5f else 1.0f

        // The job title line is hidden when it is missing or matches the descriptor, so the same
        // text never shows twice.
        if (hit.data!!.job_title != null && hit.data!!.searchDescriptor != hit.data!!.job_title) {
            holder.tv_job_title.visibility = View.VISIBLE
            holder.tv_job_title.text = UIUtils.highlightWords(hit.data?.job_title, mSearchTerm)
        } else {
            holder.tv_job_title.visibility = View.GONE
        }

        if (hit.data!!.searchDescriptor != null) {
            holder.tv_user_name.text = UIUtils.highlightWords(hit.data?.searchDescriptor, mSearchTerm)
        } else {
            holder.tv_user_name.text = ""
        }

        // Reset to the single-avatar layout on every bind, because a recycled holder may still
        // show the split layout from a shared role.
        holder.iv_user_profile.visibility = View.VISIBLE
        holder.iv_profile_picture_left.visibility = View.GONE
        holder.iv_profile_picture_right.visibility = View.GONE

        when (hit.type) {
            "Graph::Placeholder" -> {
                val cornerRadius = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    3f,
                                    holder.container.context.resources
                                        .displayMetrics)
                // Cancels any pending load so a late image for an earlier row cannot replace the
                // placeholder.
                Picasso.get().cancelRequest(holder.iv_user_profile)
                holder.iv_user_profile.setImageResource(R.drawable.unassigned_node_avatar)
            }
            "Graph::SharedRole" -> {
                // Shared roles show two half avatars, left and right, in place of the single one.
                holder.iv_user_profile.visibility = View.GONE
                holder.iv_profile_picture_left.visibility = View.VISIBLE
                holder.iv_profile_picture_right.visibility = View.VISIBLE

                val role = hit.data as SharedRole
                // With no graphables, both halves show their default drawables, and the right half
                // also gets the segment selector image.
                if (role.graphables.size == 0) {
                    holder.bindAvatar(null, holder.iv_profile_picture_left, true, false)
                    holder.bindAvatar(null,
                                             holder.iv_profile_picture_right, false, true)
                    holder.iv_profile_picture_right
                        .setImageResource(R.drawable.profile_segment_selector_right)
                } else {
                    // The first graphable goes to the left half and every later one to the right
                    // half, so with more than two the last one is what stays on the right.
                    role.graphables.forEachIndexed { index, _ ->
                        val userId = role.graphables[index].toLong().toString()
                        val user: User? = UserHelper().get(userId)
                        if (index == 0) {
                            holder.bindAvatar(user, holder.iv_profile_picture_left, true,
                                                     false)
                        } else {
                            holder.bindAvatar(user, holder.iv_profile_picture_right, false,
                                                     true)
                        }
                    }
                    // With exactly one graphable, the right half falls back to the default
                    // drawable.
                    if (role.graphables.size == 1) {
                        holder.bindAvatar(null, holder.iv_profile_picture_right, false, true)
                    }
                }
            }
            else -> {
               // Any other type is treated as a single user whose fully rounded avatar fills the
               // one image view.
               holder.bindAvatar(hit.data!!, holder.iv_user_profile, true, true)
            }
        }

        // Orphaned rows cannot be clicked; setting null also removes a listener left over from a
        // recycled holder.
        if(hit.isOrphaned == true) {
            holder.container.setOnClickListener(null)
        } else {
            holder.container.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // For an "assistant_to" relation the parent's id is reported instead of the
                    // entry's own id.
                    if (hit.predicate.equals("assistant_to")) {
                        itemSelectedListener?.invoke(hit.parent_id)
                    } else {
                        itemSelectedListener?.invoke(hit.id)
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        val orphan = mDataset?.find {graph -> graph.isOrphaned == true}
        // Adds one row for the header when any entry is orphaned, e.g. 4 entries with an orphan
        // give 5 rows.
        return orphan?.let { mDataset?.size?.plus(1) } ?: mDataset?.size ?: 0
    }

    /**
     * Replaces any listener set earlier; only the most recent one receives ids.
     */
    fun setOnItemSelectedListener(function: (userId: Long) -> Unit) {
        itemSelectedListener = function
    }
}
