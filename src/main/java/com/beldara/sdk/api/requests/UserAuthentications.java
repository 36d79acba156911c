/*
 * Builds a Volley POST request that asks the directory service which authentications exist for one
 * email address, and parses the JSON reply into a list for a listener. The constructor fixes the
 * URL, with the email in its query string, and stores the token. When Volley sends the request it
 * calls getHeaders and getBody. parseNetworkResponse decodes the reply through AuthResponse, and
 * deliverResponse hands the resulting list to the listener.
 */
package com.beldara.sdk.api.requests;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.beldara.sdk.api.models.Authentication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserAuthentications extends Request<ArrayList<Authentication>> {
    private final Gson mGson = new Gson();
    private String mAccessToken;
    private final Response.Listener<ArrayList<Authentication>> mListener;

    public UserAuthentications(String email,
                               final String token,
                               Response.Listener<ArrayList<Authentication>> listener,
                               Response.ErrorListener errorListener) {
        super(Method.POST, getUrl(email), errorListener);
        mListener = listener;
        mAccessToken = token;
        // Caching is turned off, so every call goes to the network.
        setShouldCache(false);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        return super.parseNetworkError(error);
    }

    @Override
    public byte[] getBody() {
        // The body is empty; the email is sent only in the query string.
        return new byte[0];
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headerMap = new HashMap<String, String>();
        // The token comes straight from the constructor; a null token produces the header value
        // "Bearer null".
        headerMap.put("Authorization", "Bearer " + mAccessToken);
        return headerMap;
    }

    @Override
    protected void deliverResponse(ArrayList<Authentication> response) {
        // With no listener, the parsed list is simply dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * Gson maps the reply onto this holder: the JSON object's "authentications" array fills the
     * list, and other fields are ignored.
     */
    public class AuthResponse {
        ArrayList<Authentication> authentications;
    }

    @Override
    protected Response<ArrayList<Authentication>> parseNetworkResponse(NetworkResponse response) {
        // The bytes are decoded with the platform default charset.
        String json = new String(response.data);
        AuthResponse resp = mGson.fromJson(json, AuthResponse.class);
        return Response.success(resp.authentications, HttpHeaderParser.parseCacheHeaders(response));
    }

    private static String getUrl(String email) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://app.directory-service.example/api/v2/users/authentications");
        sb.append("?email=" + Uri.encode(email));
        return sb.toString();
    }
}
