/*
 * Base class for Volley requests in this SDK. Its init installs a fixed retry policy and turns off
 * caching, and subclasses may turn caching back on. parseNetworkResponse hands each reply to the
 * subclass's processNetworkResponse, except a 304 with no body, which returns emptyObjectHack's
 * value. parseDataToString lets subclasses decode a body to text with timing logs.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.beldara.sdk.Utils.PBLogger
import java.util.Locale

abstract class CustomRequest<T>(method: Int,
                                url: String,
                                errorListener: Response.ErrorListener) :
        Request<T>(method, url, errorListener) {

    init {
        // Reports a 10 second timeout, but retry rethrows every error, so Volley gives up after
        // the first failed attempt.
        setRetryPolicy(object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 10000
            }

            override fun getCurrentRetryCount(): Int {
                return 1
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                PBLogger.e("Error: " + error.localizedMessage)
                throw error
            }
        })
        setShouldCache(false)
    }

    /**
     * The anonymous TypeToken subclass keeps the reified T, so generic targets like lists keep
     * their element type.
     */
    inline fun <reified T> Gson.fromJson(json: String): T = this.fromJson<T>(json, object : TypeToken<T>() {}.type)

    override fun getHeaders(): HashMap<String, String> {
        return HashMap()
    }

    override fun getBodyContentType(): String? {
        return "application/json"
    }

    override fun deliverError(error: VolleyError?) {
        // The tag is copied into the error's headers only when the tag, the error and its headers
        // all exist; the cast requires the tag to be a String.
        if(tag != null && error != null && error.networkResponse?.headers != null) {
            error.networkResponse.headers?.put("tag", tag as String)
        }
        super.deliverError(error)
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        var result: Response<T>
        // A 304 without a cached body has nothing to parse, so the subclass's empty value is delivered instead.
        if (response.statusCode == 304 && (response.data == null || response.data.isEmpty())) {
            result = Response.success(emptyObjectHack(), HttpHeaderParser.parseCacheHeaders(response))
        } else result = processNetworkResponse(response)

        return result
    }

    abstract fun emptyObjectHack(): T

    fun parseDataToString(data: ByteArray): String {
        val start = System.currentTimeMillis()
        PBLogger.d(String.format("--> Start String conversion %s", url))
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        val dataString = String(data)
        val end = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- Finished String conversion %s (%dms)", url, (end - start)))
        return dataString
    }

    abstract fun processNetworkResponse(networkResponse: NetworkResponse): Response<T>

    override fun toString(): String {
        return url
    }
}
