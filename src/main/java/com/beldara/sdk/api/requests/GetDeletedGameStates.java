/*
 * Asks the server which faces-game states were deleted, removes those ids from the local store and
 * delivers the id list. The since parameter comes from the last game-state sync value in
 * PrefsUtils, and this request does not update that value.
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

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetDeletedGameStates extends CustomRequest<ArrayList<Integer>>{
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final Response.Listener<ArrayList<Integer>> mListener;

    public GetDeletedGameStates(final Response.Listener<ArrayList<Integer>> listener, Response.ErrorListener errorListener) {
        // The URL, and so the since value, is fixed when the request is constructed, not when it
        // is sent.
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
        String data = parseDataToString(response.data);
        Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
        // The body must be a JSON array of integer ids, e.g. [3, 8]; those ids are then removed
        // locally.
        ArrayList<Integer> list = mGson.fromJson(data, type);
        GameStateHelper helper = new GameStateHelper();
        helper.removeGameStateByIds(list);
        return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public ArrayList<Integer> emptyObjectHack() {
        return new ArrayList<>();
    }

    private static String getDateUrl(){
        // With no stored sync value the query is left off and the full deleted list is requested.
        String lastSyncDate = PrefsUtils.getLastGameStateSync();
        if(lastSyncDate != null) {
            return "https://app.orgdirectory.example/api/v2/faces_game/states/deleted?since=" + lastSyncDate;
        }else {
            return "https://app.orgdirectory.example/api/v2/faces_game/states/deleted";
        }
    }
}
