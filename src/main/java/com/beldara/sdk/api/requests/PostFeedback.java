/*
 * Posts a user feedback message as JSON and returns the Feedback object the server sends back. The
 * message is kept at construction, and getBody wraps it as {"feedback":{"message":...}}.
 * processNetworkResponse maps the reply onto Feedback with Gson, and deliverResponse passes it to
 * the listener.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.beldara.sdk.api.models.misc.Feedback;

import java.io.UnsupportedEncodingException;

public class PostFeedback extends CustomRequest<Feedback>
{
	private final Gson mGson = new Gson();
	private final Response.Listener<Feedback> mListener;
	private final String mMessage;

	public PostFeedback(String message, Response.Listener<Feedback> listener,
					  Response.ErrorListener errorListener)
	{
		// getUrl ignores its argument, so every message goes to the same feedback endpoint.
		super(Method.POST, getUrl(message), errorListener);

		mListener = listener;
		mMessage = message;
	}

	@Override
	public Feedback emptyObjectHack() {
		return new Feedback();
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError)
	{
		return super.parseNetworkError(volleyError);
	}

	@Override
	protected void deliverResponse(Feedback feedback)
	{
		if(mListener != null)
			mListener.onResponse(feedback);
	}

	@Override
	public byte[] getBody () throws AuthFailureError {
		try {
			JsonObject feedbackObject = new JsonObject();
			// JsonObject escapes quotes and control characters in the message, so text such as say
			// "hi" still yields valid JSON.
			feedbackObject.addProperty("message", mMessage);
			// The object is nested under a "feedback" key by string concatenation;
			// JsonObject.toString supplies the inner JSON.
			String body = "{\"feedback\":" + feedbackObject + "}";
			return body.getBytes("UTF-8");

		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		return super.getBody();
	}

	@Override
	public Response<Feedback> processNetworkResponse(NetworkResponse response)
	{
		String json = new String(response.data);
		Feedback feedback = mGson.fromJson(json, Feedback.class);

		// A null cache entry means Volley has nothing to store for this reply.
		Response<Feedback> res =
				Response.success(feedback, null);

		return res;
	}

	private static String getUrl(String message)
	{
		return "https://app.orgchart.example/api/v2/feedback/";
	}

	@Override
	public String getBodyContentType() {
		return "application/json";
	}
}
