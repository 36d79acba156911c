/*
 * Exposes a local SQLite database through Android content URIs: a static UriMatcher turns each
 * authority and path into an integer code, and delete, insert, query, update and getType switch on
 * that code to pick a table or reject the URI. Collection paths such as "User" reach every CRUD
 * method, while numeric item paths such as "User/5" are served only by query and getType. All
 * operations go through the helper in mDb, which onCreate builds and reCreateDatabase replaces
 * through the instance remembered in sInstance. Each successful write sends a change notification,
 * and query registers its cursor for them. The nested table classes supply column names, content
 * URIs and CREATE TABLE statements.
 */
package com.beldara.sdk.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Objects;

/**
 * The platform creates the provider and calls attachInfo, which validates the authority before
 * super.attachInfo runs onCreate; from then on the same instance is reachable statically through
 * sInstance.
 */
public class BeldaraContentProvider extends ContentProvider {

    /**
     * Authority that every matcher route and every nested CONTENT_URI is built on; a URI with any
     * other authority yields NO_MATCH and is rejected by each switch with
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.beldara.sdk.providers.BeldaraContentProvider";

    /**
     * Codes returned by sUriMatcher.match: a collection path and its numeric child path get
     * different codes, e.g. "User" gives 100 and "User/7" gives 102. The values must stay distinct
     * because the CRUD methods use them as switch case labels, and none may equal
     * UriMatcher.NO_MATCH (-1), which every default branch treats as an unknown URI.
     */
    public static final int MATCH_USERS = 101;
    public static final int MATCH_USER = 100;
    public static final int MATCH_USER_ID = 102;
    public static final int MATCH_COMPANY = 103;
    public static final int MATCH_COMPANY_ID = 104;
    public static final int MATCH_FIELD_DEFINITION = 105;
    public static final int MATCH_FIELD_DEFINITION_ID = 106;
    public static final int MATCH_SOCIAL_PROFILE_PROVIDER = 107;
    public static final int MATCH_SOCIAL_PROFILE_PROVIDER_ID = 108;
    public static final int MATCH_SOCIAL_PROFILE = 109;
    public static final int MATCH_SOCIAL_PROFILE_ID = 110;
    public static final int MATCH_STATUS = 111;
    public static final int MATCH_STATUS_ID = 112;
    public static final int MATCH_STATUS_TYPE = 113;
    public static final int MATCH_STATUS_TYPE_ID = 114;
    public static final int MATCH_STATUS_TODAY = 115;
    public static final int MATCH_STATUS_TODAY_ID = 116;
    public static final int MATCH_GROUPS = 117;
    public static final int MATCH_GROUPS_ID = 118;
    public static final int MATCH_GAME_STATES = 119;
    public static final int MATCH_GAME_STATE_ID = 120;
    public static final int MATCH_USER_STATES = 121;
    public static final int MATCH_USER_STATE_ID = 122;
    public static final int MATCH_LOCATIONS = 123;
    public static final int MATCH_PLACEHOLDER = 124;
    public static final int MATCH_PLACEHOLDERS = 125;
    public static final int MATCH_PLACEHOLDER_ID = 126;
    public static final int MATCH_GRAPH = 127;
    public static final int MATCH_GRAPH_ID = 128;
    public static final int MATCH_SHAREDROLE = 129;
    public static final int MATCH_SHAREDROLES = 130;
    public static final int MATCH_SHAREDROLE_ID = 131;
    public static final int MATCH_DEPARTMENT = 132;
    public static final int MATCH_DEPARTMENT_ID = 133;
    public static final int MATCH_GRAPH_USER = 134;
    public static final int MATCH_GRAPH_USERS = 135;
    public static final int MATCH_GRAPH_USER_ID = 136;
    public static final int MATCH_ANNOUNCEMENT = 137;
    public static final int MATCH_RECOGNITION = 138;
    public static final int MATCH_RECOGNITIONS = 139;
    public static final int MATCH_RECOGNITION_ID = 140;

    /**
     * Second segment of each content URI, compared as written by the UriMatcher; several differ
     * from the SQL table names below, e.g. "company" versus "Company" and "group" versus "Groups",
     * so the CRUD methods map match codes to table names instead of reusing the path.
     */
    public static final String USER_BASE_PATH = "User";
    public static final String GRAPH_USER_BASE_PATH = "GraphUser";
    public static final String PLACEHOLDER_BASE_PATH = "Placeholder";
    public static final String SHAREDROLE_BASE_PATH = "SharedRole";
    public static final String DEPARTMENT_BASE_PATH = "Department";
    public static final String COMPANY_BASE_PATH = "company";
    public static final String FIELD_DEFINITION_BASE_PATH = "field_definition";
    public static final String SOCIAL_PROFILE_BASE_PATH = "social_profile";
    public static final String SOCIAL_PROFILE_PROVIDER_BASE_PATH = "social_profile_provider";
    public static final String STATUS_BASE_PATH = "status";
    public static final String STATUS_TODAY_BASE_PATH = "status_today";
    public static final String STATUS_TYPE_BASE_PATH = "status_type";

    public static final String GROUP_BASE_PATH = "group";
    public static final String GAME_STATES_BASE_PATH = "game_state";
    public static final String USER_STATES_BASE_PATH = "user_state";
    public static final String GRAPH_BASE_PATH = "graph";
    public static final String ANNOUNCEMENT_BASE_PATH = "announcement";
    public static final String RECOGNITION_BASE_PATH = "recognition";

    /**
     * SQL table names handed to SQLiteDatabase and SQLiteQueryBuilder; each nested createTable
     * uses its own constant, so renaming a table means changing both its DDL and the switch cases
     * that reach it.
     */
    public static final String USER_TABLE_NAME = "User";
    public static final String GRAPH_USER_TABLE_NAME = "GraphUser";
    public static final String PLACEHOLDER_TABLE_NAME = "Placeholder";
    public static final String SHAREDROLE_TABLE_NAME = "SharedRole";
    public static final String DEPARTMENT_TABLE_NAME = "Department";
    public static final String COMPANY_TABLE_NAME = "Company";
    public static final String FIELD_DEFINITION_TABLE_NAME = "FieldDefinition";
    public static final String SOCIAL_PROFILE_TABLE_NAME = "SocialProfile";
    public static final String SOCIAL_PROFILE_PROVIDER_TABLE_NAME = "SocialProfileProvider";
    public static final String STATUS_TABLE_NAME = "Status";
    public static final String STATUS_TYPE_TABLE_NAME = "StatusType";
    public static final String STATUS_TODAY_TABLE_NAME = "StatusToday";
    public static final String GROUPS_TABLE_NAME = "Groups";
    public static final String GAME_STATE_TABLE_NAME = "GameState";
    public static final String USER_STATE_TABLE_NAME = "UserState";
    public static final String GRAPH_TABLE_NAME = "Graph";
    public static final String ANNOUNCEMENT_TABLE_NAME = "Announcement";
    public static final String RECOGNITION_TABLE_NAME = "Recognition";

    /**
     * Every CRUD method asks this helper for a database on each call instead of caching an
     * SQLiteDatabase, so a helper swapped in by reCreateDatabase is picked up by the next
     * operation.
     */
    private DataBaseHelper mDb;
    /**
     * Shared by all instances and filled once by the static initializer; any URI not registered
     * there returns NO_MATCH.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set at the end of onCreate and read only by reCreateDatabase; it stays null until the
     * platform has created the provider, so calling reCreateDatabase earlier throws
     * NullPointerException.
     */
    private static BeldaraContentProvider sInstance;

    /**
     * Deletes through the current helper first and only then builds a new one; the order matters
     * because deletion goes through the old mDb, and the new helper takes effect when later calls
     * request a database. Works only after onCreate, since it reaches the provider through
     * sInstance.
     */
    public static void reCreateDatabase() {
        sInstance.mDb.deleteDatabse();
        sInstance.createDatabase();
    }

    /**
     * Builds a fresh helper from the provider's Context; attachInfo has set that Context before
     * onCreate calls this, and reCreateDatabase reuses it later.
     */
    private void createDatabase() {
        mDb = new DataBaseHelper(getContext());
    }

    static {
        // Each table gets a collection route and, for most, an item route whose "#" accepts only a
        // segment of digits, so the id that query concatenates into SQL is always numeric. Because
        // the two patterns differ in segment count, registering the item route first, as for
        // game_state and user_state, does not change which code a URI resolves to.
        sUriMatcher.addURI(AUTHORITY, USER_BASE_PATH, MATCH_USER);
        sUriMatcher.addURI(AUTHORITY, USER_BASE_PATH + "/#", MATCH_USER_ID);
        sUriMatcher.addURI(AUTHORITY, GRAPH_USER_BASE_PATH, MATCH_GRAPH_USER);
        sUriMatcher.addURI(AUTHORITY, GRAPH_USER_BASE_PATH + "/#", MATCH_GRAPH_USER_ID);
        sUriMatcher.addURI(AUTHORITY, PLACEHOLDER_BASE_PATH, MATCH_PLACEHOLDER);
        sUriMatcher.addURI(AUTHORITY, PLACEHOLDER_BASE_PATH + "/#", MATCH_PLACEHOLDER_ID);
        sUriMatcher.addURI(AUTHORITY, SHAREDROLE_BASE_PATH, MATCH_SHAREDROLE);
        sUriMatcher.addURI(AUTHORITY, SHAREDROLE_BASE_PATH + "/#", MATCH_SHAREDROLE_ID);
        sUriMatcher.addURI(AUTHORITY, DEPARTMENT_BASE_PATH, MATCH_DEPARTMENT);
        sUriMatcher.addURI(AUTHORITY, DEPARTMENT_BASE_PATH + "/#", MATCH_DEPARTMENT_ID);
        sUriMatcher.addURI(AUTHORITY, COMPANY_BASE_PATH, MATCH_COMPANY);
        sUriMatcher.addURI(AUTHORITY, COMPANY_BASE_PATH + "/#", MATCH_COMPANY_ID);
        sUriMatcher.addURI(AUTHORITY, GROUP_BASE_PATH, MATCH_GROUPS);
        sUriMatcher.addURI(AUTHORITY, GROUP_BASE_PATH + "/#", MATCH_GROUPS_ID);
        sUriMatcher.addURI(AUTHORITY, FIELD_DEFINITION_BASE_PATH, MATCH_FIELD_DEFINITION);
        sUriMatcher.addURI(AUTHORITY, FIELD_DEFINITION_BASE_PATH + "/#", MATCH_FIELD_DEFINITION_ID);
        sUriMatcher.addURI(AUTHORITY, SOCIAL_PROFILE_BASE_PATH, MATCH_SOCIAL_PROFILE);
        sUriMatcher.addURI(AUTHORITY, SOCIAL_PROFILE_BASE_PATH + "/#", MATCH_SOCIAL_PROFILE_ID);
        sUriMatcher.addURI(AUTHORITY, SOCIAL_PROFILE_PROVIDER_BASE_PATH, MATCH_SOCIAL_PROFILE_PROVIDER);
        sUriMatcher.addURI(AUTHORITY, SOCIAL_PROFILE_PROVIDER_BASE_PATH + "/#", MATCH_SOCIAL_PROFILE_PROVIDER_ID);
        sUriMatcher.addURI(AUTHORITY, STATUS_BASE_PATH, MATCH_STATUS);
        sUriMatcher.addURI(AUTHORITY, STATUS_BASE_PATH + "/#", MATCH_STATUS_ID);
        sUriMatcher.addURI(AUTHORITY, STATUS_TODAY_BASE_PATH, MATCH_STATUS_TODAY);
        sUriMatcher.addURI(AUTHORITY, STATUS_TODAY_BASE_PATH + "/#", MATCH_STATUS_TODAY_ID);
        sUriMatcher.addURI(AUTHORITY, STATUS_TYPE_BASE_PATH, MATCH_STATUS_TYPE);
        sUriMatcher.addURI(AUTHORITY, STATUS_TYPE_BASE_PATH + "/#", MATCH_STATUS_TYPE_ID);
        sUriMatcher.addURI(AUTHORITY, GAME_STATES_BASE_PATH + "/#", MATCH_GAME_STATE_ID);
        sUriMatcher.addURI(AUTHORITY, GAME_STATES_BASE_PATH, MATCH_GAME_STATES);
        sUriMatcher.addURI(AUTHORITY, USER_STATES_BASE_PATH + "/#", MATCH_USER_STATE_ID);
        sUriMatcher.addURI(AUTHORITY, USER_STATES_BASE_PATH, MATCH_USER_STATES);
        sUriMatcher.addURI(AUTHORITY, GRAPH_BASE_PATH, MATCH_GRAPH);
        sUriMatcher.addURI(AUTHORITY, GRAPH_BASE_PATH + "/#", MATCH_GRAPH_ID);
        // Announcement is registered only as a collection, so "announcement/3" yields NO_MATCH and
        // every method throws IllegalArgumentException for it.
        sUriMatcher.addURI(AUTHORITY, ANNOUNCEMENT_BASE_PATH, MATCH_ANNOUNCEMENT);
        sUriMatcher.addURI(AUTHORITY, RECOGNITION_BASE_PATH, MATCH_RECOGNITION);
        sUriMatcher.addURI(AUTHORITY, RECOGNITION_BASE_PATH + "/#", MATCH_RECOGNITION_ID);
    }

    /**
     * Runs once from super.attachInfo; the helper is created before sInstance is published, so an
     * instance reachable through sInstance already holds a helper. Returning true reports a
     * successful start.
     */
    @Override
    public boolean onCreate() {
        createDatabase();
        sInstance = this;
        return true;
    }

    /**
     * Accepts only collection URIs; an item URI such as "User/5" falls to the default and throws,
     * so removing one row means passing a selection like "_id=?" with its argument. The selection
     * goes to SQLiteDatabase.delete unchanged, where a null selection removes every row of the
     * table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        // Opened before matching, so even an unknown URI opens the writable database before the
        // exception is thrown.
        SQLiteDatabase sqldb = mDb.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case MATCH_USER:
                rowsDeleted = sqldb.delete(USER_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_GRAPH_USER:
                rowsDeleted = sqldb.delete(GRAPH_USER_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_PLACEHOLDER:
                rowsDeleted = sqldb.delete(PLACEHOLDER_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_SHAREDROLE:
                rowsDeleted = sqldb.delete(SHAREDROLE_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_DEPARTMENT:
                rowsDeleted = sqldb.delete(DEPARTMENT_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_COMPANY:
                rowsDeleted = sqldb.delete(COMPANY_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_GROUPS:
                rowsDeleted = sqldb.delete(GROUPS_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_FIELD_DEFINITION:
                rowsDeleted = sqldb.delete(FIELD_DEFINITION_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_SOCIAL_PROFILE:
                rowsDeleted = sqldb.delete(SOCIAL_PROFILE_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_SOCIAL_PROFILE_PROVIDER:
                rowsDeleted = sqldb.delete(SOCIAL_PROFILE_PROVIDER_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_STATUS:
                rowsDeleted = sqldb.delete(STATUS_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_STATUS_TODAY:
                rowsDeleted = sqldb.delete(STATUS_TODAY_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_STATUS_TYPE:
                rowsDeleted = sqldb.delete(STATUS_TYPE_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_GAME_STATES:
                rowsDeleted = sqldb.delete(GAME_STATE_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_USER_STATES:
                rowsDeleted = sqldb.delete(USER_STATE_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_GRAPH:
                rowsDeleted = sqldb.delete(GRAPH_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_ANNOUNCEMENT:
                rowsDeleted = sqldb.delete(ANNOUNCEMENT_TABLE_NAME, selection, selectionArgs);
                break;
            case MATCH_RECOGNITION:
                rowsDeleted = sqldb.delete(RECOGNITION_TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the URI as given are notified even when rowsDeleted is 0; requireNonNull
        // turns a missing Context into NullPointerException only after the rows are already gone.
        Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Returns one of two MIME strings shared by every table: CONTENT_TYPE for collection routes
     * and CONTENT_ITEM_TYPE for item routes, so the type tells callers whether a URI names one row
     * or many but not which table.
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case MATCH_USER:
            case MATCH_GRAPH_USER:
            case MATCH_PLACEHOLDER:
            case MATCH_SHAREDROLE:
            case MATCH_DEPARTMENT:
            case MATCH_COMPANY:
            case MATCH_GROUPS:
            case MATCH_FIELD_DEFINITION:
            case MATCH_SOCIAL_PROFILE:
            case MATCH_SOCIAL_PROFILE_PROVIDER:
            case MATCH_STATUS:
            case MATCH_STATUS_TODAY:
            case MATCH_STATUS_TYPE:
            case MATCH_GAME_STATES:
            case MATCH_USER_STATES:
            case MATCH_ANNOUNCEMENT:
            case MATCH_RECOGNITION:
            case MATCH_GRAPH:
                return BaseTable.CONTENT_TYPE;
            // MATCH_STATUS_TODAY_ID is registered for "status_today/#" but has no case in this
            // list, so such a URI reaches the default and throws.
            case MATCH_USER_ID:
            case MATCH_GRAPH_USER_ID:
            case MATCH_PLACEHOLDER_ID:
            case MATCH_SHAREDROLE_ID:
            case MATCH_DEPARTMENT_ID:
            case MATCH_COMPANY_ID:
            case MATCH_GROUPS_ID:
            case MATCH_FIELD_DEFINITION_ID:
            case MATCH_SOCIAL_PROFILE_ID:
            case MATCH_SOCIAL_PROFILE_PROVIDER_ID:
            case MATCH_STATUS_ID:
            case MATCH_STATUS_TYPE_ID:
            case MATCH_GAME_STATE_ID:
            case MATCH_USER_STATE_ID:
            case MATCH_GRAPH_ID:
            case MATCH_RECOGNITION_ID:
                return BaseTable.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Resolves the URI with repeated sUriMatcher.match calls, each giving the same code, to choose
     * both the table and the collection URI used for notification and as the return value. Only
     * collection routes are accepted; status_today is registered but has no branch here, so
     * inserting into it throws IllegalArgumentException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqldb = mDb.getWritableDatabase();
        Uri contentUri;
        long row;
        String tableName;
        if (sUriMatcher.match(uri) == MATCH_USER) {
            contentUri = User.CONTENT_URI;
            tableName = USER_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_GRAPH_USER) {
            contentUri = GraphUser.CONTENT_URI;
            tableName = GRAPH_USER_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_PLACEHOLDER) {
            contentUri = Placeholder.CONTENT_URI;
            tableName = PLACEHOLDER_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_SHAREDROLE) {
            contentUri = SharedRole.CONTENT_URI;
            tableName = SHAREDROLE_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_DEPARTMENT) {
            contentUri = Department.CONTENT_URI;
            tableName = DEPARTMENT_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_COMPANY) {
            contentUri = Company.CONTENT_URI;
            tableName = COMPANY_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_GROUPS) {
            contentUri = Group.CONTENT_URI;
            tableName = GROUPS_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_FIELD_DEFINITION) {
            contentUri = FieldDefinition.CONTENT_URI;
            tableName = FIELD_DEFINITION_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_SOCIAL_PROFILE) {
            contentUri = SocialProfile.CONTENT_URI;
            tableName = SOCIAL_PROFILE_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_SOCIAL_PROFILE_PROVIDER) {
            contentUri = SocialProfileProvider.CONTENT_URI;
            tableName = SOCIAL_PROFILE_PROVIDER_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_STATUS) {
            contentUri = Status.CONTENT_URI;
            tableName = STATUS_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_STATUS_TYPE) {
            contentUri = StatusType.CONTENT_URI;
            tableName = STATUS_TYPE_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_GAME_STATES) {
            contentUri = GameState.CONTENT_URI;
            tableName = GAME_STATE_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_USER_STATES) {
            contentUri = UserState.CONTENT_URI;
            tableName = USER_STATE_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_GRAPH) {
            contentUri = Graph.CONTENT_URI;
            tableName = GRAPH_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_ANNOUNCEMENT) {
            contentUri = Announcement.CONTENT_URI;
            tableName = ANNOUNCEMENT_TABLE_NAME;
        } else if (sUriMatcher.match(uri) == MATCH_RECOGNITION) {
            contentUri = Recognition.CONTENT_URI;
            tableName = RECOGNITION_TABLE_NAME;
        } else
            throw new IllegalArgumentException("Unknown URI " + uri);
        // The User table alone takes an upsert path: a failed insert is turned into an update of
        // the row that already holds the incoming key, matched by _id when values carry one and by
        // the user_id column otherwise.
        if (tableName.equals(USER_TABLE_NAME)) {
            try {
                // insertOrThrow, unlike insert, throws on a constraint violation instead of
                // returning -1, which is what lets the catch below run.
                row = sqldb.insertOrThrow(tableName, null, values);
            } catch (Exception e) {
                // the user already exists, so update the existing row instead
                if (values.containsKey(User._ID)) {
                    // In this branch row receives the count of updated rows from update, not a row
                    // id, so one matched row gives row 1; update has already sent its own
                    // notification on User.CONTENT_URI.
                    row = update(contentUri, values, User._ID + " =?", new String[]{values.getAsString(User._ID)});
                } else {
                    row = update(contentUri, values, "user_id =?", new String[]{values.getAsString("user_id")});
                }
            }
        } else {
            // Every other table uses CONFLICT_REPLACE: a row whose primary key already exists is
            // deleted and the new one inserted, so columns absent from values come back as NULL or
            // their default, e.g. synced_at -1 in Graph, rather than keeping old values. The call
            // returns the new rowid, or -1 on failure.
            row = sqldb.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        // If record is added successfully
        if (row > 0) {
            // Notifies the item URI built from row, e.g. the company collection URI with /42
            // appended for rowid 42, yet returns the bare collection URI; a row of 0 or below,
            // including -1 from a failed insert, skips this and reaches the SQLException.
            Objects.requireNonNull(getContext()).getContentResolver().notifyChange(ContentUris.withAppendedId(contentUri, row), null);
            return contentUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Builds the query with SQLiteQueryBuilder: setTables picks the table from the match code and,
     * for item routes, appendWhere adds an id condition that SQLite ANDs with the caller's
     * selection. Grouping and having are always null, and the cursor comes from the readable
     * database.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case MATCH_USER:
                queryBuilder.setTables(USER_TABLE_NAME);
                break;
            case MATCH_USER_ID:
                // The last segment is concatenated into the SQL unquoted; the "#" route guarantees
                // it is all digits, so "User/7" yields the condition _id=7.
                queryBuilder.appendWhere(User._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(USER_TABLE_NAME);
                break;
            case MATCH_GRAPH_USER:
                queryBuilder.setTables(GRAPH_USER_TABLE_NAME);
                break;
            case MATCH_GRAPH_USER_ID:
                queryBuilder.appendWhere(GraphUser._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(GRAPH_USER_TABLE_NAME);
                break;
            case MATCH_PLACEHOLDER:
                queryBuilder.setTables(PLACEHOLDER_TABLE_NAME);
                break;
            case MATCH_PLACEHOLDER_ID:
                queryBuilder.appendWhere(Placeholder._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(PLACEHOLDER_TABLE_NAME);
                break;
            case MATCH_SHAREDROLE:
                queryBuilder.setTables(SHAREDROLE_TABLE_NAME);
                break;
            case MATCH_SHAREDROLE_ID:
                queryBuilder.appendWhere(SharedRole._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(SHAREDROLE_TABLE_NAME);
                break;
            case MATCH_DEPARTMENT:
                queryBuilder.setTables(DEPARTMENT_TABLE_NAME);
                break;
            case MATCH_DEPARTMENT_ID:
                queryBuilder.appendWhere(Department._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(DEPARTMENT_TABLE_NAME);
                break;
            case MATCH_COMPANY:
                queryBuilder.setTables(COMPANY_TABLE_NAME);
                break;
            case MATCH_COMPANY_ID:
                queryBuilder.appendWhere(Company._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(COMPANY_TABLE_NAME);
                break;
            case MATCH_GROUPS:
                queryBuilder.setTables(GROUPS_TABLE_NAME);
                break;
            case MATCH_GROUPS_ID:
                queryBuilder.appendWhere(Group._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(GROUPS_TABLE_NAME);
                break;
            case MATCH_GAME_STATES:
                queryBuilder.setTables(GAME_STATE_TABLE_NAME);
                break;
            case MATCH_GAME_STATE_ID:
                // GameState has no _id column; its primary key is user_id, so "game_state/12"
                // selects the row whose user_id is 12.
                queryBuilder.appendWhere(GameState.USER_ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(GAME_STATE_TABLE_NAME);
                break;
            case MATCH_USER_STATES:
                queryBuilder.setTables(USER_STATE_TABLE_NAME);
                break;
            case MATCH_USER_STATE_ID:
                queryBuilder.appendWhere(UserState._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(USER_STATE_TABLE_NAME);
                break;
            case MATCH_FIELD_DEFINITION:
                queryBuilder.setTables(FIELD_DEFINITION_TABLE_NAME);
                break;
            case MATCH_FIELD_DEFINITION_ID:
                queryBuilder.appendWhere(FieldDefinition._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(FIELD_DEFINITION_TABLE_NAME);
                break;
            case MATCH_SOCIAL_PROFILE_PROVIDER:
                queryBuilder.setTables(SOCIAL_PROFILE_PROVIDER_TABLE_NAME);
                break;
            case MATCH_SOCIAL_PROFILE_PROVIDER_ID:
                queryBuilder.appendWhere(SocialProfileProvider._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(SOCIAL_PROFILE_PROVIDER_TABLE_NAME);
                break;
            case MATCH_STATUS:
                queryBuilder.setTables(STATUS_TABLE_NAME);
                break;
            case MATCH_STATUS_ID:
                queryBuilder.appendWhere(Status._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(STATUS_TABLE_NAME);
                break;
            // status_today has only this collection case; its registered item route has none and
            // falls to the default.
            case MATCH_STATUS_TODAY:
                queryBuilder.setTables(STATUS_TODAY_TABLE_NAME);
                break;
            case MATCH_STATUS_TYPE:
                queryBuilder.setTables(STATUS_TYPE_TABLE_NAME);
                break;
            case MATCH_STATUS_TYPE_ID:
                queryBuilder.appendWhere(StatusType._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(STATUS_TYPE_TABLE_NAME);
                break;
            case MATCH_GRAPH:
                queryBuilder.setTables(GRAPH_TABLE_NAME);
                break;
            case MATCH_GRAPH_ID:
                queryBuilder.appendWhere(Graph._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(GRAPH_TABLE_NAME);
                break;
            case MATCH_ANNOUNCEMENT:
                queryBuilder.setTables(ANNOUNCEMENT_TABLE_NAME);
                break;
                case MATCH_RECOGNITION:
                queryBuilder.setTables(RECOGNITION_TABLE_NAME);
                break;
            case MATCH_RECOGNITION_ID:
                // Recognition._ID holds "id", so "recognition/9" filters on id=9, unlike the "_id"
                // filter of the other tables.
                queryBuilder.appendWhere(Recognition._ID + "=" + uri.getLastPathSegment());
                queryBuilder.setTables(RECOGNITION_TABLE_NAME);
                break;
            default:
                // Unlike the other methods, this message leaves out the URI.
                throw new IllegalArgumentException("Unknown URI");
        }
        cursor = queryBuilder.query(mDb.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Ties the cursor to the queried URI, so its observers hear of later delete, update and
        // insert calls that notify this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Like delete, accepts only collection URIs and passes selection and selectionArgs straight to
     * SQLiteDatabase.update, where a null selection updates every row. It also serves insert's
     * User fallback, which calls it with User.CONTENT_URI, a URI that matches MATCH_USER.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rowsUpdated;
        SQLiteDatabase sqldb = mDb.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case MATCH_USER:
                rowsUpdated = sqldb.update(USER_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_GRAPH_USER:
                rowsUpdated = sqldb.update(GRAPH_USER_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_PLACEHOLDER:
                rowsUpdated = sqldb.update(PLACEHOLDER_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_SHAREDROLE:
                rowsUpdated = sqldb.update(SHAREDROLE_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_DEPARTMENT:
                rowsUpdated = sqldb.update(DEPARTMENT_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_COMPANY:
                rowsUpdated = sqldb.update(COMPANY_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_GROUPS:
                rowsUpdated = sqldb.update(GROUPS_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_FIELD_DEFINITION:
                rowsUpdated = sqldb.update(FIELD_DEFINITION_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_SOCIAL_PROFILE:
                rowsUpdated = sqldb.update(SOCIAL_PROFILE_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_SOCIAL_PROFILE_PROVIDER:
                rowsUpdated = sqldb.update(SOCIAL_PROFILE_PROVIDER_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_STATUS:
                rowsUpdated = sqldb.update(STATUS_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_STATUS_TYPE:
                rowsUpdated = sqldb.update(STATUS_TYPE_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_STATUS_TODAY:
                rowsUpdated = sqldb.update(STATUS_TODAY_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_GAME_STATES:
                rowsUpdated = sqldb.update(GAME_STATE_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_USER_STATES:
                rowsUpdated = sqldb.update(USER_STATE_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_GRAPH:
                rowsUpdated = sqldb.update(GRAPH_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_ANNOUNCEMENT:
                rowsUpdated = sqldb.update(ANNOUNCEMENT_TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATCH_RECOGNITION:
                rowsUpdated = sqldb.update(RECOGNITION_TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when no row changed, so observers may requery after a zero-row update.
        Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Runs before onCreate, because super.attachInfo is what calls onCreate; both checks therefore
     * stop a provider with bad manifest info before any database helper is built.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        if (info == null) {
            throw new NullPointerException("BeldaraSDK ProviderInfo cannot be null.");
        }
        // Rejects one specific manifest authority; the compared string differs from AUTHORITY, and
        // the matcher routes only URIs that carry AUTHORITY, whatever authority the manifest
        // declares.
        if ("com.beldara.sdk.BeldaraContentProvider".equals(info.authority)) {
            throw new IllegalStateException("Incorrect provider authority in manifest. Most likely due to a "
                    + "missing applicationId variable in application's build.gradle.");
        }
        super.attachInfo(context, info);
    }

    /**
     * Common parent of the table classes: it holds the two MIME strings that getType returns for
     * every table and the createTable hook, which each subclass implements to return its CREATE
     * TABLE IF NOT EXISTS statement. These members have no access modifier, so only code in this
     * package can reach them.
     */
    public abstract static class BaseTable {
        static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.beldara.device";
        static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.beldara.user";

        abstract String createTable();
    }

    /**
     * Column names and content URI of the User table; CONTENT_URI is built from USER_TABLE_NAME,
     * whose text equals USER_BASE_PATH, so it matches the MATCH_USER route.
     */
    public static class User extends BaseTable {
        public static final String _ID = "_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String MIDDLE_NAME = "middle_name";
        public static final String NICKNAME = "nickname";
        public static final String PHONE = "phone";
        public static final String OFFICE_PHONE = "office_phone";
        public static final String JOB_TITLE = "job_title";
        public static final String ROLES = "roles";
        public static final String EMAIL = "email";
        public static final String BIO = "bio";
        public static final String AVATAR_URLS = "avatar_urls";
        public static final String SKILLS = "skills";
        public static final String INTERESTS = "interests";
        public static final String START_DATE = "start_date";
        public static final String START_DATE_TIME = "start_date_time";
        public static final String START_DATE_YEAR = "start_date_year";
        public static final String START_DATE_MONTH = "start_date_month";
        public static final String START_DATE_DAY = "start_date_day";
        public static final String PHONE_MESSAGE_CHANNEL = "phone_message_channel";
        public static final String EMAIL_MESSAGE_CHANNEL = "email_message_channel";
        public static final String SOCIAL_AVATAR_ID = "social_avatar_id";
        public static final String APPS = "apps";
        public static final String BIRTH_DATE = "birth_date";
        public static final String BIRTH_DATE_TIME = "birth_date_time";
        public static final String BIRTH_DATE_YEAR = "birth_date_year";
        public static final String BIRTH_DATE_MONTH = "birth_date_month";
        public static final String BIRTH_DATE_DAY = "birth_date_day";
        public static final String PRIVACY_ACCEPTED = "privacy_accepted";
        public static final String SOCIAL_PROFILES = "social_profiles";
        public static final String CUSTOM_FIELDS = "custom_fields";
        public static final String SYNC_TO_PHONE = "sync_to_phone";
        public static final String ANNIVERSARY_NOTIFIED = "anniversary_notified";
        public static final String BIRTHDAY_NOTIFIED = "birthday_notified";
        public static final String REPORTS_TO_ID = "reports_to_id";
        public static final String UPDATED_AT = "updated_at";
        public static final String LINKS = "links";
        public static final String CREATED_AT = "created_at";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + USER_TABLE_NAME);

        /**
         * IF NOT EXISTS makes this a no-op when the table is already present, so a column added
         * here reaches only a newly created database, not an existing one. _id is INTEGER PRIMARY
         * KEY, an alias for SQLite's rowid, which is why insert's row value equals the stored _id.
         */
        String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + USER_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    PRIVACY_ACCEPTED + " BOOLEAN" + ", " +
                    FIRST_NAME + " VARCHAR" + ", " +
                    LAST_NAME + " VARCHAR" + ", " +
                    MIDDLE_NAME + " VARCHAR" + ", " +
                    NICKNAME + " VARCHAR" + ", " +
                    PHONE + " VARCHAR" + ", " +
                    OFFICE_PHONE + " VARCHAR" + ", " +
                    JOB_TITLE + " VARCHAR" + ", " +
                    ROLES + " VARCHAR" + ", " +
                    EMAIL + " VARCHAR" + ", " +
                    BIO + " VARCHAR" + ", " +
                    AVATAR_URLS + " VARCHAR" + ", " +
                    SKILLS + " VARCHAR" + ", " +
                    INTERESTS + " VARCHAR" + ", " +
                    BIRTH_DATE + " VARCHAR" + ", " +
                    BIRTH_DATE_TIME + " INTEGER" + ", " +
                    BIRTH_DATE_YEAR + " INTEGER" + ", " +
                    BIRTH_DATE_MONTH + " INTEGER" + ", " +
                    BIRTH_DATE_DAY + " INTEGER" + ", " +
                    START_DATE + " VARCHAR" + ", " +
                    START_DATE_TIME + " INTEGER" + ", " +
                    START_DATE_YEAR + " INTEGER" + ", " +
                    START_DATE_MONTH + " INTEGER" + ", " +
                    START_DATE_DAY + " INTEGER" + ", " +
                    PHONE_MESSAGE_CHANNEL + " BOOLEAN" + ", " +
                    EMAIL_MESSAGE_CHANNEL + " BOOLEAN" + ", " +
                    SOCIAL_AVATAR_ID + " INTEGER" + ", " +
                    SOCIAL_PROFILES + " VARCHAR" + ", " +
                    CUSTOM_FIELDS + " VARCHAR" + ", " +
                    APPS + " VARCHAR" + ", " +
                    SYNC_TO_PHONE + " INTEGER" + "," +
                    ANNIVERSARY_NOTIFIED + " INTEGER" + "," +
                    BIRTHDAY_NOTIFIED + " INTEGER" + "," +
                    REPORTS_TO_ID + " INTEGER" + ", " +
                    UPDATED_AT + " VARCHAR" + ", " +
                    LINKS + " VARCHAR" + ", " +
                    CREATED_AT + " VARCHAR )";
        }
    }

    /**
     * Extends User without overriding createTable, so its createTable returns the User table
     * statement and it inherits User's column names; it adds only GENDER and a CONTENT_URI that
     * hides User's and points at the user_state route.
     */
    public static class UserState extends User {
        public static final String GENDER = "gender";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + USER_STATES_BASE_PATH);
    }

    /**
     * Column set of the GraphUser table, every one of which also appears among User's columns.
     */
    public static class GraphUser extends BaseTable {
        public static final String _ID = "_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String JOB_TITLE = "job_title";
        public static final String AVATAR_URLS = "avatar_urls";
        public static final String UPDATED_AT = "updated_at";
        public static final String CREATED_AT = "created_at";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + GRAPH_USER_TABLE_NAME);
        /**
         * Five columns, without updated_at and created_at, usable as a query projection; their
         * order here fixes the cursor column indexes a caller reads.
         */
        public static final String[] tableColumns = new String[]{_ID, FIRST_NAME, LAST_NAME, JOB_TITLE, AVATAR_URLS};

        String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + GRAPH_USER_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    JOB_TITLE + " VARCHAR" + ", " +
                    FIRST_NAME + " VARCHAR" + ", " +
                    LAST_NAME + " VARCHAR" + ", " +
                    AVATAR_URLS + " VARCHAR" + "," +
                    UPDATED_AT + " VARCHAR" + ", " +
                    CREATED_AT + " VARCHAR )";
        }
    }

    public static class Placeholder extends BaseTable {
        public static final String _ID = "_id";
        public static final String JOB_TITLE = "job_title";
        public static final String DESCRIPTION = "description";
        /**
         * SQLite has no boolean type; a BOOLEAN column gets NUMERIC affinity, and Boolean values
         * from ContentValues are bound as 1 or 0.
         */
        public static final String HIRING = "hiring";
        public static final String HIRING_STATUS_UPDATED_AT = "hiring_status_updated_at";
        public static final String AVATAR_URLS = "avatar_urls";
        public static final String UPDATED_AT = "updated_at";
        public static final String CREATED_AT = "created_at";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PLACEHOLDER_TABLE_NAME);

        /**
         * _id is declared VARCHAR PRIMARY KEY, which is not a rowid alias: SQLite keeps a separate
         * rowid, and insert returns and notifies with that rowid, not the _id string. The primary
         * key still acts as the unique key that CONFLICT_REPLACE resolves on.
         */
        String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + PLACEHOLDER_TABLE_NAME + " (" +
                    _ID + " VARCHAR PRIMARY KEY, " +
                    JOB_TITLE + " VARCHAR" + ", " +
                    DESCRIPTION + " VARCHAR" + ", " +
                    HIRING + " BOOLEAN" + ", " +
                    HIRING_STATUS_UPDATED_AT + " INTEGER" + ", " +
                    AVATAR_URLS + " VARCHAR" + ", " +
                    UPDATED_AT + " VARCHAR" + ", " +
                    CREATED_AT + " VARCHAR )";
        }
    }

    public static class SharedRole extends BaseTable {
        public static final String _ID = "_id";
        public static final String JOB_TITLE = "job_title";
        public static final String GRAPHABLES = "graphables";
        public static final String UPDATED_AT = "updated_at";
        public static final String CREATED_AT = "created_at";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SHAREDROLE_TABLE_NAME);

        /**
         * Same text primary-key layout as Placeholder, so the rowid used in insert's notification
         * is independent of _id.
         */
        String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + SHAREDROLE_TABLE_NAME + " (" +
                    _ID + " VARCHAR PRIMARY KEY, " +
                    JOB_TITLE + " VARCHAR" + ", " +
                    GRAPHABLES + " VARCHAR" + ", " +
                    UPDATED_AT + " VARCHAR" + ", " +
                    CREATED_AT + " VARCHAR )";
        }
    }

    public static class Department extends BaseTable {
        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String COLOR = "color";
        public static final String PARENT = "parent";
        public static final String CHILDREN = "children";
        public static final String DESCRIPTION = "description";
        public static final String UPDATED_AT = "updated_at";
        public static final String CREATED_AT = "created_at";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DEPARTMENT_TABLE_NAME);

        /**
         * PARENT and CHILDREN are plain VARCHAR columns with no REFERENCES clause, so SQLite does
         * not check that they name existing Department rows.
         */
        String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + DEPARTMENT_TABLE_NAME + " (" +
                    _ID + " VARCHAR PRIMARY KEY, " +
                    NAME + " VARCHAR" + ", " +
                    COLOR + " VARCHAR" + ", " +
                    PARENT + " VARCHAR" + ", " +
                    CHILDREN + " VARCHAR" + ", " +
                    DESCRIPTION + " VARCHAR" + ", " +
                    UPDATED_AT + " VARCHAR" + ", " +
                    CREATED_AT + " VARCHAR )";
        }
    }

    /**
     * CONTENT_URI uses the lowercase route "company", which differs from the table name "Company";
     * a URI built from COMPANY_TABLE_NAME would not match any route.
     */
    public static class Company extends BaseTable {
        public static final String _ID = "_id";
        public static final String URL = "url";
        public static final String EMAIL = "email";
        public static final String NAME = "name";
        public static final String CONTACT_NAME = "contact_name";
        public static final String DOMAIN = "domain";
        /**
         * The stored column name is feature_data2, so raw SQL or projections against this table
         * must use that text.
         */
        public static final String FEATURE_DATA = "feature_data2";
        public static final String LOGO_URLS = "logo_urls";
        public static final String PHONE = "phone";
        public static final String TERMINOLOGY = "terminology";
        public static final String TERMINOLOGY_PLURAL = "terminology_plural";
        public static final String THEME = "theme";
        public static final String ORG_CHART_FIELD_LIST = "org_chart_field_list";
        public static final String SELECTED = "selected";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + COMPANY_BASE_PATH);

        /**
         * BLOB columns have no affinity, so SQLite keeps whatever value is bound, text or bytes,
         * without conversion.
         */
        String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + COMPANY_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    CONTACT_NAME + " VARCHAR" + ", " +
                    DOMAIN + " VARCHAR" + ", " +
                    EMAIL + " VARCHAR" + ", " +
                    FEATURE_DATA + " BLOB" + ", " +
                    LOGO_URLS + " BLOB" + ", " +
                    NAME + " VARCHAR" + ", " +
                    PHONE + " VARCHAR" + ", " +
                    SELECTED + " BOOLEAN" + ", " +
                    THEME + " BLOB" + ", " +
                    TERMINOLOGY + " BLOB" + "," +
                    TERMINOLOGY_PLURAL + " BLOB" + "," +
                    ORG_CHART_FIELD_LIST + " BLOB" + "," +
                    URL + " VARCHAR)";
        }
    }

    /**
     * CONTENT_URI is built from GROUP_BASE_PATH, so it matches MATCH_GROUPS even though the table
     * is named Groups.
     */
    public static class Group extends BaseTable {
        public static final String _ID = "_id";
        public static final String LOGO_URLS = "logo_urls";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String ADDRESS = "address";
        public static final String TYPE = "type";
        public static final String LEADER = "leader";
        public static final String USER_IDS = "user_ids";
        public static final String MEMBERSHIP_COUNT = "membership_count";
        public static final String VISIBLE_TO_GROUP = "visible_to_group";
        public static final String VISIBLE_TO_OTHER = "visible_to_other";
        public static final String VISIBLE_TO_OWNER = "visible_to_owner";
        public static final String EDITABLE_BY_OWNER = "editable_by_owner";
        public static final String UPDATED_AT = "updated_at";
        public static final String CREATED_AT = "created_at";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + GROUP_BASE_PATH);

        /**
         * LEADER and USER_IDS are BLOB columns, so any serialized value is stored unchanged;
         * MEMBERSHIP_COUNT is a separate INTEGER that SQLite does not keep in step with USER_IDS.
         */
        String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + GROUPS_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    LOGO_URLS + " BLOB" + ", " +
                    NAME + " VARCHAR" + ", " +
                    DESCRIPTION + " VARCHAR" + ", " +
                    ADDRESS + " VARCHAR" + ", " +
                    TYPE + " VARCHAR" + ", " +
                    LEADER + " BLOB" + ", " +
                    USER_IDS + " BLOB" + ", " +
                    MEMBERSHIP_COUNT + " INTEGER" + ", " +
                    VISIBLE_TO_GROUP + " BOOLEAN" + ", " +
                    VISIBLE_TO_OTHER + " BOOLEAN" + ", " +
                    VISIBLE_TO_OWNER + " BOOLEAN" + ", " +
                    EDITABLE_BY_OWNER + " BOOLEAN" + ", " +
                    UPDATED_AT + " VARCHAR" + ", " +
                    CREATED_AT + " VARCHAR " + ")";

        }
    }

    public static class FieldDefinition extends BaseTable {
        public static final String _ID = "_id";
        public static final String FIELD_NAME = "field_name";
        public static final String FIELD_TYPE = "field_type";
        public static final String MULTIPLE = "multiple";
        public static final String LONG = "long";
        public static final String NAME = "name";
        public static final String SORT_ORDER = "sort_order";
        public static final String VALID_VALUES = "valid_values";
        public static final String REQUIRED = "required";
        public static final String HINT = "hint";
        public static final String PLACEHOLDER = "placeholder";
        public static final String VISIBLE_TO_GROUP = "visible_to_group";
        public static final String VISIBLE_TO_OTHER = "visible_to_other";
        public static final String VISIBLE_TO_OWNER = "visible_to_owner";
        public static final String EDITABLE_BY_OWNER = "editable_by_owner";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + FIELD_DEFINITION_BASE_PATH);

        /**
         * SORT_ORDER is INTEGER, so ORDER BY sort_order compares numerically: 2 sorts before 10,
         * whereas a text column would place "10" first.
         */
        String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + FIELD_DEFINITION_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    FIELD_NAME + " VARCHAR" + ", " +
                    FIELD_TYPE + " VARCHAR" + ", " +
                    MULTIPLE + " BOOLEAN" + ", " +
                    LONG + " BOOLEAN" + ", " +
                    NAME + " VARCHAR" + ", " +
                    SORT_ORDER + " INTEGER" + ", " +
                    VALID_VALUES + " BLOB" + "," +
                    REQUIRED + " BOOLEAN" + "," +
                    HINT + " VARCHAR" + "," +
                    PLACEHOLDER + " VARCHAR" + "," +
                    VISIBLE_TO_GROUP + " BOOLEAN" + ", " +
                    VISIBLE_TO_OTHER + " BOOLEAN" + ", " +
                    VISIBLE_TO_OWNER + " BOOLEAN" + ", " +
                    EDITABLE_BY_OWNER + " BOOLEAN)";
        }
    }

    public static class SocialProfile extends BaseTable {
        public static final String _ID = "_id";
        public static final String AVATAR_URLS = "avatar_urls";
        /**
         * An INTEGER column with no REFERENCES clause, so SQLite enforces no link to the
         * SocialProfileProvider table and deletes nothing here when a provider row goes.
         */
        public static final String SOCIAL_PROFILE_PROVIDER_ID = "social_profile_provider_id";
        public static final String URL = "url";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SOCIAL_PROFILE_BASE_PATH);

        @Override
        String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + SOCIAL_PROFILE_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    AVATAR_URLS + " BLOB" + ", " +
                    SOCIAL_PROFILE_PROVIDER_ID + " INTEGER" + ", " +
                    URL + " VARCHAR)";
        }
    }

    public static class SocialProfileProvider extends BaseTable {
        public static final String _ID = "_id";
        public static final String FEATURED = "featured";
        public static final String ICON_URLS = "icon_urls";
        public static final String NAME = "name";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SOCIAL_PROFILE_PROVIDER_BASE_PATH);

        String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + SOCIAL_PROFILE_PROVIDER_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    FEATURED + " BOOLEAN" + ", " +
                    ICON_URLS + " BLOB" + ", " +
                    NAME + " VARCHAR)";
        }
    }

    public static class Status extends BaseTable {
        public static final String _ID = "_id";
        public static final String ALL_DAY = "all_day";
        public static final String CREATED_AT = "created_at";
        public static final String UPDATED_AT = "updated_at";
        public static final String STARTS_AT = "starts_at";
        public static final String STARTS_AT_TIME = "starts_at_time";
        public static final String ENDS_AT = "ends_at";
        public static final String ENDS_AT_TIME = "ends_at_time";
        public static final String MESSAGE = "message";
        public static final String TIME_PERIOD = "time_period";
        public static final String USER_ID = "user_id";
        public static final String STATUS_TYPE_ID = "status_type_id";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + STATUS_BASE_PATH);

        @Override
        String createTable() {
            // Start and end each appear twice, as VARCHAR text and as INTEGER; range filters and
            // sorting on the INTEGER columns compare numerically, while comparisons on the text
            // columns are lexicographic.
            return "CREATE TABLE IF NOT EXISTS " + STATUS_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    ALL_DAY + " BOOLEAN" + ", " +
                    CREATED_AT + " VARCHAR" + ", " +
                    UPDATED_AT + " VARCHAR" + ", " +
                    STARTS_AT + " VARCHAR" + ", " +
                    STARTS_AT_TIME + " INTEGER" + ", " +
                    ENDS_AT + " VARCHAR" + ", " +
                    ENDS_AT_TIME + " INTEGER" + ", " +
                    MESSAGE + " VARCHAR" + ", " +
                    TIME_PERIOD + " VARCHAR" + ", " +
                    USER_ID + " INTEGER" + ", " +
                    STATUS_TYPE_ID + " INTEGER)";
        }
    }

    public static class StatusType extends BaseTable {
        public static final String _ID = "_id";
        public static final String AVAILABLE = "available";
        public static final String COLOR = "color";
        public static final String ICON = "icon";
        public static final String NAME = "name";
        public static final String PLACEHOLDER = "placeholder";
        public static final String SLUG = "slug";
        public static final String SORT_ORDER = "sort_order";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + STATUS_TYPE_BASE_PATH);

        @Override
        String createTable() {
            // Only _id is unique here; nothing stops two rows from sharing a slug or a name.
            return "CREATE TABLE IF NOT EXISTS " + STATUS_TYPE_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    AVAILABLE + " BOOLEAN" + ", " +
                    COLOR + " VARCHAR" + ", " +
                    ICON + " VARCHAR" + "," +
                    NAME + " VARCHAR" + ", " +
                    PLACEHOLDER + " VARCHAR" + "," +
                    SLUG + " VARCHAR" + ", " +
                    SORT_ORDER + " INTEGER)";
        }
    }

    public static class GameState extends BaseTable {
        public static final String USER_ID = "user_id";
        public static final String PCT_SCORE = "pct_score";
        public static final String SCORES = "scores";
        public static final String TOTAL_SCORE = "total_score";
        public static final String UPDATED_AT = "updated_at";
        public static final String ROUND_CHANGES = "round_changes";
        public static final String GENDER = "gender";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + GAME_STATES_BASE_PATH);

        @Override
        String createTable() {
            // USER_ID is the INTEGER PRIMARY KEY and so the rowid alias: there is one row per
            // user_id, and an insert with an existing user_id replaces that row under
            // CONFLICT_REPLACE. query's item route filters on this column.
            return "CREATE TABLE IF NOT EXISTS " + GAME_STATE_TABLE_NAME + " (" +
                    USER_ID + " INTEGER PRIMARY KEY, " +
                    PCT_SCORE + " INTEGER" + ", " +
                    SCORES + " VARCHAR" + ", " +
                    TOTAL_SCORE + " INTEGER" + ", " +
                    UPDATED_AT + " VARCHAR" + ", " +
                    ROUND_CHANGES + " VARCHAR" + "," +
                    GENDER + " VARCHAR)";
        }

    }

    public static class Graph extends BaseTable {
        public static final String _ID = "_id";
        public static final String PARENT_ID = "parent_id";
        public static final String ROOT = "root";
        public static final String TYPE = "type";
        public static final String DATA_ID = "data_id";
        public static final String PREDICATE = "predicate";
        public static final String UPDATED_AT = "updated_at";
        public static final String CREATED_AT = "created_at";
        public static final String DELETED_AT = "deleted_at";
        public static final String SYNCED_AT = "synced_at";
        public static final String SORT_ORDER = "sort_order";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + GRAPH_BASE_PATH);

        String createTable() {
            // SYNCED_AT defaults to -1, so a row inserted without it reads -1; because insert uses
            // CONFLICT_REPLACE, re-inserting an existing _id without synced_at also resets it to
            // -1. PARENT_ID has no REFERENCES clause.
            return "CREATE TABLE IF NOT EXISTS " + GRAPH_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    PARENT_ID + " INTEGER" + ", " +
                    ROOT + " BOOLEAN" + ", " +
                    TYPE + " VARCHAR" + ", " +
                    DATA_ID + " VARCHAR" + ", " +
                    PREDICATE + " VARCHAR" + ", " +
                    UPDATED_AT + " VARCHAR" + ", " +
                    DELETED_AT + " VARCHAR" + ", " +
                    CREATED_AT + " VARCHAR" + ", " +
                    SORT_ORDER + " INTEGER" + ", " +
                    SYNCED_AT + " INTEGER DEFAULT -1)";
        }
    }

    public static class Announcement extends BaseTable {
        /**
         * The key column is named "id", not "_id"; CursorAdapter requires a column named _id,
         * which this table provides only if a projection aliases it.
         */
        public static final String _ID = "id";
        public static final String MESSAGE = "message";
        public static final String STARTS_AT = "starts_at";
        public static final String STARTS_AT_TIME = "starts_at_time";
        public static final String ENDS_AT = "ends_at";
        public static final String ENDS_AT_TIME = "ends_at_time";
        public static final String LAST_EDITED_AT = "last_edited_at";
        public static final String LAST_EDITED_AT_TIME = "last_edited_at_time";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ANNOUNCEMENT_BASE_PATH);

        @Override
        String createTable() {
            // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows: with ids 1 to 5 present
            // and 5 deleted, the next insert gets 6, not 5. With no item route for announcements,
            // a row's id surfaces only in insert's notification URI and in query results.
            return "CREATE TABLE IF NOT EXISTS " + ANNOUNCEMENT_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    MESSAGE + " VARCHAR" + ", " +
                    STARTS_AT + " VARCHAR" + ", " +
                    ENDS_AT + " VARCHAR" + ", " +
                    LAST_EDITED_AT + " VARCHAR" + ", " +
                    STARTS_AT_TIME + " INTEGER" + ", " +
                    ENDS_AT_TIME + " INTEGER" + ", " +
                    LAST_EDITED_AT_TIME + " INTEGER)";
        }
    }

    public static class Recognition extends BaseTable {
        public static final String _ID = "id";
        public static final String MESSAGE = "message";
        public static final String RECIPIENT_ID = "recipient_id";
        public static final String SENDER_ID = "sender_id";
        public static final String LIKED_BY = "liked_by";
        public static final String CREATED_AT = "created_at";
        public static final String UPDATED_AT = "updated_at";
        public static final String CREATED_AT_TIME = "created_at_time";
        public static final String UPDATED_AT_TIME = "updated_at_time";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + RECOGNITION_BASE_PATH);

        @Override
        String createTable() {
            // "id" is INTEGER PRIMARY KEY without AUTOINCREMENT, so after the highest id is
            // deleted the next insert may receive that same id again; LIKED_BY is free text whose
            // structure SQLite does not enforce.
            return "CREATE TABLE IF NOT EXISTS " + RECOGNITION_TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    MESSAGE + " VARCHAR" + ", " +
                    RECIPIENT_ID + " INTEGER" + ", " +
                    SENDER_ID + " INTEGER" + ", " +
                    LIKED_BY + " VARCHAR" + ", " +
                    CREATED_AT + " VARCHAR" + ", " +
                    UPDATED_AT + " VARCHAR" + ", " +
                    CREATED_AT_TIME + " INTEGER" + ", " +
                    UPDATED_AT_TIME + " INTEGER)";
        }
    }
}
