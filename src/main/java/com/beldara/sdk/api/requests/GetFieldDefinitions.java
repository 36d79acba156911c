/*
 * Fetches the custom field definitions with a GET request that skips Volley's response cache, and
 * turns the reply into a list of FieldDefinition objects. When the reply has a body, the parsed
 * custom_fields are returned and also written through FieldDefinitionHelper. When it has no body,
 * the list comes from FieldDefinitionHelper.getAll() instead. The listener, if one was given,
 * receives whichever list was produced.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldara.sdk.Utils.EtagUtils;
import com.beldara.sdk.api.helpers.FieldDefinitionHelper;
import com.beldara.sdk.api.models.FieldDefinition;
import com.beldara.sdk.api.models.JsonApiMaster;

import java.util.ArrayList;

public class GetFieldDefinitions extends CustomRequest<ArrayList<FieldDefinition>> {
    private final Response.Listener<ArrayList<FieldDefinition>> mListener;
    private final Gson mGson = new GsonBuilder().serializeNulls().create();

    public GetFieldDefinitions(
            Response.Listener<ArrayList<FieldDefinition>> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, "https://portal.orgdirectory.example/api/v2/field_definitions", errorListener);
        mListener = listener;
        // Turns off Volley's response cache, so each call goes to the server; the null-body branch
        // of processNetworkResponse is the only other source of the list.
        setShouldCache(false);
    }

    @Override
    public ArrayList<FieldDefinition> emptyObjectHack() {
        return new ArrayList<>();
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final ArrayList<FieldDefinition> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Response<ArrayList<FieldDefinition>> processNetworkResponse(final NetworkResponse response) {
        ArrayList<FieldDefinition> fieldDefinitonsList;
        // With no body there is nothing to parse, so the list is read through
        // FieldDefinitionHelper.getAll() and nothing is saved.
        if(response.data == null) {
            FieldDefinitionHelper fieldDefinitionHelper = new FieldDefinitionHelper();
            fieldDefinitonsList = fieldDefinitionHelper.getAll();
        } else {
            String json = new String(response.data);

            final JsonApiMaster jsonApiMaster = mGson.fromJson(json, JsonApiMaster.class);
            fieldDefinitonsList = new ArrayList<>();
            // Gson yields null for an empty body string; in that case the result stays an empty
            // list and nothing is written.
            if(jsonApiMaster != null) {
                fieldDefinitonsList.addAll(jsonApiMaster.custom_fields);
                FieldDefinitionHelper fieldDefinitionHelper = new FieldDefinitionHelper();
                fieldDefinitionHelper.saveFieldsInLocalDb(fieldDefinitonsList);
            }
        }
        return Response.success(fieldDefinitonsList, EtagUtils.parseIgnoreCacheHeaders(response));
    }

}
