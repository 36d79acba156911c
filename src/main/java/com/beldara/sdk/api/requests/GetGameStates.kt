/*
 * Fetches game states from the v2 API with a Volley GET (method 0) and saves each parsed page to
 * the local database. getUrl decides the address, and processNetworkResponse parses the body
 * through JsonApiMaster and stores the states. When shouldPaginate is set, it then asks BeldaraApi
 * for the next_href page in a background coroutine.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.BeldaraApi
import com.beldara.sdk.api.helpers.GameStateHelper
import com.beldara.sdk.api.models.JsonApiMaster
import com.beldara.sdk.api.models.faces.GameState
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GetGameStates constructor(
    private val mListener: com.android.volley.Response.Listener<ArrayList<GameState>>?,
    private val mErrorListener: com.android.volley.Response.ErrorListener,
    private val URL: String?,
    private val useSort: Boolean,
    private val shouldPaginate: Boolean
) :
    CustomRequest<ArrayList<GameState>>(
        0,
        "https://app.teamhub.example/api/v2/$URL",
        mErrorListener
    ) {

    private val mGson: Gson = GsonBuilder().serializeNulls().create()

    override fun emptyObjectHack(): ArrayList<GameState> {
        return ArrayList()
    }

    /**
     * An explicit URL always wins. With URL null, useSort true and a stored sync value, the feed
     * gets an updated_at_gte filter; if either is missing, the whole sorted feed is requested.
     */
    override fun getUrl(): String {
        if (URL != null) {
            return "https://app.teamhub.example/api/v2/$URL"
        } else {
            val lastSyncDate: String? = PrefsUtils.getLastGameStateSync()
            return if (lastSyncDate != null && useSort) {
                "https://app.teamhub.example/api/v2/faces_game/states?sort=updated_at&updated_at_gte=$lastSyncDate"
            } else {
                "https://app.teamhub.example/api/v2/faces_game/states?sort=updated_at"
            }
        }
    }

    override fun deliverResponse(loginResponse: ArrayList<GameState>) {
        // An empty page is dropped here, so the listener only hears about responses that carry at
        // least one state.
        if (mListener != null && loginResponse.isNotEmpty()) mListener.onResponse(loginResponse)
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<ArrayList<GameState>> {
        var states: ArrayList<GameState>? = null
        val json = String(networkResponse.data)
        val jsonApiMaster = mGson.fromJson(json, JsonApiMaster::class.java)

        if (jsonApiMaster != null) {
            states = jsonApiMaster.states
            // The save happens before Response.success is built, so storage does not depend on a
            // listener being set.
            GameStateHelper().saveGameStatesInLocalDb(states, false)

            if (shouldPaginate) {
                GlobalScope.launch(Dispatchers.Default, CoroutineStart.DEFAULT) {
                    // next_href carries the "/api/v2/" prefix; stripping it gives a relative path
                    // such as "faces_game/states?page=2", which getUrl puts back behind the base
                    // address. The page request gets a null listener, so only the error listener
                    // can report from it.
                    if (jsonApiMaster.meta != null && jsonApiMaster.meta.states != null && jsonApiMaster.meta.states.next_href != null) {
                        BeldaraApi.getsInstance().getGameStates(
                            null,
                            mErrorListener,
                            jsonApiMaster.meta.states.next_href.replace("/api/v2/", ""),
                            false
                        )
                    }
                }
            }
        }

        // An empty list is returned when the body parses to null or carries no states.
        return Response.success(states ?: emptyObjectHack(), HttpHeaderParser.parseCacheHeaders(networkResponse))
    }
}
