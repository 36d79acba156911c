/*
 * Creates a recognition by POSTing the DAO, wrapped in a one-element list under "recognitions".
 * The same Gson instance, with its custom Int adapter, both writes that body and reads the reply.
 * Every recognition in the reply is saved synchronously, then the first one is returned and passed
 * to the optional listener.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.beldara.sdk.Utils.EtagUtils
import com.beldara.sdk.api.helpers.RecognitionHelper
import com.beldara.sdk.api.models.JsonApiMaster
import com.beldara.sdk.api.models.Recognition
import java.nio.charset.StandardCharsets

class PostRecognition(var recognition: PostRecognitionDAO,var listener: Response.Listener<Recognition>?, errorListener:Response.ErrorListener) : CustomRequest<Recognition>(Request.Method.POST, "https://app.teamdirectory.example/api/v2/recognitions",errorListener){

    // Writes zero or missing ints as JSON null, others as strings
    private val mGson: Gson = GsonBuilder().
            registerTypeAdapter(Int::class.java, object : TypeAdapter<Int>() {
        override fun write(out: JsonWriter, value: Int?) {
            if (value == null || value == 0) {
                out.nullValue()
            } else {
                out.value("" + value)
            }
        }

        override fun read(`in`: JsonReader): Int? {
            // A JSON null token has to be consumed with nextNull, otherwise the reader would be
            // left stuck on it.
            if (`in`.peek() == JsonToken.NULL) {
                `in`.nextNull()
                return null
            }

            // nextInt also accepts a numeric string, so "7" read here gives 7.
            return `in`.nextInt()
        }
    }).
            create()


    override fun emptyObjectHack(): Recognition {
        return Recognition()
    }

    override fun getBody(): ByteArray {
        // The server expects an array, so the single DAO is wrapped as {"recognitions":[{…}]}.
        var list:MutableList<PostRecognitionDAO> = mutableListOf<PostRecognitionDAO>(recognition)
        var map = HashMap<String, Any>()
        map["recognitions"] = list

        val json = mGson.toJson(map)

        return json.toByteArray(StandardCharsets.UTF_8)
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<Recognition> {
        val jsonString = String(networkResponse.data, Charsets.UTF_8)

        val jsonAPIResponse:JsonApiMaster? = mGson.fromJson(jsonString, JsonApiMaster::class.java)
        // The !! throws if the reply parses to null, such as an empty body. All returned
        // recognitions are stored before success is reported.
        RecognitionHelper().saveSynchronously(jsonAPIResponse!!.recognitions)

        // Only the first recognition is returned to the caller, while all of them have been saved.
        return Response.success(jsonAPIResponse.recognitions[0], EtagUtils.parseIgnoreCacheHeaders(networkResponse))

    }

    override fun deliverResponse(response: Recognition?) {
        // With no listener, the saved result is simply not delivered.
        this.listener?.let { it.onResponse(response) }

    }


}
