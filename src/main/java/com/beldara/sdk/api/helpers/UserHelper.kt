/*
 * Converts User objects to and from rows of the user table behind BeldaraContentProvider and
 * provides the queries the app runs over those rows. createContentValues flattens a User into
 * columns, storing list and map fields as JSON through mGson and deriving year, month and day
 * columns from the start and birth date strings. processColumnName reads each column back by name.
 * The search, group and date methods only build selection, argument and sort strings and hand them
 * to the inherited getAll or countOfEntities. The derived month columns hold Calendar month
 * indexes, so every query on them must take its month from Calendar.MONTH as well.
 */
package com.beldara.sdk.api.helpers

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.database.Cursor
import android.provider.ContactsContract

import com.google.gson.reflect.TypeToken
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.models.Group
import com.beldara.sdk.api.models.Links
import com.beldara.sdk.api.models.BeldaraResult
import com.beldara.sdk.api.models.User
import com.beldara.sdk.providers.BeldaraContentProvider

import ezvcard.util.StringUtils

import khronos.toDate
import khronos.toString

import net.vrallev.android.context.AppContext

import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Rows are keyed by the _id column, which both getObjectID and createContentValues take from
 * User.id.
 */
class UserHelper : BaseModelHelper<User>(BeldaraContentProvider.User.CONTENT_URI, "_id", "User", User::class.java) {

    override fun getObjectID(obj: User): String {
        return obj.id.toString()
    }

    /**
     * Same values as createContentValues plus privacy_accepted, which only this variant writes;
     * values built by createContentValues alone never carry that key.
     */
    override fun createMyUserContentValues(obj: User): ContentValues {
        val contentValues = createContentValues(obj)
        contentValues.put("privacy_accepted", obj.privacy_accepted)
        return contentValues
    }

    /**
     * Besides building the values, this writes the parsed start_date_time and birth_date_time back
     * into obj (or nulls them), so calling it changes the User passed in.
     */
    override fun createContentValues(obj: User): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("_id", obj.id)
        contentValues.put("first_name", obj.first_name)
        contentValues.put("bio", obj.bio)
        contentValues.put("last_name", obj.last_name)
        contentValues.put("middle_name", obj.middle_name)
        contentValues.put("email", obj.email)
        contentValues.put("nickname", obj.nickname)
        contentValues.put("phone", obj.phone)
        contentValues.put("office_phone", obj.office_phone)
        contentValues.put("job_title", obj.job_title)
        // List and map fields are stored as JSON text; processColumnName parses each of them back
        // with a matching collection type.
        contentValues.put("roles", mGson.toJson(obj.roles))
        contentValues.put("skills", mGson.toJson(obj.skills))
        contentValues.put("interests", mGson.toJson(obj.interests))
        contentValues.put("birth_date", obj.birth_date)
        contentValues.put("start_date", obj.start_date)
        contentValues.put("social_avatar_id", obj.social_avatar_id)
        contentValues.put("social_profiles",
                mGson.toJson(obj.social_profiles))
        contentValues.put("custom_fields", mGson.toJson(obj.custom_fields))
        contentValues.put("links", mGson.toJson(obj.links))
        contentValues.put("updated_at", obj.updated_at)
        contentValues.put("created_at", obj.created_at)
        contentValues.put("apps", mGson.toJson(obj.apps))
        // The let keeps an absent avatar map as a SQL NULL instead of the JSON text "null", which
        // the "avatar_urls NOT NULL" filters in allUsersWithImages and
        // getAllUsersWithAvatarInGroup depend on.
        contentValues.put("avatar_urls", obj.avatar_urls?.let { mGson.toJson(it) })
        contentValues.put("sync_to_phone", obj.sync_to_phone)
        contentValues.put("phone_message_channel", obj.isPhone_message_channel)
        contentValues.put("email_message_channel", obj.isEmail_message_channel)

        obj.let {
            // Notification dates are stored as epoch milliseconds and are left out of the values
            // entirely when null.
            obj.anniversary_notified?.let {
                contentValues.put("anniversary_notified",
                        it.time)
            }
            obj.birthday_notified?.let {
                contentValues.put("birthday_notified",
                        it.time)
            }

            // Derived start-date columns are filled whenever start_date is present. Otherwise -1
            // is written into all four columns, and -1 never matches a real month or day in the
            // range queries.
            if (obj.start_date != null) {
                // Parsed with the same yyyy-MM-dd layout the LIKE patterns below match against; a
                // start_date for March 9 gives year 2015 (if that is the year), month index 2 and
                // day 9.
                obj.start_date_time = obj.start_date?.toDate("yyyy-MM-dd")
                contentValues.put("start_date_time",
                        obj.start_date_time!!.time)

                // Calendar is needed to split the parsed Date into the separate year, month and
                // day columns that the range queries compare against.
                val startCal = Calendar.getInstance()
                startCal.time = obj.start_date_time!!

                contentValues.put("start_date_year", startCal.get(Calendar.YEAR)) // year
                contentValues.put("start_date_month", startCal.get(Calendar.MONTH)) // month == index
                contentValues.put(
                        "start_date_day",
                        startCal.get(Calendar.DAY_OF_MONTH)) // day
            } else {
                // Clears any earlier parsed value so the User stays consistent with the missing
                // start_date string.
                obj.start_date_time = null
                contentValues.put("start_date_year", -1)
                contentValues.put("start_date_month", -1)
                contentValues.put("start_date_day", -1)
                contentValues.put("start_date_time", -1)
            }
            if (obj.birth_date != null) {
                // Same derivation as for start_date; a birth date on December 31 gives month index
                // 11 and day 31.
                obj.birth_date_time = obj.birth_date?.toDate("yyyy-MM-dd")
                contentValues.put("birth_date_time",
                        obj.birth_date_time!!.time)

                val birthCal = Calendar.getInstance()
                birthCal.time = obj.birth_date_time!!

                contentValues.put("birth_date_year", birthCal.get(Calendar.YEAR)) // year
                contentValues.put("birth_date_month", birthCal.get(Calendar.MONTH)) // month == index
                contentValues.put(
                        "birth_date_day",
                        birthCal.get(Calendar.DAY_OF_MONTH)) // day
            } else {
                // Without a birth_date the parsed value on the User is cleared and the derived
                // columns get sentinel values that no real date produces.
                obj.birth_date_time = null
                contentValues.put("birth_date_time", 0)
                contentValues.put("birth_date_year", -1)
                contentValues.put("birth_date_month", -1)
                contentValues.put("birth_date_day", -1)
            }
        }
        return contentValues
    }

    /**
     * Each known column name is read with the getter for its stored type; any name without a
     * branch falls through to the exception below, so every column added in createContentValues
     * needs a branch here too.
     */
    override fun processColumnName(cursor: Cursor, columnName: String): Any? {
        when (columnName) {
            "first_name" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("first_name"))
            "bio" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("bio"))
            "last_name" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("last_name"))
            "middle_name" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("middle_name"))
            "email" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("email"))
            "nickname" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("nickname"))
            "phone" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("phone"))
            "office_phone" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("office_phone"))
            "job_title" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("job_title"))
            "roles" -> {
                // TypeToken.get on a class object yields the raw ArrayList type, so Gson decides
                // element types itself; strings stay strings, while JSON numbers come back as
                // Double.
                val userArrayListType = TypeToken.get(ArrayList<String>()::class.java).type
                return getParsedValue(cursor, columnName, userArrayListType)
            }
            "skills" -> {
                val skillArrayListType = TypeToken.get(ArrayList<String>()::class.java).type
                return getParsedValue(cursor, columnName, skillArrayListType)
            }
            "interests" -> {
                val interestArrayListType = TypeToken.get(ArrayList<String>()::class.java).type
                return getParsedValue(cursor, columnName, interestArrayListType)
            }
            "birth_date" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("birth_date"))
            "start_date" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("start_date"))
            "social_avatar_id" -> return getLongFromCursor(cursor,
                    cursor.getColumnIndex("social_avatar_id"))
            "social_profiles" -> {
                // Social profiles are parsed as a raw list, so each element arrives as whatever
                // Gson builds for untyped JSON, such as maps for objects.
                val socialProfilesArrayListType = TypeToken.get(ArrayList<Any>()::class.java).type
                return getParsedValue(cursor, columnName, socialProfilesArrayListType)
            }
            "custom_fields" -> {
                // Custom fields come back as a raw map; nested JSON objects become maps and
                // numbers become Double.
                val customFieldsHashMapType = TypeToken.get(HashMap<String, Any>()::class.java).type
                return getParsedValue(cursor, columnName, customFieldsHashMapType)
            }
            "links" -> return getParsedValue(cursor, columnName, Links::class.java)
            "updated_at" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("updated_at"))
            "created_at" -> return getStringFromCursor(cursor,
                    cursor.getColumnIndex("created_at"))
            "apps" -> {
                // Apps and avatar URLs use the same raw map type as custom_fields.
                val appsHashMapType = TypeToken.get(HashMap<String, Any>()::class.java).type
                return getParsedValue(cursor, columnName, appsHashMapType)
            }
            "avatar_urls" -> {
                val avatarsHashMapType = TypeToken.get(HashMap<String, Any>()::class.java).type
                return getParsedValue(cursor, columnName, avatarsHashMapType)
            }
            "reports_to_id" -> return getLongFromCursor(cursor,
                    cursor.getColumnIndex("reports_to_id"))
            "sync_to_phone" -> return getBooleanFromCursor(cursor,
                    cursor.getColumnIndex("sync_to_phone"))
            "phone_message_channel" -> return getBooleanFromCursor(cursor,
                    cursor.getColumnIndex("phone_message_channel"))
            "email_message_channel" -> return getBooleanFromCursor(cursor,
                    cursor.getColumnIndex("email_message_channel"))
            "start_date_time" -> return getDateFromCursor(cursor,
                    cursor.getColumnIndex("start_date_time"))
            "start_date_year" -> return getLongFromCursor(cursor,
                    cursor.getColumnIndex("start_date_year"))
            "start_date_month" -> return getLongFromCursor(cursor,
                    cursor.getColumnIndex("start_date_month"))
            "start_date_day" -> return getLongFromCursor(cursor,
                    cursor.getColumnIndex("start_date_day"))
            "birth_date_time" -> return getDateFromCursor(cursor,
                    cursor.getColumnIndex("birth_date_time"))
            "birth_date_year" -> return getLongFromCursor(cursor,
                    cursor.getColumnIndex("birth_date_year"))
            "birth_date_month" -> return getLongFromCursor(cursor,
                    cursor.getColumnIndex("birth_date_month"))
            "birth_date_day" -> return getLongFromCursor(cursor,
                    cursor.getColumnIndex("birth_date_day"))
            "privacy_accepted" -> return getBooleanFromCursor(cursor,
                    cursor.getColumnIndex("privacy_accepted"))
            "anniversary_notified" -> return getDateFromCursor(cursor,
                    cursor.getColumnIndex("anniversary_notified"))
            "birthday_notified" -> return getDateFromCursor(cursor,
                    cursor.getColumnIndex("birthday_notified"))
        }

        // Reached only when no branch above matched the name.
        throw IllegalStateException("ColumnName: $columnName not mapped to cursor")
    }

    /**
     * Runs the caller's selection sorted by first_name ascending and wraps each user as
     * BeldaraData with id, name and email plus contact-style keys. A null result from getAll
     * leaves the returned BeldaraResult empty instead of failing.
     */
    fun getBeldaraResult(where: String, whereArgs: Array<String>): BeldaraResult {

        val user = BeldaraResult()

        getAll(null,
                where,
                whereArgs,
                "first_name" + " ASC")?.let {
            for (u in it) {
                val name = BeldaraResult.BeldaraData(
                        u.id,
                        u.name,
                        u.email)
                name.put("firstName", u.first_name)
                name.put("lastName", u.last_name)
                // The company is the currently selected company from preferences, so every entry
                // gets the same value, not one read from the user row.
                name.put("company", PrefsUtils.getSelectedCompanyName())
                name.put("alias", u.nickname)
                name.put("title", u.job_title)
                name.put("workPhone", u.office_phone)
                name.put("mobilePhone", u.phone)
                user.addBeldaraData(name)
            }
        }

        return user
    }

    fun getRandomUsers(where: String?, limit: Int): ArrayList<User>? {
        // The limit travels inside the sort order text; a limit of 5 gives "RANDOM() LIMIT 5", so
        // each call can return a different subset.
        val sortOrder = String.format("RANDOM() LIMIT %s", limit)
        return getAll(null, where, null, sortOrder)
    }

    /**
     * Shorthand that reads all columns with the default sort.
     */
    fun getAll(where: String, whereArgs: Array<String>?): ArrayList<User>? {
        return getAll(null, where, whereArgs)
    }

    /**
     * Prefix search: the query "jo" is bound as "jo%" to all six placeholders, so a user matches
     * when any of the six columns starts with it. SQLite LIKE ignores case for ASCII letters.
     */
    fun searchAll(query: String): ArrayList<User>? {
        return getAll(
                "first_name" + " LIKE ?"
                        + " OR "
                        + "middle_name" + " LIKE ?"
                        + " OR "
                        + "last_name" + " LIKE ?"
                        + " OR "
                        + "nickname" + " LIKE ?"
                        + " OR "
                        + "email" + " LIKE ?"
                        + " OR "
                        + "job_title" + " LIKE ?",
                arrayOf(query + "%", query + "%", query + "%", query + "%", query + "%", query + "%"))

    }

    /**
     * The trimmed query is split on single spaces. With two or more words the first must prefix
     * first_name and the second must prefix last_name, and further words are ignored: "ann lee"
     * binds "ann%" and "lee%". Results are capped at 25 through the sort order text.
     */
    fun searchName(query: String): ArrayList<User>? {
        val splitQuery = query.trim().split(" ")

        if (splitQuery.size > 1) {
            return getAll(null, "first_name" + " LIKE ? AND " + "last_name" + " LIKE ?",
                    arrayOf(splitQuery[0] + "%", splitQuery[1] + "%"),
                    "first_name" + " COLLATE NOCASE LIMIT 25")
        } else {
            // A single word may prefix either name; this branch binds the untrimmed query.
            return getAll(null, "first_name" + " LIKE ?"
                    + " OR "
                    + "last_name" + " LIKE ?",
                    arrayOf(query + "%", query + "%"),
                    "first_name" + " COLLATE NOCASE LIMIT 25")
        }
    }

    fun searchNameAndTitle(query: String): ArrayList<User>? {
        // An empty query returns null rather than every user.
        if (query.isEmpty()) return null

        // Split on spaces, dropping trailing empty parts
        val splitQuery = Arrays.asList(*query.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
        if (splitQuery.isEmpty()) return null

        // firstName takes the first word, and lastName starts equal to it so the loop can tell
        // when it has not yet taken a later word. For "mary ann smith" the loop gives lastName
        // "ann smith", and title is the whole query.
        val firstName = splitQuery[0]
        var lastName = splitQuery[0]
        val title = if (splitQuery.size > 1) {
            query
        } else {
            splitQuery[0]
        }

        for (string in splitQuery) {
            if (string == " ") continue

            // indexOf returns the first position holding an equal string, so this skips the word
            // that matches the first one.
            if (splitQuery.indexOf(string) == 0) {
                // First is already set to the first name
                continue
            }

            // The first later word replaces the placeholder; each one after it is appended with a
            // space.
            if (lastName == firstName) {
                lastName = string
            } else {
                lastName = String.format(Locale.getDefault(), "%s %s", lastName, string)
            }
        }

        // SQL AND binds tighter than OR, so this matches (first_name AND last_name) OR job_title.
        // For "mary smith" the arguments are "%mary%", "%smith%" and "%mary smith%". Unlike
        // searchName, these are substring matches, not prefix matches.
        if (splitQuery.size > 1) {
            // We have first and last names

            return getAll("first_name" + " LIKE ?"
                    + " AND "
                    + "last_name" + " LIKE ?"
                    + " OR "
                    + "job_title" + " LIKE ?",
                    arrayOf("%$firstName%", "%$lastName%", "%$title%"))
        } else {
            // Only a first name or last name

            return getAll("first_name" + " LIKE ?"
                    + " OR "
                    + "last_name" + " LIKE ?"
                    + " OR "
                    + "job_title" + " LIKE ?",
                    arrayOf("%$firstName%", "%$lastName%", "%$title%"))
        }
    }

    /**
     * For each id, four provider deletes are queued: the user row by _id, graph rows by data_id,
     * graph-user rows by _id and recognitions by recipient_id. All of them run together in the
     * single batch at the end. Contact removal instead runs at once for each id, before that
     * batch.
     */
    fun removeUsersById(users: ArrayList<Int>) {
        val operations = ArrayList<ContentProviderOperation>()

        for (integer in users) {
            val deleteUserOperation = ContentProviderOperation.newDelete(BeldaraContentProvider.User.CONTENT_URI)
                    .withSelection("_id=?", arrayOf(integer.toString()))
                    .build()

            val deleteOperaionForGraph = ContentProviderOperation.newDelete(BeldaraContentProvider.Graph.CONTENT_URI)
                    .withSelection("data_id=?", arrayOf(integer.toString()))
                    .build()

            val deleteOperationForGraphUser = ContentProviderOperation.newDelete(BeldaraContentProvider.GraphUser.CONTENT_URI)
                    .withSelection("_id=?", arrayOf(integer.toString()))
                    .build()

            val deleteOperationForRecognition = ContentProviderOperation.newDelete(BeldaraContentProvider.Recognition.CONTENT_URI)
                    .withSelection("recipient_id=?", arrayOf(integer.toString()))
                    .build()

            operations.add(deleteUserOperation)
            operations.add(deleteOperaionForGraph)
            operations.add(deleteOperationForGraphUser)
            operations.add(deleteOperationForRecognition)

            /*
             * Remove the beldara user from the contact's list
             * We are using the sync1 column to store the user id from beldara.
             */

            var contactId:Int = -1

            AppContext.get().contentResolver?.let {
                val isSyncEnabled = PrefsUtils.getIsSyncEnabled()
                // Device contacts are searched only when contact sync is enabled in preferences;
                // the sync1 column of a Data row holds the user id.
                if (isSyncEnabled) {
                    val cursor = AppContext.get().contentResolver.query(ContactsContract.Data.CONTENT_URI,
                            arrayOf(ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE, ContactsContract.Data.CONTACT_ID),
                            "sync1= ?",
                            arrayOf("$integer"),
                            null)

                    if (cursor != null && cursor.moveToFirst()) {
                        // Column 0 of the projection is RAW_CONTACT_ID, and only the first
                        // matching row is used.
                        contactId = cursor.getInt(0)
                    }
                    cursor?.close()
                }
            }

            // Skipping here only leaves out the contact delete; this user's four provider deletes
            // are already queued.
            if (contactId == -1) continue

            AppContext.get().contentResolver?.let {
                // Deletes every Data row of that raw contact, so all of its details go, not just
                // the row that matched on sync1.
                val count = AppContext.get().contentResolver.delete(ContactsContract.Data.CONTENT_URI,
                        "${ContactsContract.Data.RAW_CONTACT_ID}= ?",
                        arrayOf("$contactId"))
                PBLogger.d(String.format("Removed %d enteries", count))
            }
        }

        // The queued deletes for all ids are applied here in one call.
        applyBatchOperations(operations)
    }

    /**
     * The ids are joined into an IN list, so [3, 7] gives "_id IN (3,7)". The projection reads
     * only five columns, so other User fields are not loaded, and the results are sorted by
     * first_name ignoring case.
     */
    fun getAllUsersWithIDs(userIDs: ArrayList<Long>): ArrayList<User>? {
        val usersProjection = arrayOf("_id",
                "avatar_urls",
                "first_name",
                "last_name",
                "job_title")
        val selection = String.format("%s IN (%s)", "_id", StringUtils.join(userIDs, ","))
        return getAll(usersProjection,
                selection,
                null, "first_name" + " COLLATE NOCASE")
    }

    /**
     * Same query as getAllUsersWithIDs, but the ids come from the group's user_ids.
     */
    fun getAllUsersInGroup(group: Group): ArrayList<User>? {
        val usersProjection = arrayOf("_id",
                "avatar_urls",
                "first_name",
                "last_name",
                "job_title")
        val selection = String.format("%s IN (%s)", "_id", StringUtils.join(group.user_ids, ","))
        return getAll(usersProjection,
                selection,
                null, "first_name" + " COLLATE NOCASE")
    }

    /**
     * Users with a stored avatar map, excluding the current user by id.
     */
    fun allUsersWithImages(): ArrayList<User>? {
        val selection = String.format("avatar_urls NOT NULL AND %s != %s",
                "_id",
                PrefsUtils.getCurrentUserID())
        return getAll(selection, null)
    }

    /**
     * True only with more than four such users: 5 gives true, while 4 or a null result gives
     * false.
     */
    fun enoughUsersToPlay(): Boolean {
        val users = allUsersWithImages()
        return !(users == null || users.size <= 4)
    }

    /**
     * Combines the avatar and current-user filters with group membership and reads only the id and
     * avatar columns.
     */
    fun getAllUsersWithAvatarInGroup(group: Group): ArrayList<User>? {
        val usersProjection = arrayOf("_id", "avatar_urls")
        val selection = String.format("avatar_urls NOT NULL AND %s != %s AND %s IN (%s)",
                "_id", PrefsUtils.getCurrentUserID(),
                "_id", StringUtils.join(group.user_ids, ","))
        return getAll(usersProjection, selection, null)
    }

    fun usersWithBirthdaysOnDate(date: Date): ArrayList<User>? {
        // The pattern works on the stored yyyy-MM-dd text. Reformatting with %02d keeps two digits
        // ("03" becomes 3 and then "03"), and the leading % matches any year, so March 9 gives
        // '%-03-09'.
        val monthNumber = String.format("%02d", date.toString("MM").toInt())
        return getAll(null, "birth_date LIKE '%-$monthNumber-${date.toString("dd")}' ", null, "first_name" + " COLLATE NOCASE")
    }

    fun usersWithAnniversaryOnDate(date: Date): ArrayList<User>? {
        val monthNumber = String.format("%02d", date.toString("MM").toInt())
        // Same any-year match, applied to start_date.
        return getAll(null, "start_date LIKE '%-$monthNumber-${date.toString("dd")}' ", null, "first_name" + " COLLATE NOCASE")
    }

    fun usersWithStartDateOn(date: Date): ArrayList<User>? {
        val monthNumber = String.format("%02d", date.toString("MM").toInt())
        // Here the year is fixed too, so only people who started on exactly this date match.
        return getAll(null, "start_date LIKE '${date.toString("yyyy")}-$monthNumber-${date.toString("dd")}' ", null, "first_name" + " COLLATE NOCASE")
    }

    /**
     * Uses the derived columns. Calendar.MONTH is zero-based, like the stored birth_date_month, so
     * a date of March 9 binds month "2" and day "9" and returns March birthdays from the 9th on,
     * ordered by day and then by name. Rows without a birth date hold -1 and never match.
     */
    fun usersWithBirthdaysInMonthOfDateAndAfterDayOfMonth(date: Date): ArrayList<User>? {
        val selectedDate = Calendar.getInstance()
        selectedDate.time = date

        return getAll(null, "birth_date_month =?" + " AND " + "birth_date_day >=?",
                arrayOf(selectedDate.get(Calendar.MONTH).toString(), selectedDate.get(Calendar.DAY_OF_MONTH).toString()),
                "birth_date_day"
                        + ", "
                        + "first_name" + " COLLATE NOCASE"
                        + ", "
                        + "last_name"
                        + ", "
                        + "job_title")
    }

    /**
     * Same query on the derived start-date columns; years are ignored, so this returns work
     * anniversaries.
     */
    fun usersWithAnniversaryInMonthOfDateAndAfterDayOfMonth(date: Date): ArrayList<User>? {
        val selectedDate = Calendar.getInstance()
        selectedDate.time = date

        return getAll(null, "start_date_month =?" + " AND " + "start_date_day >=?",
                arrayOf(selectedDate.get(Calendar.MONTH).toString(), selectedDate.get(Calendar.DAY_OF_MONTH).toString()),
                "start_date_day"
                        + ", "
                        + "first_name" + " COLLATE NOCASE"
                        + ", "
                        + "last_name"
                        + ", "
                        + "job_title")
    }

    /**
     * Adds the start year, so only people who started in this month of this year and on or after
     * this day are returned.
     */
    fun newHiresInMonthFromDateAndAfterDayOfMonth(date: Date): ArrayList<User>? {
        val selectedDate = Calendar.getInstance()
        selectedDate.time = date

        return getAll(null, "start_date_year =?"
                + " AND " + "start_date_month =?"
                + " AND " + "start_date_day >=?",
                arrayOf(selectedDate.get(Calendar.YEAR).toString(),
                        selectedDate.get(Calendar.MONTH).toString(),
                        selectedDate.get(Calendar.DAY_OF_MONTH).toString()),
                "start_date_day"
                        + ", "
                        + "first_name" + " COLLATE NOCASE"
                        + ", "
                        + "last_name"
                        + ", "
                        + "job_title")
    }

    /**
     * Count-only forms of the LIKE queries above; "MM-dd" yields the same two-digit month and day
     * text.
     */
    fun countOfUsersWithBirthdaysOnDate(date: Date): Int {
        return countOfEntities("birth_date LIKE '%-${date.toString("MM-dd")}' ")
    }

    fun countOfUsersWithAnniverseriesOnDate(date: Date): Int {
        return countOfEntities("start_date LIKE '%-${date.toString("MM-dd")}' ")
    }

    fun countOfNewHiresOnDate(date: Date): Int {
        return countOfEntities("start_date LIKE '${date.toString("yyyy-MM-dd")}'")
    }

    /**
     * '%-03-%' can only match the month part of yyyy-MM-dd text, because a day is never followed
     * by a dash.
     */
    fun countOfUsersWithBirthdayInMonth(date: Date): Int {
        return countOfEntities("birth_date LIKE '%-${date.toString("MM")}-%' ")
    }

    fun countOfUsersWithAnniverseriesInMonth(date: Date): Int {
        return countOfEntities("start_date LIKE '%-${date.toString("MM")}-%' ")
    }

    fun countOfNewHiresInMonth(date: Date): Int {
        // Restricted to the given year and month.
        return countOfEntities("start_date LIKE '${date.toString("yyyy-MM")}-%' ")
    }

    /**
     * Count counterparts of the day-ranged list queries, with the same zero-based month argument.
     */
    fun countOfUsersWithBirthdaysInMonthOfDateAndAfterDayOfMonth(date: Date): Int {
        val selectedDate = Calendar.getInstance()
        selectedDate.time = date

        return countOfEntities("birth_date_month =?" + " AND " + "birth_date_day >=?",
                arrayOf(selectedDate.get(Calendar.MONTH).toString(), selectedDate.get(Calendar.DAY_OF_MONTH).toString()))
    }

    fun countOfUsersWithAnniversaryInMonthOfDateAndAfterDayOfMonth(date: Date): Int {
        val selectedDate = Calendar.getInstance()
        selectedDate.time = date

        return countOfEntities("start_date_month =?" + " AND " + "start_date_day >=?",
                arrayOf(selectedDate.get(Calendar.MONTH).toString(), selectedDate.get(Calendar.DAY_OF_MONTH).toString()))
    }

    /**
     * Counts new hires in the given month and year from the given day onward.
     */
    fun countOfNewHiresInMonthFromDateAndAfterDayOfMonth(date: Date): Int {
        val selectedDate = Calendar.getInstance()
        selectedDate.time = date

        return countOfEntities("start_date_year =?"
                + " AND " + "start_date_month =?"
                + " AND " + "start_date_day >=?",
                arrayOf(selectedDate.get(Calendar.YEAR).toString(),
                        selectedDate.get(Calendar.MONTH).toString(),
                        selectedDate.get(Calendar.DAY_OF_MONTH).toString()))
    }

}
