/*
 * Fetches today's statuses with their types and keeps only those whose user is already known to
 * UserHelper. The body is read as a raw JsonObject. When a linked section is present, its
 * status_types become an id-to-type map, each status gets its type, and statuses with no local
 * user are removed. Without a linked section the list is returned untouched, and nothing is saved
 * in either case.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.sdk.api.models.Status;
import com.beldara.sdk.api.models.StatusType;
import com.beldara.sdk.api.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class GetTodaysStatuses extends CustomRequest<ArrayList<Status>> {
    private final Response.Listener<ArrayList<Status>> mListener;
    private final Gson mGson = new GsonBuilder().serializeNulls().create();

    public GetTodaysStatuses(String filter, Response.Listener<ArrayList<Status>> listener,
                             Response.ErrorListener errorListener) {
        super(Method.GET, getURL(filter), errorListener);
        mListener = listener;
    }

    @Override
    public ArrayList<Status> emptyObjectHack() {
        return new ArrayList<>();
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
        final Type statusesType = new TypeToken<ArrayList<Status>>(){}.getType();
        final Type statusTypesType = new TypeToken<ArrayList<StatusType>>(){}.getType();

        JsonObject jsonObject = mGson.fromJson(json, JsonObject.class);
        ArrayList<Status> statuses = mGson.fromJson(jsonObject.get("statuses"), statusesType);
        // Both the type join and the user filter sit inside this check, so a reply without linked
        // delivers every status, including those of unknown users.
        if(jsonObject.get("linked") != null) {
            ArrayList<StatusType> status_types = mGson.fromJson(jsonObject.getAsJsonObject("linked").get("status_types"), statusTypesType);

            // Statuses to drop are collected here and removed after the loop, because removing
            // from the list while iterating it with for-each would throw
            // ConcurrentModificationException.
            ArrayList<Status> toRemove = new ArrayList<>();
            HashMap<Long, StatusType> statusTypeHashMap = new HashMap<>();

            for (StatusType statusType : status_types) {
                statusTypeHashMap.put(statusType.getId(), statusType);
            }

            // Statuses of users not in the local db are dropped
            for (Status status : statuses) {
                // The id is turned into a string key, so user_id 42 is looked up as "42"; this
                // performs one lookup per status.
                User user = new UserHelper().get("" + status.getUser_id());
                if (user == null) {
                    toRemove.add(status);
                }
                // The type is attached before the removal takes effect, so statuses that get
                // dropped are joined too.
                status.setStatus_type(statusTypeHashMap.get(status.getStatus_type_id()));
            }
            statuses.removeAll(toRemove);
        }

        return Response.success(
                statuses, HttpHeaderParser.parseCacheHeaders(response));
    }
    /**
     * Returns the same URL on every call: today's period, with status types included.
     */
    public static String getURL(String filter) {
        StringBuilder builder = new StringBuilder("https://portal.orgdirectory.example");
        builder.append("/api/v2/statuses?time_period=today&include=status_type");

        return  builder.toString();
    }
}
