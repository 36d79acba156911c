/*
 * Loads either the signed-in user (/users/me) or a user by id, with linked accounts and groups
 * included, at Volley's IMMEDIATE priority. Both constructors build a Gson whose Double handling
 * first parses the raw text as a US-format number. processNetworkResponse parses the reply into
 * JsonApiMaster and lets setSocialProfiles attach linked accounts to each user. For the signed-in
 * user call it then saves that user and records its id and admin flag in PrefsUtils; for an id
 * call it saves the whole users list. The first user is delivered to the listener.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.sdk.api.models.JsonApiMaster;
import com.beldara.sdk.api.models.SocialProfile;
import com.beldara.sdk.api.models.User;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GetUser extends CustomRequest<User> {
    private final Response.Listener<User> mListener;
    private final Gson mGson;
    /**
     * Set by the constructor that was used, true for the no-id one and false for the id one; it
     * decides how processNetworkResponse saves the result.
     */
    private boolean isMyUserCall;

    @Override
    public User emptyObjectHack() {
        return new User();
    }

    public GetUser(Response.Listener<User> listener,
                   Response.ErrorListener errorListener) {
        super(Method.GET, getMyUrl(), errorListener);
        // Double fields are first parsed with a US-locale NumberFormat. Any parse failure
        // is swallowed, and Gson's default handling is then used.
        mGson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonDeserializer<Object>() {
            @Override
            public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                Number value = null;
                try {
                    // Locale.US makes the comma a grouping separator and the dot the decimal
                    // point. So "1,250.5" parses to 1250.5, and "3" becomes 3.0 after
                    // doubleValue(). parse may stop at the first character it cannot use, so
                    // "12kg" gives 12.
                    value = NumberFormat.getInstance(Locale.US).parse(json.getAsJsonPrimitive().getAsString());
                } catch (Exception e) {
                }
                if (value == null) {
                    return context.deserialize(json, typeOfT);
                }
                return value.doubleValue();
            }
        }).serializeNulls().create();
        mListener = listener;
        isMyUserCall = true;
    }

    public GetUser(String id, Response.Listener<User> listener,
                   Response.ErrorListener errorListener) {
        super(Method.GET, getUrl(id), errorListener);
        // Same Double deserializer as the no-id constructor, so both kinds of call read numbers
        // alike.
        mGson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonDeserializer<Object>() {
            @Override
            public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                Number value = null;
                try {
                    value = NumberFormat.getInstance(Locale.US).parse(json.getAsJsonPrimitive().getAsString());
                } catch (Exception e) {
                }
                if (value == null) {
                    return context.deserialize(json, typeOfT);
                }
                return value.doubleValue();
            }
        }).serializeNulls().create();
        mListener = listener;
        isMyUserCall = false;
    }


    @Override
    public Request.Priority getPriority() {
        // IMMEDIATE is Volley's highest priority, so queued requests of lower priority are
        // dispatched after this one.
        return Request.Priority.IMMEDIATE;
    }

    @Override
    protected void deliverResponse(final User response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    private static String getUrl(String id) {
        StringBuilder builder = new StringBuilder("https://portal.orgdirectory.example");
        builder.append("/api/v2/users/");
        builder.append(id);
        // The id is appended unencoded; for example, "17" gives
        // .../api/v2/users/17?include=linked_accounts,groups.
        builder.append("?include=linked_accounts,groups");
        return  builder.toString();
    }

    @Override
    public Response<User> processNetworkResponse(final NetworkResponse response) {
        String json = new String(response.data);
        final JsonApiMaster jsonApiMaster = mGson.fromJson(json, JsonApiMaster.class);

        // Social profiles are attached before saving, so the stored users already carry them.
        setSocialProfiles(jsonApiMaster);
        User user = null;
        if(jsonApiMaster.users != null) {
            // Only the first user is returned, even when the id call saves more than one.
            user = jsonApiMaster.users.get(0);
            if (isMyUserCall) {
                UserHelper userHelper = new UserHelper();
                // Saving comes before the PrefsUtils writes; the current user id recorded there is
                // what GetMyState later reads for an empty game state.
                userHelper.saveSynchronously(user, true);
                PrefsUtils.setCurrentUserID(user.getId());
                PrefsUtils.setLoggedInUserisAdmin(user.isAdmin());
            } else {
                UserHelper userHelper = new UserHelper();
                userHelper.saveSynchronously(jsonApiMaster.users);
            }
        }
        return Response.success(
                user, HttpHeaderParser.parseCacheHeaders(response));
    }

    /** Turns each returned user's linked accounts into its social profiles (PostUser and PatchUser get the same response). */
    static void setSocialProfiles(JsonApiMaster jsonApiMaster) {
        for(User user : jsonApiMaster.users) {

            // Users with no linked account ids are skipped and keep whatever social profiles they
            // already had.
            ArrayList<Integer> linkedAccountsIds = user.getLinks().getLinked_accounts();
            if (linkedAccountsIds == null)
                continue;

            ArrayList<SocialProfile> linkedSocialProfiles = new ArrayList<>();
            // When the reply has no linked_accounts, the user gets an empty list. For example, ids
            // [3, 7] checked against linked accounts 3, 5 and 7 keep profiles 3 and 7, and each is
            // given its provider id from its own links.
            if (jsonApiMaster.linked.linked_accounts != null) {
                for (SocialProfile socialProfile : jsonApiMaster.linked.linked_accounts) {
                    if (linkedAccountsIds.contains(socialProfile.getId())) {
                        socialProfile.setSocial_profile_provider_id(socialProfile.getLinks().getLinked_account_provider());
                        linkedSocialProfiles.add(socialProfile);
                    }
                }
            }
            user.setSocial_profiles(linkedSocialProfiles);
        }
    }

    private static String getMyUrl() {
        StringBuilder builder = new StringBuilder("https://portal.orgdirectory.example");
        builder.append("/api/v2/users/me?include=linked_accounts,groups");
        return  builder.toString();
    }
}
