/*
 * Fetches the part of the graph below one root node, up to a given depth, and parses it into a
 * list of Graph objects. The root id and depth go into the query string. processNetworkResponse
 * decodes the body and has processResponse copy each element's nested data type and id to the top
 * level. It then deserializes the array with the shared Gson, saves the list locally and returns
 * it, and deliverResponse hands that list to the listener.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.api.deserializer.GraphDataDeserializer
import com.beldara.sdk.api.deserializer.SharedRoleDeserializer
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.SharedRole
import java.util.Locale

/**
 * The URL is fixed when the object is built, e.g. root 42 with the default depth gives
 * ...?root=42&max_depth=3. Since maxDepth sits before the listeners, a caller who leaves it out
 * must pass the listeners by name.
 */
class FetchSubGraph(root: Long,
                      maxDepth: Int = 3,
                      val mListener: Response.Listener<ArrayList<Graph>>?,
                      errorListener: Response.ErrorListener) : CustomRequest<ArrayList<Graph>>(Request.Method.GET, "https://app.teamchart.example/api/v2/graph/services/fetch_subgraph/?root=$root&max_depth=$maxDepth", errorListener) {

    /**
     * Returns a new empty list on every call, so no instance is shared.
     */
    override fun emptyObjectHack(): ArrayList<Graph> {
        return ArrayList()
    }

    override fun deliverResponse(response: ArrayList<Graph>) {
        // If mListener is null, nothing receives the list, but the graphs have already been
        // stored.
        mListener?.onResponse(response)
    }

    private fun parseJson(jsonArray: JsonArray): ArrayList<Graph> {
        // TypeToken keeps the element type Graph at runtime, which erasure would otherwise lose.
        val type = object : TypeToken<ArrayList<Graph>>(){}.type
        val graphList: ArrayList<Graph> = mGson.fromJson<ArrayList<Graph>>(jsonArray, type)
        return graphList
    }

    private fun processResponse(response: JsonArray): JsonArray {
        val startTime = System.currentTimeMillis()
        PBLogger.d(String.format("--> SubGraph: Start processing Type&ID %s", url))

        // Lift the nested data's type and id onto each element
        response.forEach {
            // Throws if an element is not an object or its "data" is missing or not an object,
            // which ends the whole parse.
            val o = it.asJsonObject
            val data = o.get("data")
            val dataObject = data.asJsonObject
            val type = dataObject.get("type")
            val dataId = dataObject.get("id")
            // Changes the element in place; a missing value is stored as JsonNull, not skipped.
            o.add("type", type)
            o.add("data_id", dataId)
        }
        val endTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(),"<-- SubGraph: Finished processing Type&ID %s (%dms)", url, endTime - startTime))

        return response
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<ArrayList<Graph>> {
        val requestStartTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "--> SubGraph: Start processing %s", url))
        val data = networkResponse.data
        val res = parseDataToString(data)
        // Fails on malformed JSON or when the top level is not an array.
        val jsonElement = JsonParser().parse(res)
        val jsonArray = jsonElement.asJsonArray
        val result = parseJson(processResponse(jsonArray))
        val saveStartTime = System.currentTimeMillis()
        PBLogger.d(String.format("--> RootGraph: Saving to db %s", url))
        // The save runs before success is returned, so listeners only see lists that were written
        // without an exception.
        GraphHelper().saveGraphsInLocalDb(result)
        val saveEndTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(),"--> SubGraph: Saving to db %s (%dms)", url, saveEndTime - saveStartTime))
        val requestEndTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- SubGraph: Finished Processing %s (%dms)", url, requestEndTime - requestStartTime))
        return  Response.success(result, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }

    companion object {
        /**
         * Shared by every instance; the two adapters replace default parsing only for the exact
         * types BaseUser and SharedRole.
         */
        val mGson: Gson = GsonBuilder()
                .registerTypeAdapter(BaseUser::class.java, GraphDataDeserializer())
                .registerTypeAdapter(SharedRole::class.java, SharedRoleDeserializer())
                .serializeNulls()
                .create()
    }
}
