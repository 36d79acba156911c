/*
 * Stores and reads status types through the app's content provider, mapping each row's name, slug,
 * color, icon, placeholder, availability and sort order to a StatusType. Reads by id or by
 * selection build models from the cursor; getAll orders rows by _id. Saving a list writes one
 * batch of inserts or updates, each chosen by looking the id up first, and after a successful
 * batch deletes every stored status type that the list does not contain. Exceptions are printed
 * and turned into null results or a count of 0.
 */
package com.beldara.sdk.api.helpers;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.api.models.StatusType;
import com.beldara.sdk.providers.BeldaraContentProvider;

import java.util.ArrayList;

import net.vrallev.android.context.AppContext;

public class StatusTypeHelper {
    private final String LOG_TAG = StatusTypeHelper.class.getSimpleName();
    private Context mContext;
    /**
     * Obtained per instance in the constructor and released in finalize; null when no provider is
     * registered under the authority.
     */
    private ContentProviderClient mProvider;


    public StatusTypeHelper() {
        mContext = AppContext.get();
        mProvider = mContext.getContentResolver().acquireContentProviderClient("com.beldara.sdk.providers.BeldaraContentProvider");
    }

    /**
     * Closes the client when the helper is garbage-collected, since no other method releases it.
     */
    @Override
    protected void finalize() throws Throwable {
        if (mProvider != null) {
            mProvider.close();
        }
        super.finalize();
    }

    /**
     * Returns the row whose _id equals id, given as a string argument, or null when no row matches
     * or the query throws.
     */
    public StatusType get(long id) {

        Cursor c = null;
        StatusType o = null;

        try {

            c = mProvider.query(
                    BeldaraContentProvider.StatusType.CONTENT_URI,
                    null,
                    "_id=?",
                    new String[]{id + ""},
                    null
            );

            if (c.getCount() == 0) {
                return null;
            }

            c.moveToFirst();
            o = cursorToStatusType(c);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return o;

    }

    /**
     * Maps the current cursor row by column name; availability is read as an integer, where any
     * positive value means available.
     */
    private StatusType cursorToStatusType(Cursor c) {
        StatusType o = new StatusType();

        o.setId(c.getLong(c.getColumnIndex("_id")));
        o.setAvailable(c.getInt(c.getColumnIndex("available")) > 0);
        o.setColor(c.getString(c.getColumnIndex("color")));
        o.setIcon(c.getString(c.getColumnIndex("icon")));
        o.setName(c.getString(c.getColumnIndex("name")));
        o.setPlaceholder(c.getString(c.getColumnIndex("placeholder")));
        o.setSort_order(c.getLong(c.getColumnIndex("sort_order")));
        o.setSlug(c.getString(c.getColumnIndex("slug")));

        return o;
    }

    /**
     * Rows come back in ascending _id order; null selection and args fetch all rows, and an empty
     * match, a null cursor or an exception all give null instead of an empty list.
     */
    public ArrayList<StatusType> getAll(String selection, String[] args) {

        Cursor c = null;
        ArrayList<StatusType> list = null;

        try {

            c = mProvider.query(
                    BeldaraContentProvider.StatusType.CONTENT_URI,
                    null,
                    selection,
                    args,
                    "_id ASC");
            if (c == null) {
                return null;
            }

            list = new ArrayList<StatusType>(c.getCount());
            StatusType o;

            if (c.getCount() > 0) {
                c.moveToFirst();

                do {
                    o = cursorToStatusType(c);
                    list.add(o);
                } while (c.moveToNext());
            } else {
                // an empty result is reported as null
                list = null;
            }

            c.close();

        } catch (Exception e) {
            e.printStackTrace();
            list = null;

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    public ArrayList<StatusType> getAll() {
        return getAll(null, null);
    }

    /**
     * Goes through saveStatusesInLocalDb and so through its pruning, so after a successful save of
     * this one item every other stored status type is deleted.
     */
    public int saveUserInLocalDb(StatusType statusesItem) {

        ArrayList<StatusType> mList = new ArrayList<StatusType>();
        mList.add(statusesItem);
        return saveStatusesInLocalDb(mList);
    }

    /**
     * Returns the length of the batch result, one entry per status, or 0 if the batch throws; only
     * a successful batch is followed by pruning to statusList.
     */
    public int saveStatusesInLocalDb(ArrayList<StatusType> statusList) {

        ContentProviderResult[] results = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (StatusType status : statusList) {
            ContentValues cv = new ContentValues();
            cv.put("_id", status.getId());
            // Stored as a boolean and read back in cursorToStatusType as an integer greater than
            // zero.
            cv.put("available", status.isAvailable());
            cv.put("color", status.getColor());
            cv.put("placeholder", status.getPlaceholder());
            cv.put("icon", status.getIcon());
            cv.put("name", status.getName());
            cv.put("slug", status.getSlug());
            cv.put("sort_order", status.getSort_order());

            // The choice sees only rows stored before the batch, so two list entries with the same
            // unstored id both become inserts.
            if (get(status.getId()) == null) {
                ops.add(ContentProviderOperation.newInsert(BeldaraContentProvider.StatusType.CONTENT_URI).withValues(cv).build());
            } else {
                ops.add(ContentProviderOperation.newUpdate(BeldaraContentProvider.StatusType.CONTENT_URI)
                        .withSelection("_id=?", new String[]{status.getId() + ""})
                        .withValues(cv)
                        .build());
            }
        }

        try {
            results = mProvider.applyBatch(ops);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning here skips pruning, so stored rows are kept when the write failed.
        if (results == null) {
            return 0;
        }

        syncStatusTypeFromServer(statusList);

        return results.length;
    }

    /**
     * Deletes stored status types absent from statusList, one delete by _id each. Example,
     * assuming equals matches a stored row with its list entry: stored ids 1, 2, 3 and a list of 3
     * and 5 leave 1, 2, 3, 5 after the save, so 1 and 2 are deleted.
     */
    private void syncStatusTypeFromServer(ArrayList<StatusType> statusList) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ArrayList<StatusType> listToRemove = new ArrayList<StatusType>();
        // Read after the save batch so that newly inserted rows are included and kept by matching
        // list entries; null here means an empty table, and nothing is removed.
        ArrayList<StatusType> oldData = getAll();

        if (oldData != null) {
            listToRemove.addAll(oldData);
            listToRemove.removeAll(statusList);
        }

        for (StatusType status : listToRemove) {
            ops.add(ContentProviderOperation.newDelete(BeldaraContentProvider.StatusType.CONTENT_URI)
                    .withSelection("_id=?", new String[]{status.getId() + ""})
                    .build());
        }

        try {
            // The batch runs and logs only when at least one delete was built.
            if (ops.size() > 0) {
                ContentProviderResult[] results = mProvider.applyBatch(ops);
                PBLogger.INSTANCE.d(String.format("Status Type Removed: %d", results.length));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Deletes every status type through a null selection and logs the count, which stays 0 if
     * delete throws.
     */
    public void deleteAll() {
        int result = 0;
        try {
            result = mProvider.delete(BeldaraContentProvider.StatusType.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PBLogger.INSTANCE.d(String.format("Status Types  Deleted: %d", result));
    }
}
