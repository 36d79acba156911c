/*
 * Sends a direct message to one recipient and returns the Message the server sends back. The
 * recipient id and text are kept at construction, and getBody wraps them as
 * {"messages":{"message":...,"recipient_id":...}}. processNetworkResponse maps the reply onto
 * Message with Gson, and deliverResponse passes it to the listener. Caching is turned off.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.beldara.sdk.api.models.Message;

import java.io.UnsupportedEncodingException;

public class PostMessage extends CustomRequest<Message>
{
	private final Gson mGson = new Gson();
	private final Response.Listener<Message> mListener;
	private final String mMessage;
	private final long mUserId;

	@Override
	public Message emptyObjectHack() {
		return new Message();
	}

	public PostMessage(long userId, String message, Response.Listener<Message> listener,
					 Response.ErrorListener errorListener)
	{
		// The URL does not depend on the message or the recipient; both travel only in the body.
		super(Method.POST, getUrl(""), errorListener);

		mUserId = userId;
		mMessage = message;
		mListener = listener;
		setShouldCache (false);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError)
	{
		return super.parseNetworkError(volleyError);
	}

	@Override
	protected void deliverResponse(Message message)
	{
		if(mListener != null)
			mListener.onResponse(message);
	}

	@Override
	public byte[] getBody () throws AuthFailureError {
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("message", mMessage);
			// The id goes out as a JSON number, for example "recipient_id":42, not as a string.
			jsonObject.addProperty("recipient_id", mUserId);
			String body = "{\"messages\":"+jsonObject+"}";
			return body.getBytes("UTF-8");

		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		return super.getBody();
	}

	@Override
	public Response<Message> processNetworkResponse(NetworkResponse response)
	{
		String json = new String(response.data);
		Message message = mGson.fromJson(json, Message.class);

		// Passing a null cache entry leaves nothing for Volley to store, on top of caching already
		// being off.
		Response<Message> res =
			Response.success(message, null);

		return res;
	}

	private static String getUrl(String message)
	{
		return "https://app.orgchart.example/api/v2/messages";
	}

	@Override
	public String getBodyContentType() {
		return "application/json";
	}
}
