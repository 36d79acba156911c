/*
 * Updates an existing status by sending its fields as query parameters on a POST that carries a
 * PATCH method override. getUrl builds the URL from the status id and each non-null field.
 * getHeaders adds the override and an empty If-None-Match to the CustomRequest headers.
 * processNetworkResponse maps the reply straight onto a Status for the listener.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.beldara.sdk.api.models.Status;

import java.net.URLEncoder;
import java.util.HashMap;

public class UpdateStatus extends CustomRequest<Status>
{
	private final Gson mGson = new Gson();


	@Override
	public Status emptyObjectHack() {
		return new Status();
	}

	private final Response.Listener<Status> mListener;

	public UpdateStatus(Status status, Response.Listener<Status> listener,
						Response.ErrorListener errorListener)
	{
		super(Method.POST, getUrl(status), errorListener);
		mListener = listener;
	}

	@Override
	public HashMap<String, String> getHeaders() {
		HashMap<String, String> headers = super.getHeaders();
		headers.put("X-HTTP-Method-Override", "PATCH");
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

	private static String getUrl(Status status)
	{
		// Every value is URL-encoded and unset fields are left out. For example,
		// ?status_type_id=3&time_period=today&...&message=Out+sick.
		String query = param("status_type_id", status.getStatus_type_id())+param("time_period", status.getTime_period())+param("starts_at", status.getStarts_at())+param("ends_at", status.getEnds_at())+param("all_day", status.isAll_day())+param("message", status.getMessage());
		// substring(1) drops the "&" of the first parameter, which "?" replaces; when the query is
		// empty, the URL ends at the status id.
		return "https://app.orgchart.example/api/v2/statuses/"+status.getId()+(query.isEmpty() ? "" : "?"+query.substring(1));
	}

	private static String param(String name, Object value)
	{
		// A null value yields an empty string, so that parameter is left out. Any other value
		// becomes text through String.valueOf, so true is sent as "true".
		if (value == null)
			return "";
		return "&"+name+"="+URLEncoder.encode(String.valueOf(value));
	}

	@Override
	public Response<Status> processNetworkResponse(NetworkResponse response)
	{
		String json = new String(response.data);
		// The reply is mapped directly onto Status, not read from a wrapping list the way
		// PostStatus reads it.
		Status status = mGson.fromJson(json, Status.class);

		Response<Status> res =
				Response.success(status, null);

		return res;
	}
}
