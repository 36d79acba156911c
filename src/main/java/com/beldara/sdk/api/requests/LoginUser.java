/*
 * Builds a Volley POST to the OAuth token endpoint that asks for a token in one of two ways: a
 * client-credentials token with no user, or a password-grant token for a given username and
 * password. Each constructor sets the URL and form body once. Volley then calls getBody to send
 * that body and parseNetworkResponse to turn the JSON reply into an OAuthResponse, which
 * deliverResponse passes to the listener. Caching is turned off for both kinds of request.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.beldara.sdk.api.models.OAuthResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressWarnings("unused")
public class LoginUser extends Request<OAuthResponse>
{
	private final Gson mGson = new Gson();
	private final Response.Listener<OAuthResponse> mListener;
	private final String mBody;


	/**
	 * Client-credentials flow: no user is involved, so the body carries only the client pair, the
	 * grant type and the public scope.
	 */
	public LoginUser(Response.Listener<OAuthResponse> listener, Response.ErrorListener errorListener)
	{
		super(Method.POST, getTempTokenUrl(), errorListener);
		setShouldCache(false);
		mListener = listener;
		mBody = getTempTokenBody();
	}

	/**
	 * Password flow; the username and password go only into the form body, since getUrl ignores
	 * both arguments.
	 */
	public LoginUser(String username, String password, Response.Listener<OAuthResponse> listener, Response.ErrorListener errorListener)
	{
		super(Method.POST, getUrl(username, password), errorListener);
		mListener = listener;
		mBody = getPasswordBody(username, password);
		setShouldCache(false);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError)
	{
		return super.parseNetworkError(volleyError);
	}

	@Override
	protected void deliverResponse(OAuthResponse oAuthResponse)
	{
		if(mListener != null)
			mListener.onResponse(oAuthResponse);
	}

	@Override
	protected Response<OAuthResponse> parseNetworkResponse(NetworkResponse response)
	{
		String json = new String(response.data);
		OAuthResponse oAuthResponse = mGson.fromJson(json, OAuthResponse.class);

		// The cache entry is built from the response headers, but setShouldCache(false) keeps
		// Volley from storing it.
		return Response.success(oAuthResponse, HttpHeaderParser.parseCacheHeaders(response));
	}

	private static String getUrl(String username, String password)
	{
		return "https://app.orgchart.example/oauth/token";
	}

	/**
	 * Each user value is form-encoded, so "a b&c" becomes "a+b%26c"; String.valueOf turns a null
	 * into the text "null" before it is encoded.
	 */
	private static String getPasswordBody(String username, String password)
	{
		return "username="+URLEncoder.encode(String.valueOf(username))
					+"&password="+URLEncoder.encode(String.valueOf(password))
					+"&grant_type=password"
				    + "&client_id=YOUR_CLIENT_ID"
					+ "&client_secret=YOUR_CLIENT_SECRET";
	}

	private static String getTempTokenUrl() {
		return "https://app.orgchart.example/oauth/token";
	}

	private static String getTempTokenBody() {
		return "client_id=YOUR_CLIENT_ID" +
				"&client_secret=YOUR_CLIENT_SECRET" +
				"&grant_type=client_credentials&scope=public";
	}

	@Override
	public byte[] getBody() {
		try {
			// The body is sent as UTF-8 bytes. Without a getBodyContentType override, Volley's
			// default form-urlencoded content type applies, which matches the key=value&... body.
			return mBody.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		// Reached only if UTF-8 is unsupported, which the Java platform rules out, so an empty
		// body is sent in that case.
		return new byte[0];
	}

}
