/*
 * Fetches the statuses in a time window, including their types and users. Each status is joined to
 * its StatusType in memory, and the list is passed to StatusHelper.saveAsync before it is
 * delivered to the listener.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldara.sdk.api.helpers.StatusHelper;
import com.beldara.sdk.api.models.JsonApiMaster;
import com.beldara.sdk.api.models.Status;
import com.beldara.sdk.api.models.StatusType;

import java.util.ArrayList;
import java.util.HashMap;

public class GetStatuses extends CustomRequest<ArrayList<Status>> {
    private final Response.Listener<ArrayList<Status>> mListener;
    private final Gson mGson = new GsonBuilder().serializeNulls().create();

    public GetStatuses(String startsAt, String endsAt, Response.Listener<ArrayList<Status>> listener,
                       Response.ErrorListener errorListener) {
        super(Method.GET, getURL(startsAt, endsAt), errorListener);
        mListener = listener;
    }

    @Override
    public ArrayList<Status> emptyObjectHack() {
        return new ArrayList<>();
    }

    /**
     * startsAt and endsAt are inserted into the query verbatim, without URL encoding, so they must
     * already be valid query values.
     */
    private static String getURL(String startsAt, String endsAt) {
        return "https://portal.orgdirectory.example"
                + "/api/v2/statuses?starts_at="
                + startsAt
                + "&ends_at="
                + endsAt
                + "&include=status_type,user";
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final ArrayList<Status> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Response<ArrayList<Status>> processNetworkResponse(final NetworkResponse response) {
        String json = new String(response.data);
        JsonApiMaster jsonApiMaster = mGson.fromJson(json, JsonApiMaster.class);
        // The list is taken straight from the parsed JsonApiMaster; the same objects are changed
        // below, then saved and returned.
        ArrayList<Status> statuses = jsonApiMaster.statuses;
        // Types are attached only when the reply has linked status_types; without them, the
        // statuses are saved and returned without that join.
        if(jsonApiMaster.linked != null && jsonApiMaster.linked.status_types != null) {
            ArrayList<StatusType> status_types = jsonApiMaster.linked.status_types;
            // Mapping type id to StatusType costs one lookup per status instead of a scan of the
            // type list; a later type with the same id replaces an earlier one.
            HashMap<Long, StatusType> statusTypeHashMap = new HashMap<>();

            for (StatusType statusType : status_types) {
                statusTypeHashMap.put(statusType.getId(), statusType);
            }

            for (Status status : statuses) {
                // A status whose status_type_id has no entry in the map gets a null type.
                status.setStatus_type(statusTypeHashMap.get(status.getStatus_type_id()));
            }
        }
        StatusHelper statusHelper = new StatusHelper();
        statusHelper.saveAsync(statuses);

        return Response.success(
                statuses, HttpHeaderParser.parseCacheHeaders(response));
    }
}
