/*
 * Fetches every status type, saves the list locally and delivers it. The body is a JSON object
 * whose status_types array is deserialized with a TypeToken. Caching follows the response headers
 * through Volley's HttpHeaderParser.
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
import com.beldara.sdk.api.helpers.StatusTypeHelper;
import com.beldara.sdk.api.models.StatusType;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetAllStatusType extends CustomRequest<ArrayList<StatusType>> {
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final Response.Listener<ArrayList<StatusType>> mListener;

    public GetAllStatusType(final Response.Listener<ArrayList<StatusType>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, getURL(), errorListener);
        this.mListener = listener;
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final ArrayList<StatusType> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Response<ArrayList<StatusType>> processNetworkResponse(final NetworkResponse response) {
        String data = parseDataToString(response.data);
        Type type = new TypeToken<ArrayList<StatusType>>(){}.getType();
        // Only the status_types key is read; any other keys in the object are ignored.
        JsonObject jsonObject = mGson.fromJson(data, JsonObject.class);
        JsonElement statusElement = jsonObject.get("status_types");
        // If the key is absent, statusElement is null and Gson returns null, so a null list is
        // saved and delivered.
        ArrayList<StatusType> list = mGson.fromJson(statusElement,type);
        StatusTypeHelper statusTypeHelper = new StatusTypeHelper();
        // Saving runs before success is returned, so the local copy is written even if no listener
        // is attached.
        statusTypeHelper.saveStatusesInLocalDb(list);
        return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
    }

    public static String getURL() {
        return "https://app.orgdirectory.example/api/v2/status_types";
    }

    /**
     * Returns a new empty list on each call, so callers never share one instance.
     */
    @Override
    public ArrayList<StatusType> emptyObjectHack() {
        return new ArrayList<>();
    }

}
