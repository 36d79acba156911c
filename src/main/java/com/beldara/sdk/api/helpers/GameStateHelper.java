/*
 * Stores and reads per-user game state rows keyed by user_id, using one ContentProviderClient
 * acquired in the constructor and closed in finalize. Rows become GameState objects by reflection:
 * cursorToGameState copies each cursor column into the declared field with the same name, and one
 * ColumnIndexCache is passed for all rows of a cursor. Saving first looks up each state's user
 * with UserHelper. A state whose user is missing becomes a delete; any other becomes an insert or
 * an update, depending on whether a row for that user_id exists, and all of them run as one batch.
 * The getAll variants differ in filter, order and whether an empty result is an empty list or
 * null.
 */
package com.beldara.sdk.api.helpers;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldara.sdk.Utils.BlobUtils;
import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.Links;
import com.beldara.sdk.api.models.User;
import com.beldara.sdk.api.models.faces.GameState;
import com.beldara.sdk.providers.BeldaraContentProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import net.vrallev.android.context.AppContext;

public class GameStateHelper {
    private final String LOG_TAG = GameStateHelper.class.getSimpleName();

    private Context mContext;

    /**
     * Shared by every query, batch and delete in this helper until finalize closes it.
     */
    private ContentProviderClient mProvider;
    public GameStateHelper(){
        mContext = AppContext.get();
        ContentResolver mContentResolver = mContext.getContentResolver();
        mProvider = mContentResolver.acquireContentProviderClient("com.beldara.sdk.providers.BeldaraContentProvider");
    }
    @Override
    protected void finalize() throws Throwable {
        mProvider.close();
        super.finalize();
    }

    /**
     * Convenience method for grabbing a single GameState from the database
     * @param userId Id of the user whose GameState we want from the database
     * @return GameState object for the given user, or null if object does not exists in
     * the database.
     */
    public GameState get(long userId){
        Cursor cursor = null;
        try {

            // The user id is bound as a string to user_id=?. Only the first matching row is
            // mapped.
            cursor = mProvider.query(BeldaraContentProvider.GameState.CONTENT_URI,
                                       null,
                                       "user_id=?",
                                       new String[]{""+userId},
                                       null);
            // A null cursor and an empty result both yield null.
            if(cursor == null || cursor.getCount() == 0) return null;
            cursor.moveToFirst();
            // Reading a single row needs no shared cache, so a new one is made here.
            GameState state = cursorToGameState(cursor, new ColumnIndexCache());

            return state;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if(cursor!=null)cursor.close();
        }
        return null;
    }
    public GameState getMyState(){
        // The id comes from PrefsUtils, so this reads the row of whichever user is stored as
        // current there.
        return this.get(PrefsUtils.getCurrentUserID());
    }

    public ArrayList<GameState> getAll(String selection, String[] selectionArgs){
        // A null projection selects all columns; the sort order is chained through as null.
        return this.getAll(null, selection, selectionArgs);
    }
    public ArrayList<GameState> getAll(String[] projection, String selection, String[] selectionArgs){
        // A null sort order leaves row order to the provider.
        return this.getAll(projection, selection, selectionArgs, null);
    }
    public ArrayList<GameState> getAll(String[] projection, String selection, String[] selectionArgs, String sortOrder){
        Cursor cursor = null;
        try {
            cursor = mProvider.query(BeldaraContentProvider.GameState.CONTENT_URI,
                                     projection,
                                     selection,
                                     selectionArgs,
                                     sortOrder);
            // A null cursor returns null, while a query with no rows returns an empty list. Any
            // exception also ends in null.
            if (cursor == null) return null;
            ArrayList<GameState> gamestates = new ArrayList<>(cursor.getCount());
            // One cache is passed to every row of this cursor, since all rows share the same
            // columns.
            ColumnIndexCache cache = new ColumnIndexCache();
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                do{
                    gamestates.add(this.cursorToGameState(cursor, cache));
                }while(cursor.moveToNext());
            }
            cursor.close();
            return gamestates;
        }catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if(cursor!=null)cursor.close();
        }
        return null;
    }

    /**
     * Fetches the 50 GameStates with the highest total score for the leaderboard
     * @return List of the top GameStates, ordered by total score
     */
    public ArrayList<GameState> getAllForLeaderboad(){
        // There is no selection, so all rows are ranked by total_score, highest first. The LIMIT
        // 50 travels inside the sort-order argument passed to the provider.
        return this.getAll(null, null, null, "total_score DESC LIMIT 50");
    }
    public ArrayList<GameState> getAll(){
        Cursor cursor = null;
        try {
            // Only states with total_score above 0 are returned, highest score first.
            cursor = mProvider.query(BeldaraContentProvider.GameState.CONTENT_URI,
                                     null,
                                     "total_score >?",
                                     new String[]{"0"},
                                     "total_score DESC");
            if (cursor == null) return null;
            ArrayList<GameState> gamestates = new ArrayList();
            ColumnIndexCache cache = new ColumnIndexCache();
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                do{
                    gamestates.add(this.cursorToGameState(cursor, cache));
                }while(cursor.moveToNext());
            }
            else{
                // Unlike the four-argument getAll, an empty result here is returned as null rather
                // than an empty list.
                gamestates = null;
            }
            cursor.close();
            return gamestates;
        }catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if(cursor!=null)cursor.close();
        }
        return null;
    }

    /**
     * Builds a GameState from the current cursor row by setting each field whose name
     * matches a column, using reflection.
     */
    public GameState cursorToGameState(Cursor cursor, ColumnIndexCache cache) {
        GameState state = new GameState();
        // Every column is tried. A column with no same-named field declared on GameState throws
        // NoSuchFieldException, which is caught and printed, so only that column is skipped.
        for(String col : cursor.getColumnNames()){
            int index = cache.getColumnIndex(cursor, col);
            try {
                // getDeclaredField sees fields declared on GameState itself, not inherited ones.
                // setAccessible lets private fields be written.
                Field f = GameState.class.getDeclaredField(col);
                f.setAccessible(true);
                // Only String, boxed Long, primitive int, ArrayList, HashMap and Links fields are
                // filled. Fields of any other type, including primitive long, keep their default
                // value. The three collection and Links types are decoded from blobs with
                // BlobUtils.
                if(f.getType().equals(String.class))    f.set(state, cursor.getString(index));
                else if(f.getType().equals(Long.class)) f.set(state, cursor.getLong(index));
                else if(f.getType().equals(int.class))  f.set(state, cursor.getInt(index));
                else if(f.getType().equals(ArrayList.class))
                    f.set(state, (ArrayList) BlobUtils.getObjectFromBlob(cursor.getBlob(index)));
                else if(f.getType().equals(HashMap.class))
                    f.set(state, (HashMap) BlobUtils.getObjectFromBlob(cursor.getBlob(index)));
                else if(f.getType().equals(Links.class))
                    f.set(state, (Links) BlobUtils.getObjectFromBlob(cursor.getBlob(index)));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * The flag is passed through unchanged, so one state is saved by the same rules as a list.
     */
    public int saveGameStateInLocalDb(GameState state, boolean updateRoundChanges) {
        ArrayList<GameState> states = new ArrayList<>();
        states.add(state);
        return this.saveGameStatesInLocalDb(states, updateRoundChanges);
    }
    /**
     * Takes a list of GameStates, persists them in the local database by first
     * converting them into a ContentProviderOperation object and then applying the
     * operations as one batch
     * @param states List of GameStates to be inserted into the database
     * @return Total number of GameStates Inserted/Updated/Deleted
     */
    public int saveGameStatesInLocalDb(ArrayList<GameState> states, boolean updateRoundChanges) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentProviderOperation operation;
        ContentValues values;
        // User lookups go through UserHelper; a state whose user has no local row is treated as
        // one to remove.
        UserHelper userHelper = new UserHelper();
        User u;

        if (states != null) {
            for (GameState state : states) {
                // The user_id is unboxed for the lookup. A missing user turns this state into a
                // delete of its row instead of a write.
                u = userHelper.get(state.getUser_id().longValue());
                if (u == null) {
                    operation = ContentProviderOperation
                            .newDelete(BeldaraContentProvider.GameState.CONTENT_URI)
                            .withSelection("user_id=?", new String[]{"" + state.getUser_id()})
                            .build();
                }
                else {
                    values = new ContentValues();
                    values.put("user_id", state.getUser_id());
                    values.put("pct_score", state.getPct_score());
                    values.put("gender", state.getGender());
                    values.put("total_score", state.getTotal_score());
                    // scores is written only when non-null. An update with null scores therefore
                    // keeps the stored blob.
                    if(state.getScores() != null)
                        values.put("scores", BlobUtils.getBytesForBlob(state.getScores()));
                    values.put("updated_at", state.getUpdated_at());
                    // With updateRoundChanges false, round_changes is left out, so an update keeps
                    // the stored value and an insert leaves the column unset.
                    if(updateRoundChanges)
                        values.put("round_changes", BlobUtils.getBytesForBlob(state.getRound_changes()));

                    // Existence is checked against rows that exist before the batch runs.
                    // Duplicate user ids in one list would both become inserts.
                    GameState oldstate = get(state.getUser_id().longValue());
                    if (oldstate == null) {
                        operation = ContentProviderOperation
                                .newInsert(BeldaraContentProvider.GameState.CONTENT_URI)
                                .withValues(values)
                                .build();
                    } else {
                        operation = ContentProviderOperation
                                .newUpdate(BeldaraContentProvider.GameState.CONTENT_URI)
                                .withSelection("user_id=?", new String[]{"" + state.getUser_id()})
                                .withValues(values)
                                .build();
                    }
                }
                operations.add(operation);
            }
        }
        ContentProviderResult[] results = null;
        try {
            // A null states list produces an empty batch, so the result is 0.
            results = mProvider.applyBatch(operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (results == null) {
            return 0;
        }
        // The count covers deletes for missing users as well as inserts and updates.
        return results.length;
    }
    /**
     * Creates an insert or update ContentProviderOperation for the given GameState
     * @param state GameState to be stored
     * @return ContentProviderOperation object
     */
    private ContentProviderOperation createContentProviderOperation(GameState state){
        ContentProviderOperation cop;
        // Unlike saveGameStatesInLocalDb, these values always include scores and round_changes.
        ContentValues values = createContentValues(state);
        // Each call runs one query to decide between insert and update.
        if(get(state.getUser_id().longValue())==null){
            cop = ContentProviderOperation.newInsert(BeldaraContentProvider.GameState.CONTENT_URI)
                                           .withValues(values)
                                           .build();
        } else {
            cop = ContentProviderOperation.newUpdate(BeldaraContentProvider.GameState.CONTENT_URI)
                                        .withSelection("user_id=?", new String[]{"" + state.getUser_id()})
                                        .withValues(values)
                                        .build();
        }
        return cop;
    }

    /**
     * Given a list of GameStates, this method inserts or updates each of them in the
     * database.
     * @param states List of GameStates to be synchronized with the database
     * @return Total number of GameStates updated by this sync operation
     */
    private int syncGameStatesInDB(ArrayList<GameState> states){
        // A null list returns 0 without touching the provider.
        if (states == null) return 0;

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for(GameState g : states){
            operations.add(createContentProviderOperation(g));
        }

        ContentProviderResult[] results = null;
        try {
            // A failed batch leaves results null, and the method returns 0.
            results = mProvider.applyBatch(operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (results == null) {
            return 0;
        }
        return results.length;
    }

    /**
     * Every column is written, with scores and round_changes encoded by BlobUtils.getBytesForBlob.
     * This differs from the conditional writes in saveGameStatesInLocalDb.
     */
    private ContentValues createContentValues(GameState state){
        ContentValues values = new ContentValues();
        values.put("user_id", state.getUser_id());
        values.put("round_changes", BlobUtils.getBytesForBlob(state.getRound_changes()));
        values.put("updated_at", state.getUpdated_at());
        values.put("scores", BlobUtils.getBytesForBlob(state.getScores()));
        values.put("pct_score", state.getPct_score());
        values.put("total_score", state.getTotal_score());
        values.put("gender", state.getGender());
        return values;
    }
    /**
     * Takes a list of userIds, and deletes the GameStates corresponding to them from the
     * database.
     * @param userIds List of userIds whose GameStates need to be removed
     */
    public void removeGameStateByIds(ArrayList<Integer> userIds) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentProviderOperation cop;
        // One delete is built per id, each bound as a string to user_id=?. An id with no row
        // simply deletes nothing.
        for(Integer i : userIds){
            cop = ContentProviderOperation.newDelete(BeldaraContentProvider.GameState.CONTENT_URI)
                                          .withSelection("user_id=?", new String[]{""+i.intValue()})
                                          .build();
            operations.add(cop);
        }
        try {
            // An empty id list skips both the provider call and the log line.
            if(operations.size()>0) {
                ContentProviderResult[] results = mProvider.applyBatch(operations);
                PBLogger.INSTANCE.d(String.format("GameStates Removed: %d", results.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience method for deleting all GameStates
     */
    public void deleteAll(){
        int count = 0;
        try {
            // Null selection and arguments remove every game state row. On failure, count stays 0
            // and the log reports 0.
            count = mProvider.delete(BeldaraContentProvider.GameState.CONTENT_URI, null, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        PBLogger.INSTANCE.d(String.format("Companies Deleted: %d",count));
    }
}
