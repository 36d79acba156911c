/*
 * Reads and writes org-chart graph nodes through a content provider, and fills each User,
 * Graph::SharedRole or Graph::Placeholder node's data from the matching helper. Search gathers
 * matching users, roles and placeholders from other helpers and loads the nodes whose data_id is
 * one of theirs. It marks orphaned nodes by walking parent chains, and drops dotted-line nodes,
 * duplicate assistant nodes and users already shown under a shared role. Saving sends insert
 * operations and their related records in batches of 500, can then delete stale role and
 * placeholder nodes, and finally notifies the listeners in a companion list shared by all
 * instances.
 */
package com.beldara.sdk.api.helpers

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.database.Cursor
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Department
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.GraphUser
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.sdk.providers.BeldaraContentProvider
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class GraphHelper : BaseModelHelper<Graph>(BeldaraContentProvider.Graph.CONTENT_URI, "_id", "Graph", Graph::class.java) {

    interface GraphHelperListener {
        fun dataUpdated(items: List<BaseUser>)
        fun graphUpdated(graphs: List<Graph>)
    }

    companion object {
        /**
         * Shared by every GraphHelper instance; a listener added twice is called twice, and
         * removeListener drops only its first occurrence.
         */
        private val listeners: ArrayList<GraphHelperListener> = ArrayList()
        @JvmStatic fun addListener(listener: GraphHelperListener) {
            listeners.add(listener)
        }
        @JvmStatic fun removeListener(listener: GraphHelperListener) {
            listeners.remove(listener)
        }
        /**
         * Called by saveGraphsInLocalDb once the save job has finished, so listeners can read the
         * saved rows straight away.
         */
        @JvmStatic fun triggerGraphUpdated(graphs :List<Graph>) {
            for (l in listeners) {
                l.graphUpdated(graphs)
            }
        }
        /**
         * Hands the same list to each registered listener in the order they were added.
         */
        @JvmStatic fun triggerDataUpdated(items: List<BaseUser>) {
            for (l in listeners) {
                l.dataUpdated(items)
            }
        }
    }

    /**
     * Returns null for an empty query or when no helper found anything. Otherwise it returns
     * matching nodes with their data attached, dotted-line and duplicate-assistant nodes removed,
     * and connected nodes first.
     */
    fun search(query: String): List<Graph>? {
        val cache = ColumnIndexCache()
        val cols = arrayOf("_id", "first_name", "last_name", "avatar_urls", "job_title")
        var graphs: ArrayList<Graph>? = null
        // Returns before any helper query runs.
        if (query == "") {
            return graphs
        }

        val UserHelper = UserHelper()

        val searchedUsers = UserHelper.searchNameAndTitle(query)
        // Keyed by id as a string so the map can be looked up with graph.data_id, which is read as
        // a string; if two users share an id, associateBy keeps the last one.
        val searchedUsersCollection = searchedUsers?.let { it.associateBy { it.id.toString() } }

        val RoleHelper = SharedRoleHelper()
        val searchedRoles = RoleHelper.searchAll(query)
        val searchedRolesCollection = searchedRoles?.let { it.associateBy { it.id.toString() } }

        val PHELPER = PlaceholderHelper()

        val searchedPlaceholders = PHELPER.searchAll(query)
        // Placeholder ids are used as keys without conversion; adding them to the String argument
        // list means they are already strings.
        val searchedPlaceholdersCollection = searchedPlaceholders?.let { it.associateBy { it.id } }

        val whereArgs = ArrayList<String>()
        val where = ArrayList<String>()

        if (searchedUsersCollection != null) {
            // Builds one "?" per key, so three matched users give "data_id IN (?,?,?)". Each
            // clause's arguments are appended right after it, keeping placeholders and values
            // aligned.
            val s = String.format("%s IN (%s)", "data_id", searchedUsersCollection.keys.joinToString(",") { "?" })
            where.add(s)
            whereArgs.addAll(searchedUsersCollection.keys)
        }
        if (searchedRolesCollection != null) {
            val s = String.format("%s IN (%s)", "data_id", searchedRolesCollection.keys.joinToString(",") { "?" })
            where.add(s)
            whereArgs.addAll(searchedRolesCollection.keys)
        }
        if (searchedPlaceholdersCollection != null) {
            val s = String.format("%s IN (%s)", "data_id", searchedPlaceholdersCollection.keys.joinToString(",") { "?" })
            where.add(s)
            whereArgs.addAll(searchedPlaceholdersCollection.keys)
        }

        if (where.size > 0) {
            // A node matches if its data_id is in any of the sets. Users {5,7} and role {9} give
            // "data_id IN (?,?) OR data_id IN (?)" with args 5,7,9.
            val whereString = where.joinToString(" OR ")
            graphs = this.getAll(null, whereString, whereArgs.toTypedArray(), null)
        }

        if (graphs != null) {
            for (graph in graphs) {
                // Overwrites the data that getAll loaded with the searched object. A User node
                // whose data_id matched only a role or placeholder id ends up with null data.
                when (graph.type) {
                    "User" -> graph.data = searchedUsersCollection?.get(graph.data_id)
                    "Graph::SharedRole" -> graph.data = searchedRolesCollection?.get(graph.data_id)
                    "Graph::Placeholder" -> graph.data = searchedPlaceholdersCollection?.get(graph.data_id)
                }
                // Done before the cleanup below, which relies on isOrphaned; each ancestor costs
                // one more query.
                this.checkOrphaned(graph)
            }
        }

        //Clean up dotted lines
        val removeItems = HashSet<Long>()
        if (graphs != null) {
            for (graph in graphs) {
                // Dotted-line nodes never reach the result. Removal is deferred to a set so every
                // check still sees the full list.
                if (graph.predicate == "dotted_line_to") {
                    removeItems.add(graph.id)
                } else {
                    // Example: A (assistant_to), B (reports_to) and C (assistant_to) all share
                    // data_id 5 and none is orphaned. For A, children are {B,C}, otherAssist
                    // starts with A, and B and C are removed. For C, A is the first kept
                    // assistant, so only B is removed again, which leaves A.
                    val children = graphs.filter { it.id != graph.id && it.data_id == graph.data_id } //Find if item was added twice
                    if (children.size > 1 && graph.predicate == "assistant_to") {
                        val otherAssist = graphs.filter { it.data_id == graph.data_id && it.predicate == "assistant_to" && !it.isOrphaned }
                        if (otherAssist.isNotEmpty()) {
                            val justDuplicate = children.filter { it.id != otherAssist.first().id }
                            removeItems.addAll(justDuplicate.map { it.id })
                        }
                    }
                }
            }
        }
        graphs?.removeAll { removeItems.contains(it.id) }

        val graphUserHelper = GraphUserHelper()
        val sharedRoleHelper = SharedRoleHelper()
        // Taken once from the cleaned list; graphs is reassigned inside the loop, but this role
        // list is not.
        val sharedRoles = graphs?.filter { it.type == "Graph::SharedRole" }
        sharedRoles?.forEach {
            val sharedRole = it.data_id
            // Reloads the role, replacing the object the search attached.
            val sharedRoleObj = sharedRoleHelper.get(sharedRole)
            it.data = sharedRoleObj

            val names = ArrayList<String>()
            sharedRoleObj?.graphables?.forEach { graphableId ->
                graphs = graphs?.filterTo(ArrayList<Graph>()) { !(it.type == "User" && it.data_id == graphableId.toString()) }
                // Members are loaded with only the listed columns and a shared index cache; a
                // member that can't be loaded adds no name.
                val graphUserObj = graphUserHelper.get(graphableId.toString(), cols, cache)
                graphUserObj?.name?.let { names.add(it) }
            }
            // For members "Ann" and "Raj" this gives "Ann & Raj"; with no loadable members it is
            // an empty string.
            sharedRoleObj?.name = names.joinToString(" & ")
        }

        // Sorting on false before true puts connected nodes first; sortedBy is stable, so provider
        // order holds within each group.
        return graphs?.sortedBy { it.isOrphaned }
    }

    /**
     * Starts as orphaned unless the node is itself a root, then walks up the parents, overwriting
     * the flag with whether each ancestor is a root. The last ancestor reached decides. With
     * parent 3, and node 3 a root whose parent_id is 0, the node is not orphaned. A missing parent
     * sets the flag to true and ends the walk.
     */
    private fun checkOrphaned(node: Graph) {
        node.isOrphaned = !node.isRoot
        var parentId = node.parent_id
        while (parentId > 0) {
            val parent = this.get(parentId)
            node.isOrphaned = !(parent?.isRoot ?: false)
            parentId = parent?.parent_id ?: 0
        }
    }

    fun getGraphFromDataID(dataID: String): Graph? {
        // getAll returns null rather than an empty list when no rows match, so first() only runs
        // on a non-empty list; with several rows the provider's first row wins.
        return this.getAll(null, "data_id=?", arrayOf(dataID), null)?.first()
    }

    fun getGraphFromDataID(dataID: Long): Graph? {
        return this.getAll(null, "data_id=?", arrayOf(dataID.toString()), null)?.first()
    }

    /**
     * Finds the node with predicate led_by for this data id.
     */
    fun getLedByGraphFromDataID(dateID: Long): Graph? {
        return getGraphFromDataId(dateID ,"led_by")
    }

    fun getReportsToGraphFromDataID(dataID: String): Graph? {
        return getGraphFromDataId(dataID ,"reports_to")
    }

    fun getReportsToGraphFromDataID(dataID: Long): Graph? {
        return getGraphFromDataId(dataID.toString() ,"reports_to")
    }

    fun getDottedLineGraphFromDataID(dataID: String): Graph? {
        return getGraphFromDataId(dataID ,"dotted_line_to")
    }

    fun getDottedLineGraphFromDataID(dataID: Long): Graph? {
        return getGraphFromDataId(dataID.toString() ,"dotted_line_to")
    }

    fun getGraphFromDataId(dataID: Long, predicate: String): Graph? {
        return getGraphFromDataId(dataID.toString() ,predicate)
    }

    /**
     * Every predicate-specific lookup ends here and needs both data_id and predicate to match; the
     * first matching row is returned.
     */
    fun getGraphFromDataId(dataID: String, predicate: String): Graph? {
        return this.getAll(null, "data_id=? AND predicate =?", arrayOf(dataID, predicate), null)?.first()
    }

    fun hasChildConnections(id: Long): Boolean {
        return countOfChildConnections(id) > 0
    }

    /**
     * Counts distinct type:data_id pairs among direct User and Placeholder children, excluding
     * dotted-line links and shared roles. A user who is both reports_to and assistant_to under
     * this parent, plus one placeholder, gives 2.
     */
    fun countOfChildConnections(id: Long): Int {
        val cols = arrayOf("type", "data_id")
        val where = "parent_id=? AND type IN(?, ?) AND predicate != ?"
        val whereArgs = arrayOf(
                id.toString(),
                "Graph::Placeholder",
                "User",
                "dotted_line_to"
        )
        val nodes = this.getAll(cols, where, whereArgs, null)
        //Count each type:data_id pair only once
        val IDS = hashSetOf<String>()
        for (node in nodes ?: emptyList()) {
            IDS.add(String.format("%s:%s", node.type, node.data_id))
        }

        return IDS.count()
    }

    /**
     * Same de-duplication as countOfChildConnections, but only for dotted-line children of this
     * parent.
     */
    fun countOfdottedLineChildren(id: Long): Int {
        val cols                = arrayOf("type", "data_id")
        val where               = String.format("%s=? AND %s=?", "predicate", "parent_id")
        val whereArgs           = arrayOf("dotted_line_to", id.toString())
        val dottedLineGraphs    = this.getAll(cols, where, whereArgs, null)
        val IDS                 = hashSetOf<String>()
        for (graph in dottedLineGraphs ?: emptyList()) {
            IDS.add(String.format("%s:%s", graph.type, graph.data_id))
        }
        return IDS.count()
    }

    /**
     * Backs the graph[id] syntax used by getSiblings and the parent walk in checkOrphaned.
     */
    operator fun get(id: Long): Graph? {
        return this.getAll(null, "_id=?", arrayOf(id.toString()), null)?.first()
    }

    /**
     * Returns null when there are no rows or when any step throws. Each row's data is loaded by
     * its type; other types keep null data.
     */
    @JvmName("getAllOrNull")
    fun getAll(selections: Array<String>?, where: String?, whereArgs: Array<String>?, sort: String?): ArrayList<Graph>? {
        val cursor = getCursor(selections, where, whereArgs, sort)
        var output: ArrayList<Graph>? = null
        val cache = ColumnIndexCache()
        val graphUserHelper = GraphUserHelper()
        try {
            if (cursor != null && cursor.count > 0) {
                // Sized to the row count up front.
                output = ArrayList(cursor.count)
                cursor.moveToFirst()
                do {
                    val graph = cursorToObject(cursor)
                    when (graph.type) {
                        "User" -> {
                            // One GraphUserHelper serves every row, while role and placeholder
                            // helpers are created per row.
                            graph.data = graphUserHelper.get(graph.data_id)
                        }
                        "Graph::SharedRole" -> {
                            val sharedRoleHelper = SharedRoleHelper()
                            graph.data = sharedRoleHelper.get(graph.data_id)
                        }
                        "Graph::Placeholder" -> {
                            val placeholderHelper = PlaceholderHelper()
                            graph.data = placeholderHelper.get(graph.data_id)
                        }
                    }
                    output?.add(graph)
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A partly filled list is thrown away, so callers see either every row or null.
            output = null
        } finally {
            // Runs on success and failure alike, so the cursor is always closed.
            cursor?.close()
            cache.clear()
        }
        return output
    }

    /**
     * Shortcut with all columns and the provider's default order.
     */
    fun getAll(where: String, whereArgs: Array<String>): ArrayList<Graph>? {
        return this.getAll(null, where, whereArgs, null)
    }

    /**
     * Column names here must match the cases in processColumnName so a saved node reads back the
     * same way; _id is included so the row keeps the server id.
     */
    override fun createContentValues(obj: Graph): ContentValues {
        val cv = ContentValues()
        cv.put("_id", obj.id)
        cv.put("root", obj.isRoot)
        cv.put("parent_id", obj.parent_id)
        cv.put("type", obj.type)
        cv.put("data_id", obj.data_id)
        cv.put("predicate", obj.predicate)
        cv.put("updated_at", obj.updated_at)
        cv.put("created_at", obj.created_at)
        cv.put("deleted_at", obj.deleted_at)
        cv.put("synced_at", obj.synced_at)
        cv.put("sort_order", obj.sort_order)
        return cv
    }

    /**
     * Gives each column its cursor type. Any column not listed throws IllegalStateException, so a
     * new column needs a case here as well as in createContentValues.
     */
    override fun processColumnName(cursor: Cursor, columnName: String): Any? {
        when (columnName) {
            "predicate" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "sort_order" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))
            "updated_at" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "root" -> return getBooleanFromCursor(cursor, cursor.getColumnIndex(columnName))
            "type" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "synced_at" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))
            "created_at" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "data_id" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "deleted_at" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "parent_id" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))
            else -> throw IllegalStateException("ColumnName: $columnName not mapped to cursor")
        }
    }

    /**
     * A null list does nothing and notifies no one. The calling thread blocks until the save job
     * joins, and listeners are then called on that same thread.
     */
    fun saveGraphsInLocalDb(graphs: ArrayList<Graph>?, performDelete: Boolean = false) {
        if (graphs == null) {
            return
        }
        runBlocking {
            // First lets synchronously save all of our nodes
            val job = launch {
                saveGraphSynchronously(graphs, performDelete)
            }
            // now wait for this process to finish
            job.join()

            // Now lets trigger an update of all graph nodes
            triggerGraphUpdated(graphs)
        }
    }

    /**
     * Stamps every node with one synced_at value, which the optional delete compares against to
     * find nodes not in this input.
     */
    fun saveGraphSynchronously(graphs: ArrayList<Graph>, performDelete: Boolean = false) {
        val GraphUserHelper = GraphUserHelper()
        val PlaceHolderHelper = PlaceholderHelper()
        val SharedRoleHelper = SharedRoleHelper()
        val DepartmentHelper = DepartmentHelper()
        var operations = ArrayList<ContentProviderOperation>()
        var graphUsers = ArrayList<GraphUser>()
        var placeholders = ArrayList<Placeholder>()

        // Taken once, so every node in this call shares the same stamp.
        val syncDateNusTime = System.currentTimeMillis()

        var sharedRoles = ArrayList<SharedRole>()
        var departments = ArrayList<Department>()

        val start = System.currentTimeMillis()
        PBLogger.d("--> Graph: Creating operations")
        for (graph in graphs) {
            graph.synced_at = syncDateNusTime
            operations.add(createContentProviderOperation(graph))
            // Matches on the exact runtime class, so subclasses are not collected. contains()
            // removes duplicates only within the current batch; the same record can be saved again
            // in a later batch.
            when (graph.data?.javaClass) {
                GraphUser::class.java -> {
                    val user = graph.data as GraphUser
                    if (!graphUsers.contains(user)) graphUsers.add(user)
                }
                Placeholder::class.java -> {
                    val placeholder = graph.data as Placeholder
                    if (!placeholders.contains(placeholder))  placeholders.add(placeholder)
                }
                SharedRole::class.java -> {
                    val sharedRole = graph.data as SharedRole
                    if (!sharedRoles.contains(sharedRole)) sharedRoles.add(sharedRole)
                }
                Department::class.java -> {
                    val department = graph.data as Department
                    if (!departments.contains(department)) departments.add(department)
                }
            }

            // Lets only perform bulk saves to a maximum of 500 operations
            // if we are below this lets keep adding to the above queue
            if (operations.size == 500) {
                // we need all of these to complete before we return out of this function
                // this will ensure if anyone calls us, everything will be ready to read
                // from the db.
                runBlocking {
                    // Related users, placeholders, roles and departments are written before the
                    // graph operations that refer to them.
                    GraphUserHelper.saveGraphUsersInLocalDb(graphUsers)
                    PlaceHolderHelper.savePlaceholdersInLocalDb(placeholders)
                    SharedRoleHelper.saveSharedRolesInLocalDb(sharedRoles)
                    DepartmentHelper.saveSynchronously(departments)
                    applyBatchOperations(operations)

                    // Clean up and reset
                    operations = ArrayList()
                    // New lists after each flush mean the next batch carries only its own records.
                    // With 1200 nodes, flushes happen at 500 and 1000, and the last 200 are
                    // written after the loop.
                    graphUsers = ArrayList()
                    placeholders = ArrayList()
                    sharedRoles = ArrayList()
                    departments = ArrayList()
                }
            }
        }

        // Sometimes we won't get 500 records and we have left over records that haven't yet been saved
        // lets manually add those
        if (operations.size > 0) {
            // Writes the remaining partial batch in the same order as a full one.
            runBlocking {
                GraphUserHelper.saveGraphUsersInLocalDb(graphUsers)
                PlaceHolderHelper.savePlaceholdersInLocalDb(placeholders)
                SharedRoleHelper.saveSharedRolesInLocalDb(sharedRoles)
                DepartmentHelper.saveSynchronously(departments)
                applyBatchOperations(operations)
            }
        }
        // The department tree is rebuilt once, after every batch is written.
        DepartmentHelper.createDepartmentTree()
        val c1 = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- Graph: Operations created : %d (%dms)", operations.size, c1 - start))

        if (performDelete) {
            try {
                val c2 = System.currentTimeMillis()
                // Removes only Graph::SharedRole and Graph::Placeholder nodes stamped before this
                // run, meaning ones absent from this input; User and other node types stay.
                // Failures are printed and not rethrown.
                val deletedCount = mProvider?.delete(BeldaraContentProvider.Graph.CONTENT_URI,
                        "synced_at<? AND (type =? OR type =?)",
                        arrayOf(syncDateNusTime.toString(), "Graph::SharedRole", "Graph::Placeholder"))
                val c3 = System.currentTimeMillis()
                PBLogger.d(String.format(Locale.getDefault(), "<-- Graph: Operations deleted : %d (%dms)", deletedCount, c3 - c2))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val end = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- Graph: Operations completed (%dms)", end - start))
    }

    /**
     * Direct children of the node linked as assistant_to, ordered by Graph's own sort order.
     */
    fun getAssistants(graph_id: Long): ArrayList<Graph>? {
        val nodes = this.getAll("parent_id=? AND predicate=?", arrayOf(graph_id.toString(), "assistant_to"))
        nodes?.sort()
        return nodes
    }

    /**
     * Finds the other assistant_to nodes for the same person. Nodes with no parent are left out,
     * and null is returned instead of an empty list.
     */
    fun getAssistantTo(node: Graph): ArrayList<Graph>? {
        val w = arrayOf(node.data_id, "assistant_to")

        val graphs = getAll("data_id=? AND predicate=?", w)
        var returnArray = arrayListOf<Graph>()
        graphs?.forEach {
            if (it.parent_id > 0) {
                returnArray.add(it)
            }
        }
        returnArray.sort()

        return if (returnArray.size > 0) returnArray else null
    }

    /**
     * Takes reports_to children of the parent, or every root node when parent_id is 0. It then
     * removes siblings that also appear among the parent's assistants and replaces shared-role
     * members with their role node.
     */
    fun getSiblings(node: Graph): List<Graph>? {
        val graphUserHelper = GraphUserHelper()
        val sharedRoleHelper = SharedRoleHelper()

        var nodes: ArrayList<Graph>?

        if (node.parent_id != 0L) {
            nodes = getAll("parent_id=? AND predicate=?",
                    arrayOf(node.parent_id.toString(), "reports_to"))
        } else {
            nodes = getAll("root=?",
                    arrayOf("1"))
        }
        val cache = ColumnIndexCache()
        val cols = arrayOf("_id", "first_name", "last_name", "avatar_urls", "job_title")

        val removeItems = HashSet<Long>()
        val graph = GraphHelper()
        // For a root node this looks up _id 0; when no such row exists, no assistant pruning
        // happens.
        graph[node.parent_id]?.let {
            val assistants = graph.getAssistants(it.id)
            nodes?.forEach { sibling ->
                val assistantsWithDataID = assistants?.filter { it.id != sibling.id && it.data_id == sibling.data_id}
                // A sibling whose person is also one of the parent's assistants under another node
                // id is dropped, so the same person is not listed twice.
                if (assistantsWithDataID != null && assistantsWithDataID.size > 0) {
                    when (sibling.predicate) {
                        "assistant_to" -> {
                            //assistant isn't an appropriate sibling when theyre an indirect assistant
                            removeItems.add(sibling.id)
                        }
                        "reports_to" -> {
                            //Remove these as well to avoid duplicate people
                            removeItems.add(sibling.id)
                        }
                    }
                }
            }
        }
        nodes?.removeAll { removeItems.contains(it.id) }
        val sharedRoles = nodes?.filter { it.type == "Graph::SharedRole" }
        sharedRoles?.forEach {
            val sharedRole = it.data_id
            val sharedRoleObj = sharedRoleHelper.get(sharedRole)
            it.data = sharedRoleObj

            val names = arrayListOf<String?>()
            // Graph users that can't be loaded are skipped, not added to the name.
            sharedRoleObj?.graphables?.forEach { graphableId ->
                nodes = nodes?.filterTo(ArrayList<Graph>()) { !(it.type == "User" && it.data_id == graphableId.toString()) }

                val graphUserObj = graphUserHelper.get(graphableId.toString(), cols, cache)
                graphUserObj?.let {
                    names.add(it.name)
                }
            }
            (it.data as? SharedRole)?.name = names.joinToString(" & ")
        }

        // Returns a new list in Graph's own order.
        return nodes?.sorted()
    }
}
