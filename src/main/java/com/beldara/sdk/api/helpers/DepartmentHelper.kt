/*
 * Stores Department records through the content provider and reads them back: each field becomes a
 * column, the children list is kept as JSON text, and each column is read back by name. The two
 * list queries split departments by whether the parent column is null and sort them by name
 * without regard to case. Relations between departments come from graph records read through
 * GraphHelper, where a 'led_by' Department edge on a node names the department leading it.
 * createDepartmentTree uses these edges in a background coroutine: it fills in parents for
 * top-level departments, saves them, and then saves the parents found for every other department.
 */
package com.beldara.sdk.api.helpers

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.reflect.TypeToken
import com.beldara.sdk.api.models.org.Department
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.providers.BeldaraContentProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DepartmentHelper : BaseModelHelper<Department>(BeldaraContentProvider.Department.CONTENT_URI, "_id", "Department", Department::class.java) {

    override fun getObjectID(obj: Department): String {
        return obj.id
    }

    fun getParentDepartments(): ArrayList<Department> {
        // COLLATE NOCASE sorts "alpha" before "Beta", where a plain sort would put the capital B
        // first.
        return getAll(null, "parent IS NULL", null, "name COLLATE NOCASE")
    }

    fun getAllButParentDepartments(): ArrayList<Department> {
        return getAll(null, "parent IS NOT NULL", null, "name COLLATE NOCASE")
    }

    override fun createContentValues(obj: Department): ContentValues {
        val values = ContentValues()
        values.put("_id", obj.id)
        values.put("name", obj.name)
        values.put("color", obj.color)
        values.put("description", obj.description)
        values.put("parent", obj.parent)
        // The children list is written as JSON text and turned back into a list by the "children"
        // case in processColumnName.
        values.put("children", mGson.toJson(obj.children))
        return values
    }

    /**
     * Every column name needs a case here, and any name not listed throws IllegalStateException,
     * so a column added to the table must be added here too.
     */
    override fun processColumnName(cursor: Cursor, columnName: String): Any? {
        when (columnName) {
            "description" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "parent" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "updated_at" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "name" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "color" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "created_at" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "children" -> {
                val type = TypeToken.get(ArrayList<String>()::class.java).type
                return getParsedValue(cursor, columnName, type)
            }
            else -> throw IllegalStateException("ColumnName: $columnName not mapped to cursor")
        }
    }

    // Appends the leading department names from the top of the graph down to the given node.
    fun traverseGraphToFindDepartments(graphID: Long, string: StringBuilder): StringBuilder {
        // graphID must name an existing graph, because the !! on the next line throws when the
        // lookup returns null.
        val graph = GraphHelper()[graphID]
        val parentNode = GraphHelper()[graph!!.parent_id]
        val department = getLedBy(graph.parent_id)
        if (parentNode != null) {
            // The recursion runs before the append, so ancestors come first: for a chain A→B→C
            // started at C, the leader of A is written before the leader of B, and every name is
            // followed by " {caret-right} ".
            traverseGraphToFindDepartments(parentNode.id, string)
        }
        if (department != null) {
            string.append(department.name + " {caret-right} ")
        }
        return string
    }

    fun getDepartment(graphID: Long?): Department? {
        // Uses the same query as getLedBy, but this method never climbs further up the graph.
        val graphs = GraphHelper().getAll("type='Department' AND predicate='led_by' AND parent_id=?", arrayOf(graphID.toString()))
        if (graphs != null && graphs.get(0) != null && graphs.get(0).data_id != null) {
            val id = graphs.get(0).data_id.toString()
            // When no stored row matches the id, the method returns Department.getInstance(id)
            // instead of null.
            return get(id) ?: return Department.getInstance(id)
        }
        return null
    }

    fun getLedBy(parentId: Long?): Department? {
        return if (parentId != null) {
            val graphs = GraphHelper().getAll("type='Department' AND predicate='led_by' AND parent_id=?", arrayOf(parentId.toString()))
            if (graphs != null) {
                // Only the first matching edge is used, even if a node has several 'led_by' edges.
                if (graphs.first().data_id != null) {
                    val id = graphs.first().data_id.toString()
                    val dept = get(id)
                    return dept ?: Department.getInstance(id)
                }
                return null
            } else {
                // No leader on this node, walk further up the graph
                val graph = GraphHelper()[parentId]
                // The recursion ends when a node has no parent_id, because the outer branch then
                // returns null.
                getLedBy(graph?.parent_id)
            }
        } else null
    }

    fun createDepartmentTree() {
        // The work runs in a launched coroutine, so this method returns at once and callers cannot
        // wait for the tree to be written.
        GlobalScope.launch {
            val parentDepartments = DepartmentHelper().getParentDepartments()
            val departments = ArrayList<Department>()
            val gHelper = GraphHelper()
            for (department in parentDepartments) {
                val graph = gHelper.getGraphFromDataID(department.id)
                // Departments without a graph node, or whose node is a root, are left with no
                // parent.
                if (graph == null || graph.parent_id == null) {
                    continue
                }

                val parentNode = gHelper[graph.parent_id]
                if (parentNode != null) {
                    val parentDepartment = findParentDepartment(parentNode)
                    if (parentDepartment != null) {
                        // Once this is saved, the department no longer matches "parent IS NULL".
                        department.parent = parentDepartment.id

                        departments.add(department)
                    }
                }
            }

            // The first batch is saved before the second query so that departments which have just
            // received a parent appear in getAllButParentDepartments.
            saveSynchronously(departments)
            departments.clear()
            val allDepartments = getAllButParentDepartments()
            for (department in allDepartments) {
                if (department.parent != null) {
                    val graph = gHelper.getGraphFromDataID(department.id)
                    if (graph == null || graph.parent_id == null) {
                        continue
                    }

                    val parentNode = gHelper[graph.parent_id]
                    if (parentNode != null) {
                        val parentDepartment = findParentDepartment(parentNode)
                        // contains relies on Department equality so that a parent shared by
                        // several departments is collected only once.
                        if (parentDepartment != null && !departments.contains(parentDepartment)) {
                            departments.add(parentDepartment)
                        }
                    }
                }
            }

            // Parent departments can come from Department.getInstance when no stored row exists,
            // and those instances are saved here as well.
            saveSynchronously(departments)
        }
    }

    fun findParentDepartment(department: Graph): Department? {
        // The argument is a graph node, not a Department; the method returns the department
        // leading that node's parent, or null for a root node.
        return if (department.parent_id != null) {
            getLedBy(department.parent_id)
        } else null
    }

}
