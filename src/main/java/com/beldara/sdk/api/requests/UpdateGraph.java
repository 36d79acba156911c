/*
 * Moves a node in the reporting graph under a new parent and returns the updated node. The
 * constructor keeps the node id and the new parent id, and getBody sends them as a small JSON
 * edge. processNetworkResponse copies the reply's data type and id onto the top-level object and
 * deserializes it into a Graph. It then saves the Graph through GraphHelper and delivers it.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beldara.sdk.api.helpers.GraphHelper;
import com.beldara.sdk.api.models.BaseUser;
import com.beldara.sdk.api.models.org.Graph;
import com.beldara.sdk.api.models.org.SharedRole;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGraph extends CustomRequest<Graph>
{

	private final Response.Listener<Graph> mListener;
	/**
	 * Uses the BaseUser and SharedRole deserializers defined in FetchGraph. serializeNulls keeps
	 * null fields whenever this Gson writes JSON.
	 */
	private final Gson mGson = new GsonBuilder()
			.registerTypeAdapter(BaseUser.class, new FetchGraph.GraphDataDeserializer())
			.registerTypeAdapter(SharedRole.class, new FetchGraph.SharedRoleDeserializer())
			.serializeNulls()
			.create();
	private final long mGraphID;
	private final long mNewParentID;

	@Override
	public Graph emptyObjectHack() {
		return new Graph();
	}

	public UpdateGraph(long graph_id, long new_parent_id,
					   Response.Listener<Graph> listener,
					   Response.ErrorListener errorListener)
	{
		super(Method.POST, createURL(), errorListener);
		mListener = listener;
		mGraphID = graph_id;
		mNewParentID = new_parent_id;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {

			JSONObject edge = new JSONObject();
			// Ids are sent as strings: node 15 under parent 7 gives
			// {"graphable":"15","parent":"7"}.
			edge.put("graphable", Long.toString(mGraphID));
			// A parent id of 0 is sent as JSON null instead of "0".
			edge.put("parent", (mNewParentID == 0) ? JSONObject.NULL : (Long.toString(mNewParentID)));

			return edge.toString().getBytes();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.getBody();
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError)
	{
		return super.parseNetworkError(volleyError);
	}

	@Override
	protected void deliverResponse(Graph graph)
	{
		if(mListener != null)
			mListener.onResponse(graph);
	}

	@Override
	public Response<Graph> processNetworkResponse(NetworkResponse response)
	{
		String json = new String(response.data);

		 JsonParser parser = new JsonParser();
		 JsonElement element = parser.parse(json);
		 JsonObject JObject = element.getAsJsonObject();
		 // The reply must have a top-level "data" object; without one, this line throws.
		 JsonObject dataAttributes = JObject.get("data").getAsJsonObject();

		// data.type and data.id are copied to the root as type and data_id so Graph can read them
		// there. JObject is the same tree as element, so the parse below sees these additions.
		JObject.add("type", dataAttributes.get("type"));
		JObject.add("data_id", dataAttributes.get("id"));
		Graph graph = mGson.fromJson(element, Graph.class);

		ArrayList<Graph> graphArr = new ArrayList<Graph>();
		graphArr.add(graph);
		GraphHelper graphHelper = new GraphHelper();
		// The single node is wrapped in a one-element list because saveGraphsInLocalDb takes a
		// list.
		graphHelper.saveGraphsInLocalDb(graphArr, false);

		Response<Graph> res =
			Response.success(graph, HttpHeaderParser.parseCacheHeaders(response));

		return res;
	}

	private static String createURL()
	{
		final String createUrl = "https://app.orgchart.example/api/v2/graph/services/move_subgraph?predicate=reports_to";

		return createUrl;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}
}
