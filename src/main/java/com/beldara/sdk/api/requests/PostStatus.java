/*
 * Creates a user status by POSTing it as JSON and returns the first status in the server's reply.
 * getBody stamps the status with the current user id from PrefsUtils. It then builds a "statuses"
 * object from the message, time period, optional start and end, all-day flag and type id.
 * processNetworkResponse parses a JsonApiMaster and yields its first status, or null when there is
 * none, and deliverResponse passes that on.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.JsonApiMaster;
import com.beldara.sdk.api.models.Status;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class PostStatus extends CustomRequest<Status>
{
	private final Gson mGson = new Gson();
	private final Response.Listener<Status> mListener;
	private Status mStatus;

	@Override
	public Status emptyObjectHack() {
		return new Status();
	}

	public PostStatus(Status status, Response.Listener<Status> listener,
					  Response.ErrorListener errorListener)
	{
		super(Method.POST, getUrl(status), errorListener);
		mStatus = status;
		mListener = listener;
	}

	@Override
	public byte[] getBody () throws AuthFailureError {
		try {
			// This changes the caller's Status each time Volley asks for the body; the user id is
			// set on the object but is not written into the JSON below.
			mStatus.setUser_id(PrefsUtils.getCurrentUserID());
			JsonObject jsonObject = new JsonObject();
			// A null message is sent as an empty string instead of being left out.
			jsonObject.addProperty("message", mStatus.getMessage() == null ? "" : mStatus.getMessage());
			jsonObject.addProperty("time_period", mStatus.getTime_period());

			// Start and end are sent only for the "another_time" period. The time period must be
			// non-null, or equals is called on null here.
			if (mStatus.getTime_period().equals("another_time")) {
				jsonObject.addProperty("starts_at", mStatus.getStarts_at());
				jsonObject.addProperty("ends_at", mStatus.getEnds_at());
			}
			jsonObject.addProperty("all_day", mStatus.isAll_day());
			jsonObject.addProperty("status_type_id", mStatus.getStatus_type_id());

			String body = "{\"statuses\":"+jsonObject+"}";

			return body.getBytes("UTF-8");

		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		return super.getBody();
	}

	@Override
	public HashMap<String, String> getHeaders() {
		HashMap<String, String> headers = super.getHeaders();
		headers.put("Content-Type", "application/json");
		headers.put("If-None-Match", "");
		return headers;
	}
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError)
	{
		return super.parseNetworkError(volleyError);
	}

	@Override
	protected void deliverResponse(Status status)
	{
		if(mListener != null)
			mListener.onResponse(status);
	}

	@Override
	public Response<Status> processNetworkResponse(NetworkResponse response)
	{
		String json = new String(response.data);
		JsonApiMaster jsonApiMaster = mGson.fromJson(json, JsonApiMaster.class);

		// The listener can receive null when the reply has no statuses list or an empty one.
		return Response.success(jsonApiMaster == null || jsonApiMaster.statuses == null || jsonApiMaster.statuses.size() <= 0 ? null : jsonApiMaster.statuses.get(0), null);
	}

	private static String getUrl(Status status)
	{
		return "https://app.orgchart.example/api/v2/statuses/";
	}
}
