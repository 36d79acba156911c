/*
 * Loads groups, with their users included, from the v2 API, saves them locally and returns them as
 * a new list. When shouldPaginate is set, a coroutine follows meta.groups.next_href through
 * BeldaraApi. Once a page has no next link, it asks BeldaraApi for deleted groups instead, with
 * listeners that do nothing.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.beldara.sdk.api.BeldaraApi
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.models.Group
import com.beldara.sdk.api.models.JsonApiMaster
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GetGroups constructor(
    private val mListener: com.android.volley.Response.Listener<ArrayList<Group>>?,
    private val mErrorListener: com.android.volley.Response.ErrorListener,
    private val URL: String?,
    private val shouldPaginate: Boolean
) : CustomRequest<ArrayList<Group>>(
    0,
    "https://app.teamhub.example/api/v2/" + URL,
    mErrorListener
) {

    private val mGson: Gson = GsonBuilder().serializeNulls().create()

    override fun emptyObjectHack(): ArrayList<Group> {
        return ArrayList()
    }

    override fun deliverResponse(response: ArrayList<Group>) {
        // Unlike the game-state request, an empty list is still delivered to the listener.
        mListener?.onResponse(response)
    }

    override fun getUrl(): String {
        return if (URL != null) {
            "https://app.teamhub.example/api/v2/" + URL
        } else {
            "https://app.teamhub.example/api/v2/groups/?sort=updated_at&include=users"
        }
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<ArrayList<Group>> {
        val json = String(networkResponse.data)
        val jsonApiMaster = mGson.fromJson(json, JsonApiMaster::class.java)
        val groups: ArrayList<Group> = ArrayList()

        if (jsonApiMaster != null) {
            // The page is written to the local database before the result is handed back.
            GroupHelper().saveGroupsInLocalDb(jsonApiMaster.groups)
            groups.addAll(jsonApiMaster.groups)

            if (shouldPaginate) {
                GlobalScope.launch {
                    when {
                        // Stripping "/api/v2/" from next_href turns "/api/v2/groups?page=3" into
                        // "groups?page=3", which getUrl puts back behind the base address.
                        jsonApiMaster.meta != null && jsonApiMaster.meta.groups != null && jsonApiMaster.meta.groups.next_href != null -> {
                            BeldaraApi.getsInstance().getGroups(
                                null,
                                mErrorListener,
                                jsonApiMaster.meta.groups.next_href.replace("/api/v2/", "")
                            )
                        }
                        else -> {
                            // Reached when a page carries no next link; both listeners are empty,
                            // so nothing reports back from this call.
                            BeldaraApi.getsInstance()
                                .getDeletedGroups(
                                    Response.Listener { },
                                    Response.ErrorListener { })
                        }
                    }
                }
            }
        }

        return Response.success(groups, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }
}
