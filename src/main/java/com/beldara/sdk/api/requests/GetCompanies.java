/*
 * Fetches the company list as a bare JSON array and delivers it as Company objects without writing
 * anything to the local store, unlike GetCompany. Cache metadata comes from EtagUtils rather than
 * HttpHeaderParser.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.beldara.sdk.Utils.EtagUtils;
import com.beldara.sdk.api.models.Company;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetCompanies extends CustomRequest<ArrayList<Company>> {
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final Response.Listener<ArrayList<Company>> mListener;

    public GetCompanies(final Response.Listener<ArrayList<Company>> listener, Response.ErrorListener errorListener) {
        // The URL is fixed, so every instance requests the same list.
        super(Method.GET, "https://app.orgdirectory.example/api/v2/companies", errorListener);
        this.mListener = listener;
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final ArrayList<Company> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Response<ArrayList<Company>> processNetworkResponse(final NetworkResponse response) {
        String data = parseDataToString(response.data);
        Type type = new TypeToken<ArrayList<Company>>(){}.getType();
        // The body must be a top-level array; an empty array gives an empty list.
        ArrayList<Company> list = mGson.fromJson(data, type);
        return Response.success(list, EtagUtils.parseIgnoreCacheHeaders(response));
    }

    /**
     * A fresh empty list is built on each call.
     */
    @Override
    public ArrayList<Company> emptyObjectHack() {
        return new ArrayList<>();
    }
}
