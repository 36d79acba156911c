/*
 * Volley GET request that downloads a page of users and parses it into JsonApiMaster. It then
 * attaches each user's linked social profiles from the response's linked section and saves the
 * users through UserHelper before returning them. getUrl picks the address: either a caller-given
 * path or the users endpoint with an optional updated-since filter. When shouldPaginate is set,
 * each processed page asks BeldaraApi for the next_href page, or for deleted users once no next
 * page is given.
 */
package com.beldara.sdk.api.requests

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.BeldaraApi
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.JsonApiMaster
import com.beldara.sdk.api.models.SocialProfile
import com.beldara.sdk.api.models.User
import java.lang.reflect.Type
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GetUsers @JvmOverloads constructor(private val mListener: Response.Listener<ArrayList<User>>?, private val mErrorListener: Response.ErrorListener,
                                         private val URL: String?, private val mUseSort: Boolean, private val shouldPaginate: Boolean)
    : CustomRequest<ArrayList<User>>(Request.Method.GET, "https://app.beldara.com/api/v2/" + URL, mErrorListener) {

    /**
     * A JSON string such as "12.5" in a Double field is read as 12.5. A non-primitive element
     * makes asJsonPrimitive throw, which is caught and sent to the fallback.
     */
    private val mGson: Gson = GsonBuilder()
            .registerTypeAdapter(Double::class.java, object : JsonDeserializer<Any> {
                // Numbers are parsed locale-independently as doubles. If that fails, number
                // stays null and Gson's own handling of the type is used.
                override fun deserialize(element: JsonElement, type: Type, context: JsonDeserializationContext): Any? {
                    var number: Number? = null
                    try {
                        val jsonPrimitive = element.asJsonPrimitive
                        number = jsonPrimitive.asString.toDouble()
                    } catch (e: Exception) {
                        // falls back to the context's deserialization below
                    }

                    return number ?: context.deserialize(element, type)
                }
            })
            .serializeNulls()
            .create()

    override fun emptyObjectHack(): ArrayList<User> {
        return ArrayList()
    }

    override fun deliverResponse(response: ArrayList<User>) {
        if (mListener != null) {
            mListener.onResponse(response)
        }
    }

    /**
     * This override decides the address actually requested. With no path and mUseSort set, a
     * stored last sync date adds an updated_at_gte filter, so only users changed since then are
     * fetched. Otherwise the full sorted list with linked accounts and groups is requested.
     */
    override fun getUrl(): String {
        if (URL != null) {
            return "https://app.beldara.com/api/v2/$URL"
        }

        val date = PrefsUtils.getLastUserSyncDate()
        return if (date != null && mUseSort) {
            "https://app.beldara.com/api/v2/users/?sort=updated_at&include=linked_accounts,groups&updated_at_gte=" + date!!
        } else "https://app.beldara.com/api/v2/users/?sort=updated_at&include=linked_accounts,groups"
    }

    private fun processJsonString(jsonString: String): JsonApiMaster? {
        var startTime = System.currentTimeMillis()
        PBLogger.d(String.format("--> Start JSON processing %s ", url))
        val apiResponse = mGson.fromJson(jsonString, JsonApiMaster::class.java)
        var endTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- Finished JSON processing %s (%dms)", url, endTime - startTime))
        return apiResponse
    }

    /**
     * Changes the users list in place and returns that same list. Take each user whose links carry
     * linked-account ids. Every linked account in the response with a matching id gets its
     * provider id copied from its own links. It is then added to a fresh list that replaces the
     * user's social_profiles. Users without ids keep their current profiles.
     */
    private fun processLinkedAccounts(response: JsonApiMaster): ArrayList<User> {
        var startTime = System.currentTimeMillis()
        PBLogger.d(String.format("--> User: Start linked account processing %s", url))
        val users = response.users
        for (u in users) {
            val metaLinks = u.links
            val accountIds = metaLinks.getLinked_accounts()
            if (accountIds != null) {
                // accountIds should have the social_profile ids only
                val accounts = ArrayList<SocialProfile>()
                // If the response has no linked accounts, such a user ends up with an empty
                // profile list.
                if (response.linked.linked_accounts != null) {
                    for (sProfile in response.linked.linked_accounts) {
                        if (accountIds.contains(sProfile.id)) {
                            val sProfileMetas = sProfile.links
                            sProfile.social_profile_provider_id = sProfileMetas.linked_account_provider
                            accounts.add(sProfile)
                        }
                    }
                }
                u.social_profiles = accounts
            }
        }
        var endTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- User: Finished linked account processing %s (%dms)", url, endTime - startTime))
        return users
    }

    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<ArrayList<User>> {
        var startTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "--> User: Start processing %s", url))
        val json = parseDataToString(networkResponse.data)
        val apiResponse = processJsonString(json)!!
        val users = processLinkedAccounts(apiResponse)

        val saveStartTime = System.currentTimeMillis()
        PBLogger.d(String.format("--> User: Saving to db %s", url))
        // Users are stored before any follow-up request is launched, so the next page is only
        // requested after this save call returns.
        val helper = UserHelper()
        helper.saveSynchronously(users)
        var endTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "--> User: Saving to db %s (%dms)", url, endTime - saveStartTime))


        if (shouldPaginate) {
            // The follow-up runs in a coroutine on the default dispatcher, so this method returns
            // without waiting for it; the follow-up calls get no success listener.
            GlobalScope.launch(Dispatchers.Default) {
                val nextURL = apiResponse.meta?.users?.next_href
                if (nextURL != null) {
                    // The /api/v2/ segment is removed from next_href before it is passed on as a
                    // path, because getUrl puts the API base in front of it again.
                    BeldaraApi.getsInstance().getUsers(null, mErrorListener, nextURL.replace("/api/v2/", ""), true)
                } else {
                    BeldaraApi.getsInstance().getDeletedUsers(null, mErrorListener)
                }
            }
        }

        endTime = System.currentTimeMillis()
        PBLogger.d(String.format(Locale.getDefault(), "<-- User: Finished Processing %s (%dms)", url, endTime - startTime))
        // apiResponse.users is the same list processLinkedAccounts filled, so the delivered users
        // carry their social profiles.
        return Response.success(apiResponse.users, HttpHeaderParser.parseCacheHeaders(networkResponse))
    }
}
