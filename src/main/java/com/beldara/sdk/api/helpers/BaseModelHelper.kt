/*
 * Reads and writes model objects of type T through a content provider client that each instance
 * acquires once. Reads flow from getCursor to getAll to cursorToObject, which builds a map from
 * each row and round-trips it through Gson into T; both get overloads wrap getAll with a where
 * clause on the unique identifier column. Writes flow from saveSynchronously through the subclass
 * content-values builders into insert operations, which applyBatchOperations submits as one batch.
 * Subclasses must override processColumnName, createContentValues, createMyUserContentValues and
 * getObjectID, because the base versions throw.
 */
package com.beldara.sdk.api.helpers

import android.content.ContentProviderClient
import android.content.ContentProviderOperation
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.google.gson.GsonBuilder
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.api.models.org.Graph
import java.lang.reflect.Type
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.vrallev.android.context.AppContext

/**
 * uniqueIdentifier is the column that get and countOfEntities match on, and classOfT is the target
 * type that cursorToObject hands to Gson.
 */
open class BaseModelHelper<T>(
    private val uri: Uri,
    private val uniqueIdentifier: String,
    private val logTag: String,
    private val classOfT: Type
) {
    val mGson = GsonBuilder().serializeNulls().create()
    /**
     * This can be null if no provider answers that authority. Every caller reaches it through a
     * null-safe call, so with no client, reads return null, empty or 0 and writes do nothing.
     */
    val mProvider: ContentProviderClient? =
        AppContext.get().contentResolver.acquireContentProviderClient("com.beldara.sdk.providers.BeldaraContentProvider")

    open fun getGraph(id: Long, selections: Array<String>?, cache: ColumnIndexCache): Graph {
        TODO("not implemented")
    }


    /**
     * Releases the provider client when the helper is garbage-collected.
     */
    protected fun finalize() {
        this.mProvider?.close()
    }

    /**
     * Returns null when the column is absent (a negative index) instead of passing that index to
     * getBlob.
     */
    private fun getValueFromCursor(cursor: Cursor, columnName: String): ByteArray? {
        if (cursor.getColumnIndex(columnName) < 0) {
            return null
        }
        val blob: ByteArray? = cursor.getBlob(cursor.getColumnIndex(columnName))
        return blob
    }

    /**
     * The base version always throws, so any subclass whose objects are built here must override
     * it.
     */
    @Throws(Throwable::class)
    open fun createObject(): T {
        val methodName = Thread.currentThread().stackTrace[1].methodName
        throw Exception("Sub class must implement this $methodName")
    }

    open fun getObjectID(obj: T): String {
        val methodName = Thread.currentThread().stackTrace[1].methodName
        throw Exception("Sub class must implement this $methodName")
    }

    /**
     * Exceptions from the query are printed and swallowed, so callers get the same null as when
     * there is no provider.
     */
    fun getCursor(selections: Array<String>?, where: String?, whereArgs: Array<String>?, sort: String?): Cursor? {
        try {
            return this.mProvider?.query(uri, selections,  where,  whereArgs,  sort)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return null
    }

    /**
     * The column is expected to hold JSON text. Any failure, including a missing column or
     * malformed JSON, yields null instead of an exception.
     */
    fun getParsedValue(cursor: Cursor, columnName: String, type: Type): Any? {
        try {
            val json = cursor.getString(cursor.getColumnIndex(columnName))
            val res = mGson.fromJson<Any>(json, type)
            return res
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * The value is read as epoch milliseconds, and only positive values count as dates. For
     * example, 0 gives null and 1000 gives a Date one second after the epoch.
     */
    fun getDateFromCursor(cursor: Cursor, columnIndex: Int): Date? {
        val timeInMillis = cursor.getLong(columnIndex)

        if (timeInMillis > 0) {
            val calendar = GregorianCalendar.getInstance()
            calendar.timeInMillis = timeInMillis
            return calendar.time
        }

        return null
    }

    fun getLongFromCursor(cursor: Cursor, columnIndex: Int): Long? {
        return cursor.getLong(columnIndex)
    }

    fun getStringFromCursor(cursor: Cursor, columnIndex: Int): String? {
        return cursor.getString(columnIndex)
    }

    /**
     * Any positive integer maps to true; 0 or a negative value maps to false.
     */
    fun getBooleanFromCursor(cursor: Cursor, columnIndex: Int): Boolean? {
        return cursor.getInt(columnIndex) > 0
    }

    /**
     * cursorToObject calls this for every column except the identifier. The base version throws
     * IllegalStateException.
     */
    open fun processColumnName(cursor: Cursor, columnName: String): Any? {
        error("this method should be implemented by child classes")
    }

    // Builds a column map (unique identifier stored as "id") and converts it to T through Gson
    fun cursorToObject(cursor: Cursor): T {
        val typedValueMap = HashMap<String, Any?>()


        for (columnName in cursor.columnNames) {

            // Only integer and string identifier types are copied. A null, float or blob
            // identifier leaves "id" out of the map.
            if (columnName == this.uniqueIdentifier) {
                val type = cursor.getType(cursor.getColumnIndex(columnName))

                when (type) {
                    Cursor.FIELD_TYPE_INTEGER -> typedValueMap["id"] = cursor.getLong(cursor.getColumnIndex(columnName))
                    Cursor.FIELD_TYPE_STRING -> typedValueMap["id"] =
                        cursor.getString(cursor.getColumnIndex(columnName))
                }
                continue
            }

            typedValueMap[columnName] = processColumnName(cursor, columnName)

        }

        // The map's keys must match T's serialized field names. serializeNulls keeps null columns
        // as explicit JSON nulls.
        return this.mGson.fromJson(this.mGson.toJson(typedValueMap), classOfT)
    }


    /**
     * Returns the first matching row or null. The id is bound as a string argument: for example,
     * 42 becomes selection "<identifier>=?" with args ["42"].
     */
    @JvmOverloads
    open fun get(id: Long, selections: Array<String>? = null, cache: ColumnIndexCache = ColumnIndexCache()): T? {
        val candidates = getAll(
            selections,
            selection = this.uniqueIdentifier + "=?",
            selectionArgs = arrayOf(id.toString())
        )

        return if (candidates.size > 0) {
            candidates.first()
        } else null

    }

    @JvmOverloads
    open fun get(id: String, selections: Array<String>? = null, cache: ColumnIndexCache = ColumnIndexCache()): T? {
        val candidates = getAll(
            selections,
            selection = this.uniqueIdentifier + "=?",
            selectionArgs = arrayOf(id)
        )

        if (candidates.isEmpty()) {
            return null
        }

        return candidates.first()
    }

    /**
     * A null cursor yields an empty list. If conversion throws partway through, the exception is
     * printed and the rows already converted are returned. The cursor is closed and the cache
     * cleared on every path that reaches a cursor.
     */
    @JvmOverloads
    open fun getAll(
        selections: Array<String>? = null,
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        sortOrder: String? = null,
        cache: ColumnIndexCache = ColumnIndexCache()
    ): ArrayList<T> {

        var objects = arrayListOf<T>()


        val cursor = this.getCursor(selections, selection, selectionArgs, sortOrder)
        if (cursor == null) {
            cache.clear()
            return objects
        }

        try {
            if (cursor.count > 0) {
                objects = ArrayList(cursor.count)

                // A fresh cursor sits before the first row. count > 0 ensures the do-while body
                // runs on a real row.
                cursor.moveToFirst()

                do {
                    val candidate = this.cursorToObject(cursor)
                    objects.add(candidate)
                } while (cursor.moveToNext())
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor.close()
            cache.clear()
        }

        return objects
    }


    open fun createMyUserContentValues(obj: T): ContentValues {
        val methodName = Thread.currentThread().stackTrace[1].methodName
        throw Exception("Sub class must implement this $methodName")
    }

    open fun createContentValues(obj: T): ContentValues {
        val methodName = Thread.currentThread().stackTrace[1].methodName
        throw Exception("Sub class must implement this $methodName")
    }

    /**
     * Builds the same kind of insert as createContentProviderOperation, but takes its values from
     * createMyUserContentValues.
     */
    fun createContentProviderOperationForMyUser(obj: T): ContentProviderOperation {
        val contentProviderValues = this.createMyUserContentValues(obj)
        return ContentProviderOperation.newInsert(uri)
            .withValues(contentProviderValues)
            .build()
    }

    fun createContentProviderOperation(obj: T): ContentProviderOperation {
        val contentProviderValues = this.createContentValues(obj)

        return ContentProviderOperation.newInsert(uri)
            .withValues(contentProviderValues)
            .build()
    }

    /**
     * Logs the operation count and elapsed milliseconds. Exceptions are swallowed, so callers
     * cannot tell whether the batch applied; a null provider logs a null result size.
     */
    fun applyBatchOperations(operations: ArrayList<ContentProviderOperation>) {
        try {

            val start = System.currentTimeMillis()

            PBLogger.d(String.format(Locale.getDefault(), "--> %s: Operations to save : %d", logTag, operations.size))
            val result = this.mProvider?.applyBatch(operations)
            val end = System.currentTimeMillis()
            PBLogger.d(String.format(Locale.getDefault(), "<-- %s: Operations saved : %d (%dms)", logTag, result?.size, end - start))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A null selection passes no filter, so every row under uri is targeted. The delete count and
     * duration are logged.
     */
    fun deleteAll() {
        try {
            val mProvider = this.mProvider
            if (mProvider != null) {

                val start = System.currentTimeMillis()
                val result = mProvider.delete(uri, null, null)
                val end = System.currentTimeMillis()
                PBLogger.d(String.format(Locale.getDefault(), "<-- $logTag: Operations deleted : %d (%dms)", result, end - start))

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The query projects only the identifier column because only the row count is needed. It
     * returns 0 when the provider is null or the query throws.
     */
    fun countOfEntities(where: String? = null, whereArgs: Array<String>? = null): Int {

        var cursor: Cursor? = null
        var count = 0


        try {
            cursor = this.mProvider?.query(uri, arrayOf(this.uniqueIdentifier),  where,  whereArgs,  null)

            if (cursor != null) {
                count = cursor.count
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
        }

        return count
    }


    /**
     * Launches on GlobalScope and returns at once, so callers can neither wait for the save nor
     * observe its outcome.
     */
    fun saveAsync(response: T) {
        GlobalScope.launch {
            saveSynchronously(response)
        }
    }

    fun saveAsync(objectsToSave: ArrayList<T>) {
        GlobalScope.launch {
            saveSynchronously(objectsToSave)
        }
    }

    open fun saveSynchronously(response: T, isMyUser: Boolean) {
        this.saveSynchronously(arrayListOf(response), isMyUser)
    }

    open fun saveSynchronously(response: T) {
        this.saveSynchronously(arrayListOf(response))
    }

    open fun saveSynchronously(objectsToSave: ArrayList<T>) {
        this.saveSynchronously(objectsToSave, false)
    }

    /**
     * Every object becomes one insert operation, and all of them are applied together in one
     * batch. isMyUser chooses the my-user content values for the whole list.
     */
    open fun saveSynchronously(objectsToSave: ArrayList<T>, isMyUser: Boolean) {
        val operations = ArrayList<ContentProviderOperation>()

        val start = System.currentTimeMillis()
        PBLogger.d("--> $logTag Creating operations")

        val objectIDs = ArrayList<String>()
        // getObjectID is invoked for each object, so the base version's exception surfaces here
        // unless a subclass overrides it.
        for (object1 in objectsToSave){
                objectIDs.add(
                    this.getObjectID(object1)
                )
            if (isMyUser) {
                operations.add(this.createContentProviderOperationForMyUser(object1))
            } else {
                operations.add(this.createContentProviderOperation(object1))
            }
        }
        val end = System.currentTimeMillis()
        // The elapsed milliseconds fill the %d placeholder.
        PBLogger.d("--> $logTag Operations created (%dms)".format(Locale.getDefault(), end-start))


        this.applyBatchOperations(operations)

    }



}
