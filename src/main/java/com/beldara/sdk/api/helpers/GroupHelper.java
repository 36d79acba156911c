/*
 * Reads and writes group, location and department rows through one ContentProviderClient, acquired
 * once per instance and held in mProvider, which every query and batch shares. Read methods build
 * a selection and run it through getAll, and cursorToGroup fills each Group by reflection from the
 * column names. allMyGroups and getUserDepartment combine this with graph, department, shared-role
 * and user lookups to find the current user's groups. Saves build one insert or update per group,
 * choosing by whether get finds the id, and apply them as one batch, either on the caller's thread
 * or in GroupAsyncTask.
 */
package com.beldara.sdk.api.helpers;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.beldara.sdk.Utils.BlobUtils;
import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.Group;
import com.beldara.sdk.api.models.Links;
import com.beldara.sdk.api.models.User;
import com.beldara.sdk.api.models.org.Department;
import com.beldara.sdk.api.models.org.Graph;
import com.beldara.sdk.api.models.org.SharedRole;
import com.beldara.sdk.providers.BeldaraContentProvider;

import ezvcard.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import net.vrallev.android.context.AppContext;

/**
 * Wraps the Group table of BeldaraContentProvider: reads rows into Group objects and writes them
 * back through batched provider operations.
 */
public class GroupHelper {
    private final String LOG_TAG = GroupHelper.class.getSimpleName();
    private Context mContext = null;
    /**
     * Shared by every query and batch below; acquired once in the constructor and closed only in
     * finalize, when the instance is garbage collected.
     */
    private ContentProviderClient mProvider = null;

    public GroupHelper() {
        mContext = AppContext.get();
        {
            ContentResolver resolver = mContext.getContentResolver();
            mProvider = resolver.acquireContentProviderClient("com.beldara.sdk.providers.BeldaraContentProvider");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (mProvider != null) {
            mProvider.close();
        }
        super.finalize();
    }

    /**
     * Matches names or descriptions that start with the query, e.g. "Mar" becomes "Mar%" and
     * matches "Marketing"; a null query returns null rather than an empty list.
     */
    public ArrayList<Group> searchAll(String query) {
        if (query == null)
            return null;
        return getAll(null, "name LIKE ? OR description LIKE ?", new String[] { query + "%", query + "%"});
    }

    public int countOfVisibileGroups() {
        return countOfType("group", true);
    }

    public int countOfVisibileLocations() {
        return countOfType("location", true);
    }

    public int countOfVisibileDepartments() {
        return countOfType("department", true);
    }

    private int countOfType(String type) {
        return countOfType(type, false);
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private int countOfType(String type, boolean isVisibleToGroup) {
        int count = 0;
        try {
            Cursor cursor = mProvider.query(BeldaraContentProvider.Group.CONTENT_URI,
                    new String[] {"_id"},
                    "type =? AND visible_to_group =?", new String[] {type, isVisibleToGroup ? "1" : "0"}, null);
            try {
                if (cursor == null) return 0;
                count = cursor.getCount();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Looks up one row by _id and maps it with a fresh column cache. Returns null when no row
     * matches or the query fails, including a null cursor, whose getCount throws inside the try.
     */
    public Group get(long groupId) {
        Cursor cursor = null;
        try {
            cursor = mProvider.query(BeldaraContentProvider.Group.CONTENT_URI,
                    null, "_id=?", new String[]{groupId + ""}, null);
            Group group = null;
            ColumnIndexCache cache = new ColumnIndexCache();
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                group = cursorToGroup(cursor, cache);
            }
            if (cursor != null)
                cursor.close();
            return group;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Ids are inlined into the predicate, e.g. [3, 7] with visibleToGroup true gives
     * "visible_to_group = 1 AND _id IN (3,7)". The empty check matters because "IN ()" is not
     * valid SQL; an empty list yields an empty result, while ids with no matching rows yield null
     * from getAll.
     */
    public ArrayList<Group> getUserGroups(ArrayList<Integer> groupIds, boolean visibleToGroup) {
        if (groupIds.isEmpty())
            return new ArrayList<>();
        String predicate = String.format("%s = %s AND %s IN (%s)",
                "visible_to_group",
                visibleToGroup ? "1" : "0",
                "_id",
                StringUtils.join(groupIds, ","));

        return getAll(null, predicate, null);
    }

    /**
     * Same as the two-argument form with visibleToGroup true, only with the conditions in the
     * other order.
     */
    public ArrayList<Group> getUserGroups(ArrayList<Integer> groupIds) {
        if (groupIds.isEmpty())
            return new ArrayList<>();
        String predicate = String.format("%s IN (%s) AND %s = 1",
                "_id",
                StringUtils.join(groupIds, ","),
                "visible_to_group");

        return getAll(null, predicate, null);
    }

    /**
     * Fetches one visible group through a one-element IN list, e.g. 5 gives "_id IN (5)"; returns
     * null when none is found, and a null locationId throws on toString.
     */
    public Group getUserLocation(Integer locationId) {
        String predicate = String.format("%s = 1 AND %s IN (%s)",
                "visible_to_group",
                "_id",
                locationId.toString());

        ArrayList<Group> list = getAll(null, predicate, null);
        if (list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * Selects the same rows, in the same name order, as getAllVisibileDepartments().
     */
    public ArrayList<Group> getAllVisibleDepartments() {
        // the type value is a string literal and has to be quoted in SQL
        String predicate = String.format("%s = %s AND %s IN (%s)",
                "visible_to_group",
                "1",
                "type",
                "'department'");

        return getAll(null, predicate, null);
    }

    /**
     * Finds the user's node in the reports-to graph, then prefers the department led by its parent
     * over one led by the node itself. The department id is used directly as the Group row id, and
     * a non-numeric id makes parseLong throw.
     */
    public Group getUserDepartment(long userId) {
        DepartmentHelper departmentHelper = new DepartmentHelper();
        GraphHelper graphHelper = new GraphHelper();
        Graph reportsTo = graphHelper.getReportsToGraphFromDataID(userId);
        if (reportsTo == null)
            return null;
        if (reportsTo.getParent_id() != null) {
            Department department = departmentHelper.getLedBy(reportsTo.getParent_id());
            if (department != null)
                return get(Long.parseLong(department.getId()));
        }
        Department department = departmentHelper.getLedBy(reportsTo.getId());
        if (department != null)
            return get(Long.parseLong(department.getId()));
        return null;
    }

    @SuppressWarnings("unused")
    public ArrayList<Group> getAll() {
        return getAll(null, null, null);
    }

    /**
     * Defaults the order to name, compared without regard to ASCII case by SQLite's NOCASE
     * collation.
     */
    public ArrayList<Group> getAll(String[] columns, String predicate, String[] triggers) {
        return getAll(columns, predicate, triggers, "name COLLATE NOCASE");
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public ArrayList<Group> getAll(String[] columns, String predicate, String[] triggers, String orderBy) {
        ArrayList<Group> groups = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mProvider.query(BeldaraContentProvider.Group.CONTENT_URI,
                    columns,
                    predicate, triggers, orderBy);
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            ColumnIndexCache cache = new ColumnIndexCache();
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Walks the rows from the first until moveToNext returns false; the count check
                // above already guarantees at least one row.
                while (true) {
                    Group group = cursorToGroup(cursor, cache);
                    groups.add(group);
                    if (cursor.moveToNext())
                        continue;
                    break;
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groups;
    }

    /**
     * Collects the current user's department group plus the visible locations and groups listed in
     * the user's links. No de-duplication is done, so an id reached from more than one source
     * appears more than once.
     */
    public ArrayList<Group> allMyGroups(){
        ArrayList<Group> groups = new ArrayList<>();

        ArrayList<SharedRole> sharedRoles = new SharedRoleHelper().getAll();
        GraphHelper graphHelper = new GraphHelper();
        Graph reportsToGraph = null;
        DepartmentHelper departmentHelper = null;

        if (sharedRoles.size() > 0) {
            // A shared role whose graphables include the current user stands in for the user in
            // the graph; when several match, the last one wins because the loop does not stop.
            for (SharedRole role : sharedRoles) {
                if (role.getGraphables().contains(PrefsUtils.getCurrentUserID()))
                    reportsToGraph = graphHelper.getReportsToGraphFromDataID(role.getId());
            }
        }

        // Without a matching shared role, the user's own reports-to node is used.
        if(reportsToGraph == null){
            reportsToGraph = graphHelper.getReportsToGraphFromDataID(PrefsUtils.getCurrentUserID());
        }

        if(reportsToGraph != null) {
            departmentHelper = new DepartmentHelper();
            // As in getUserDepartment, the department led by the parent node is tried before the
            // one led by the node itself.
            Department dep = departmentHelper.getLedBy(reportsToGraph.getParent_id());
            if(dep == null) dep = departmentHelper.getLedBy(reportsToGraph.getId());
            if(dep != null)
                groups.add(get(Long.parseLong(dep.getId())));
        }

        User me = new UserHelper().get(PrefsUtils.getCurrentUserID());

        if(me != null) {
            Links links = me.getLinks();
            if(links != null) {
                ArrayList<Integer> locationsIds = links.getLocations();
                ArrayList<Integer> groupsIds = links.getGroups();
                {
                    if(locationsIds != null){
                        // getUserGroups keeps only groups visible to the group, and its result is
                        // null when no rows match, hence the null checks.
                        ArrayList<Group> blindgroups = getUserGroups(locationsIds);
                        if(blindgroups != null)
                            groups.addAll(blindgroups);
                    }
                    if(groupsIds != null){
                        ArrayList<Group> blindgroups = getUserGroups(groupsIds);
                        if(blindgroups != null)
                            groups.addAll(blindgroups);
                    }
                }
            }
        }

        return groups;
    }

    /**
     * Visible groups of type "group", ordered by name; visibility is stored as 1 or 0 and matched
     * with "1", and null columns return every column.
     */
    public ArrayList<Group> getAllVisibileGroups(String[] columns) {
        return getAll(columns, "type =? and visible_to_group =? ", new String[]{"group", "1"});
    }

    public ArrayList<Group> getAllVisibileGroups() {
        return getAllVisibileGroups(null);
    }

    public ArrayList<Group> getAllVisibileLocations(String[] columns) {
        return getAll(columns, "type =? and visible_to_group =? ", new String[]{"location", "1"});
    }

    public ArrayList<Group> getAllVisibileLocations() {
        return getAllVisibileLocations(null);
    }

    public ArrayList<Group> getAllVisibileDepartments(String[] columns) {
        return getAll(columns, "type =? and visible_to_group =? ", new String[]{"department", "1"});
    }

    public ArrayList<Group> getAllVisibileDepartments() {
        return getAllVisibileDepartments(null);
    }

    /**
     * Returns locations whatever their visibility flags.
     */
    public ArrayList<Group> getAllLocations(String[] columns) {
        return getAll(columns, "type =?", new String[]{"location"});
    }

    public ArrayList<Group> getAllLocations() {
        return getAllLocations(null);
    }

    /**
     * Fills a new Group from every column in the cursor, matching each column name to a declared
     * field of Group with the same name. _id and membership_count go through setters instead. The
     * cursor must already be positioned on a row.
     */
    public Group cursorToGroup(Cursor cursor, ColumnIndexCache cache) {
        Group group = new Group();
        for (String column : cursor.getColumnNames()) {
            int columnIdx = cache.getColumnIndex(cursor, column);
            if (column.equalsIgnoreCase("_id")) {
                group.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            }
            else
            if (column.equals("membership_count")){
                group.setMemberships_count(cursor.getInt(cursor.getColumnIndex("membership_count")));
            }
            else {
                // The field's type decides the read: String and int directly, boolean from an int
                // above zero (1 gives true, 0 gives false), and ArrayList, HashMap, Links and
                // Group.Leader from deserialized blobs. A field of any other type is skipped; a
                // column with no such field throws, the exception is printed, and the remaining
                // columns still load.
                try {
                    Field field = Group.class.getDeclaredField(column);
                    field.setAccessible(true);
                    if(field.getType().equals(String.class)) {
                        field.set(group, cursor.getString(columnIdx));
                    }
                    else
                    if(field.getType().equals(int.class)) {
                        field.set(group, cursor.getInt(columnIdx));
                    }
                    else
                    if(field.getType().equals(ArrayList.class)) {
                        field.set(group, BlobUtils.getObjectFromBlob(cursor.getBlob(columnIdx)));
                    }
                    else
                    if(field.getType().equals(HashMap.class)) {
                        field.set(group, BlobUtils.getObjectFromBlob(cursor.getBlob(columnIdx)));
                    }
                    else
                    if(field.getType().equals(Links.class)) {
                        field.set(group, BlobUtils.getObjectFromBlob(cursor.getBlob(columnIdx)));
                    }
                    else
                    if(field.getType().equals(boolean.class)) {
                        boolean newValue = cursor.getInt(columnIdx) > 0;
                        field.setBoolean(group, newValue);
                    }
                    else
                    if (field.getType().equals(Group.Leader.class))
                    {
                        field.set(group, BlobUtils.getObjectFromBlob(cursor.getBlob(columnIdx)));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return group;
    }

    /*--------------------
        Saving Methods
     --------------------*/
    @SuppressWarnings("UnusedDeclaration")
    public void saveGroupSynchronously(ArrayList<Group> groups) {
        if (groups == null)
            return;
        saveGroups(groups);
    }

    /**
     * Before each operation is built, the links' user list is copied into user_ids, the only form
     * in which members are stored. A location whose users include the current user becomes the
     * current location, and if several do, the last in the list wins. Each group costs one get
     * query to choose insert or update.
     */
    public void saveGroups(ArrayList<Group> groups) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Group group : groups) {
            if (group.getLinks() != null) {
                ArrayList<Long> user_ids = group.getLinks().getUsers();
                if (group.getLinks().getUsers() != null) {
                    group.setUser_ids(user_ids);
                    if (group.getType().equals("location") && user_ids.contains(PrefsUtils.getCurrentUserID())) {
                        PrefsUtils.setCurrentUserLocation(group.getId());
                    }
                }
            }

            operations.add(createContentOperation(group));
        }
        try {
            // The whole batch is applied at once; a failure is logged and rethrown.
            mProvider.applyBatch(operations);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns at once while the save runs on an AsyncTask worker; a null list is ignored.
     */
    public void saveGroupsInLocalDb(ArrayList<Group> groups) {
        if (groups == null)
            return;
        GroupAsyncTask task = new GroupAsyncTask(groups);
        task.execute();
    }

    /**
     * Background save whose failure is printed and swallowed. mSaved carries the outcome to
     * onPostExecute, which runs after doInBackground, so a failed save leaves the list untouched.
     */
    private class GroupAsyncTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Group> mGroups;
        private boolean mSaved = false;

        GroupAsyncTask(ArrayList<Group> groups) {
            mGroups = groups;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                saveGroups(mGroups);
                mSaved = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This is the caller's own list, so it is emptied on the main thread once the save has
            // succeeded.
            if (mSaved)
                mGroups.clear();
        }
    }

    /**
     * Queues one delete per id and applies them together, skipping the batch for an empty list.
     * Failures are printed, not rethrown as in saveGroups. The logged count is the number of
     * operation results, one per id, not the number of rows actually removed.
     */
    public void removeGroupsById(ArrayList<Integer> ids){
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for(Integer item: ids){
            ContentProviderOperation operation = ContentProviderOperation.newDelete(BeldaraContentProvider.Group.CONTENT_URI)
                    .withSelection("_id=?", new String[] {"" + item})
                    .build();
            operations.add(operation);
        }
        try {
            if (operations.size() > 0) {
                ContentProviderResult[] results = mProvider.applyBatch(operations);
                PBLogger.INSTANCE.d(String.format("Group Removed: %d", results.length));
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void deleteAll() {
        int results = 0;
        try {
            results = mProvider.delete(BeldaraContentProvider.Group.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PBLogger.INSTANCE.d(String.format("Groups Deleted: %d", results));
    }

    /**
     * Maps the Group to column values, with collections and the leader stored as serialized blobs
     * that cursorToGroup reads back. Links are not written; their user list reaches the table only
     * as user_ids.
     */
    private ContentProviderOperation createContentOperation(Group group){
        ContentValues values = new ContentValues();

        values.put("_id", group.getId());
        values.put("name", group.getName());
        values.put("description", group.getDescription());
        values.put("address", group.getAddress());
        values.put("type", group.getType());
        values.put("membership_count", group.getMemberships_count());
        values.put("user_ids", BlobUtils.getBytesForBlob(group.getUser_ids()));
        values.put("logo_urls", BlobUtils.getBytesForBlob(group.getLogo_urls()));
        // SQLite stores these booleans as 1 or 0, which the queries above compare with "1" and
        // cursorToGroup reads with > 0.
        values.put("visible_to_group", group.isVisible_to_group());
        values.put("visible_to_other", group.isVisible_to_other());
        values.put("visible_to_owner", group.isVisible_to_owner());
        values.put("editable_by_owner", group.isEditable_by_owner());
        values.put("updated_at", group.getUpdated_at());
        values.put("created_at", group.getCreated_at());

        values.put("leader", BlobUtils.getBytesForBlob(group.getLeader()));

        // Existence is checked now, one query per group, against the table as it stands before the
        // batch runs; an existing id becomes an update selected by _id.
        Group oldGroup = get(group.getId());
        ContentProviderOperation operation;
        if(oldGroup == null) {
            operation = ContentProviderOperation.newInsert(BeldaraContentProvider.Group.CONTENT_URI)
                    .withValues(values)
                    .build();
        }
        else {
            operation = ContentProviderOperation.newUpdate(BeldaraContentProvider.Group.CONTENT_URI)
                    .withSelection("_id=?", new String[]{"" + group.getId()})
                    .withValues(values)
                    .build();
        }
        return operation;
    }
}
