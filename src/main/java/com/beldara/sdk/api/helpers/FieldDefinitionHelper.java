/*
 * Reads and writes field definition rows in the app's content provider. It uses one
 * ContentProviderClient, acquired in the constructor and released in finalize. Every read maps
 * rows through cursorToFieldDefinition, which copies each column by name and decodes valid_values
 * from a blob with BlobUtils. Saving builds one insert or update per definition, choosing by
 * whether get(id) already finds a row, and applies them as a single batch. It then deletes stored
 * definitions that are not equal to one in the saved list, so each save replaces the stored set.
 * getAllContactFields narrows the group-visible phone and email definitions to those holding a
 * value for one user.
 */
package com.beldara.sdk.api.helpers;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.beldara.sdk.Utils.BlobUtils;
import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.FieldDefinition;
import com.beldara.sdk.api.models.User;
import com.beldara.sdk.providers.BeldaraContentProvider;

import java.util.ArrayList;

import net.vrallev.android.context.AppContext;

/**
 * This class takes care of storing / retrieving FieldDefinitions to / from the local database
 */
public class FieldDefinitionHelper {
    private final String LOG_TAG = FieldDefinitionHelper.class.getSimpleName();

    private Context mContext;
    /**
     * Shared by every query, batch and delete in this helper, and held until finalize gives it
     * back.
     */
    private ContentProviderClient mProvider;

    public FieldDefinitionHelper() {
        mContext = AppContext.get();
        ContentResolver mContentResolver = mContext.getContentResolver();
        // acquireContentProviderClient returns null when no provider is registered under this
        // authority; every method below assumes the call succeeded.
        mProvider = mContentResolver.acquireContentProviderClient("com.beldara.sdk.providers.BeldaraContentProvider");

    }

    @Override
    protected void finalize() throws Throwable {
        // ContentProviderClient.close() only exists from API 24, so releases up to M (API 23) must
        // use the older release() call instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mProvider.close();
        } else {
            mProvider.release();
        }
        super.finalize();
    }

    /**
     * Convenience method for grabbing a single FieldDefinition from the database
     *
     * @param id Id of the FieldDefinition that we want
     * @return FieldDefinition with the given Id, or null if no FieldDefinition exists
     * in the database with the given id
     */
    public FieldDefinition get(long id) {
        Cursor cursor = null;
        try {
            // The id is bound as a string to the _id=? placeholder. Only the first matching row is
            // read.
            cursor = mProvider.query(BeldaraContentProvider.FieldDefinition.CONTENT_URI, null, "_id=?",
                                     new String[]{"" + id}, null);

            // A fresh cursor sits before its first row, so moveToFirst must run before any column
            // can be read.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                FieldDefinition fieldDefinition = cursorToFieldDefinition(cursor);
                return fieldDefinition;
            }
        } catch (Exception e) {
            // Any provider or mapping error is printed and control falls through to return null,
            // the same result as no match.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return above, so the cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Convinience method for grabbing a single FieldDefinition from the database.
     *
     * @param fieldName Name of the FieldDefinition to be returned
     * @return FieldDefinition with the given field_name, or null if no FieldDefinition
     * exists with the given field_name
     */
    public FieldDefinition get(String fieldName) {
        Cursor cursor = null;
        try {
            // String concatenation turns a null fieldName into the text "null", so a null argument
            // searches for that literal name.
            cursor = mProvider.query(BeldaraContentProvider.FieldDefinition.CONTENT_URI, null,
                                     "field_name=?",
                                     new String[]{"" + fieldName}, null);
            if (cursor == null) return null;

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                FieldDefinition fieldDefinition = cursorToFieldDefinition(cursor);
                return fieldDefinition;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Convenience method for fetching all FieldDefinitions from the database
     *
     * @return List of all FieldDefinitions
     */
    public ArrayList<FieldDefinition> getAll() {
        // A null selection and null arguments mean no filter, so this returns every row in
        // sort_order order.
        return getAll(null, null);
    }

    /**
     * Convenience method for fetching all FieldDefinitions that roughly match the given criteria
     *
     * @return List of all FieldDefinitions that roughly match the given criteria
     */
    public ArrayList<FieldDefinition> getAll(String selection, String[] selectionArgs) {
        ArrayList<FieldDefinition> fieldDefinitions = new ArrayList<>();
        // try-with-resources closes the cursor on all paths. Rows come back ascending by
        // sort_order, e.g. orders 3, 1, 2 are returned as 1, 2, 3.
        try (Cursor cursor = mProvider.query(BeldaraContentProvider.FieldDefinition.CONTENT_URI, null, selection, selectionArgs, "sort_order ASC")) {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        FieldDefinition fieldDefinition = cursorToFieldDefinition(cursor);

                        fieldDefinitions.add(fieldDefinition);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // If a row fails to map, the rows collected before it are still returned.
            e.printStackTrace();
        }
        // Never null: an empty list stands for no rows, a null cursor or an early failure.
        return fieldDefinitions;
    }

    /**
     * Gets a list of all contact fields which are visible to the group and contain some data
     * that can be used to call/sms/email a user
     *
     * @param userId UserId of the user for whom we want to grab contact details
     * @return List of all contact fields
     */
    public ArrayList<FieldDefinition> getAllContactFields(String userId) {
        ArrayList<FieldDefinition> contactFields = new ArrayList<>();

        UserHelper userHelper = new UserHelper();
        User user = userHelper.get(userId);

        // visible_to_group is stored as 1 or 0, so "1" selects the group-visible rows. field_type
        // must be either phone or email.
        ArrayList<FieldDefinition> fields = getAll("visible_to_group=? AND (field_type=? OR field_type=?)"
                , new String[]{"1", "phone", "email"});
        for (FieldDefinition field : fields) {
            // A definition is kept only when BlobUtils yields a non-null value for it on this
            // user.
            if (BlobUtils.getStringValueFromField(field, user) != null) {
                contactFields.add(field);
            }
        }

        return contactFields;
    }

    /**
     * Maps the row the caller has already positioned the cursor on. Columns are found by name, so
     * any projection must include every column read here. Integer flags turn into booleans by > 0,
     * e.g. 1 becomes true and 0 becomes false.
     */
    private FieldDefinition cursorToFieldDefinition(Cursor cursor) {
        int colIndex;

        FieldDefinition fieldDefinition = new FieldDefinition();
        colIndex = cursor.getColumnIndex("_id");
        fieldDefinition.setId(cursor.getLong(colIndex));
        colIndex = cursor.getColumnIndex("name");
        fieldDefinition.setName(cursor.getString(colIndex));
        colIndex = cursor.getColumnIndex("field_type");
        fieldDefinition.setField_type(cursor.getString(colIndex));
        colIndex = cursor.getColumnIndex("field_name");
        fieldDefinition.setField_name(cursor.getString(colIndex));
        colIndex = cursor.getColumnIndex("hint");
        fieldDefinition.setHint(cursor.getString(colIndex));
        colIndex = cursor.getColumnIndex("placeholder");
        fieldDefinition.setPlaceholder(cursor.getString(colIndex));
        colIndex = cursor.getColumnIndex("sort_order");
        fieldDefinition.setSort_order(cursor.getInt(colIndex));
        colIndex = cursor.getColumnIndex("editable_by_owner");
        fieldDefinition.setEditable_by_owner(cursor.getInt(colIndex) > 0);
        colIndex = cursor.getColumnIndex("visible_to_group");
        fieldDefinition.setVisible_to_group(cursor.getInt(colIndex) > 0);
        colIndex = cursor.getColumnIndex("visible_to_other");
        fieldDefinition.setVisible_to_other(cursor.getInt(colIndex) > 0);
        colIndex = cursor.getColumnIndex("visible_to_owner");
        fieldDefinition.setVisible_to_owner(cursor.getInt(colIndex) > 0);
        colIndex = cursor.getColumnIndex("multiple");
        fieldDefinition.setMultiple(cursor.getInt(colIndex) > 0);
        colIndex = cursor.getColumnIndex("long");
        fieldDefinition.setLongField(cursor.getInt(colIndex) > 0);
        colIndex = cursor.getColumnIndex("required");
        fieldDefinition.setRequired(cursor.getInt(colIndex) > 0);

        colIndex = cursor.getColumnIndex("valid_values");
        byte[] blob = cursor.getBlob(colIndex);
        // The blob is the inverse of BlobUtils.getBytesForBlob in saveFieldsInLocalDb. It is cast
        // to a raw ArrayList.
        fieldDefinition.setValid_values((ArrayList) BlobUtils.getObjectFromBlob(blob));

        return fieldDefinition;
    }

    /**
     * Goes through the list save, so the sync step afterwards also deletes every other stored
     * definition that is not equal to this one.
     */
    public int saveFieldInLocalDb(FieldDefinition field) {
        ArrayList<FieldDefinition> fields = new ArrayList<>();
        fields.add(field);
        return saveFieldsInLocalDb(fields);
    }

    /**
     * Returns the number of batch results, one per operation, or 0 when the batch throws. A null
     * list yields an empty batch and skips the sync.
     */
    public int saveFieldsInLocalDb(ArrayList<FieldDefinition> fields) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentValues values;
        if (fields != null) {
            for (FieldDefinition field : fields) {
                values = new ContentValues();
                values.put("_id", field.getId());
                values.put("field_name", field.getField_name());
                values.put("field_type", field.getField_type());
                // ContentValues stores booleans, which SQLite keeps as 1 or 0;
                // cursorToFieldDefinition reads them back with > 0.
                values.put("multiple", field.isMultiple());
                values.put("long", field.isLongField());
                values.put("name", field.getName());
                values.put("hint", field.getHint());
                values.put("placeholder", field.getPlaceholder());
                values.put("required", field.isRequired());
                // The int sort order is widened to Long before it is stored.
                values.put("sort_order", Long.valueOf(field.getSort_order()));
                values.put("valid_values", BlobUtils.getBytesForBlob(field.getValid_values()));
                values.put("visible_to_group", field.isVisible_to_group());
                values.put("visible_to_other", field.isVisible_to_other());
                values.put("visible_to_owner", field.isVisible_to_owner());
                values.put("editable_by_owner", field.isEditable_by_owner());

                // The photo definition's editable_by_owner flag is also passed to
                // PrefsUtils.setPhotoUploadAllowed.
                if (field.getField_name().equals("photo")) {
                    PrefsUtils.setPhotoUploadAllowed(field.isEditable_by_owner());
                }

                // Insert or update is decided against rows that exist before the batch runs. Two
                // entries with the same id in one list would therefore both become inserts.
                FieldDefinition fieldDefinition = get(field.getId());
                ContentProviderOperation cpo;
                if (fieldDefinition == null) {
                    cpo = ContentProviderOperation.newInsert(BeldaraContentProvider.FieldDefinition.CONTENT_URI)
                                                  .withValues(values)
                                                  .build();
                } else {
                    cpo = ContentProviderOperation.newUpdate(BeldaraContentProvider.FieldDefinition.CONTENT_URI)
                                                  .withSelection("_id=?", new String[]{"" + field.getId()})
                                                  .withValues(values)
                                                  .build();
                }
                operations.add(cpo);
            }
        }
        ContentProviderResult[] results = null;
        try {
            // Operations are applied in list order. If the batch throws, results stays null and
            // the method returns 0.
            results = mProvider.applyBatch(operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (results == null) {
            return 0;
        }
        if (fields != null) {
            // Pruning only runs after a successful batch, so a failed save never deletes stored
            // definitions.
            syncFieldDefinitionsInDB(fields);
        }
        return results.length;
    }

    /**
     * Re-reads every stored row after the save and removes those equal, per
     * FieldDefinition.equals, to a saved definition. Each remaining row is deleted by _id.
     * Example: stored ids 1, 2 and 3 with saved ids 1 and 3 leave row 2 to be deleted, provided
     * equals matches the others.
     */
    private void syncFieldDefinitionsInDB(ArrayList<FieldDefinition> newFieldDefinitions) {
        ArrayList<FieldDefinition> oldFields = getAll();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ArrayList<FieldDefinition> toBeDeleted = new ArrayList<>();
        if (oldFields != null) {
            toBeDeleted.addAll(oldFields);
            toBeDeleted.removeAll(newFieldDefinitions);
        }
        ContentProviderOperation cop;
        for (FieldDefinition f : toBeDeleted) {
            cop = ContentProviderOperation
                    .newDelete(BeldaraContentProvider.FieldDefinition.CONTENT_URI)
                    .withSelection("_id=?", new String[]{"" + f.getId()})
                    .build();
            operations.add(cop);
        }

        try {
            // When nothing needs deleting, the provider call and the log line are both skipped.
            if (operations.size() > 0) {
                ContentProviderResult[] results = mProvider.applyBatch(operations);
                PBLogger.INSTANCE.d(String.format("FieldDefinitions Removed: %d", results.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience method for deleting all FieldDefinitions
     */
    public void deleteAll() {
        int count = 0;
        try {
            // Null selection and arguments delete every row. If this throws, count stays 0 and the
            // log reports 0.
            count = mProvider.delete(BeldaraContentProvider.FieldDefinition.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PBLogger.INSTANCE.d(String.format("Fields Deleted: %d", count));
    }
}
