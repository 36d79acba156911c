/*
 * Fetches the recognitions list with a cacheable GET, parses it with Gson, saves it to the local
 * database and hands it to the listener. Each stage of processNetworkResponse is timed with
 * System.currentTimeMillis and logged through PBLogger with its elapsed milliseconds: the parse,
 * the database save and the whole run.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.GsonBuilder
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.api.helpers.RecognitionHelper
import com.beldara.sdk.api.models.JsonApiMaster
import com.beldara.sdk.api.models.Recognition
import java.util.Locale

class GetRecognitions constructor(
    private val mListener: com.android.volley.Response.Listener<ArrayList<Recognition>>?,
    errorListener: com.android.volley.Response.ErrorListener
) : CustomRequest<ArrayList<Recognition>>(
    0,
    "https://app.teamhub.example/api/v2/recognitions",
    errorListener
) {

    init {
        // Lets Volley keep this response in its cache, under the cache headers parsed in
        // processNetworkResponse.
        setShouldCache(true)
    }

    private val mGson = GsonBuilder().serializeNulls().create()

    override fun emptyObjectHack(): ArrayList<Recognition> {
        return ArrayList()
    }

    /**
     * Wraps the Gson parse in start and finish log lines. The difference between the two
     * timestamps is the parse time, so 1200 and 1345 are logged as 145ms.
     */
    private fun processJsonString(jsonString: String): JsonApiMaster {
        val start = System.currentTimeMillis()
        PBLogger.d(String.format("--> Start JSON processing %s ", url))
        val jsonApiMaster = mGson.fromJson(jsonString, JsonApiMaster::class.java)
        val finish = System.currentTimeMillis()
        PBLogger.d(
            String.format(
                Locale.getDefault(),
                "<-- Finished JSON processing %s (%dms)",
                url,
                finish - start
            )
        )
        return jsonApiMaster
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<ArrayList<Recognition>> {
        val responseStart = System.currentTimeMillis()
        PBLogger.d(
            String.format(Locale.getDefault(), "--> Recognition: Start processing %s", url)
        )

        val responseFinish: Long

        val jsonApiMaster = processJsonString(parseDataToString(networkResponse.data))

        val saveStart = System.currentTimeMillis()
        PBLogger.d(String.format("--> Recognition: Saving to db %s", url))
        // saveSynchronously runs on the processing path, so Response.success is only built after
        // it returns.
        RecognitionHelper().saveSynchronously(jsonApiMaster.recognitions)
        val saveFinish = System.currentTimeMillis()
        PBLogger.d(
            String.format(
                Locale.getDefault(),
                "--> Recognition: Saving to db %s (%dms)",
                url,
                saveFinish - saveStart
            )
        )

        responseFinish = System.currentTimeMillis()
        PBLogger.d(
            String.format(
                Locale.getDefault(),
                "<-- Recognition: Finished Processing %s (%dms)",
                url,
                responseFinish - responseStart
            )
        )


        // The list that was just saved is the same one delivered to the listener.
        return Response.success(jsonApiMaster.recognitions, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }

    override fun deliverResponse(response: ArrayList<Recognition>?) {
        mListener?.onResponse(response)
    }

}
