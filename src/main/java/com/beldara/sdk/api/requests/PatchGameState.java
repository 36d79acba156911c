/*
 * Sends a game state's patched scores to the faces game state endpoint as a PATCH and stores the
 * state the server returns. The constructor keeps the GameState, and getBody serializes only its
 * patched scores under a "scores" key. processNetworkResponse takes the first entry of the
 * returned states list, clears its round changes, saves it through GameStateHelper and hands it to
 * deliverResponse. Headers come from CustomRequest, with a method override and an empty
 * If-None-Match added.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldara.sdk.Utils.EtagUtils;
import com.beldara.sdk.api.helpers.GameStateHelper;
import com.beldara.sdk.api.models.JsonApiMaster;
import com.beldara.sdk.api.models.faces.GameState;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class PatchGameState extends CustomRequest<GameState> {
	private final Gson mGson = new GsonBuilder().create();
	private final Response.Listener<GameState> mListener;
	private GameState gameState;

	public PatchGameState(GameState gameState, Response.Listener<GameState> listener, Response.ErrorListener errorListener) {
		super(Method.PATCH, postUrl(), errorListener);

		this.gameState = gameState;
		mListener = listener;
        setShouldCache(false);
	}

	@Override
	public GameState emptyObjectHack() {
		return new GameState();
	}

	@Override
	public HashMap<String, String> getHeaders() {
		HashMap<String, String> headers = super.getHeaders();
		headers.put("X-HTTP-Method-Override", "PATCH");
		headers.put("If-None-Match", "");
		return headers;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			// Gson writes elements that hold JSON array text as quoted, escaped strings. The three
			// replace calls strip that quoting, so a value written as "[\"a\",\"b\"]" reaches the
			// server as the raw array ["a","b"].
			String body = "{\"scores\":"+mGson.toJson(gameState.getPatched_scores()).replace("\"[\\\"", "[\"").replace("\\\",\\\"", "\",\"").replace("\\\"]\"", "\"]")+"}";
			return body.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		return super.getBody();
	}

	@Override
	public String getBodyContentType() {
		return "application/json";
	}

	@Override
	protected void deliverResponse(GameState gameState) {
		if (mListener != null) {
			mListener.onResponse(gameState);
		}
	}

	@Override
	public Response<GameState> processNetworkResponse(NetworkResponse response) {
		String json = new String(response.data);
		JsonApiMaster jsonApiMaster = mGson.fromJson(json, JsonApiMaster.class);
		// Assumes the reply holds at least one state; an empty states list throws here.
		GameState gameState = (jsonApiMaster.states.get(0));
		// Round changes are cleared on the parsed object before it is saved and returned, so
		// neither the local copy nor the listener sees them.
		gameState.setRound_changes(null);
		new GameStateHelper().saveGameStateInLocalDb(gameState, true);

		// Returns the same object that was just saved locally.
		return Response.success(jsonApiMaster.states.get(0), EtagUtils.parseIgnoreCacheHeaders(response));
	}

    private static String postUrl()
    {
        String postUrl = "https://app.orgchart.example/api/v2/faces_game/state";

        return postUrl;
    }
}
