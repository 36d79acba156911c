/*
 * Fetches a single status by id together with its status type. The reply is read as a raw
 * JsonObject. Its linked.status_types array is turned into a map from type id to StatusType, and
 * its statuses member is read as one Status object. The matching type is attached before the
 * status goes to the listener, and nothing is saved locally.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.beldara.sdk.api.models.Status;
import com.beldara.sdk.api.models.StatusType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class GetStatus extends CustomRequest<Status> {
    private final Response.Listener<Status> mListener;
    private final Gson mGson = new GsonBuilder().serializeNulls().create();

    public GetStatus(String userId, String statusId, Response.Listener<Status> listener,
                     Response.ErrorListener errorListener) {
        super(Method.GET, createURL(userId, statusId), errorListener);
        mListener = listener;
    }

    @Override
    public Status emptyObjectHack() {
        return new Status();
    }

    /**
     * The id is appended unencoded; for example, a statusId of "9" gives
     * .../api/v2/statuses/9?include=status_type.
     */
    public static String createURL(String userId, String statusId) {
        StringBuilder builder = new StringBuilder("https://portal.orgdirectory.example");
        builder.append("/api/v2/statuses/");
        builder.append(statusId);
        builder.append("?include=status_type");

        return  builder.toString();
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final Status response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Response<Status> processNetworkResponse(final NetworkResponse response) {
        String json = new String(response.data);

        final Type statusTypesType = new TypeToken<ArrayList<StatusType>>(){}.getType();
        JsonObject jsonObject = mGson.fromJson(json, JsonObject.class);
        // The body must contain a linked object with a status_types array and a statuses object;
        // getAsJsonObject returns null for a missing linked member, so the next line needs it to
        // be present.
        JsonObject linkedJson = jsonObject.getAsJsonObject("linked");
        JsonElement linkedStatusTypes = linkedJson.get("status_types");

        ArrayList<StatusType> status_types = mGson.fromJson(linkedStatusTypes, statusTypesType);

        // The map is keyed by type id so that the status's status_type_id can be looked up. For
        // example, with types 1 and 2 and a status_type_id of 2, type 2 is attached; an id that is
        // not in the map attaches null.
        HashMap<Long, StatusType> statusTypeHashMap = new HashMap<>();
        for(StatusType statusType : status_types) {
            statusTypeHashMap.put(statusType.getId(), statusType);
        }

        // Here statuses is read as a single Status object rather than as a list.
        Status status = mGson.fromJson(jsonObject.get("statuses"), Status.class);
        status.setStatus_type(statusTypeHashMap.get(status.getStatus_type_id()));

        return Response.success(
                status, HttpHeaderParser.parseCacheHeaders(response));
    }
}
