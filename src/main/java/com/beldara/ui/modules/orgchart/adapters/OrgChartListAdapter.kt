/*
 * Builds the flat list of org chart cards shown around one selected graph node and feeds it to a
 * RecyclerView. Assigning id runs buildAdapterItems, which walks up the reports-to chain for the
 * ancestor rows, adds the selected row, its assistants and its direct reports, and swaps the
 * result into dataItems on the UI thread. getItemViewType maps each item class to a view type
 * constant, and onCreateViewHolder turns those into parent, selected, assistant or child holders
 * wired to tap, long-press and swipe handlers. A tap or a completed swipe assigns a new id, which
 * starts the cycle again, while updateData patches refreshed models into the existing rows without
 * a rebuild.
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
import com.beldara.sdk.api.helpers.DepartmentHelper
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
import com.beldara.utils.extensions.safeLet
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The fragment supplies the inflater's context, the fragment manager for profile dialogs and the
 * view used for one navigation call.
 */
class OrgChartListAdapter(fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Selected graph node; 0 or less means the first sorted root graph. The setter rebuilds
     * synchronously on the calling thread, so each assignment re-queries every helper, even when
     * the same value is assigned again.
     */
    var id: Long = 0L
        set(value) {
            field = value
            buildAdapterItems()
        }
    /**
     * Read by long presses for its fragment manager and, when opening a hiring description, for
     * its view.
     */
    var fragment = fragment
    /**
     * These helpers are created once per adapter and reused by every rebuild; positionOfSelected
     * and one branch of getUser create fresh helpers instead.
     */
    private val graphHelper: GraphHelper = GraphHelper()
    private val graphUserHelper: GraphUserHelper = GraphUserHelper()
    private val sharedRoleHelper: SharedRoleHelper = SharedRoleHelper()
    private val placeholderHelper: PlaceholderHelper = PlaceholderHelper()
    private val departmentHelper: DepartmentHelper = DepartmentHelper()
    val inflater: LayoutInflater = LayoutInflater.from(this.fragment.context)
    /**
     * One cache instance is passed to every getUser call, across all rebuilds.
     */
    private val columnIndexCache = ColumnIndexCache()
    /**
     * Starts with five columns and only grows: buildAdapterItems adds each org chart field the
     * company lists, and nothing here removes entries, so the set carries over from one rebuild to
     * the next.
     */
    private val columnSelections = arrayListOf("_id", "first_name", "last_name", "avatar_urls", "job_title")

    private var idChangedListener: (() -> Unit)? = null
    private var onSwipingListener: ((Int, Int, Float) -> Unit)? = null
    /**
     * Receives the selected row's position, the next position and the last index, all computed
     * before the new id is assigned.
     */
    private var onSwippedListtener: ((Int, Int, Int) -> Unit)? = null

    /**
     * Rows in display order: ancestors from the top of the chain, the selected node, its
     * assistants, then its direct reports. The list is replaced only inside runOnUiThread after a
     * rebuild, and its items are changed in place by updateData.
     */
    val dataItems = ArrayList<OrgChartItem>()
    /**
     * Turned off while the selected card reports swiping, through the listener built in
     * onCreateViewHolder.
     */
    var isScrollEnabled = true
    private var animatedItems = HashSet<Int>()
    private var shouldAnimate = false

    /**
     * Returns the index just after the selected node's parent row, or -1 when no id is set or the
     * node is a root. Example: with rows [A, B, C] where C's parent_id is B's id, B is found at
     * index 1, so 2 is returned. Only _id and parent_id are loaded, using a fresh helper and
     * cache.
     */
    fun positionOfSelected(): Int {
        if(id <= 0) {
            return -1
        }
        val selectedGraph = GraphHelper().get(id, arrayOf("_id", "parent_id"), ColumnIndexCache())!!
        if(selectedGraph.isRoot) {
            return -1
        }
        for((i, x) in dataItems.withIndex()) {
            if(x.graph?.id == selectedGraph.parent_id) {
                return i + 1
            }
        }
        // the selected item comes first when its parent isn't listed
        return 0
    }

    // reads the full user table when more columns are selected than the graph user table holds
    private fun getUser(id: String,
                        columnSelection: Array<String>,
                        columnIndexCache: ColumnIndexCache): BaseUser?
            = if (columnSelections.size > BeldaraContentProvider.GraphUser.tableColumns.size) {
                // The test reads the columnSelections field rather than the columnSelection
                // argument. Once buildAdapterItems has grown the field past the graph user table's
                // column count, every later lookup goes to UserHelper, whatever columns the caller
                // passes.
                UserHelper().get(id, columnSelection, columnIndexCache)
            }
            else {
                graphUserHelper.get(id, columnSelection, columnIndexCache)
            }

    /**
     * Works in one pass: pick the graph, widen the column set, prepend the ancestors, append the
     * selected row, assistants and children, then post the list. Everything is built into a local
     * list first, so dataItems never holds a half-filled list.
     */
    private fun buildAdapterItems() {
        // top item = most root,
        // bottom items = children of the selected graph

        val graph = if (id > 0) {
            graphHelper.get(id)
        } else {
            // With no id, the root graphs are sorted by Graph's own ordering and the first one is
            // shown.
            val roots = graphHelper.getAll("root=?", arrayOf("1"))
            roots?.sort()
            roots?.get(0)
        } ?: run {
            // this may run off the main thread, e.g. from updateGraphs
            runOnUiThread {
                dataItems.clear()
                notifyDataSetChanged()
            }
            return
        }

        val items = arrayListOf<OrgChartItem>()
        // The selected company's org chart field list decides which extra user columns every
        // getUser call in this rebuild loads.
        val currentCompany = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())

        for(x in currentCompany.org_chart_field_list) {
            try {
                // getField throws NoSuchFieldException for names that aren't User fields. Those
                // values are read from the custom_fields column, which is added only once however
                // many such names there are. Example: the fields [job_title, shoe_size] add
                // nothing for job_title, which is already present, and add custom_fields for
                // shoe_size.
                BlobUtils.getField(User().javaClass, x)
                if (!columnSelections.contains(x)) {
                    columnSelections.add(x)
                }
            }
            catch (e: NoSuchFieldException) {
                if (!columnSelections.contains("custom_fields")) {
                    columnSelections.add("custom_fields")
                }
            }
        }

        // Walking upward from the parent, each ancestor is inserted at index 0, so the finished
        // list starts at the root. Example: for the chain A → B → C with C selected, B goes in
        // first giving [B], then A gives [A, B].
        var reportingLine: Long = graph.parent_id
        if (reportingLine > 0) {
            while(reportingLine > 0) {
                val reportsToGraph = graphHelper.get(reportingLine)
                reportsToGraph?.let {
                    // Ancestor rows get their direct report count from the stored child
                    // connections, unlike the selected node, whose count comes from the filtered
                    // children further down.
                    it.setDirectReportCount(graphHelper.countOfChildConnections(it.id))
                    // The department and the leader come from separate lookups, and only the
                    // leader is stored on the graph.
                    safeLet(departmentHelper.getDepartment(it.id), departmentHelper.getLedBy(it.id)) { department, leader ->
                        it.setLeadsDepartment(leader)
                    }
                }
                // A type other than these three adds no row, but the walk still moves on to its
                // parent.
                when(reportsToGraph?.type) {
                    "User" -> {
                        val id = reportsToGraph.data_id
                        // When the user can't be loaded, no row is added and the walk continues
                        // upward.
                        val reportsToUser = getUser(id, columnSelections.toTypedArray(), columnIndexCache)
                        reportsToUser?.let {
                            val item = ParentItem(
                                    reportsToGraph,
                                    it
                            )
                            items.add(0, item)
                        }
                    }
                    "Graph::SharedRole" -> {
                        val id = reportsToGraph.data_id
                        val sharedRole = sharedRoleHelper.get(id)
                        sharedRole?.let {
                            var user1: BaseUser? = null
                            var user2: BaseUser? = null
                            // Only the first two members that resolve to a user are kept. A member
                            // whose lookup returns null leaves its slot empty, so the next member
                            // fills it: members [7, 9, 12] with 7 missing give user1 from 9 and
                            // user2 from 12.
                            for (x in sharedRole.graphables) {
                                if (user1 == null) {
                                    user1 = getUser(x.toString(), columnSelections.toTypedArray(), columnIndexCache)
                                    continue
                                }
                                if (user2 == null) {
                                    user2 = getUser(x.toString(), columnSelections.toTypedArray(), columnIndexCache)
                                    continue
                                }
                            }
                            val item = ParentSharedItem(
                                    reportsToGraph,
                                    sharedRole,
                                    user1,
                                    user2
                            )
                            items.add(0, item)
                        }
                    }
                    "Graph::Placeholder" -> {
                        val id = reportsToGraph.data_id
                        val placeholder = placeholderHelper.get(id) as Placeholder

                        items.add(0, ParentItem(
                                reportsToGraph,
                                placeholder)
                        )
                    }
                }
                // A missing ancestor yields 0, which ends the loop instead of repeating the same
                // lookup.
                reportingLine = reportsToGraph?.parent_id ?: 0L
            }
        }
        // Assistants are loaded before the selected row so that row can show whether any exist.
        val assistants = graphHelper.getAssistants(graph.id)
        safeLet(departmentHelper.getDepartment(graph.id), departmentHelper.getLedBy(graph.id)) { department, leader ->
            graph.setLeadsDepartment(leader)
        }
        graph.setSiblings(graphHelper.getSiblings(graph))
        when (graph.type) {
            "User" -> {
                val id = graph.data_id
                val user = getUser(id, columnSelections.toTypedArray(), columnIndexCache)
                // The third argument is true when at least one assistant exists; a null result
                // counts as none.
                items.add(SelectedItem(
                        graph,
                        user,
                        (assistants?.size ?: 0) > 0)
                )
            }
            "Graph::SharedRole" -> {
                val id = graph.data_id
                val sharedRole = sharedRoleHelper.get(id)
                sharedRole?.let {
                    var user1: BaseUser? = null
                    var user2: BaseUser? = null
                    // This uses the same two-slot fill as the ancestor shared roles, so members
                    // that fail to load are skipped.
                    for (x in sharedRole.graphables) {
                        if (user1 == null) {
                            user1 = getUser(x.toString(), columnSelections.toTypedArray(), columnIndexCache)
                            continue
                        }
                        if (user2 == null) {
                            user2 = getUser(x.toString(), columnSelections.toTypedArray(), columnIndexCache)
                            continue
                        }
                    }
                    items.add(SelectedSharedItem(
                            graph,
                            sharedRole,
                            user1,
                            user2,
                            (assistants?.size ?: 0) > 0)
                    )
                }
            }
            "Graph::Placeholder" -> {
                val id = graph.data_id
                val placeholder = placeholderHelper.get(id) as Placeholder

                items.add(SelectedItem(
                        graph,
                        placeholder,
                        (assistants?.size ?: 0) > 0)
                )
            }
        }

        // Assistant rows follow the selected row in the order they are returned, and the flag
        // marks the last one: with three assistants, only index 2 gets true.
        assistants?.let { assistants ->
            graphToModels(assistants)?.forEachIndexed { index, baseUser ->
                items.add(
                        AssistantItem(
                                baseUser,
                                index == assistants.size - 1
                        )
                )
            }
        }

        // Only reports_to edges under the selected graph count as children here.
        val children = graphHelper.getAll(
                "parent_id=? AND predicate=?",
                arrayOf(
                        graph.id.toString(),
                        "reports_to"
                )
        )
        if (children != null) {
            // Children that are members of a shared-role child are removed, so those people appear
            // only inside the shared row. The members of every shared-role child are collected
            // first, then each member id is removed from the list.
            children
                    .filter { it.type == "Graph::SharedRole" }
                    .map { sharedRoleHelper.get(it.data_id) }
                    .filterNotNull()
                    .flatMap { it.graphables }
                    .forEach { assistantID ->
                        children.removeAll { it.data_id == assistantID.toString() }
                    }


            // An assistant that also reports to this node is dropped from the children unless it
            // has reports of its own, so a leaf assistant shows once, as an assistant row. An
            // assistant with reports stays in both places.
            assistants?.forEach { assistant ->
                children.find { it.data_id == assistant.data_id }?.let { g ->
                    if (!graphHelper.hasChildConnections(g.id)) {
                        children.removeAll { it.data_id == assistant.data_id }
                    }
                }
            }
            // Sorting happens after filtering, by Graph's own ordering.
            children.sort()
            children.forEach { child ->
               child.setDirectReportCount(graphHelper.countOfChildConnections(child.id))
               safeLet(departmentHelper.getDepartment(child.id), departmentHelper.getLedBy(child.id)) { department, leader ->
                   child.setLeadsDepartment(leader)
               }
               // Children of any other type get no row.
               when (child.type) {
                   "User" -> {
                        val id = child.data_id
                        val childUser = getUser(id, columnSelections.toTypedArray(), columnIndexCache)

                        items.add(
                               ChildItem(
                                       child,
                                       childUser)
                       )
                   }
                   "Graph::SharedRole" -> {
                        val id = child.data_id
                        val sharedRole = sharedRoleHelper.get(id)
                        sharedRole?.let {
                            var user1: BaseUser? = null
                            var user2: BaseUser? = null
                            for (x in sharedRole.graphables) {
                                if (user1 == null) {
                                    user1 = getUser(x.toString(), columnSelections.toTypedArray(), columnIndexCache)
                                    continue
                                }
                                if (user2 == null) {
                                    user2 = getUser(x.toString(), columnSelections.toTypedArray(), columnIndexCache)
                                    continue
                                }
                            }
                            items.add(ChildSharedItem(
                                    child,
                                    sharedRole,
                                    user1,
                                    user2
                            ))
                        }
                    }
                   "Graph::Placeholder" -> {
                        val id = child.data_id
                        val placeholder = placeholderHelper.get(id) as Placeholder

                        items.add(ChildItem(
                                child,
                                placeholder
                        ))
                    }
               }
           }
        }

        // The selected node's count is the size of the filtered child list, so the shared-role
        // members and leaf assistants removed above are not counted.
        graph.setDirectReportCount(children?.let { it.size } ?: 0)
        animatedItems.clear()
        // this may run off the main thread, e.g. from updateGraphs
        runOnUiThread {
            dataItems.apply {
                clear()
                addAll(items)
            }
            notifyDataSetChanged()
            // The id-changed listener fires only after the new rows are in place and notified, so
            // it sees positions in the new list.
            idChangedListener?.invoke()
        }
    }

    /**
     * Maps each graph to its model by type. A user lookup that returns null, or a type other than
     * the three listed, throws.
     */
    private fun graphToModels(items: ArrayList<Graph>?): List<BaseUser>? = items?.map {
        when (it.type) {
            "User" -> getUser(it.data_id, columnSelections.toTypedArray(), columnIndexCache)!!
            "Graph::Placeholder" -> placeholderHelper.get(it.data_id) as Placeholder
            "Graph::SharedRole" -> sharedRoleHelper.get(it.data_id) as SharedRole
            else -> throw RuntimeException("unknown type ${it.type}")
        }
    }

    /**
     * The stored callback runs after each rebuild's rows are posted.
     */
    fun setOnIdChangedListener(function: () -> Unit) {
        this.idChangedListener = function
    }

    /**
     * Stores the callback for a completed left or right swipe on the selected card.
     */
    fun onSwippedListener(function: (Int, Int, Int) -> Unit) {
        this.onSwippedListtener = function
    }

    /**
     * Stores the callback that fires repeatedly while the selected card is being dragged.
     */
    fun setOnSwipingListener(function: (Int, Int, Float) -> Unit) {
        this.onSwipingListener = function
    }

    /**
     * Each holder is told whether it is the first or the last row before binding; in a three-row
     * list, only positions 0 and 2 get a true flag. Every bind call passes false as its second
     * argument.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataItems[position]
        
        (holder as OrgChartViewHolder).setPositionInfo(position == 0, position == dataItems.size - 1)

        when (getItemViewType(position)) {
            TYPE_PARENT_USER -> (holder as ParentViewHolder).bind(item as ParentItem, false)
            TYPE_PARENT_SHARED -> (holder as ParentViewHolder).bind(item as ParentSharedItem, false)
            TYPE_SELECTED_USER -> (holder as SelectedViewHolder).bind(item as SelectedItem, false)
            TYPE_SELECTED_SHARED -> (holder as SelectedViewHolder).bind(item as SelectedSharedItem, false)
            TYPE_ASSISTANT_USER -> (holder as AssistantViewHolder).bind(item as AssistantItem)
            TYPE_CHILD_SHARED -> (holder as ChildViewHolder).bind(item as ChildSharedItem, false)
            TYPE_CHILD_USER -> (holder as ChildViewHolder).bind(item as ChildItem, false)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? ChildViewHolder)?.clearAnimation()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        (holder as? AssistantViewHolder)?.updateMargins()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Parent and child taps navigate by assigning the tapped graph id. A null id falls back to
        // 0, which shows the first root.
        val clickHandler = { id: Long? ->
            this.shouldAnimate = true
            this.id = id ?: 0L
        }
        // public_id carries different things depending on the event: a Long graph id for a
        // completed swipe, and a Float drag amount while swiping.
        val swipeHandler: (SwipeEvent, Any?) -> Unit = { swipeEvent: SwipeEvent, public_id: Any? ->
            when (swipeEvent) {
                SwipeEvent.SWIPED_LEFT, SwipeEvent.SWIPED_RIGHT -> {
                    this.shouldAnimate = true
                    // The callback runs before id is assigned, so its positions describe the list
                    // before the rebuild: with the selected row at 2 in six rows, it gets 2, 3 and
                    // 5.
                    onSwippedListtener?.let { it(positionOfSelected(), positionOfSelected() + 1, dataItems.size - 1) }
                    this.id = public_id as Long? ?: 0L
                }
                SwipeEvent.SWIPING_LEFT,
                SwipeEvent.SWIPING_RIGHT -> {
                    // Left drags pass the amount unchanged and right drags negate it. Example:
                    // with the selected row at index 2 in six rows, a right drag of 0.4 calls the
                    // listener with 3, 5 and -0.4. When no parent row is found, index is -1 or 0,
                    // giving a start position of 0 or 1.
                    val index = positionOfSelected()
                    if (dataItems.size > index) {
                        val alpha = if (swipeEvent == SwipeEvent.SWIPING_LEFT) {
                            public_id as Float
                        } else {
                            -(public_id as Float)
                        }

                        onSwipingListener?.let { it(index + 1, dataItems.size - 1, alpha) }
                    }
                }
                else -> {
                    PBLogger.d("unhandled swipe event $swipeEvent")
                }
            }
        }

        // A long press chooses between a profile choice dialog and direct navigation. Users and
        // placeholders get the dialog only when their reports-to graph has dotted lines, and
        // shared roles get it whenever they have members. Picking a dotted line in the dialog
        // opens the dotted line screen for that graph id.
        val longClickHandler = { baseUser: BaseUser ->
            val dottedLineClickHandler = { graph_id: Long ->
                val bundle = Bundle()
                bundle.putLong("dotted_line_graph_id", graph_id)
                Navigation.findNavController(parent).navigate(
                        R.id.action_to_orgChartDottedLineFragment,
                        bundle
                )
            }

            val fragmentManager = this@OrgChartListAdapter.fragment.fragmentManager!!
            if (baseUser is GraphUser || baseUser is User) {
                // A GraphUser is swapped for the full User, loaded by its id, before binding or
                // navigating.
                val user = if (baseUser is GraphUser) UserHelper().get(baseUser.id)!!
                else baseUser as User
                val reportsTo = graphHelper.getReportsToGraphFromDataID(user.id)
                val dottedLineCount = reportsTo?.dottedLineCount()
                if ((dottedLineCount ?: 0) > 0) {
                    val profileChoice = ProfileChoiceDialogFragment(Navigation.findNavController(parent))
                    profileChoice.dottedLineClickHandler = dottedLineClickHandler
                    profileChoice.bind(user)
                    profileChoice.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                    profileChoice.show(fragmentManager, "ProfileChoice")
                }
                else {
                    val bundle = Bundle()
                    bundle.putLong("user_id", user.id)
                    Navigation.findNavController(parent).navigate(
                            R.id.action_to_beldaraProfileFragment,
                            bundle
                    )
                }
            }
            else if (baseUser is SharedRole) {
                val sharedRole = baseUser
                if (sharedRole.graphables.size > 0) {
                    val profileChoice = ProfileChoiceDialogFragment(Navigation.findNavController(parent))
                    profileChoice.bind(sharedRole)

                    profileChoice.dottedLineClickHandler = dottedLineClickHandler
                    profileChoice.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar)

                    profileChoice.show(fragmentManager, "ProfileChoice")
                }
            }
            else if (baseUser is Placeholder) {
                // Without dotted lines, a placeholder opens the hiring description only when it is
                // hiring and has a non-empty description; otherwise the long press does nothing.
                val reportsTo = graphHelper.getReportsToGraphFromDataID(baseUser.id)
                val dottedLineCount = reportsTo?.dottedLineCount()
                if ((dottedLineCount ?: 0) > 0) {
                    val profileChoice = ProfileChoiceDialogFragment(Navigation.findNavController(parent))
                    profileChoice.bind(baseUser)
                    profileChoice.dottedLineClickHandler = dottedLineClickHandler
                    profileChoice.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                    profileChoice.show(fragmentManager, "ProfileChoice")
                }
                else if (baseUser.hiring && !baseUser.description.isNullOrEmpty()) {
                    val bundle = Bundle()
                    bundle.putString("placeholder_id", baseUser.stringID)
                    Navigation.findNavController(this@OrgChartListAdapter.fragment.view!!).navigate(R.id.action_to_hiringRoleDescriptionFragment, bundle)
                }
            }
            else {
                PBLogger.d("unhandled long press for $baseUser")
            }
        }


        val view: RecyclerView.ViewHolder
        // Turns list scrolling off while the selected card is being swiped and back on when
        // swiping stops.
        val onSwipingChangedListener = object: OrgChartCardView.OnSwipingChangedListener {
            override fun onSwipingChanged(isSwiping: Boolean) {
                this@OrgChartListAdapter.isScrollEnabled = !isSwiping
            }
        }
        // Each pair of user and shared types shares one holder class and the same layout. Only the
        // parent and child holders take the tap handler, and only the selected holder takes the
        // swipe handlers.
        when(viewType) {
            TYPE_PARENT_USER, TYPE_PARENT_SHARED -> {
                view = ParentViewHolder(
                        inflater.inflate(R.layout.orgchart_user, parent, false),
                        clickHandler,
                        longClickHandler
                )
            }
            TYPE_SELECTED_USER,	TYPE_SELECTED_SHARED -> {
                view = SelectedViewHolder(
                        inflater.inflate(R.layout.orgchart_user, parent, false),
                        null,
                        longClickHandler,
                        swipeHandler,
                        onSwipingChangedListener
                )
            }
            TYPE_ASSISTANT_USER -> {
                view = AssistantViewHolder(
                        inflater.inflate(R.layout.orgchart_user, parent, false),
                        null,
                        longClickHandler
                )
            }
            TYPE_CHILD_USER, TYPE_CHILD_SHARED -> {
                view = ChildViewHolder(
                        inflater.inflate(R.layout.orgchart_user, parent, false),
                        clickHandler,
                        longClickHandler
                )
            }
            else -> {
                throw RuntimeException("there is no type that matches the type $viewType. make sure your using types correctly")
            }
        }

        return view
	}

	override fun getItemCount(): Int {
		return dataItems.size
	}
    
	/**
	 * Items not matched by the earlier checks, ChildItem included, fall through to
	 * TYPE_CHILD_USER.
	 */
	override fun getItemViewType(position: Int): Int {
		return when(dataItems[position]) {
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
     * Rebuilds the rows for the current id from the helpers in a GlobalScope coroutine, which is
     * not tied to the fragment's lifecycle.
     */
    fun updateGraphs(graphs: List<Graph>) {
        GlobalScope.launch {
            buildAdapterItems()
        }
    }

    /**
     * Patches refreshed models into the existing rows by id and calls notifyDataSetChanged only
     * when at least one row matched. For each row, the first matching model in items is used, and
     * rows keep their positions and types.
     */
    fun updateData(items: List<BaseUser>) {
        var didUpdate = false
        dataItems.forEach { item ->
            val matchedUser = items.find {
                when(it) {
                    is Department -> {
                        if(item.graph?.leadsDepartment?.id == it.id) {
                            item.graph?.setLeadsDepartment(it)
                        }
                        (item.graph?.data_id == it.id)
                    }
                    is Placeholder -> (item.graph?.data_id == it.id)
                    is SharedRole -> (item.graph?.data_id == it.id)
                    // A shared row's graph data id is its role's, so a refreshed member is
                    // matched by its own id among the row's two users.
                    is User -> when (item) {
                        is ParentSharedItem -> item.user1?.stringID == it.stringID || item.user2?.stringID == it.stringID
                        is SelectedSharedItem -> item.user1?.stringID == it.stringID || item.user2?.stringID == it.stringID
                        is ChildSharedItem -> item.user1?.stringID == it.stringID || item.user2?.stringID == it.stringID
                        else -> (item.graph?.data_id == it.id.toString())
                    }
                    else -> false
                }
            }

            // Example: refreshing User 42 when a selected shared row holds a user2 with stringID
            // 42 replaces only user2, and the row's graph keeps its shared role.
            if(matchedUser != null) {
                didUpdate = true
                when(item) {
                    is ParentItem -> item.baseUser = matchedUser
                    is SelectedItem -> item.baseUser = matchedUser
                    is AssistantItem -> item.data = matchedUser
                    is ChildItem -> item.baseUser = matchedUser

                    is ParentSharedItem -> {
                        if(item.user1?.stringID == matchedUser.stringID) {
                            item.user1 = matchedUser
                        }
                        if(item.user2?.stringID == matchedUser.stringID) {
                            item.user2 = matchedUser
                        }
                    }
                    is SelectedSharedItem -> {
                        if(item.user1?.stringID == matchedUser.stringID) {
                            item.user1 = matchedUser
                        }
                        if(item.user2?.stringID == matchedUser.stringID) {
                            item.user2 = matchedUser
                        }
                    }
                    is ChildSharedItem -> {
                        if(item.user1?.stringID == matchedUser.stringID) {
                            item.user1 = matchedUser
                        }
                        if(item.user2?.stringID == matchedUser.stringID) {
                            item.user2 = matchedUser
                        }
                    }
                }
                // The graph keeps the refreshed model as well, so later reads through item.graph
                // see it. A shared row's graph keeps its role when a member is refreshed.
                if (!(matchedUser is User && item.graph?.type == "Graph::SharedRole")) {
                    item.graph?.setData(matchedUser)
                }
            }
        }

        if (!didUpdate) { return }
        notifyDataSetChanged()
    }

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val TYPE_PARENT_USER = 1
        const val TYPE_PARENT_SHARED = 2
        const val TYPE_SELECTED_USER = 3
        const val TYPE_SELECTED_SHARED = 4
        const val TYPE_ASSISTANT_USER = 5

        const val TYPE_CHILD_USER = 7
        const val TYPE_CHILD_SHARED = 8
	}
}
