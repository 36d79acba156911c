/*
 * Fetches the ids of users deleted since the last user sync. Before delivering them, it removes
 * both the matching users and the game states with those same ids from local storage. The since
 * value is read from PrefsUtils at construction and is not updated here.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.GameStateHelper;
import com.beldara.sdk.api.helpers.UserHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetDeletedUsers extends CustomRequest<ArrayList<Integer>> {
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final Response.Listener<ArrayList<Integer>> mListener;

    public GetDeletedUsers(final Response.Listener<ArrayList<Integer>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, getDateUrl(), errorListener);
        this.mListener = listener;
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final ArrayList<Integer> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Response<ArrayList<Integer>> processNetworkResponse(final NetworkResponse response) {

        String data = new String(response.data);
        Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
        // Expects a JSON array of integer ids, e.g. [5, 11]; both removals below receive that same
        // list.
        ArrayList<Integer> list = mGson.fromJson(data, type);
        UserHelper userHelper = new UserHelper();
        userHelper.removeUsersById(list);
        GameStateHelper gameStateHelper = new GameStateHelper();
        // The user id list is passed unchanged to the game state removal, so game states are
        // deleted by the same id values as the users.
        gameStateHelper.removeGameStateByIds(list);
        return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public ArrayList<Integer> emptyObjectHack() {
        return new ArrayList<>();
    }

    private static String getDateUrl(){
        String lastSyncDate = PrefsUtils.getLastUserSyncDate();
        // Without a stored date the since parameter is dropped and the full deleted list is
        // requested.
        if(lastSyncDate != null) {
            return "https://app.orgdirectory.example/api/v2/users/deleted?since=" + lastSyncDate;
        }else {
            return "https://app.orgdirectory.example/api/v2/users/deleted";
        }
    }

}
