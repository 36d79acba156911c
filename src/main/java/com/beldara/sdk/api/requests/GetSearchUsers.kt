/*
 * Volley GET request that runs a user search and hands the surviving hits to the listener as a
 * list. The query is URL-encoded into the request URL. Gson reads the nested hits.hits array of
 * the response. Only hits that UserHelper finds by _id, and whose score clears a cutoff taken from
 * the first hit, are kept.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.search.SearchHitUsers
import kotlin.text.Charsets
import java.net.URLEncoder

class GetSearchUsers @JvmOverloads constructor(q : String, private val mListener : Response.Listener<ArrayList<SearchHitUsers>>?, errorListener: Response.ErrorListener)
    : CustomRequest<ArrayList<SearchHitUsers>>(Request.Method.GET, createURL(q), errorListener) {

    companion object {
        var TAG = "SearchUsers";

        fun createURL(q: String): String {
            // URLEncoder uses form encoding, so spaces become + and reserved characters are
            // escaped; a query like a&b arrives as one q value.
            return "https://app.beldara.com/api/v2/search/users?q="+URLEncoder.encode(q, "UTF-8")
        }
    }

    init
    {

        setTag(TAG);
    }

    private val mGson: Gson = GsonBuilder()
            .serializeNulls()
            .create()

    override fun emptyObjectHack(): ArrayList<SearchHitUsers> {
        return ArrayList();
    }

    override fun getPriority(): Priority {
        return Priority.IMMEDIATE
    }


    override fun parseNetworkError(volleyError: VolleyError): VolleyError {

        return super.parseNetworkError(volleyError)
    }

    /**
     * With a null listener the parsed list is discarded.
     */
    override fun deliverResponse(loginResponse: ArrayList<SearchHitUsers>) {
        if (mListener != null) {
            mListener!!.onResponse(loginResponse)
        }
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<ArrayList<SearchHitUsers>> {
        val jsonString = String(networkResponse.data, Charsets.UTF_8)
        val usersType = object : TypeToken<ArrayList<SearchHitUsers>>() {

        }.type
        val elements = mGson.fromJson(jsonString, JsonObject::class.java)
        // The body must be a top-level object whose hits object holds a hits array; each element
        // is mapped to SearchHitUsers through the TypeToken above.
        val hitsArray = elements.getAsJsonObject("hits").getAsJsonArray("hits")
        val searchUsers = mGson.fromJson<List<SearchHitUsers>>(hitsArray, usersType)
        val filteredUsers = arrayListOf<SearchHitUsers>()
        val helper = UserHelper()
        // Keep hits that exist locally and score above 10% of the top hit
        if (searchUsers.size > 0 && searchUsers.get(0) != null) {
            // The cutoff comes from the first hit's score: a top score of 8.0 gives 0.8, and a hit
            // scoring exactly 0.8 is dropped because the comparison is strict.
            val threshold = searchUsers.get(0)._score * 0.1f
            for (user in searchUsers) {
                if (helper.get(user._id, arrayOf("_id")) != null && user._score > threshold) {
                    filteredUsers.add(user)
                }
            }
        }

        return Response.success(filteredUsers, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }
}
