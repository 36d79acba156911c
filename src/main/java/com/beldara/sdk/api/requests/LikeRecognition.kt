/*
 * Marks a recognition as liked by sending a PUT with an empty body to that recognition's like URL.
 * The reply is parsed with Gson, stored through RecognitionHelper before success is reported, and
 * timing for each step is logged. The parsed recognition is then passed to the listener, if one
 * was given.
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
 * The URL is built once, from recognition.id at construction, so reassigning recognition later
 * does not change where the request goes.
 */
class LikeRecognition(var recognition: Recognition, var listener: Response.Listener<Recognition>?, errorListener: Response.ErrorListener) : CustomRequest<Recognition>(Request.Method.PUT, "https://app.teamdirectory.example/api/v2/recognitions/" + recognition.id + "/like",errorListener){

    /**
     * serializeNulls only changes how Gson writes JSON, and this class only uses it to read.
     */
    private val mGson: Gson = GsonBuilder().serializeNulls().create()


    override fun emptyObjectHack(): Recognition {
        return Recognition()
    }
    override fun getBody(): ByteArray {
        // The like is expressed entirely by the method and URL, so the body is left empty.
        return "".toByteArray()
    }

    private fun processJsonString(recognitionJsonString: String): Recognition {
        val end:Long
        val start = System.currentTimeMillis()
        PBLogger.d(String.format("--> Start JSON processing %s ", url))
        val recognition = mGson.fromJson(recognitionJsonString, Recognition::class.java)
        end = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- Finished JSON processing %s (%dms)", url, end - start))

        return recognition
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<Recognition> {
        var start:Long
        var end:Long
        start = System.currentTimeMillis()

        PBLogger.d(String.format(Locale.getDefault(), "--> Recognition: Start processing %s", url))

        val recognition: Recognition = processJsonString(parseDataToString(networkResponse.data))

        // This is a separate timer, so the logged save time excludes parsing, while the final log
        // uses start to cover the whole run.
        val saveStart = System.currentTimeMillis()
        PBLogger.d(String.format("--> Recognition: Saving to db %s", url))
        // The save finishes before success is returned, so the stored copy exists by the time the
        // listener sees the result.
        RecognitionHelper().saveSynchronously(recognition)
        end = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "--> Recognition: Saving to db %s (%dms)", url, end - saveStart))

        end = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- Recognition: Finished Processing %s (%dms)", url, end - start))

        return Response.success(recognition, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }

    override fun deliverResponse(response: Recognition) {
        // With a null listener, the result is dropped after it has already been saved.
        this.listener?.let { it.onResponse(response) }
    }


}
