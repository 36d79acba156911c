/*
 * Updates a user with a PATCH whose body places one JSON object under "users". The object always
 * carries user_id, and other fields are added only when set. The reply is read as a JsonApiMaster
 * and passed through GetUser.setSocialProfiles. Its first user is then saved asynchronously and
 * delivered to mListener.
 */
package com.beldara.sdk.api.requests

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.beldara.sdk.Utils.EtagUtils
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.JsonApiMaster
import com.beldara.sdk.api.models.User
import org.json.JSONObject

/**
 * The URL uses user.user_id, which is read once at construction.
 */
class PatchUser(var user: PatchUserRequest,var mListener: Response.Listener<User>, errorListener:Response.ErrorListener) : CustomRequest<User>(Request.Method.PATCH, "https://app.teamdirectory.example/api/v2/users/" + user.user_id,errorListener){

    private val mGson:Gson = GsonBuilder().create()

    override fun deliverResponse(response: User?) {
        mListener.onResponse(response)
    }

    override fun emptyObjectHack(): User {
       return User()
    }

    override fun getHeaders(): HashMap<String, String> {
        val headers = super.getHeaders()
        headers.put("X-HTTP-Method-Override","PATCH")
        headers.put("If-None-Match","")

        return headers
    }

    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray {

        return try {

            val jsonObject = JSONObject()
            jsonObject.put("user_id", user.user_id)
            if(user.avatar_data!=null) {
                jsonObject.put("avatar_data", user.avatar_data)
                // social_avatar_id is added only together with avatar_data, so a request that sets
                // only last_seen_at leaves it out.
                jsonObject.put("social_avatar_id", "null")
            }
            // With only last_seen_at set, the body is {"users":{"user_id":…,"last_seen_at":…}}.
            if(user.last_seen_at!=null) jsonObject.put("last_seen_at", user.last_seen_at)

            var requestBody:String = "{\"users\":$jsonObject}"
            requestBody.toByteArray(Charsets.UTF_8)
        }catch(e:Exception)
        {
            // If building the JSON throws, the base class body is sent instead.
            super.getBody()
        }
    }


    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<User> {

        val jsonString = String(networkResponse.data, Charsets.UTF_8)

        val jsonApiMaster = mGson.fromJson(jsonString, JsonApiMaster::class.java)
        // The social profiles step runs on the whole response before a user is picked out, so the
        // chosen user reflects whatever it sets.
        GetUser.setSocialProfiles(jsonApiMaster)
        // Only the first user is returned, so an empty users list throws here.
        val updateUser = jsonApiMaster.users[0]

        // The save is asynchronous, so the listener can receive the user before it is stored.
        UserHelper().saveAsync(updateUser)

        return Response.success(updateUser, EtagUtils.parseIgnoreCacheHeaders(networkResponse))

    }

    override fun getBodyContentType(): String {
        return "application/json"
    }


}
