/*
 * Fetches the organisation graph for four relationship predicates, turns the JSON array into Graph
 * objects, saves them locally and delivers them. Parsing reshapes each element first. One static
 * Gson with two custom deserializers then builds the list, and it is static because both static
 * nested deserializers call it.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.beldara.sdk.api.helpers.GraphHelper;
import com.beldara.sdk.api.models.BaseUser;
import com.beldara.sdk.api.models.org.Department;
import com.beldara.sdk.api.models.org.Graph;
import com.beldara.sdk.api.models.org.GraphUser;
import com.beldara.sdk.api.models.org.Placeholder;
import com.beldara.sdk.api.models.org.SharedRole;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FetchGraph extends CustomRequest<ArrayList<Graph>> {

    /**
     * registerTypeAdapter matches exact types only, so GraphDataDeserializer handles fields
     * declared as BaseUser, while subclasses other than SharedRole go through reflection.
     */
    private final static Gson mGson = new GsonBuilder()
            .registerTypeAdapter(BaseUser.class,new GraphDataDeserializer())
            .registerTypeAdapter(SharedRole.class,new SharedRoleDeserializer())
            .serializeNulls().create();

    private final Response.Listener<ArrayList<Graph>> mListener;

    public FetchGraph(final Response.Listener<ArrayList<Graph>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, createURL(), errorListener);
        this.mListener = listener;
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(final ArrayList<Graph> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Response<ArrayList<Graph>> processNetworkResponse(final NetworkResponse response) {
        String data = new String(response.data);
        JsonParser jsonParser = new JsonParser();
        // A body that is not a JSON array throws here.
        JsonArray jsonArray = jsonParser.parse(data).getAsJsonArray();
        // Lift the nested data type and id to the top level so the deserializers can pick the model
        for(JsonElement jsonElement:jsonArray){
            JsonObject object = jsonElement.getAsJsonObject();
            // Every element needs a data object; without one, get returns null and the loop
            // throws.
            JsonObject dataObject = object.get("data").getAsJsonObject();
            object.add("type",dataObject.get("type"));
            object.add("data_id",dataObject.get("id"));
        }
        Type collectionType = new TypeToken<ArrayList<Graph>>() {
        }.getType();
        ArrayList<Graph> entries = mGson.fromJson(jsonArray,collectionType);
        GraphHelper graphHelper = new GraphHelper();
        // Saved before success is returned, so the store is updated even when no listener is set;
        // an empty array saves and delivers an empty list.
        graphHelper.saveGraphsInLocalDb(entries,true);
        return Response.success(entries, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public ArrayList<Graph> emptyObjectHack() {
        return new ArrayList<>();
    }

    /**
     * Chooses the BaseUser subclass from the type key of the object it receives, matched
     * case-insensitively, so "user" also gives GraphUser.
     */
    public static class GraphDataDeserializer implements JsonDeserializer<BaseUser> {

        @Override
        public BaseUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            // A missing type key makes getAsString fail on null.
            String type = jsonObject.get("type").getAsString();
            // Unrecognised types return this empty BaseUser instead of failing.
            BaseUser baseUser = new BaseUser();
            if("User".equalsIgnoreCase(type)){
                // GraphUser is not the exact registered type, so this call uses reflection and
                // does not re-enter this deserializer.
                baseUser = mGson.fromJson(json,GraphUser.class);
            }else if("Graph::Placeholder".equalsIgnoreCase(type)){
                baseUser = mGson.fromJson(json,Placeholder.class);
            }else if("Graph::SharedRole".equalsIgnoreCase(type)){
                // SharedRole has its own registered adapter, so this call goes through
                // SharedRoleDeserializer.
                baseUser = mGson.fromJson(json,SharedRole.class);
            }else if("Department".equalsIgnoreCase(type)){
                baseUser = mGson.fromJson(json,Department.class);
            }
            return baseUser;
        }
    }

    /**
     * Builds a SharedRole by hand from id, job_title and the ids inside graphables; other keys are
     * ignored.
     */
    public static class SharedRoleDeserializer implements JsonDeserializer<SharedRole>{

        @Override
        public SharedRole deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement role_id = jsonObject.get("id");
            JsonElement job_title = jsonObject.get("job_title");
            JsonArray graphables =  jsonObject.getAsJsonArray("graphables");

            SharedRole sharedRole = new SharedRole();
            // A missing id or job_title throws, and so does a JSON null job_title, since JsonNull
            // does not support getAsString.
            sharedRole.setId(role_id.getAsString());
            sharedRole.setJob_title(job_title.getAsString());
            ArrayList<Long> ids = new ArrayList<>();
            // Keeps only each graphable's id, e.g. [{"id":7},{"id":9}] gives [7, 9]; a missing
            // graphables array makes this loop throw.
            for(JsonElement graphable:graphables){
                JsonObject graphableObject = graphable.getAsJsonObject();
                ids.add(graphableObject.get("id").getAsLong());
            }
            sharedRole.setGraphables(ids);

            return sharedRole;
        }
    }

    /**
     * Repeats predicate[] once per relationship: reports_to, led_by, assistant_to and
     * dotted_line_to.
     */
    public static String createURL(){
        String predicate = "?predicate[]=reports_to&predicate[]=led_by&predicate[]=assistant_to&predicate[]=dotted_line_to";
        return "https://app.orgdirectory.example/api/v2/graph/services/fetch_graph"+predicate;
    }
}
