/*
 * Sends a DELETE for one status by id and reports a Boolean that is true only for an HTTP 204
 * reply. For any response that reaches parsing, whatever its status code, the status is also
 * removed from the local store through StatusHelper before the result goes to the listener.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldara.sdk.api.helpers.StatusHelper;

public class DeleteStatus extends CustomRequest<Boolean> {
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final Response.Listener<Boolean>    mListener;
    private long                     mStatusId;

    public DeleteStatus(final String encodedPhoneNumber, final long statusId, final Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(Method.DELETE, getURL(statusId), errorListener);
        this.mListener = listener;
        mStatusId = statusId;
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final Boolean response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(final NetworkResponse response) {
        Boolean statusDeleted = false;
        if(response.statusCode == 204){
            statusDeleted = true;
        }
        // Runs for every parsed response, so a reply other than 204 still removes the local copy.
        new StatusHelper().deleteStatus(mStatusId);
        // A null cache entry keeps Volley from caching the DELETE reply.
        return Response.success(statusDeleted, null);
    }

    @Override
    public Response<Boolean> processNetworkResponse(final NetworkResponse response) {
        return null;
    }

    @Override
    public Boolean emptyObjectHack() {
        return true;
    }
    /**
     * Appends the id as the last path segment, so id 42 becomes statuses/42.
     */
    public static String getURL(long serviceId){
        return "https://app.orgdirectory.example/api/v2/statuses/"+serviceId;
    }
}
