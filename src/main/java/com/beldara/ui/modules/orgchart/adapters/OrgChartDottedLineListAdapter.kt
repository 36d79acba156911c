/*
 * Builds a flat RecyclerView list around one org chart node, with its dotted-line parents first,
 * then the node itself, then its dotted-line children. Setting id starts buildAdapterItems on the
 * caller's thread. That method reads graph rows through the helper classes and turns each row into
 * a placeholder, shared-role or user item, collecting them in local lists. It then hands the list
 * swap and notifyDataSetChanged to runOnUiThread. getItemViewType maps each item class to a type
 * constant, onCreateViewHolder attaches navigation handlers to each holder, and onBindViewHolder
 * reads the section lists to work out first and last flags. updateData patches models in place and
 * notifies once.
 */
package com.beldara.ui.modules.orgchart.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.github.pwittchen.swipe.library.SwipeEvent
import com.pawegio.kandroid.runOnUiThread
import com.beldara.R
import com.beldara.dialogs.ProfileChoiceDialogFragment
import com.beldara.sdk.Utils.BlobUtils
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.ColumnIndexCache
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.sdk.api.helpers.GraphUserHelper
import com.beldara.sdk.api.helpers.PlaceholderHelper
import com.beldara.sdk.api.helpers.SharedRoleHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.models.org.Department
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.GraphUser
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.sdk.providers.BeldaraContentProvider
import com.beldara.ui.modules.orgchart.OrgChartCardView
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.AssistantItem
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.AssistantViewHolder
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.ChildItem
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.ChildSharedItem
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.ChildViewHolder
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.OrgChartItem
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.OrgChartViewHolder
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.ParentItem
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.ParentSharedItem
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.ParentViewHolder
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.SelectedItem
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.SelectedSharedItem
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.SelectedViewHolder

/**
 * fragment supplies the context for the inflater and the fragment manager that shows the
 * shared-role dialog on long press.
 */
class OrgChartDottedLineListAdapter (var fragment: Fragment): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The listener is handed to runOnUiThread after the runnables that buildAdapterItems hands
     * over, so it runs once the rebuilt list is in place.
     */
    private var idChangedListener: (() -> Unit)? = null

    fun setOnIdChangedListener (function: () -> Unit) {
        idChangedListener = function
    }

    /**
     * Each assignment rebuilds the items, even when the value is the same. The database reads
     * happen on the thread that assigns the value.
     */
    var id: Long = 0L
        set(value) {
            field = value
            buildAdapterItems()
            runOnUiThread {
                idChangedListener?.invoke()
            }
        }

    /**
     * Stored by the two setters below. The adapter body never invokes either listener.
     */
    private var onSwipingListener : ((Int, Int, Float) -> Unit)? = null
    private var onSwippedListtener: ((Int, Int, Int) -> Unit)? = null

    fun onSwippedListener(function: (fromPosition: Int, toPosition: Int, idDragged: Int) -> Unit) {
        this.onSwippedListtener = function
    }

    fun setOnSwipingListener(function: (direction: Int, draggedPosition: Int, ratio: Float) -> Unit) {
        this.onSwipingListener = function
    }

    /**
     * With id 0 or below, or a root graph, this returns -1. Otherwise it returns the index of the
     * first item whose graph id equals the node's parent_id, plus one. For example, a parent match
     * at index 1 gives 2, and no match gives -1 + 1 = 0. The !! throws when id has no graph row.
     */
    fun positionOfSelected(): Int {
        when (id > 0L) {
            true -> {
                val currentGraph = GraphHelper().get(id, arrayOf("_id", "parent_id"), ColumnIndexCache())!!
                when (currentGraph.isRoot()) {
                    true -> return -1
                    false -> {
                        return dataItems.indexOfFirst { it.graph?.id == currentGraph.parent_id } + 1
                    }
                }
            }
            false -> return - 1
        }
    }

    /**
     * getItemViewType maps every item class to one of these, and onCreateViewHolder switches on
     * them. TYPE_CHILD_USER is also the fallback for any unmatched item class.
     */
    companion object {
        const val TYPE_PARENT_USER: Int = 1
        const val TYPE_PARENT_SHARED: Int = 2
        const val TYPE_SELECTED_USER: Int = 3
        const val TYPE_SELECTED_SHARED: Int = 4
        const val TYPE_ASSISTANT_USER: Int = 5
        const val TYPE_CHILD_SHARED: Int = 8
        const val TYPE_CHILD_USER: Int = 7
    }

    /**
     * Holds the node last loaded by buildAdapterItems. It is null when id has no row, and in that
     * case the list is emptied.
     */
    private var graph: Graph? = null

    private val graphHelper = GraphHelper()
    private val graphUserHelper = GraphUserHelper()
    private val sharedRoleHelper = SharedRoleHelper()
    private val placeholderHelper = PlaceholderHelper()
    val inflater: LayoutInflater = LayoutInflater.from(fragment.context)
    private val columnIndexCache = ColumnIndexCache()
    /**
     * Each build adds company org chart fields to this list. Nothing removes them, and the
     * contains checks keep duplicates out.
     */
    private val columnSelections = arrayListOf("_id", "first_name", "last_name", "avatar_urls", "job_title")

    // the graph user table only holds some columns; when more are requested, read from the full user table
    private fun getUser(id: String, columnSelection: Array<String>, columnIndexCache: ColumnIndexCache): BaseUser? {
        // The choice goes by the count of requested columns, not by their names. For example, five
        // base columns plus two company fields make seven. If the GraphUser table lists six
        // columns, the full user table is read instead.
        return when (columnSelections.size > BeldaraContentProvider.GraphUser.tableColumns.size) {
            true -> UserHelper().get(id, columnSelection, columnIndexCache)
            false -> graphUserHelper.get(id, columnSelection, columnIndexCache)
        }
    }

    var isScrollEnabled = true


    /**
     * These three lists and dataItems are replaced together on the UI thread. onBindViewHolder
     * uses the section lists to find where an item sits inside its own section.
     */
    private var parentItems = arrayListOf<OrgChartItem>()
    private var childItems = arrayListOf<OrgChartItem>()
    private var selectedItems = arrayListOf<OrgChartItem>()
    /**
     * This list is the concatenation of parents, the selected node and children, in that order,
     * and it backs every position-based method.
     */
    private val dataItems = arrayListOf<OrgChartItem>()


    private fun buildAdapterItems() {
        // This is a synchronous read on the caller's thread, and it replaces the previous graph
        // even when it returns null.
        graph = graphHelper.get(id)
        when (graph) {
            // With no graph, the list is emptied and the notice is posted to the UI thread, then
            // the method stops.
            null -> {
                runOnUiThread {
                    dataItems.clear()
                    this.notifyDataSetChanged()
                }
                return
            }
            else -> {
                // dataItems keeps its items until the new ones are posted to the UI thread.
                runOnUiThread {
                    this.notifyDataSetChanged()
                }
            }
        }
        // The new items are built in locals so that the lists the UI thread reads stay untouched
        // until the swap below.
        val parentItems = arrayListOf<OrgChartItem>()
        val childItems = arrayListOf<OrgChartItem>()
        val selectedItems = arrayListOf<OrgChartItem>()


        // Fields that exist on the User class are requested as their own columns. Any other field
        // is covered by a single custom_fields column. For example, job_title is already present
        // and adds nothing, while two unknown fields add custom_fields only once.
        val company = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())
        company.org_chart_field_list.forEach {
            try {
                BlobUtils.getField(User().javaClass, it)
                if (!columnSelections.contains(it)) {
                    columnSelections.add(it)
                }
            } catch (e: NoSuchFieldException) {
                if (!columnSelections.contains("custom_fields")) {
                    columnSelections.add("custom_fields")
                }
            }
        }



        // A type outside the three handled strings adds no parent item. Every parent gets its
        // directReportCount set before it is wrapped.
        graph!!.dottedLineParents.forEach {
            it.directReportCount = graphHelper.countOfChildConnections(it.id)
            when (it.type) {
                "Graph::Placeholder" -> {
                    val placeholder = placeholderHelper.get(it.data_id) as Placeholder

                    parentItems.add(ParentItem(
                        it, placeholder
                    ))
                }
                "Graph::SharedRole" -> {
                    val sharedRole = sharedRoleHelper.get(it.data_id)
                    var user1: BaseUser? = null
                    var user2: BaseUser? = null
                    (sharedRole as SharedRole).graphables.forEach {
                        if (user1 == null) {
                            user1 = getUser(it.toString(), columnSelections.toTypedArray(), columnIndexCache)
                        } else if (user2 == null) {
                            user2 = getUser(it.toString(), columnSelections.toTypedArray(), columnIndexCache)
                        }
                    }
                    val graphItem = ParentSharedItem(it, sharedRole, user1, user2)
                    // Parent shared roles are deduplicated by graph id.
                    if (!parentItems.any { item -> item.graph?.id == it.id }) {
                                parentItems.add(graphItem)
                            }
                }
                "User" -> {
                    val user = getUser(it.data_id, columnSelections.toTypedArray(), columnIndexCache)
                    // A parent user with no row is dropped. Selected and child users are added
                    // even when the lookup returns null.
                    if (user != null) {
                        parentItems.add(ParentItem(it, user))
                    }
                }
            }
        }
        // The selected node gets its own count of child connections, like every parent and child.
        graph!!.directReportCount = graphHelper.countOfChildConnections(graph!!.id)

        when (graph!!.type) {
            "Graph::Placeholder" -> {
                val data = placeholderHelper.get(graph!!.data_id) as Placeholder
                selectedItems.add(SelectedItem(graph!!, data, false))
            }
            "Graph::SharedRole" -> {
                val sharedRole = sharedRoleHelper.get(graph!!.data_id)
                var user1: BaseUser? = null
                var user2: BaseUser? = null
                (sharedRole as SharedRole).graphables.forEach {
                    if (user1 == null) {
                        user1 = getUser(it.toString(), columnSelections.toTypedArray(), columnIndexCache)
                    } else if (user2 == null) {
                        user2 = getUser(it.toString(), columnSelections.toTypedArray(), columnIndexCache)
                    }
                }
                val graphItem = SelectedSharedItem(graph, sharedRole, user1, user2, false)
                if (!selectedItems.contains(graphItem)) {
                    selectedItems.add(graphItem)
                }
            }
            "User" -> {
                val user = getUser(graph!!.data_id, columnSelections.toTypedArray(), columnIndexCache)
                selectedItems.add(SelectedItem(graph!!, user, false))
            }

        }

        // When the node has no dotted-line children list, the children section stays empty.
        val dottedLineChildren = graph!!.dottedLineChildren
        if (dottedLineChildren != null) {
            val sharedRoleArrayList = ArrayList<SharedRole>()
            dottedLineChildren
                .filter { it.type == "Graph::SharedRole" }
                .forEach {
                    val sharedRole = sharedRoleHelper.get(it.data_id) as SharedRole
                    sharedRoleArrayList.add(sharedRole)
                }

            // Gathers the ids of every user inside a shared-role child, so the loop below can
            // remove children whose data_id matches any of them. This keeps a user who is shown
            // inside a shared-role card from also being listed alone.
            val sharedRoleUsersIds = ArrayList<Long>()
            sharedRoleArrayList.forEach {
                sharedRoleUsersIds.addAll(it.graphables)
            }

            // remove all graphables that should not appear
            sharedRoleUsersIds.forEach { userId ->
                dottedLineChildren.removeAll { graph ->
                    graph.data_id == userId.toString()
                }
            }

            // sort() uses Graph's own Comparable ordering, so children appear in that order and
            // not in the order the graph returned them.
            dottedLineChildren.sort()
            dottedLineChildren.forEach {

                it.directReportCount = graphHelper.countOfChildConnections(it.id)
                when (it.type) {
                    "Graph::Placeholder" -> {
                        val placeholder = placeholderHelper.get(it.data_id) as Placeholder
                        childItems.add(ChildItem(it, placeholder))
                    }
                    "Graph::SharedRole" -> {
                        val sharedRole = sharedRoleHelper.get(it.data_id)
                        var user1: BaseUser? = null
                        var user2: BaseUser? = null
                        (sharedRole as SharedRole).graphables.forEach {
                            if (user1 == null) {
                                user1 = getUser(it.toString(), columnSelections.toTypedArray(), columnIndexCache)
                            } else if (user2 == null) {
                                user2 = getUser(it.toString(), columnSelections.toTypedArray(), columnIndexCache)
                            }
                        }
                        val graphItem = ChildSharedItem(it, sharedRole, user1, user2)
                        // Deduplication here depends on how ChildSharedItem defines equals.
                        if (!childItems.contains(graphItem)) {
                            childItems.add(graphItem)
                        }
                    }
                    "User" -> {
                        val user = getUser(it.data_id, columnSelections.toTypedArray(), columnIndexCache)
                        childItems.add(ChildItem(it, user))
                    }
                }
            }

        }

        // Positions after the swap run parents, then the selected item, then children. For
        // example, two parents, one selected node and three children fill indices 0–1, 2 and 3–5.
        runOnUiThread {
            this.parentItems = parentItems
            this.childItems = childItems
            this.selectedItems = selectedItems
            dataItems.clear()
            dataItems.addAll(parentItems)
            dataItems.addAll(selectedItems)
            dataItems.addAll(childItems)
            this.notifyDataSetChanged()
        }
   }

    /**
     * Resolves graph nodes to their models by type. A null list gives null, and an unknown type
     * throws.
     */
    private fun graphToModels(items: ArrayList<Graph>?): List<BaseUser?>? {
        if (items == null) {
            return null
        }
        return items.map {
            when (it.type) {
                "Graph::Placeholder" -> placeholderHelper.get(it.data_id) as Placeholder
                "Graph::SharedRole" -> sharedRoleHelper.get(it.data_id) as SharedRole
                "User" -> getUser(it.data_id, columnSelections.toTypedArray(), columnIndexCache)
                else -> throw RuntimeException("unknown type ${it.type}")
            }
        }
    }

    /**
     * Section flags come from indexOf, which goes by equals and returns the first match. For
     * example, the third of three children gets (false, true). The selected item counts as first
     * when there are no parents and as last when there are no children.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataItems[position]

        when (getItemViewType(position)) {
            TYPE_PARENT_USER -> {
                (holder as OrgChartViewHolder).setPositionInfo(parentItems.indexOf(item) == 0, parentItems.indexOf(item) == parentItems.size - 1)
                (holder as ParentViewHolder).bind(item as ParentItem, true)
            }
            TYPE_PARENT_SHARED -> {
                (holder as OrgChartViewHolder).setPositionInfo(parentItems.indexOf(item) == 0, parentItems.indexOf(item) == parentItems.size - 1)
                (holder as ParentViewHolder).bind(item as ParentSharedItem, true)

            }
            TYPE_SELECTED_USER -> {
                (holder as OrgChartViewHolder).setPositionInfo(parentItems.size == 0, childItems.size == 0)
                (holder as SelectedViewHolder).bind(item as SelectedItem, true)
            }
            TYPE_SELECTED_SHARED -> {
                (holder as OrgChartViewHolder).setPositionInfo(parentItems.size == 0, childItems.size == 0)
                (holder as SelectedViewHolder).bind(item as SelectedSharedItem, true)
            }
            TYPE_CHILD_USER -> {
                (holder as OrgChartViewHolder).setPositionInfo(childItems.indexOf(item) == 0, childItems.indexOf(item) == childItems.size - 1)
                (holder as ChildViewHolder).bind(item as ChildItem, true)
            }
            TYPE_CHILD_SHARED -> {
                (holder as OrgChartViewHolder).setPositionInfo(childItems.indexOf(item) == 0, childItems.indexOf(item) == childItems.size - 1)
                (holder as ChildViewHolder).bind(item as ChildSharedItem, true)
            }
        }
    }

    /**
     * Stops any running animation on a child card before it leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? ChildViewHolder)?.clearAnimation()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        (holder as? AssistantViewHolder)?.updateMargins()
    }

    /**
     * A click looks up the graph row by the id it receives and opens the dotted-line screen for
     * that graph with the back button shown. It throws when the id is null or has no row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val clickHandler: ((Long?) -> Unit) = { userId: Long? ->
            val graph = GraphHelper().get(userId!!)

            val args = Bundle()
            args.putLong("dotted_line_graph_id", graph?.id ?:throw NullPointerException())
            args.putBoolean("dotted_line_back_shown", true)
            Navigation.findNavController(parent)
                .navigate(R.id.action_to_orgChartDottedLineFragment, args)
        }
        // A long press on a user opens that profile. A shared role opens a choice dialog through
        // the fragment's manager and throws when there is none. Any other model type is only
        // logged.
        val longClickHandler: ((BaseUser) -> Unit) = { model  ->
            if (model is User) {
                val args = Bundle()
                args.putLong("user_id", model.id)
                Navigation.findNavController(parent)
                    .navigate(R.id.action_to_beldaraProfileFragment, args)

            }
            else if (model is SharedRole) {
                // The dialog is given no dotted-line click handler and uses the light Material
                // dialog theme without an action bar.
                val fragmentManager = fragment.fragmentManager ?: throw NullPointerException()
                ProfileChoiceDialogFragment(Navigation.findNavController(parent)).apply {
                    bind(model)
                    dottedLineClickHandler = null
                    setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                }.show(fragmentManager, "ProfileChoice")
            }
            else if (model is Placeholder) {
                // placeholders have no long-press action
            }
            else {
                PBLogger.d("unhandled long press for $model")
            }
        }
        // Swipes on the selected card take no action.
        val swipeHandler: ((SwipeEvent, Any?) -> Unit) = { _, _ -> }

        // Every type inflates the same layout. The selected and assistant holders get no click
        // handler, only the long press. Any other type value throws.
        return when (viewType) {
            TYPE_PARENT_USER, TYPE_PARENT_SHARED  -> ParentViewHolder(inflater.inflate(R.layout.dotted_line_org_chart_user, parent, false), clickHandler, longClickHandler)
            TYPE_SELECTED_SHARED, TYPE_SELECTED_USER -> SelectedViewHolder(inflater.inflate(R.layout.dotted_line_org_chart_user, parent, false), null, longClickHandler, swipeHandler, object : OrgChartCardView.OnSwipingChangedListener {
                override fun onSwipingChanged(isSwiping: Boolean) {

                }
            })
            TYPE_ASSISTANT_USER -> AssistantViewHolder(inflater.inflate(R.layout.dotted_line_org_chart_user, parent, false), null, longClickHandler)
            TYPE_CHILD_USER, TYPE_CHILD_SHARED ->  ChildViewHolder(inflater.inflate(R.layout.dotted_line_org_chart_user, parent, false), clickHandler, longClickHandler)
            else -> {
                throw RuntimeException("there is no type that matches the type $viewType. make sure your using types correctly")
            }
        }
    }

    override fun getItemCount(): Int {
        return dataItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return when(val item = dataItems[position]) {
            is ParentItem -> TYPE_PARENT_USER
            is ParentSharedItem -> TYPE_PARENT_SHARED
            is SelectedItem -> TYPE_SELECTED_USER
            is SelectedSharedItem -> TYPE_SELECTED_SHARED
            is ChildSharedItem -> TYPE_CHILD_SHARED
            is AssistantItem -> TYPE_ASSISTANT_USER
            else -> TYPE_CHILD_USER
        }
    }

    /**
     * Rebuilds everything from the current id.
     */
    fun updateGraphs(graphs: List<Graph>) {
        buildAdapterItems()
    }

    /**
     * For each item, the first model that matches replaces the stored model and the graph's data.
     * Users match when data_id equals their numeric id as text, for example 42 and "42". A
     * department also replaces the item's lead department whenever the ids agree, and that happens
     * for every department the search reaches, not only the one that matches.
     */
    fun updateData(items: List<BaseUser>) {
        var changed = false
        dataItems.forEach { dataItem ->
            items.firstOrNull { otherItem ->
                val match = when (otherItem) {
                    is Department -> {
                        if (dataItem.graph?.leadsDepartment?.id == otherItem.id) {
                            dataItem.graph?.leadsDepartment = otherItem
                        }
                        dataItem.graph?.data_id == otherItem.id
                    }
                    is Placeholder -> dataItem.graph?.data_id == otherItem.id
                    is SharedRole -> dataItem.graph?.data_id == otherItem.id
                    is User -> dataItem.graph?.data_id == otherItem.id.toString()
                    else -> false
                }
                if (match) {
                    when (dataItem) {
                        is ParentItem -> dataItem.baseUser = otherItem
                        is SelectedItem -> dataItem.baseUser = otherItem
                        is AssistantItem -> dataItem.data = otherItem
                        is ChildItem -> dataItem.baseUser = otherItem

                        // shared roles need to have their matching graph user objects swapped out
                        is ParentSharedItem -> {
                            // A shared-role item swaps whichever user slot has the same stringID.
                            // The cast throws when the matching model is not a GraphUser.
                            if (dataItem.user1?.stringID == otherItem.stringID) {
                                dataItem.user1 = otherItem as GraphUser
                            }
                            if (dataItem.user2?.stringID == otherItem.stringID) {
                                dataItem.user2 = otherItem as GraphUser
                            }
                        }
                        is SelectedSharedItem -> {
                            if (dataItem.user1?.stringID == otherItem.stringID) {
                                dataItem.user1 = otherItem as GraphUser
                            }
                            if (dataItem.user2?.stringID == otherItem.stringID) {
                                dataItem.user2 = otherItem as GraphUser
                            }
                        }
                        is ChildSharedItem -> {
                            if (dataItem.user1?.stringID == otherItem.stringID) {
                                dataItem.user1 = otherItem as GraphUser
                            }
                            if (dataItem.user2?.stringID == otherItem.stringID) {
                                dataItem.user2 = otherItem as GraphUser
                            }
                        }
                    }
                    dataItem.graph?.data = otherItem
                    true
                } else {
                    false
                }
            }?.let {
                changed = true
            }
        }
        // However many items changed, the list is notified only once.
        if (changed) {
            notifyDataSetChanged()
        }
    }
}
