/*
 * Fetches the root graph elements from the service and turns the JSON reply into a list of Graph
 * objects. processNetworkResponse drives the work: it decodes the body, has processResponse copy
 * each element's nested data type and id onto the element itself, deserializes the altered array
 * with the shared Gson, saves the list to the local database, and returns it. deliverResponse then
 * passes that same list to the optional listener, so the database write always happens before the
 * listener sees the data.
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

class FetchGraphRoots(private val mListener: Response.Listener<ArrayList<Graph>>?, errorListener: Response.ErrorListener) : CustomRequest<ArrayList<Graph>>(Request.Method.GET, "https://app.teamchart.example/api/v2/graph/services/fetch_roots", errorListener) {
    init {
        // Volley keeps the reply in its cache, using the cache entry built from the response
        // headers in processNetworkResponse.
        setShouldCache(true)
    }

    /**
     * Builds a new empty list on every call, so no two callers share one instance.
     */
    override fun emptyObjectHack(): ArrayList<Graph> {
        return ArrayList()
    }

    override fun deliverResponse(response: ArrayList<Graph>) {
        // With a null listener the parsed list is simply dropped, although it has already been
        // saved to the database.
        mListener?.onResponse(response)
    }

    private fun parseJson(jsonArray: JsonArray): ArrayList<Graph> {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Graph> type that erasure
        // would otherwise lose, so Gson builds Graph elements rather than maps.
        val type = object : TypeToken<ArrayList<Graph>>(){}.type
        val graphList: ArrayList<Graph> = mGson.fromJson<ArrayList<Graph>>(jsonArray, type)
        return graphList
    }

    private fun processResponse(response : JsonArray) : JsonArray {
        val startTime = System.currentTimeMillis()
        PBLogger.d(String.format("--> RootGraph: Start processing Type&ID %s", url))
        // Lift the nested data's type and id onto each element
        response.forEach {
            // Throws if an element is not an object or has no "data" object, and the whole parse
            // fails with it.
            val o =  it.asJsonObject
            val data = o.get("data")
            val dataObject = data.asJsonObject
            val type = dataObject.get("type")
            val dataId = dataObject.get("id")
            // The array is changed in place; a missing "type" or "id" is stored as JSON null,
            // because JsonObject.add turns null into JsonNull.
            o.add("type", type)
            o.add("data_id", dataId)
        }
        val endTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(),"<-- RootGraph: Finished processing Type&ID %s (%dms)", url, endTime - startTime))

        return response
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<ArrayList<Graph>> {
        val requestStartTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "--> RootGraph: Start processing %s", url))
        val data = networkResponse.data
        val res = parseDataToString(data)
        // Malformed JSON throws here, and asJsonArray throws if the top level is not an array.
        val jsonElement = JsonParser().parse(res)
        val jsonArray = jsonElement.asJsonArray
        val result = parseJson(processResponse(jsonArray))
        val saveStartTime = System.currentTimeMillis()
        PBLogger.d(String.format("--> RootGraph: Saving to db %s", url))
        // Runs before Response.success, so a failing save stops the success result from being
        // returned.
        GraphHelper().saveGraphsInLocalDb(result)
        val saveEndTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(),"--> RootGraph: Saving to db %s (%dms)",
            url, saveEndTime - saveStartTime))
        val requestEndTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- RootGraph: Finished Processing %s (%dms)", url, requestEndTime - requestStartTime))
        return  Response.success(result, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }

    companion object {
        /**
         * One Gson for all instances; the adapters match BaseUser and SharedRole exactly, and
         * serializeNulls only affects writing JSON, not this parsing.
         */
        val mGson: Gson = GsonBuilder()
                .registerTypeAdapter(BaseUser::class.java, GraphDataDeserializer())
                .registerTypeAdapter(SharedRole::class.java, SharedRoleDeserializer())
                .serializeNulls()
                .create()
    }
}
