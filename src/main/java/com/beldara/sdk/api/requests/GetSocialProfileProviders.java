/*
 * Requests the list of linked account providers and resolves it to a list of
 * SocialProfileProvider. The list comes from the parsed body when there is one and it parses to an
 * object; otherwise it comes from SocialProfileProviderHelper.getAll(). Any non-null list that
 * results is then written back through the same helper and delivered to the listener, if one was
 * given.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldara.sdk.Utils.EtagUtils;
import com.beldara.sdk.api.helpers.SocialProfileProviderHelper;
import com.beldara.sdk.api.models.JsonApiMaster;
import com.beldara.sdk.api.models.SocialProfileProvider;

import java.util.ArrayList;

public class GetSocialProfileProviders extends CustomRequest<ArrayList<SocialProfileProvider>> {
    private final Response.Listener<ArrayList<SocialProfileProvider>> mListener;
    private final Response.ErrorListener mErrorListener;
    private final Gson mGson = new GsonBuilder().serializeNulls().create();

    public GetSocialProfileProviders(
            Response.Listener<ArrayList<SocialProfileProvider>> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, "https://portal.orgdirectory.example/api/v2/linked_account_providers", errorListener);
        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    public ArrayList<SocialProfileProvider> emptyObjectHack() {
        return new ArrayList<>();
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final ArrayList<SocialProfileProvider> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Response<ArrayList<SocialProfileProvider>> processNetworkResponse(final NetworkResponse response) {
        ArrayList<SocialProfileProvider> socialProfileProviderList;
        // With no body to parse, the helper's stored list is used instead.
        if (response.data == null) {
            SocialProfileProviderHelper socialProfileProviderHelper = new SocialProfileProviderHelper();
            socialProfileProviderList = socialProfileProviderHelper.getAll();
        } else {
            String json = new String(response.data);
            final JsonApiMaster jsonApiMaster = mGson.fromJson(json, JsonApiMaster.class);
            // Gson returns null for an empty body string, and that is what leads into the else
            // branch; malformed JSON throws from fromJson instead.
            if (jsonApiMaster != null) {
                // This field can itself be null if the reply has no linked_account_providers; in
                // that case nothing is saved and the listener receives null.
                socialProfileProviderList = jsonApiMaster.linked_account_providers;
            } else {
                // Could not parse provider response, fall back to local db
                SocialProfileProviderHelper socialProfileProviderHelper = new SocialProfileProviderHelper();
                socialProfileProviderList = socialProfileProviderHelper.getAll();
            }
        }

        // The save runs for every non-null list, including one just read from the helper, so
        // fallback data is written back as-is.
        if (socialProfileProviderList != null) {
            SocialProfileProviderHelper socialProfileProviderHelper = new SocialProfileProviderHelper();
            socialProfileProviderHelper.saveSocialProfileProviderInLocalDb(socialProfileProviderList);
        }
        return Response.success(socialProfileProviderList, EtagUtils.parseIgnoreCacheHeaders(response));
    }

}
