/*
 * Updates a user with a PATCH to that user's own URL and stores the users the server returns. The
 * constructor asks the User to include groups and locations, and getBody serializes the whole User
 * with a Gson that uses a custom Integer adapter. processNetworkResponse parses the JsonApiMaster
 * reply and fills in social profiles through GetUser. It then saves every returned user
 * synchronously through UserHelper and delivers the first one. Caching is turned off.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.beldara.sdk.Utils.EtagUtils;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.sdk.api.models.JsonApiMaster;
import com.beldara.sdk.api.models.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PostUser extends CustomRequest<User>
{
	// Integers are sent as strings; null and zero are sent as JSON null
	private final Gson mGson = new GsonBuilder().registerTypeAdapter(Integer.class, new TypeAdapter<Integer>() {
		@Override public void write(JsonWriter out, Integer value) throws IOException {

			if(value == null || value == 0)
				out.nullValue();

			else
				out.value(value  + "");
		}

		@Override public Integer read(JsonReader in) throws IOException {

				// On read, a JSON null becomes a null Integer; otherwise nextInt accepts a number
				// or a numeric string such as "7".
				if(in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}

			return in.nextInt();
		}
	}).create();
	private final Response.Listener<User> mListener;
	private User mUser;

	@Override
	public User emptyObjectHack() {
		return new User();
	}

	public PostUser(User user, Response.Listener<User> listener,
					Response.ErrorListener errorListener)
	{
		// The user must be non-null here; its id ends the URL, so id 42 targets users/42.
		super(Method.PATCH, postUrl(user.getId()), errorListener);
		mUser = user;

		// The include list is set on the caller's own User object, so it stays set after this
		// request.
		mUser.setInclude("groups,locations");
		mListener = listener;
        setShouldCache(false);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			// Uses the same unwrapping as the game state patch: a field whose value is the string
			// "[\"a\",\"b\"]" is sent as the raw array ["a","b"].
			String body = "{\"users\":"+mGson.toJson(mUser).replace("\"[\\\"", "[\"").replace("\\\",\\\"", "\",\"").replace("\\\"]\"", "\"]")+"}";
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
	protected void deliverResponse(User user) {
		if (mListener != null) {
			mListener.onResponse(user);
		}
	}

    private static String postUrl(long id)
    {
        String postUrl = "https://app.orgchart.example/api/v2/users/"+id;

        return postUrl;
    }

	@Override
	public Response<User> processNetworkResponse(NetworkResponse response) {
		String json = new String(response.data);
		JsonApiMaster jsonApiMaster = mGson.fromJson(json, JsonApiMaster.class);
		// Social profiles are filled in before the save, so the stored users carry them.
		GetUser.setSocialProfiles(jsonApiMaster);
		UserHelper userHelper = new UserHelper();
		userHelper.saveSynchronously(jsonApiMaster.users, true);
		// Assumes at least one user in the reply; the first one is delivered even though all of
		// them were saved.
		return Response.success(jsonApiMaster.users.get(0), EtagUtils.parseIgnoreCacheHeaders(response));
	}
}
