/*
 * Fetches a list of integer ids for deleted recognitions, removes the matching local recognitions,
 * and passes the ids on. processNetworkResponse parses the body as a JSON array of ints and gives
 * the list to RecognitionHelper. It then returns the same list with cache headers, and
 * deliverResponse forwards it to the optional listener. The local delete always runs before the
 * listener is called.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.api.helpers.RecognitionHelper
import java.util.Locale

class GetDeletedRecognitions(private val mListener: Response.Listener<ArrayList<Int>>?, private val mErrorListener: Response.ErrorListener) : CustomRequest<ArrayList<Int>>(Request.Method.GET, "https://app.teamchart.example/api/v2/recognitions/deleted", mErrorListener) {
    /**
     * Each request builds its own Gson; serializeNulls has no effect on the reading done here.
     */
    private val mGson: Gson = GsonBuilder()
        .serializeNulls()
        .create()

    override fun emptyObjectHack(): ArrayList<Int> {
        return ArrayList()
    }

    /**
     * Accepts a nullable list and forwards it unchanged; with no listener set, the result is
     * dropped after the local delete.
     */
    override fun deliverResponse(response: ArrayList<Int>?) {
        mListener?.onResponse(response)
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<ArrayList<Int>> {
        val startTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "--> Recognition: Start processing %s", url))
        val res = parseDataToString(networkResponse.data)
        // Each array item must be an integer, e.g. [3, 17] gives a list of 3 and 17; a fractional
        // value or a non-array body makes parsing fail.
        val result: ArrayList<Int> = mGson.fromJson(res, object : TypeToken<ArrayList<Int>>() {}.type)

        val deleteStartTime = System.currentTimeMillis()
        PBLogger.d(String.format("--> Recognition: Deleting from db %s", url))
        // Runs before the success result is built, so a failure here stops the ids from being
        // returned.
        RecognitionHelper().deleteRecognitionsForUserIDs(result)
        val deleteEndTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(),"--> Recognition: Deleted to db %s (%dms)",
            url, deleteEndTime - deleteStartTime))

        val endTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- Recognition: Finished Processing %s (%dms)", url, endTime - startTime))

        return Response.success(result, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }
}
