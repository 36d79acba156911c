/*
 * Exchanges a SAML response for an API token by POSTing it, with a company id, to the SAML
 * authentication endpoint under a bearer header. The constructor keeps the token, the company id
 * and the SAML response, and getBody writes the last two as a flat JSON object. getHeaders builds
 * its own header map instead of extending the default one. parseNetworkResponse reads the first
 * user in the reply as an OAuthResponse. A reply without a users key or without any token becomes
 * an error instead of a success.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.beldara.sdk.api.models.OAuthResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SamlAuthentication extends Request<OAuthResponse>
{
	private final Gson mGson = new Gson();
	private final Response.Listener<OAuthResponse> mListener;
	/**
	 * This token is used only in the Authorization header, never in the body.
	 */
	private final String mAuthToken;
	private long mCompanyId;
	private String mSamlResponse;

	public SamlAuthentication(final String authToken, long mCompanyId, final String samlResponse, Response.Listener<OAuthResponse> listener, Response.ErrorListener errorListener)
	{
		super(Method.POST, getUrl(""), errorListener);
		mListener = listener;
		mAuthToken = authToken;
		mSamlResponse = samlResponse;
		this.mCompanyId = mCompanyId;
		setShouldCache(false);
	}

	@Override
	public byte[] getBody () throws AuthFailureError {
		try {
			JsonObject jsonObject = new JsonObject();
			// The body has the shape {"company_id":12,"SAMLResponse":<response text>}, with the id
			// as a JSON number.
			jsonObject.addProperty("company_id", mCompanyId);
			jsonObject.addProperty("SAMLResponse", mSamlResponse);
			String body = jsonObject.toString();
			return body.getBytes("UTF-8");

		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		return super.getBody();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		// A fresh map replaces the parent's headers, so only these three are sent.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer "+mAuthToken);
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
	protected void deliverResponse(OAuthResponse oAuthResponse)
	{
		if(mListener != null)
			mListener.onResponse(oAuthResponse);
	}

	@Override
	protected Response<OAuthResponse> parseNetworkResponse(NetworkResponse response)
	{
		String json = new String(response.data);
		JsonObject jsonObject = mGson.fromJson(json, JsonObject.class);

		if(jsonObject.has("users")) {
			OAuthResponse oAuthResponse = mGson.fromJson(jsonObject.getAsJsonArray("users").get(0).getAsJsonObject(), OAuthResponse.class);

			// The token may arrive under access_token or under token; when the first is missing,
			// the second fills it.
			if(oAuthResponse.getAccess_token() == null)
				oAuthResponse.setAccess_token(oAuthResponse.getToken());

			// If neither field held a value, control falls through to the error below.
			if(oAuthResponse.getAccess_token() != null)
				return Response.success(oAuthResponse, HttpHeaderParser.parseCacheHeaders(response));
		}

		// This error is also returned when the users key is missing, while an empty users array
		// throws at get(0) instead.
		return Response.error(new VolleyError("invalid saml auth response"));
	}

	private static String getUrl(String message)
	{
		return "https://app.orgchart.example/api/v2/users/authenticate_saml";
	}

	@Override
	public String getBodyContentType() {
		return "application/json";
	}
}
