/*
 * Opens and maintains the local SQLite database behind the content provider. Creation runs the
 * CREATE statement that each entry of the tables array supplies, then builds the UserState view
 * and the Graph indexes. Upgrading adds any missing User and Placeholder columns after probing the
 * live schema, then runs creation again, which also clears the API cache. Static helpers read
 * column names and types, and can rebuild a table without some of its columns.
 */
package com.beldara.sdk.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.text.TextUtils;

import com.beldara.sdk.api.BeldaraApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.vrallev.android.context.AppContext;

public class DataBaseHelper extends SQLiteOpenHelper
{
    /**
     * The database file takes its name from the provider class's simple name; deleteDatabse uses
     * the same name.
     */
    private static final String DATABASE_NAME = BeldaraContentProvider.class.getSimpleName();
    /**
     * Raising this number makes the framework call onUpgrade on installed databases.
     */
    private static final int DATABASE_VERSION = 70;

    /**
     * Tables are created in array order, and each entry supplies its own CREATE statement.
     */
    private static BeldaraContentProvider.BaseTable[] tables = {
            new BeldaraContentProvider.User(),
            new BeldaraContentProvider.GraphUser(),
            new BeldaraContentProvider.Placeholder(),
            new BeldaraContentProvider.Department(),
            new BeldaraContentProvider.SharedRole(),
            new BeldaraContentProvider.FieldDefinition(),
            new BeldaraContentProvider.Company(),
            new BeldaraContentProvider.Group(),
            new BeldaraContentProvider.SocialProfile(),
            new BeldaraContentProvider.SocialProfileProvider(),
            new BeldaraContentProvider.Status(),
            new BeldaraContentProvider.StatusType(),
            new BeldaraContentProvider.GameState(),
            new BeldaraContentProvider.Graph(),
            new BeldaraContentProvider.GameState(),
            new BeldaraContentProvider.Announcement(),
            new BeldaraContentProvider.Recognition()
    };

    DataBaseHelper (Context context)
    {
        // The cursor factory returns a plain SQLiteCursor. The empty onCorruption replaces the
        // default handler, so the framework does not delete a corrupt file.
        super(context, DATABASE_NAME,
                new SQLiteDatabase.CursorFactory() {
                    @Override
                    public Cursor newCursor(SQLiteDatabase db,
                                            SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                        return new SQLiteCursor(masterQuery, editTable, query);
                    }
                }, DATABASE_VERSION,
                new DatabaseErrorHandler() {
                    @Override
                    public void onCorruption(SQLiteDatabase dbObj) {
                        // do nothing - override default behavior
                    }
                });
    }

    public void deleteDatabse() {
        AppContext.get().deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The API cache is cleared every time creation runs, and creation also runs at the end of
        // each upgrade.
        BeldaraApi.getsInstance().clearCache();
        for(BeldaraContentProvider.BaseTable table:tables){
            db.execSQL(table.createTable());
        }

        // The view lists all User columns followed by all GameState columns. Through the left
        // outer join, users with no game state still appear, with those columns null.
        db.execSQL("CREATE VIEW IF NOT EXISTS UserState AS SELECT User.*, GameState.* FROM (User LEFT OUTER JOIN GameState ON User._id == GameState.user_id)");

        createIndexes(db);
    }

    /**
     * IF NOT EXISTS makes these statements harmless to repeat when onUpgrade calls onCreate again.
     */
    private void createIndexes(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS data_id_predicate ON Graph  (data_id, predicate)");
        db.execSQL("CREATE INDEX IF NOT EXISTS id_data_id ON Graph ( _id, data_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS parent_id_predicate ON Graph ( parent_id, predicate)");
        db.execSQL("CREATE INDEX IF NOT EXISTS parent_id_type ON Graph ( parent_id, type)");
        db.execSQL("CREATE INDEX IF NOT EXISTS root ON Graph (root)");
        db.execSQL("CREATE INDEX IF NOT EXISTS synced_at ON Graph (synced_at)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each ALTER is guarded by a column probe, because adding a column that already exists
            // throws a duplicate-column error.
            if(!existsColumnInTable(db, "Placeholder", "hiring_status_updated_at")) {
                db.execSQL("ALTER TABLE Placeholder ADD COLUMN hiring_status_updated_at INTEGER");
            }

      // The two date-time columns are added as a pair, so probing start_date_time stands for both.
      if(!existsColumnInTable(db, "User", "start_date_time")) {
          db.execSQL("ALTER TABLE User ADD COLUMN start_date_time INTEGER");
          db.execSQL("ALTER TABLE User ADD COLUMN birth_date_time INTEGER");
      }

      // Likewise, probing start_date_year decides whether all six year, month and day columns are
      // added.
      if(!existsColumnInTable(db, "User", "start_date_year")) {
          db.execSQL("ALTER TABLE User ADD COLUMN start_date_year INTEGER");
          db.execSQL("ALTER TABLE User ADD COLUMN start_date_month INTEGER");
          db.execSQL("ALTER TABLE User ADD COLUMN start_date_day INTEGER");
          db.execSQL("ALTER TABLE User ADD COLUMN birth_date_year INTEGER");
          db.execSQL("ALTER TABLE User ADD COLUMN birth_date_month INTEGER");
          db.execSQL("ALTER TABLE User ADD COLUMN birth_date_day INTEGER");

      }

        // Creation runs again so that tables, the view or indexes new since the old version are
        // also created.
        onCreate(db);
    }

    public static List<String> getTableColumns(SQLiteDatabase db, String tableName) {
        ArrayList<String> columnsNames = new ArrayList<>();
        String cmd = "pragma table_info(" + tableName + ");";
        Cursor cur = db.rawQuery(cmd, null);

        while (cur.moveToNext()){
            columnsNames.add(cur.getString(cur.getColumnIndex("name")));
        }

        cur.close();

        return columnsNames;
    }

    /**
     * Rebuilds a table without some columns: rename it to name_old, create the new form, copy the
     * remaining columns, then drop the old table. For example, columns a,b,c with colsToRemove {b}
     * copy "a,c", so the new table must contain each remaining column. Any exception is printed
     * and swallowed.
     */
    private static void dropColumn(SQLiteDatabase db,
                                   String                createTableCmd,
                                   String                tableName,
                                   String[]              colsToRemove) {

        try {
            List<String> updatedTableColumns = getTableColumns(db, tableName);
            // Remove the columns we don't want anymore from the table's list of columns

            updatedTableColumns.removeAll(Arrays.asList(colsToRemove));

            String columnsSeperated = TextUtils.join(",", updatedTableColumns);

            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");

            // Creating the table in its new form
            db.execSQL(createTableCmd);

            // Populating  the table with the data
            db.execSQL("INSERT INTO "+ tableName +"("+columnsSeperated+") SELECT "+columnsSeperated+" FROM "+tableName+"_old;");

            db.execSQL("DROP TABLE " + tableName + "_old;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LIMIT 0 returns no rows, but the cursor still carries the column names. Any exception, such
     * as a missing table, yields false.
     */
    private static boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        try {
            // Query no rows, only the column names
            try (Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null)) {

                // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
                return mCursor.getColumnIndex(columnToCheck) != -1;
            }
            catch(Exception Exp)
            {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares the runtime type of the column's value in the first returned row, ignoring case. A
     * stored 5 gives "integer", which matches "INTEGER". An empty table or an error yields false.
     */
    private static boolean existsColumnTypeInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck, String type) {
        try {
            // Query the stored type of the column
            try (Cursor mCursor = inDatabase.rawQuery("select typeof ("+columnToCheck+") from "+inTable, null)) {

                if(mCursor.moveToFirst()) {
                    return mCursor.getString(0).equalsIgnoreCase(type);
                } else {
                    return false;
                }
            }
            catch(Exception Exp)
            {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
