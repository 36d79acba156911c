/*
 * Mirrors the provider table's rows for social profile providers, such as their name, featured
 * flag and icon URL map. Rows are read from the content provider into SocialProfileProvider
 * objects, with the icon map stored as a BlobUtils-serialized blob. Saving a list looks up each id
 * with get to choose between an insert and an update, applies all of them as one batch and, if the
 * batch succeeds, deletes stored rows that the list does not contain. Failures are printed and
 * surface as null or 0.
 */
package com.beldara.sdk.api.helpers;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;

import com.beldara.sdk.Utils.BlobUtils;
import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.api.models.SocialProfileProvider;
import com.beldara.sdk.providers.BeldaraContentProvider;

import java.util.ArrayList;
import java.util.HashMap;

import net.vrallev.android.context.AppContext;

public class SocialProfileProviderHelper {
    private final String LOG_TAG = SocialProfileProviderHelper.class.getSimpleName();
    /**
     * Acquired per instance in the constructor and closed only in finalize; null when no provider
     * is registered under the authority.
     */
    private ContentProviderClient mProvider;

    public SocialProfileProviderHelper() {
        mProvider = AppContext.get().getContentResolver().acquireContentProviderClient("com.beldara.sdk.providers.BeldaraContentProvider");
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
     * Looks the row up by _id, passing the id as a string argument, and returns null when no row
     * matches or the query throws.
     */
    public SocialProfileProvider get(int id) {
        Cursor c = null;
        SocialProfileProvider o = null;

        try {
            c = mProvider.query(
                        BeldaraContentProvider.SocialProfileProvider.CONTENT_URI,
                        null,
                        "_id=?",
                        new String[]{id + ""},
                        null
                );

            if (c.getCount() == 0) {
                return null;
            }

            c.moveToFirst();
            o = cursorToSocialProfileProvider(c);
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
     * Returns matching rows in the provider's default order; null selection and args select all
     * rows, and an empty match, a null cursor or an exception all yield null rather than an empty
     * list.
     */
    public ArrayList<SocialProfileProvider> getAll(String selection, String[] args) {
        Cursor c = null;
        ArrayList<SocialProfileProvider> list = null;

        try {
            c = mProvider.query(
                    BeldaraContentProvider.SocialProfileProvider.CONTENT_URI,
                    null,
                    selection,
                    args,
                    null
            );
            if (c == null) {
                return null;
            }
            list = new ArrayList<SocialProfileProvider>(c.getCount());
            SocialProfileProvider o;

            if (c.getCount() > 0) {
                c.moveToFirst();

                do {
                    o = cursorToSocialProfileProvider(c);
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

    public ArrayList<SocialProfileProvider> getAll() {
        return getAll(null, null);
    }

    /**
     * Builds one model from the cursor's current row, looking each column up by name.
     */
    private SocialProfileProvider cursorToSocialProfileProvider(Cursor c) {
        SocialProfileProvider o = new SocialProfileProvider();

        o.setId(c.getInt(c.getColumnIndex("_id")));
        o.setName(c.getString(c.getColumnIndex("name")));

        // The flag is read as an integer, and any positive value counts as featured.
        int is_featured = c.getInt(c.getColumnIndex("featured"));
        o.setFeatured(is_featured > 0);

        HashMap<String, String> iconUrls = new HashMap<String, String>();

        // The blob is deserialized by BlobUtils and cast to a string map, matching the
        // getBytesForBlob call in the save path.
        o.setIcon_urls((HashMap<String, String>) BlobUtils.getObjectFromBlob(c.getBlob(c.getColumnIndex("icon_urls"))));

        return o;
    }

    /**
     * Removes stored providers that serverList lacks; removeAll relies on the model's equals to
     * match a stored row with a list entry. A null serverList deletes nothing, so pruning never
     * empties the table because a list is missing.
     */
    private void syncSocialProvidersToDB(ArrayList<SocialProfileProvider> serverList) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ArrayList<SocialProfileProvider> listToRemove = new ArrayList<SocialProfileProvider>();
        ArrayList<SocialProfileProvider> oldData = getAll();

        // getAll is called after the save batch, so newly inserted rows are in oldData and are
        // kept only when they match a list entry.
        if (oldData != null && serverList != null) {
            listToRemove.addAll(oldData);
            listToRemove.removeAll(serverList);
        }

        for (SocialProfileProvider orgs : listToRemove) {
            ops.add(ContentProviderOperation.newDelete(BeldaraContentProvider.SocialProfileProvider.CONTENT_URI)
                    .withSelection("_id=?", new String[]{orgs.getId() + ""})
                    .build());
        }

        try {
            // An empty batch is not applied, so nothing is logged when no rows need removing.
            if (ops.size() > 0) {
                ContentProviderResult[] results = mProvider.applyBatch(ops);
                PBLogger.INSTANCE.d(String.format("Social Profiles Provider Removed: %d", results.length));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the length of the batch result, one entry per provider, or 0 when the batch throws;
     * on success the table is pruned to the given list.
     */
    public int saveSocialProfileProviderInLocalDb(ArrayList<SocialProfileProvider> providers) {

        ContentProviderResult[] results = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // A null list adds no operations, so an empty batch is applied and the pruning that
        // follows deletes nothing.
        if (providers != null) {
            for (SocialProfileProvider provider : providers) {
                ContentValues cv = new ContentValues();
                cv.put("_id", provider.getId());
                cv.put("icon_urls", BlobUtils.getBytesForBlob(provider.getIcon_urls()));
                cv.put("name", provider.getName());
                // Stored as a boolean here and read back in cursorToSocialProfileProvider as an
                // integer greater than zero.
                cv.put("featured", provider.isFeatured());

                // The check sees only rows stored before this batch, so two entries sharing an
                // unstored id both become inserts.
                if (get(provider.getId()) == null) {
                    ops.add(ContentProviderOperation.newInsert(BeldaraContentProvider.SocialProfileProvider.CONTENT_URI).withValues(cv).build());
                } else {
                    ops.add(ContentProviderOperation.newUpdate(BeldaraContentProvider.SocialProfileProvider.CONTENT_URI)
                            .withSelection("_id=?", new String[]{provider.getId() + ""})
                            .withValues(cv)
                            .build());
                }
            }
        }

        try {
            results = mProvider.applyBatch(ops);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning before the prune step keeps stored rows intact when the batch could not be
        // written.
        if (results == null) {
            return 0;
        }

        syncSocialProvidersToDB(providers);
        return results.length;
    }

    /**
     * Deletes all rows of the table through a null selection and logs the count, which stays 0 if
     * delete throws.
     */
    public void deleteAll() {
        int result = 0;
        try {
            result = mProvider.delete(BeldaraContentProvider.SocialProfileProvider.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PBLogger.INSTANCE.d(String.format("Social Profile Provider Deleted: %d", result));

    }
}
