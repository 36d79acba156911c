/*
 * Fetches the current user's faces game state with a GET request that skips Volley's cache. The
 * first state in the reply is saved through GameStateHelper and handed to the listener. When the
 * reply has no states, an empty GameState tagged with the stored current user id is saved instead.
 * Because both branches write, every successful parse replaces the local copy.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.GameStateHelper;
import com.beldara.sdk.api.models.JsonApiMaster;
import com.beldara.sdk.api.models.faces.GameState;

public class GetMyState extends CustomRequest<GameState> {
    private final Response.Listener<GameState> mListener;
    private final Gson mGson = new GsonBuilder().serializeNulls().create();

    public GetMyState(
            Response.Listener<GameState> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, getMyUrl(), errorListener);
        mListener = listener;
        setShouldCache(false);
    }

    @Override
    public GameState emptyObjectHack() {
        return new GameState();
    }

    @Override
    protected void deliverResponse(final GameState response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    public Response<GameState> processNetworkResponse(final NetworkResponse response) {
        String json = new String(response.data);

        final JsonApiMaster jsonApiMaster = mGson.fromJson(json, JsonApiMaster.class);
        GameState gameState = null;
        // Only the first entry of states is used; any further entries are neither saved nor
        // returned.
        if(jsonApiMaster.states != null && jsonApiMaster.states.size() > 0) {
            gameState = jsonApiMaster.states.get(0);
            GameStateHelper helper = new GameStateHelper();
            // The same false flag is passed in both branches, so a server state and an empty state
            // are stored the same way.
            helper.saveGameStateInLocalDb(gameState, false);
        } else {
            // No state on the server yet: store an empty one for the current user
            GameState emptyGameState = new GameState();
            emptyGameState.setUser_id(PrefsUtils.getCurrentUserID());
            GameStateHelper helper = new GameStateHelper();
            helper.saveGameStateInLocalDb(emptyGameState, false);
        }
        // gameState is still null when the server had no state, so the listener gets null even
        // though an empty state was just stored locally.
        return Response.success(gameState, HttpHeaderParser.parseCacheHeaders(response));
    }

    private static String getMyUrl() {
        return "https://portal.orgdirectory.example/api/v2/faces_game/state";
    }
}
