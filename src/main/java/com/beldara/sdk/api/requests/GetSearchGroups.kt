/*
 * Runs a group search against the v2 search endpoint and keeps only hits that score close enough
 * to the first one. The query text is URL-encoded into the address, and the request is tagged and
 * given IMMEDIATE priority. processNetworkResponse reads the nested hits.hits array into
 * SearchHitGroups before filtering.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.beldara.sdk.api.models.search.SearchHitGroups
import java.net.URLEncoder

class GetSearchGroups constructor(
    q: String,
    private val mListener: com.android.volley.Response.Listener<ArrayList<SearchHitGroups>>?,
    errorListener: com.android.volley.Response.ErrorListener
) :
    CustomRequest<ArrayList<SearchHitGroups>>(
        0,
        createURL(q),
        errorListener
    ) {

    init {
        // A shared tag lets pending searches be cancelled together through Volley's
        // RequestQueue.cancelAll.
        setTag(TAG)
    }

    companion object {
        private fun createURL(q: String): String {
            // URLEncoder turns spaces into "+" and escapes reserved characters, so "team a&b"
            // becomes "team+a%26b".
            return "https://app.teamhub.example/api/v2/search/groups?q=" + URLEncoder.encode(q, "UTF-8")
        }

        var TAG = "SearchUsers"
    }

    private val mGson = GsonBuilder().serializeNulls().create()

    override fun emptyObjectHack(): ArrayList<SearchHitGroups> {
        return ArrayList()
    }

    override fun getPriority(): com.android.volley.Request.Priority {
        return com.android.volley.Request.Priority.IMMEDIATE
    }

    override fun parseNetworkError(volleyError: VolleyError): VolleyError {
        return super.parseNetworkError(volleyError)
    }

    override fun deliverResponse(loginResponse: ArrayList<SearchHitGroups>) {
        if (mListener != null) {
            mListener.onResponse(loginResponse)
        }
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse) : Response<ArrayList<SearchHitGroups>> {
        val json = String(networkResponse.data)
        val type = object : TypeToken<ArrayList<SearchHitGroups>>() {}.type

        val results = mGson.fromJson(json, JsonObject::class.java)
        val hits = results.getAsJsonObject("hits").getAsJsonArray("hits")

        val allHits = mGson.fromJson(hits, type) as ArrayList<SearchHitGroups>

        val filteredHits = ArrayList<SearchHitGroups>()

        // Eliminate results that are too far gone
        if (allHits.size > 0 && allHits[0] != null) {
            // The cut-off is a tenth of the first hit's score. With a first score of 8.0 it is
            // 0.8, so a hit at 0.9 is kept and one at exactly 0.8 is dropped.
            val score10th = allHits[0]._score.times( .10f)

            for (hit in allHits) {
                val thisScore = hit._score
                if (thisScore > score10th) {
                    filteredHits.add(hit)
                }
            }
        }

        return Response.success(filteredHits, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }
}
