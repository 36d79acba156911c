/*
 * Volley GET request that downloads announcements, parses the JSON into JsonApiMaster with Gson
 * and replaces the local announcement store with the result. Parsing and the database writes both
 * happen inside processNetworkResponse, so the store is already updated before deliverResponse
 * passes the same list to the listener.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.api.helpers.AnnouncementHelper
import com.beldara.sdk.api.models.Announcement
import com.beldara.sdk.api.models.JsonApiMaster
import java.util.Locale

/**
 * Fetches the announcements from the server and stores them locally
 */
class FetchAnnouncements(private val mListener: Response.Listener<ArrayList<Announcement>>?, errorListener: Response.ErrorListener) : CustomRequest<ArrayList<Announcement>>(Request.Method.GET, "https://app.service.example/api/v2/internal/announcements", errorListener) {
    /**
     * serializeNulls only changes how JSON is written; this instance is used here only to read.
     */
    private val mGson: Gson = GsonBuilder().serializeNulls().create()

    init {
        // Overrides the base class, which disables caching. A 304 reply is then parsed from the
        // cached body.
        setShouldCache(true)
    }

    /**
     * Delivered for a 304 with no body, so listeners get an empty list rather than null.
     */
    override fun emptyObjectHack(): ArrayList<Announcement> {
        return ArrayList()
    }

    private fun processJsonString(jsonString: String): JsonApiMaster {
        val start = System.currentTimeMillis()
        PBLogger.d(String.format("--> Start JSON processing %s ", url))
        val message: JsonApiMaster = mGson.fromJson(jsonString, JsonApiMaster::class.java)
        val end = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- Finished JSON processing %s (%dms)", url, (end - start)))
        return message
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<ArrayList<Announcement>> {
        val start = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "--> Announcement: Start processing %s", url))
        val jsonString = parseDataToString(networkResponse.data)
        val jsonModel = processJsonString(jsonString)

        val saveStart = System.currentTimeMillis()
        PBLogger.d(String.format("--> User: Saving to db %s", url))
        val helper = AnnouncementHelper()
        // Clearing before saving makes the table hold exactly the announcements in this response,
        // so ones the server no longer returns disappear.
        helper.deleteAll()
        helper.saveSynchronously(jsonModel.announcements)
        var end = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "--> Announcement: Saving to db %s (%dms)", url, (end - saveStart)))

        end = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- Announcement: Finished Processing %s (%dms)", url, (end - start)))
        // Cache headers are parsed so Volley can store this reply under the caching enabled in
        // init.
        return Response.success(jsonModel.announcements, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }

    /**
     * The listener is optional; without one the result is dropped, though it was already saved to
     * the database.
     */
    override fun deliverResponse(response: ArrayList<Announcement>?) {
        if(mListener != null) mListener.onResponse(response)
    }

}
