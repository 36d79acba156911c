/*
 * Keeps locally stored social profiles in step with lists handed to it, working through the app's
 * content provider rather than a database handle. Reads turn each cursor row into a SocialProfile,
 * with the avatar URL map kept as a serialized blob that BlobUtils writes on save and reads back
 * on load. Saving builds one batch of inserts and updates, choosing each by first looking the id
 * up with get, and the list overload then prunes stored rows that are missing from the list.
 * Errors are printed and reported as null or 0 rather than thrown.
 */
package com.beldara.sdk.api.helpers;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldara.sdk.Utils.BlobUtils;
import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.api.models.SocialProfile;
import com.beldara.sdk.providers.BeldaraContentProvider;

import java.util.ArrayList;
import java.util.HashMap;

import net.vrallev.android.context.AppContext;

public class SocialProfileHelper {
    private final String LOG_TAG = SocialProfileHelper.class.getSimpleName();
    private Context mContext;
    /**
     * Client for the provider's authority, acquired once per instance; it is null when no provider
     * is registered under that authority, which finalize allows for.
     */
    private ContentProviderClient mProvider;

    public SocialProfileHelper() {
        mContext = AppContext.get();
        mProvider = mContext.getContentResolver().acquireContentProviderClient("com.beldara.sdk.providers.BeldaraContentProvider");
    }

    /**
     * Releases the client when the helper is garbage-collected, since no other method closes it.
     */
    @Override
    protected void finalize() throws Throwable {
        if (mProvider != null) {
            mProvider.close();
        }
        super.finalize();
    }

    /**
     * Returns the row whose _id equals id, passed as a string argument, or null when no row
     * matches or the query throws.
     */
    public SocialProfile get(long id) {
        Cursor c = null;
        SocialProfile o = null;

        try {

            c = mProvider.query(
                    BeldaraContentProvider.SocialProfile.CONTENT_URI,
                    null,
                    "_id=?",
                    new String[]{id + ""},
                    null
            );

            if (c.getCount() == 0) {
                return null;
            }

            c.moveToFirst();
            o = cursorToSocialProfile(c);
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
     * Returns every row matching selection and args, where null for both means all rows; the
     * result is null rather than empty when the cursor is null, nothing matches or an exception
     * occurs, so callers must check for null.
     */
    public ArrayList<SocialProfile> getAll(String selection, String[] args) {
        Cursor c = null;
        ArrayList<SocialProfile> list = null;

        try {

            c = mProvider.query(
                    BeldaraContentProvider.SocialProfile.CONTENT_URI,
                    null,
                    selection,
                    args,
                    null
            );
            if (c == null) {
                return null;
            }

            // Sized to the row count so the loop below does not have to grow the list.
            list = new ArrayList<SocialProfile>(c.getCount());
            SocialProfile o;

            if (c.getCount() > 0) {
                c.moveToFirst();

                do {
                    o = cursorToSocialProfile(c);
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

    public ArrayList<SocialProfile> getAll() {
        return getAll(null, null);
    }

    /**
     * Reads the current cursor row by column name; the avatar_urls blob is turned back into a map
     * by BlobUtils, the reverse of the getBytesForBlob call used when saving.
     */
    private SocialProfile cursorToSocialProfile(Cursor c) {
        SocialProfile o = new SocialProfile();

        o.setId(c.getInt(c.getColumnIndex("_id")));
        o.setSocial_profile_provider_id(c.getInt(c.getColumnIndex("social_profile_provider_id")));
        o.setUrl(c.getString(c.getColumnIndex("url")));

        HashMap<String, String> avatarUrls = new HashMap<String, String>();
        o.setAvatar_urls((HashMap<String, String>) BlobUtils.getObjectFromBlob(c.getBlob(c.getColumnIndex("avatar_urls"))));

        return o;
    }

    /**
     * this method will save single social profile
     *
     * @param profile
     * @return number of records saved, 0 on error
     */
    public int saveSocialProfileInLocalDb(SocialProfile profile) {
        ArrayList<SocialProfile> mList = new ArrayList<SocialProfile>();
        mList.add(profile);
        // Passes prune as false, so saving one profile leaves all other stored profiles in place.
        return saveSocialProfileInLocalDb(mList, false);
    }

    /**
     * this method will save profiles
     *
     * @param profiles
     * @return number of records saved, 0 on error
     */
    public int saveSocialProfileInLocalDb(ArrayList<SocialProfile> profiles) {
        // Prunes after saving, so the list must hold every profile that should stay stored.
        return saveSocialProfileInLocalDb(profiles, true);
    }

    /**
     * Builds one operation per profile and applies them as a single batch; returns the length of
     * the result array, one entry per operation, or 0 when applyBatch throws.
     */
    private int saveSocialProfileInLocalDb(ArrayList<SocialProfile> profiles, boolean prune) {
        ContentProviderResult[] results = null;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (SocialProfile profile : profiles) {
            ContentValues cv = new ContentValues();
            cv.put("_id", profile.getId());

            HashMap<String, String> mMap = profile.getAvatar_urls();
            cv.put("avatar_urls", BlobUtils.getBytesForBlob(mMap));
            cv.put("url", profile.getUrl());
            cv.put("social_profile_provider_id", profile.getSocial_profile_provider_id());

            // The insert-or-update choice looks only at rows already stored, so two list entries
            // with the same unstored id both become inserts.
            if (get(profile.getId()) == null) {
                ops.add(ContentProviderOperation.newInsert(BeldaraContentProvider.SocialProfile.CONTENT_URI).withValues(cv).build());
            } else {
                ops.add(ContentProviderOperation.newUpdate(BeldaraContentProvider.SocialProfile.CONTENT_URI)
                        .withSelection("_id=?", new String[]{profile.getId() + ""})
                        .withValues(cv)
                        .build());
            }
        }

        try {
            results = mProvider.applyBatch(ops);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed batch returns here before pruning, so no rows are deleted on the basis of a
        // list that was not written.
        if (results == null) {
            return 0;
        }

        // Runs only after a successful batch. Every stored profile not in this list is deleted, so
        // the list is taken as the complete set. The single-profile overload does not prune.
        if (prune) {
            syncSocialToDB(profiles);
        }
        return results.length;
    }

    /**
     * Deletes stored profiles absent from serverList, one delete by _id each. Example, assuming
     * equals treats a stored row and its list entry as equal: stored ids 1, 2, 3 and a list of 2
     * and 4 leave 1, 2, 3, 4 stored after the save, so 1 and 3 remain to remove and two deletes
     * run.
     */
    private void syncSocialToDB(ArrayList<SocialProfile> serverList) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ArrayList<SocialProfile> listToRemove = new ArrayList<SocialProfile>();
        // Read after the save batch, so rows just inserted appear here too and survive only by
        // matching a list entry.
        ArrayList<SocialProfile> oldData = getAll();

        // getAll returns null for an empty table, in which case nothing is deleted.
        if (oldData != null) {
            listToRemove.addAll(oldData);
            listToRemove.removeAll(serverList);
        }

        for (SocialProfile orgs : listToRemove) {
            ops.add(ContentProviderOperation.newDelete(BeldaraContentProvider.SocialProfile.CONTENT_URI)
                    .withSelection("_id=?", new String[]{orgs.getId() + ""})
                    .build());
        }

        try {
            // An empty batch is skipped, so nothing is logged when there is nothing to remove.
            if (ops.size() > 0) {
                ContentProviderResult[] results = mProvider.applyBatch(ops);
                PBLogger.INSTANCE.d(String.format("Social Profiles Removed: %d", results.length));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of the table through a null selection and logs the count; the logged count
     * stays 0 if delete throws.
     */
    public void deleteAll() {

        int result = 0;
        try {
            result = mProvider.delete(BeldaraContentProvider.SocialProfile.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PBLogger.INSTANCE.d(String.format("Social Profiles deleted: %d", result));

    }
}
