/*
 * Exchanges a Google id token for the server's login result. The request extends Volley's Request
 * directly. It POSTs a JSON body holding the id token and sends the auth token as a Bearer
 * Authorization header. It then parses the users array of the reply into a list of
 * GoogleLoginResponse for the listener.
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
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.beldara.sdk.api.models.GoogleLoginResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GooglePlusSignin extends Request<ArrayList<GoogleLoginResponse>> {
    private String mAuthToken;
    private String mIdToken;
    private final Response.Listener<ArrayList<GoogleLoginResponse>> mListener;
    private final Gson mGson = new Gson();

    public GooglePlusSignin(String idToken,
                            String authToken,
                            Response.Listener<ArrayList<GoogleLoginResponse>> listener,
                         Response.ErrorListener errorListener) {

        super(Method.POST, getAuthUrl(), errorListener);
        mAuthToken = authToken;
        mIdToken = idToken;
        mListener = listener;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            JsonObject body = new JsonObject();
            body.addProperty("id_token", mIdToken);
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return super.getBody();
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final ArrayList<GoogleLoginResponse> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // These headers replace Volley's defaults; a null auth token becomes the text "Bearer
        // null" through string concatenation.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + mAuthToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    protected Response<ArrayList<GoogleLoginResponse>> parseNetworkResponse(final NetworkResponse response) {
        String json = new String(response.data);
        final JsonParser jsonParser = new JsonParser();
        final JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        final Type usersType = new TypeToken<ArrayList<GoogleLoginResponse>>(){}.getType();
        // Gson returns null when the users member is absent, so the listener can receive null.
        ArrayList<GoogleLoginResponse> users = mGson.fromJson(jsonObject.get("users"), usersType);
        return Response.success(users, HttpHeaderParser.parseCacheHeaders(response));
    }

    private static String getAuthUrl() {
        return "https://portal.orgdirectory.example/api/v2/users/authenticate_google_oauth2";
    }

    /**
     * Matches the Content-Type set in getHeaders; Volley uses this value when writing the POST
     * body.
     */
    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
