/*
 * Shows a profile's reporting section as a RecyclerView list built from a mixed list: String
 * headers, Group teams, Department entries and Graph nodes. Graph nodes are split into user,
 * placeholder and shared-role rows by a substring match on their type. For each graph row, the
 * matching record is loaded from a local helper by the node's data_id when the row is bound. An
 * empty list turns into a single empty-state row. Rows open further screens through the Navigation
 * component; team and department rows first fetch groups from the API when member ids are not yet
 * stored.
 */
package com.beldara.ui.modules.profile.adapters

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.joanzapata.iconify.fonts.PBIcons
import com.joanzapata.iconify.widget.IconTextView
import com.pawegio.kandroid.find
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.dialogs.ProfileChoiceDialogFragment
import com.beldara.sdk.api.helpers.DepartmentHelper
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.sdk.api.helpers.GraphUserHelper
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.helpers.PlaceholderHelper
import com.beldara.sdk.api.helpers.SharedRoleHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.Group
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.models.org.Department
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.GraphUser
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.transformations.LeftRoundedTransformation
import com.beldara.transformations.RightRoundedTransformation
import com.beldara.transformations.RoundedTransformation
import com.beldara.ui.modules.profile.ViewHolders.EmptyStateViewHolder
import com.beldara.ui.modules.profile.ViewHolders.HeaderViewHolder
import com.beldara.utils.extensions.inflate
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

/**
 * reportsFields is indexed directly by adapter position, so headers take up positions like any
 * other row; every element must be a String, Group, Department or Graph, or getItemViewType
 * throws.
 */
class ReportsSectionAdapter(
    private var user: User,
    private var reportsFields: ArrayList<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set once from the constructor list and again only in updateData, so replacing reportsFields
     * any other way leaves this flag stale.
     */
    private var showEmptyState = reportsFields.size == 0

    /**
     * Swaps in a new list, reloads the profile user from the local store by id and redraws every
     * row; the user reload is there so the empty-state message uses current data.
     */
    fun updateData(updatedReportFields: ArrayList<Any>) {
        showEmptyState = updatedReportFields.size == 0
        this.reportsFields = updatedReportFields
        // The lookup must find the user, because the non-null assertion throws otherwise.
        this.user = UserHelper().get(user.id.toString())!!
        notifyDataSetChanged()
    }

    /**
     * The empty state needs exactly one row so that getItemViewType and onCreateViewHolder can
     * produce the empty-state holder; for example, an empty list gives a count of 1 and a list of
     * 5 gives 5.
     */
    override fun getItemCount() =
        if (showEmptyState) 1
        else reportsFields.size

    /**
     * Dispatches on the holder class that onCreateViewHolder chose for this position, then casts
     * the list element to the type that class expects; in the empty state only the
     * EmptyStateViewHolder branch runs, so reportsFields is not indexed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bindView(reportsFields[position] as String)
        }
        if (holder is TeamItemHolder) {
            holder.bindView(reportsFields[position] as Group)
        }
        if (holder is UserItemHolder) {

            // User rows hold a Graph node, not the user itself; its data_id is the key into the
            // GraphUser store.
            val graphNode = reportsFields[position] as Graph
            val graphUserHelper = GraphUserHelper()
            // When no GraphUser is stored for this node, the recycled row is reset to its empty
            // state.
            val graphUser = graphUserHelper.get(graphNode.data_id)
            if (graphUser == null) {
                holder.v.find<View>(R.id.emptyView).visibility = View.VISIBLE
                holder.v.findViewById<TextView>(R.id.tv_user_name).visibility = View.GONE
                holder.v.findViewById<TextView>(R.id.tv_job_title)
                    .setTextColor(holder.v.resources.getColor(R.color.beldaraGrayLight, null))
                holder.v.findViewById<TextView>(R.id.tv_job_title).text = "Job Title"
                holder.bindAvatar(null, holder.v.findViewById<ImageView>(R.id.iv_userProfile))
                holder.v.singleClick { }
                return
            }
            // bindGraphUser shows the name view and hides emptyView again, which undoes the reset
            // above when a recycled row gets a stored user.
            holder.bindGraphUser(graphUser)
        }
        if (holder is PlaceHolderItemHolder) {

            val graphNode = reportsFields[position] as Graph
            val placeholderHelper = PlaceholderHelper()

            // The cast needs the helper to return a Placeholder for this data_id; a null result
            // makes the cast throw.
            holder.bindView(placeholderHelper.get(graphNode.data_id) as Placeholder)
        }
        if (holder is DepartmentItemHolder) {
            holder.bindView(reportsFields[position] as Department)
        }
        if (holder is SharedRoleItemHolder) {

            val graphNode = reportsFields[position] as Graph
            val sharedRoleHelper = SharedRoleHelper()

            // Same lookup pattern as the placeholder row, keyed by the node's data_id in the
            // shared-role store.
            holder.bindView(sharedRoleHelper.get(graphNode.data_id) as SharedRole)
        }
        if (holder is EmptyStateViewHolder) {
            // user here is the copy refreshed by the last updateData call, or the constructor
            // value if none has run.
            holder.bindView("We don't have reporting details for ${user.first_name} yet.", PBIcons.org_chart)
        }
    }

    /**
     * In the empty state every position gets the empty type from AboutSectionAdapter, and
     * onCreateViewHolder matches that same constant. Otherwise the type follows the element's
     * runtime class.
     */
    override fun getItemViewType(position: Int): Int {
        if (showEmptyState) return AboutSectionAdapter.AboutSectionFieldType.EMPTY.fieldType
        return when (reportsFields[position]) {
            is String -> ReportsSectionItemType.HEADER.fieldType
            is Group -> ReportsSectionItemType.TEAM.fieldType
            is Department -> ReportsSectionItemType.DEPARTMENT.fieldType
            is Graph -> {
                // The checks are case-insensitive substring tests tried in order, so the first
                // match wins: a type of "GraphUser" gives USER, and a type containing both "user"
                // and "placeholder" also gives USER. A type matching none of the three throws.
                when {
                    (reportsFields[position] as Graph).type.contains(
                        "user",
                        true
                    ) -> ReportsSectionItemType.USER.fieldType
                    (reportsFields[position] as Graph).type.contains(
                        "placeholder",
                        true
                    ) -> ReportsSectionItemType.PLACEHOLDER.fieldType
                    (reportsFields[position] as Graph).type.contains(
                        "sharedrole",
                        true
                    ) -> ReportsSectionItemType.SHARED_ROLE.fieldType
                    else -> throw RuntimeException(
                        "there is no type that matches the type " +
                                reportsFields[position] + ". make sure your using types correctly"
                    )
                }
            }
            else -> {
                throw RuntimeException("there is no type that matches the type ${reportsFields[position]}. make sure your using types correctly")
            }
        }
    }

    /**
     * Each view type maps to one layout and holder class; the values must stay in step with
     * getItemViewType, and an unknown value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // This branch is tested first, so if the AboutSectionAdapter empty value ever equalled
            // one of the ReportsSectionItemType values, that type would be inflated as an
            // empty-state row.
            AboutSectionAdapter.AboutSectionFieldType.EMPTY.fieldType -> {
                EmptyStateViewHolder(parent.inflate(R.layout.row_item_profile_empty_state))
            }
            ReportsSectionItemType.HEADER.fieldType -> {
                HeaderViewHolder(parent.inflate(R.layout.row_item_header))
            }
            ReportsSectionItemType.TEAM.fieldType -> {
                TeamItemHolder(parent.inflate(R.layout.row_item_reporting_team))
            }
            ReportsSectionItemType.USER.fieldType -> {
                UserItemHolder(parent.inflate(R.layout.row_item_reporting_user))
            }
            ReportsSectionItemType.PLACEHOLDER.fieldType -> {
                PlaceHolderItemHolder(
                    parent.inflate(R.layout.row_item_reporting_placeholder)
                )
            }
            ReportsSectionItemType.DEPARTMENT.fieldType -> {
                DepartmentItemHolder(
                    parent.inflate(R.layout.row_item_reporting_department)
                )
            }
            ReportsSectionItemType.SHARED_ROLE.fieldType -> {
                SharedRoleItemHolder(
                    parent.inflate(R.layout.row_item_reporting_shared_role)
                )
            }
            else -> {
                throw RuntimeException("there is no type that matches the type $viewType. make sure your using types correctly")
            }
        }
    }

    /**
     * fieldType is the integer view type RecyclerView passes between getItemViewType and
     * onCreateViewHolder, so each value used there must be distinct.
     */
    enum class ReportsSectionItemType(val fieldType: Int) {
        TEAM(0),
        USER(1),
        PLACEHOLDER(2),
        DEPARTMENT(4),
        SHARED_ROLE(5),
        HEADER(6),
        EMPTY(8)
    }

    /**
     * Shared base for the section's row holders; v is the inflated row, and subclasses look up
     * their child views through it on every bind.
     */
    open class BaseReportsItemHolder(var v: View) : RecyclerView.ViewHolder(v) {
        init {
            // Rows in this section keep the space after them
            itemView.setTag(R.string.noSpaceAfter, false)
        }

        /**
         * Puts a local default drawable in place at once, then has Picasso load either the user's
         * "medium" avatar URL or the default avatar, rounded on the requested sides. A null
         * imageView makes it return without doing anything.
         */
        open fun bindAvatar(
            baseUser: BaseUser?,
            imageView: ImageView?,
            roundLeftCorners: Boolean = true,
            roundRightCorners: Boolean = true
        ) {
            if (imageView == null) return

            // Both flags true gives the fully rounded default; left only gives the left variant;
            // every other case, including both false, gives the right variant. The transformation
            // below follows the same three-way choice.
            val defaultResId = if (roundLeftCorners && roundRightCorners) {
                R.drawable.unassigned_node_avatar
            } else if (roundLeftCorners) {
                R.drawable.unassigned_node_avatar_left
            } else {
                R.drawable.unassigned_node_avatar_right
            }

            // 4dp converted to pixels for the current screen, then truncated by toInt below; for
            // example, density 2.0 gives 8px and density 2.625 gives 10.5, which becomes 10px.
            val cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4f,
                v.context.resources.displayMetrics
            )
            val transformation: Transformation = if (roundLeftCorners && roundRightCorners) {
                RoundedTransformation(cornerRadius.toInt(), 0)
            } else if (roundLeftCorners) {
                LeftRoundedTransformation(cornerRadius.toInt(), 0)
            } else {
                RightRoundedTransformation(cornerRadius.toInt(), 0)
            }

            // The default is set before the Picasso call so a recycled ImageView does not keep
            // showing the previous row's avatar while the new image loads.
            imageView.setImageResource(defaultResId)
            val imgMedium = baseUser?.avatar_urls?.get("medium")

            // The tag always ends up holding the current URL or null, so it reflects this bind
            // rather than an earlier one.
            imageView.tag = imgMedium

            // With a real URL, the background and padding are cleared so the loaded photo fills
            // the view edge to edge. The no-URL branch leaves both as they are.
            if (imgMedium != null) {
                imageView.tag = imgMedium
                imageView.background = null
                imageView.setPadding(0, 0, 0, 0)
                Picasso.get()
                    .load(imgMedium)
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .placeholder(R.drawable.unassigned_node_avatar)
                    .into(imageView)
            } else {
                // With no avatar URL, the bundled default avatar still goes through Picasso so it
                // gets the same fit, crop and corner rounding as a downloaded photo.
                Picasso.get()
                    .load(R.drawable.avatar_default)
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .placeholder(R.drawable.unassigned_node_avatar)
                    .into(imageView)
            }
        }
    }

    /**
     * Team row; tapping it opens the group screen for the team, fetching groups first when member
     * ids are not yet known.
     */
    class TeamItemHolder(v: View) : BaseReportsItemHolder(v) {
        lateinit var itemGroup: Group
        fun bindView(team: Group) {
            itemGroup = team
            val title = v.findViewById<TextView>(R.id.tv_team_name)
            title.text = team.name
            // A null user_ids marks a group whose members are not stored locally, so all groups
            // are fetched before navigating. Otherwise navigation happens straight away.
            v.singleClick {
                // Do Api Call
                if (team.user_ids == null) {
                    val application = BeldaraApplication.get()
                    // The response replaces the locally saved groups before any navigation, so the
                    // group screen reads fresh data; a null response and a network error both show
                    // the same toast.
                    application.api.getGroups(
                        Response.Listener { automations ->
                            if (automations != null) {
                                application.groupHelper.saveGroupsInLocalDb(automations)
                                // Navigates once for each fetched group whose id equals the tapped
                                // team's id; if none matches, nothing happens after saving.
                                for (group in automations) {
                                    if (group.id == team.id) {
                                        launchTeamMembers(group)
                                    }
                                }
                            } else {
                                // show the error
                                Toast.makeText(v.context, "Error...", Toast.LENGTH_LONG).show()
                            }
                        }, Response.ErrorListener { error ->
                            // show the error message
                            Toast.makeText(v.context, "Error...", Toast.LENGTH_LONG).show()
                        })
                } else {
                    launchTeamMembers(team)
                }
            }
        }

        /**
         * The group screen receives the id as an Int under "group_id"; the nav controller is found
         * from this row's view, so the row must be attached inside a navigation host.
         */
        fun launchTeamMembers(g: Group) {
            val bundle = Bundle()
            bundle.putInt("group_id", g.id)
            Navigation.findNavController(itemView)
                .navigate(R.id.action_to_groupFragment, bundle)
        }
    }

    /**
     * User row, bound from a GraphUser by the adapter; bindView does the same work for a full
     * User.
     */
    class UserItemHolder(v: View) : BaseReportsItemHolder(v) {
        lateinit var itemUser: BaseUser
        fun bindGraphUser(graphUser: GraphUser) {
            itemUser = graphUser
            val userNameTextView = v.findViewById<TextView>(R.id.tv_user_name)
            userNameTextView.isFocusable = false
            val userTitleTextView = v.findViewById<TextView>(R.id.tv_job_title)
            userTitleTextView.isFocusable = false

            // emptyView and the name view are always set as a pair, opposite to each other,
            // because recycled rows may arrive in either state.
            if (graphUser.first_name == null) {
                v.find<View>(R.id.emptyView).visibility = View.VISIBLE
                val tvUserName = v.findViewById<TextView>(R.id.tv_user_name)
                tvUserName.visibility = View.GONE
            } else {
                val tvUserName = v.findViewById<TextView>(R.id.tv_user_name)
                tvUserName.visibility = View.VISIBLE
                v.find<View>(R.id.emptyView).visibility = View.GONE
                val tvUserName2 = v.findViewById<TextView>(R.id.tv_user_name)
                tvUserName2.text =
                    ("${graphUser.first_name} ${graphUser.last_name}")
            }

            // A null or empty job title shows "Job Title" in the light gray colour, and a real
            // title uses the darkest gray. Both branches set the colour because recycled rows keep
            // the last one.
            if (graphUser.job_title != null && graphUser.job_title!!.isNotEmpty()) {
                v.findViewById<TextView>(R.id.tv_job_title)
                    .setTextColor(v.resources.getColor(R.color.beldaraGrayDarkest))
                val tvJobTitle = v.findViewById<TextView>(R.id.tv_job_title)
                tvJobTitle.text = graphUser.job_title
            } else {
                v.findViewById<TextView>(R.id.tv_job_title)
                    .setTextColor(v.resources.getColor(R.color.beldaraGrayLight))
                val tvJobTitle = v.findViewById<TextView>(R.id.tv_job_title)
                tvJobTitle.text = "Job Title"
            }

            val userImage = v.findViewById<ImageView>(R.id.iv_userProfile)
            bindAvatar(graphUser as BaseUser, userImage)

            // Opens this same profile destination again with the tapped user's id as a Long under
            // "user_id".
            v.singleClick {
                val bundle = Bundle()
                bundle.putLong("user_id", graphUser.id)
                Navigation.findNavController(v)
                    .navigate(R.id.action_beldaraProfileFragment_self, bundle)
            }
        }

        /**
         * Mirrors bindGraphUser line for line for a User record: the same visibility pairing,
         * job-title colours, avatar and profile navigation.
         */
        fun bindView(user: User) {
            itemUser = user
            val userNameTextView = v.findViewById<TextView>(R.id.tv_user_name)
            userNameTextView.isFocusable = false
            val userTitleTextView = v.findViewById<TextView>(R.id.tv_job_title)
            userTitleTextView.isFocusable = false

            if (user.first_name == null) {
                v.find<View>(R.id.emptyView).visibility = View.VISIBLE
                val tvUserName = v.findViewById<TextView>(R.id.tv_user_name)
                tvUserName.visibility = View.GONE
            } else {
                val tvUserName = v.findViewById<TextView>(R.id.tv_user_name)
                tvUserName.visibility = View.VISIBLE
                v.find<View>(R.id.emptyView).visibility = View.GONE
                val tvUserName2 = v.findViewById<TextView>(R.id.tv_user_name)
                tvUserName2.text = ("${user.first_name} ${user.last_name}")
            }

            if (user.job_title != null && user.job_title!!.isNotEmpty()) {
                v.findViewById<TextView>(R.id.tv_job_title)
                    .setTextColor(v.resources.getColor(R.color.beldaraGrayDarkest, null))
                val tvJobTitle = v.findViewById<TextView>(R.id.tv_job_title)
                tvJobTitle.text = user.job_title
            } else {
                v.findViewById<TextView>(R.id.tv_job_title)
                    .setTextColor(v.resources.getColor(R.color.beldaraGrayLight, null))
                val tvJobTitle = v.findViewById<TextView>(R.id.tv_job_title)
                tvJobTitle.text = "Job Title"
            }

            val userImage = v.findViewById<ImageView>(R.id.iv_userProfile)
            bindAvatar(user, userImage)

            v.singleClick {
                val bundle = Bundle()
                bundle.putLong("user_id", user.id)
                Navigation.findNavController(v)
                    .navigate(R.id.action_beldaraProfileFragment_self, bundle)
            }
        }
    }

    /**
     * Placeholder row; its look and its click target depend on whether the placeholder is marked
     * as hiring.
     */
    class PlaceHolderItemHolder(v: View) : BaseReportsItemHolder(v) {
        lateinit var itemPlaceholder: Placeholder
        fun bindView(placeholder: Placeholder) {
            itemPlaceholder = placeholder
            val isHiring = placeholder.hiring
            // Hiring placeholders get the hiring icon as the avatar background and hide emptyView.
            if (isHiring) {
                val ivPlaceholderProfile = v.findViewById<ImageView>(R.id.iv_placholder_profile)
                ivPlaceholderProfile.setBackgroundResource(R.drawable.ic_hiring)
                val emptyView = v.findViewById<View>(R.id.emptyView)
                emptyView.visibility = View.GONE
                // Set listener
                if (!placeholder.description.isNullOrBlank()) {
                    // Only hiring placeholders with a non-blank description open the role
                    // description screen, passing stringID under "placeholder_id".
                    v.singleClick {
                        val bundle = Bundle()
                        bundle.putString("placeholder_id", placeholder.stringID)
                        Navigation.findNavController(it!!)
                            .navigate(R.id.action_to_hiringRoleDescriptionFragment, bundle)
                    }
                } else {
                    // Installs an empty click handler so a recycled row cannot keep a handler from
                    // a previous placeholder.
                    v.singleClick { }
                }
            } else {
                // Non-hiring placeholders show emptyView and the unassigned avatar, and clicks are
                // disabled the same way.
                val emptyView = v.findViewById<View>(R.id.emptyView)
                emptyView.visibility = View.VISIBLE
                val ivPlaceholderProfile = v.findViewById<ImageView>(R.id.iv_placholder_profile)
                ivPlaceholderProfile.setBackgroundResource(R.drawable.unassigned_node_avatar)
                v.singleClick { }
            }

            // Same job-title rule as the user row: a non-empty title in dark gray, otherwise "Job
            // Title" in light gray.
            if (placeholder.job_title != null && placeholder.job_title!!.isNotEmpty()) {
                v.findViewById<TextView>(R.id.tv_placeholder_title)
                    .setTextColor(v.resources.getColor(R.color.beldaraGrayDarkest, null))
                val tvPlaceholderTitle = v.findViewById<TextView>(R.id.tv_placeholder_title)
                tvPlaceholderTitle.text = placeholder.job_title
            } else {
                v.findViewById<TextView>(R.id.tv_placeholder_title)
                    .setTextColor(v.resources.getColor(R.color.beldaraGrayLight, null))
                val tvPlaceholderTitle = v.findViewById<TextView>(R.id.tv_placeholder_title)
                tvPlaceholderTitle.text = "Job Title"
            }
        }
    }

    /**
     * Department row; it shows a breadcrumb of parent departments above the name, and tapping it
     * opens the group with the same id.
     */
    class DepartmentItemHolder(v: View) : BaseReportsItemHolder(v) {
        lateinit var itemDepartment: Department
        fun bindView(department: Department) {
            itemDepartment = department
            // Department Helper get Parent
            val graphHelper = GraphHelper()
            // The department's graph node must exist in the local graph store, because its
            // parent_id is dereferenced with a non-null assertion.
            val node = graphHelper.getGraphFromDataID(itemDepartment.id)
            val departmentHelper = DepartmentHelper()
            // Walks up from the node's parent and writes the parent departments into the builder;
            // an empty result hides the breadcrumb view, so a top-level department shows its name
            // only.
            val sb = departmentHelper.traverseGraphToFindDepartments(node!!.parent_id, StringBuilder())
            if (sb.toString().isEmpty()) {
                v.findViewById<IconTextView>(R.id.tv_breadcrumbs).visibility = View.GONE
            } else {
                val geographyTV = v.findViewById<IconTextView>(R.id.tv_breadcrumbs)
                geographyTV.visibility = View.VISIBLE
                geographyTV.text = sb
            }
            // Department Name
            val tvDepartmentName = v.findViewById<TextView>(R.id.tv_department_name)
            tvDepartmentName.text = department.name
            // Department ids are used as group ids here: the group with the same id is loaded, and
            // the same fetch-then-navigate flow as the team row follows.
            v.singleClick {
                val groupHelper = GroupHelper()
                val group: Group = groupHelper.get(itemDepartment.id.toLong())
                if (group.user_ids == null) {
                    val application = BeldaraApplication.get()
                    application.api.getGroups(
                        Response.Listener { automations ->
                            if (automations != null) {
                                application.groupHelper.saveGroupsInLocalDb(automations)
                                for (g in automations) {
                                    if (g.id == group.id) {
                                        launchTeamMembers(g)
                                    }
                                }
                            } else {
                                // show the error
                                Toast.makeText(v.context, "Error...", Toast.LENGTH_LONG).show()
                            }
                        }, Response.ErrorListener { error ->
                            // show the error message
                            Toast.makeText(v.context, "Error...", Toast.LENGTH_LONG).show()
                        })

                } else {
                    launchTeamMembers(group)
                }
            }
        }

        fun launchTeamMembers(g: Group) {
            val bundle = Bundle()
            bundle.putInt("group_id", g.id)
            Navigation.findNavController(itemView)
                .navigate(R.id.action_to_groupFragment, bundle)
        }
    }

    /**
     * Shared-role row; it lists the people sharing the role, shows up to two avatars side by side,
     * and either opens one profile or offers a choice.
     */
    class SharedRoleItemHolder(v: View) : BaseReportsItemHolder(v) {
        lateinit var itemSharedRole: SharedRole
        fun bindView(sharedRole: SharedRole) {
            itemSharedRole = sharedRole
            // Loop through user ID's getting the user for each,
            // Display their name with a & in between them
            val userNames = StringBuilder()
            val sharedRoleGraphables = sharedRole.graphables
            // Each graphable id is looked up as a user. Names are joined with " & ", so two users
            // give text such as "Ann Lee & Bob Kim".
            for (i in 0 until sharedRoleGraphables.size) {
                val user = UserHelper().get(sharedRole.graphables[i].toString())
                // The builder is empty only before the first name is written, so this test adds
                // the separator to every name after the first.
                if (userNames.length > 1) {
                    userNames.append(" & " + user?.first_name + " " + user?.last_name)
                } else {
                    userNames.append(user?.first_name + " " + user?.last_name)
                }
                // Only the first two users get avatars: index 0 on the left image with left
                // corners rounded and index 1 on the right image with right corners rounded. Any
                // further users appear only in the text.
                if (i == 0) {
                    bindAvatar(user as BaseUser?, v.findViewById<ImageView>(R.id.iv_userImageLeft), roundLeftCorners = true, roundRightCorners = false)
                } else if (i == 1) {
                    bindAvatar(user as BaseUser?, v.findViewById<ImageView>(R.id.iv_userImageRight), roundLeftCorners = false, roundRightCorners = true)
                }
            }
            // With fewer than two users, any pending load into the right image is cancelled before
            // resetting it; otherwise a load started for a previous row could finish later and
            // overwrite the default.
            if (sharedRoleGraphables.size < 2) {
                val right = v.findViewById<ImageView>(R.id.iv_userImageRight)
                Picasso.get().cancelRequest(right)
                right.setImageResource(R.drawable.unassigned_node_avatar_right)
            }
            // The builder is empty only when there are no graphables, and then emptyView is shown
            // in place of the names.
            if (userNames.isNotEmpty()) {
                val tvSharedRoleUserName =
                    v.findViewById<TextView>(R.id.tv_shared_role_user_name)
                tvSharedRoleUserName.text = userNames.toString()
                v.find<View>(R.id.emptyView).visibility = View.GONE
            } else {
                v.find<View>(R.id.emptyView).visibility = View.VISIBLE
            }

            if (sharedRole.job_title != null && sharedRole.job_title!!.isNotEmpty()) {
                v.findViewById<TextView>(R.id.tv_shared_role_job_title)
                    .setTextColor(v.resources.getColor(R.color.beldaraGrayDarkest, null))
                val tvSharedRoleJobTitle =
                    v.findViewById<TextView>(R.id.tv_shared_role_job_title)
                tvSharedRoleJobTitle.text = sharedRole.job_title
            } else {
                v.findViewById<TextView>(R.id.tv_shared_role_job_title)
                    .setTextColor(v.resources.getColor(R.color.beldaraGrayLight, null))
                val tvSharedRoleJobTitle =
                    v.findViewById<TextView>(R.id.tv_shared_role_job_title)
                tvSharedRoleJobTitle.text = "Job Title"
            }
            // With no graphables, the click view is hidden and no new handler is set.
            if (sharedRole.graphables.size == 0) {
                v.find<View>(R.id.click).visibility = View.GONE
            } else {
                v.find<View>(R.id.click).visibility = View.VISIBLE
                v.singleClick {
                    // With exactly one user, the row opens that user's profile, and it does
                    // nothing if the user is not found locally.
                    if (sharedRole.graphables.size == 1) {
                        val user = UserHelper().get(sharedRole.graphables[0].toString())
                        if (user != null) {
                            val bundle = Bundle()
                            bundle.putLong("user_id", user.id)
                            Navigation.findNavController(v)
                                .navigate(R.id.action_beldaraProfileFragment_self, bundle)
                        }
                    } else if (sharedRole.graphables.size > 1) {
                        // With several users, a choice dialog is shown through the activity's
                        // fragment manager, which requires the row's context to be an
                        // AppCompatActivity. The dialog is given the nav controller so it can open
                        // the chosen profile.
                        val fm = (v.context as AppCompatActivity).supportFragmentManager
                        val navController = Navigation.findNavController(it!!)
                        val pcdf = ProfileChoiceDialogFragment(navigationController = navController)
                        pcdf.bind(itemSharedRole, false)
                        pcdf.setStyle(
                            DialogFragment.STYLE_NORMAL,
                            android.R.style.Theme_Material_Light_Dialog_NoActionBar
                        )
                        pcdf.show(fm, "ProfileChoice")
                    }
                }
            }
        }
    }
}
