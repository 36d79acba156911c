/*
 * Updates a status by sending a PATCH whose JSON body places one status object under "statuses".
 * The reply is read as a JsonApiMaster, and only its first status is used. That status is handed
 * to StatusHelper for an asynchronous save and returned as the result. The result is then passed
 * to mListener.
 */
package com.beldara.sdk.api.requests

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.beldara.sdk.Utils.EtagUtils
import com.beldara.sdk.api.helpers.StatusHelper
import com.beldara.sdk.api.models.JsonApiMaster
import com.beldara.sdk.api.models.Status
import org.json.JSONObject

class PatchStatus(var status: Status,var mListener: Response.Listener<Status>, errorListener: Response.ErrorListener) : CustomRequest<Status>(Request.Method.PATCH, "https://app.teamdirectory.example/api/v2/statuses/" + status.id,errorListener){

    private val mGson: Gson = GsonBuilder().create()

    override fun deliverResponse(response: Status?) {
        mListener.onResponse(response)
    }

    override fun emptyObjectHack(): Status {
        return Status()
    }

    override fun getHeaders(): HashMap<String, String> {
        val headers = super.getHeaders()
        // The method override header is sent alongside the real PATCH method.
        headers.put("X-HTTP-Method-Override","PATCH")
        // The header is sent with an empty value rather than being left out.
        headers.put("If-None-Match","")

        return headers
    }

    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray {

        return try {

            val jsonObject = JSONObject()
            // A null message is sent as "" instead of being dropped from the object.
            var message:String = status.message?:""

            jsonObject.put("user_id", status.user_id)
            jsonObject.put("time_period", status.time_period)
            jsonObject.put("message", message)
            jsonObject.put("status_type_id", status.status_type_id)
            jsonObject.put("starts_at", status.starts_at)
            jsonObject.put("ends_at", status.ends_at)
            jsonObject.put("all_day", status.isAll_day)


           // String concatenation puts the object itself, not an array, under "statuses", for
           // example {"statuses":{"user_id":…,"message":"",…}}.
           var requestBody:String = "{\"statuses\":$jsonObject}"
            return requestBody.toByteArray(Charsets.UTF_8)
        }catch(e:Exception)
        {
            // If building the JSON throws, the base class body is sent instead.
            super.getBody()
        }
    }


    override fun processNetworkResponse(networkResponse: NetworkResponse): Response<Status> {

        val jsonString = String(networkResponse.data, Charsets.UTF_8)

        // Only the first status is used, so a reply with an empty statuses list throws here.
        val updatedStatus = mGson.fromJson(jsonString, JsonApiMaster::class.java).statuses[0]

        // The save is asynchronous, so the listener may receive the status before it is stored.
        StatusHelper().saveAsync(updatedStatus)

        return Response.success(updatedStatus, EtagUtils.parseIgnoreCacheHeaders(networkResponse))

    }

    override fun getBodyContentType(): String {
        return "application/json"
    }




}
