/*
 * Loads one group by id, asking the server to sort by updated_at and to include the group's users.
 * The reply is parsed into JsonApiMaster. Its first group becomes the result, every returned group
 * is saved through GroupHelper, and any linked users are saved through UserHelper. The listener,
 * if set, then receives the group.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldara.sdk.api.helpers.GroupHelper;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.sdk.api.models.Group;
import com.beldara.sdk.api.models.JsonApiMaster;

public class GetGroup extends CustomRequest<Group> {
    private final Response.Listener<Group> mListener;
    private final Gson mGson = new GsonBuilder().serializeNulls().create();

    public GetGroup(String id, Response.Listener<Group> listener,
                    Response.ErrorListener errorListener) {
        super(Method.GET, createURL(id), errorListener);
        mListener = listener;
    }

    @Override
    public Group emptyObjectHack() {
        return new Group();
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final Group response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * The id is appended as given, so "12" yields
     * .../api/v2/groups/12?sort=updated_at&include=users; callers must pass a value that is valid
     * in a URL path.
     */
    private static String createURL(String groupId) {
        StringBuilder builder = new StringBuilder("https://portal.orgdirectory.example");
        builder.append("/api/v2/groups/");
        builder.append(groupId);
        builder.append("?sort=updated_at&include=users");
        return  builder.toString();
    }

    @Override
    public Response<Group> processNetworkResponse(final NetworkResponse response) {
        String json = new String(response.data);

        final JsonApiMaster jsonApiMaster = mGson.fromJson(json, JsonApiMaster.class);
        Group group = null;
        // When nothing was parsed or the groups list is empty, nothing is saved and the listener
        // receives null.
        if (jsonApiMaster != null && jsonApiMaster.groups != null && jsonApiMaster.groups.size() > 0) {
            group = jsonApiMaster.groups.get(0);
            GroupHelper groupHelper = new GroupHelper();
            groupHelper.saveGroupsInLocalDb(jsonApiMaster.groups);

            // Users are saved only inside the groups branch, so a reply without groups never
            // stores its linked users.
            if (jsonApiMaster.linked.users != null && jsonApiMaster.linked.users.size() > 0) {
                UserHelper userHelper = new UserHelper();
                userHelper.saveSynchronously(jsonApiMaster.linked.users);
            }

        }
        // Caching is left at Volley's default here, and the cache entry is built from the response
        // headers by HttpHeaderParser.
        return Response.success(
                group, HttpHeaderParser.parseCacheHeaders(response));
    }
}
