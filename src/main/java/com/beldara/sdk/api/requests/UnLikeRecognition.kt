/*
 * Volley request that sends a DELETE for the recognition's like and parses the JSON reply into a
 * Recognition with Gson. processNetworkResponse parses the reply, passes it to
 * RecognitionHelper.saveSynchronously and logs the time taken. deliverResponse then hands the same
 * object to the listener.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.api.helpers.RecognitionHelper
import com.beldara.sdk.api.models.Recognition
import java.util.Locale

/**
 * Takes back the signed-in user's like: DELETE on the recognition's like. The answer is the
 * recognition as it now stands, which is saved before it is delivered.
 */
class UnLikeRecognition(var recognition: Recognition, var listener: Response.Listener<Recognition>?, errorListener: Response.ErrorListener) : CustomRequest<Recognition>(Request.Method.DELETE, "https://app.teamdirectory.example/api/v2/recognitions/" + recognition.id + "/like", errorListener) {

    /**
     * serializeNulls changes only how Gson writes JSON, so reading the reply works as it would
     * with a plain Gson.
     */
    private val mGson: Gson = GsonBuilder().serializeNulls().create()

    override fun emptyObjectHack(): Recognition {
        return Recognition()
    }

    /**
     * The parse, save and log all run before deliverResponse, so the listener receives an object
     * that has already been saved.
     */
    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<Recognition> {
        val start = System.currentTimeMillis()
        val recognition = mGson.fromJson(parseDataToString(networkResponse.data), Recognition::class.java)
        RecognitionHelper().saveSynchronously(recognition)
        // Elapsed milliseconds since start, covering both the parse and the save.
        PBLogger.d(String.format(Locale.getDefault(), "<-- Recognition: Finished Processing %s (%dms)", url, System.currentTimeMillis() - start))
        // The cache entry comes from the reply's headers, so Volley caches as the server's headers
        // direct.
        return Response.success(recognition, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }

    override fun deliverResponse(response: Recognition) {
        // With a null listener the recognition is still saved, but nobody is told.
        this.listener?.onResponse(response)
    }
}
