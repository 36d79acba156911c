/*
 * Runs the first data sync and reports to a SyncResult when it is done. initialSync creates one
 * request per data set through the API, and each request has a string tag; the pending requests
 * are kept in a list. Each success callback removes its own tag with updateRequestList, and once
 * the list is empty the elapsed time is logged and syncComplete is called. Feature flags in prefs
 * decide whether the game, status and org-chart requests are made. The org-chart root callback
 * adds one sub-graph request per root before removing itself, so completion also waits for those.
 */
package com.beldara.sync;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldara.BeldaraApplication;
import com.beldara.sdk.Utils.DateUtils;
import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.sdk.api.models.Company;
import com.beldara.sdk.api.models.FieldDefinition;
import com.beldara.sdk.api.models.Group;
import com.beldara.sdk.api.models.SocialProfileProvider;
import com.beldara.sdk.api.models.StatusType;
import com.beldara.sdk.api.models.User;
import com.beldara.sdk.api.models.faces.GameState;
import com.beldara.sdk.api.models.org.Graph;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class InitialSyncManager {

    /**
     * The list is mutated by the response callbacks and by the root callback.
     */
    private ArrayList<Request> requests = new ArrayList<>();
    /**
     * This may be null; the sync then still runs but reports nothing.
     */
    private SyncResult syncResult;
    /**
     * Set when initialSync starts and used only for the elapsed-time log.
     */
    private long startTime;

    /**
     * Construction starts the sync at once, so the result listener must be supplied here.
     */
    public InitialSyncManager(SyncResult syncAsync) {

        syncResult = syncAsync;

        initialSync();
    }

    /**
     * Removes the first request whose tag matches. An unknown tag removes nothing but still runs
     * the emptiness check. For example, with "my_company" and "users" pending, "users" leaves one
     * request and completion is not reported.
     */
    private void updateRequestList(String tag) {
        Request qRequest = null;
        for (Request request : requests) {
            if (request.getTag().equals(tag)) {
                qRequest = request;
                break;
            }
        }
        if (qRequest != null) {
            requests.remove(qRequest);
        }
        if (requests.size() == 0) {
            long endTime = System.currentTimeMillis();
            PBLogger.INSTANCE.d(String.format(Locale.getDefault(), "<-- Initial sync time: %d", endTime - startTime));
            if(syncResult != null){
                syncResult.syncComplete();
            }
        }
    }

    private void initialSync() {
        startTime = System.currentTimeMillis();

        final User currentUser =
                new UserHelper().get(PrefsUtils.getCurrentUserID(),new String[]{"_id", "privacy_accepted"});
        // Returning here creates no requests, so neither syncComplete nor errorInSync is ever
        // called.
        if (currentUser == null || !currentUser.getPrivacy_accepted()) {
            return;
        }

        // One listener is shared by every request, including the sub-graph requests added later.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the list only if its error response carries a "tag"
                // header. Otherwise the sync error is reported.
                if(error.networkResponse != null && error.networkResponse.headers != null
                        && error.networkResponse.headers.containsKey("tag")) {
                    updateRequestList(error.networkResponse.headers.get("tag"));
                } else if (syncResult != null) {
                    syncResult.errorInSync();
                }
            }
        };


        PBLogger.INSTANCE.d("syncAll company");

        // Each request follows the same pattern: its success callback removes tag X, setTag(X) is
        // applied, and the request is added to the list. The two strings must match, or the entry
        // stays pending and completion is never reported.
        Request mCompanyRequest = BeldaraApplication.get().getApi().getMyCompany(new Response.Listener<Company>() {
            @Override
            public void onResponse(Company response) {
                updateRequestList("my_company");
            }
        }, errorListener);

        mCompanyRequest.setTag("my_company");
        requests.add(mCompanyRequest);

        PBLogger.INSTANCE.d("syncAll fields");

        Request mDefinitionsRequest = BeldaraApplication.get().getApi().getFieldDefinitions(new Response.Listener<ArrayList<FieldDefinition>>() {
            @Override
            public void onResponse(ArrayList<FieldDefinition> response) {
                updateRequestList("field_definitions");
            }
        }, errorListener);

        mDefinitionsRequest.setTag("field_definitions");

        requests.add(mDefinitionsRequest);

        PBLogger.INSTANCE.d("syncAll social");

        Request mSocialProviderRequest = BeldaraApplication.get().getApi().getSocialProfileProviders(new Response.Listener<ArrayList<SocialProfileProvider>>() {
            @Override
            public void onResponse(ArrayList<SocialProfileProvider> response) {
                updateRequestList("linked_account_providers");
            }
        }, errorListener);

        mSocialProviderRequest.setTag("linked_account_providers");

        requests.add(mSocialProviderRequest);

        PBLogger.INSTANCE.d("syncAll users");

        Request mUsersRequest = BeldaraApplication.get().getApi().initialGetUsers(new Response.Listener<ArrayList<User>>() {
            @Override
            public void onResponse(ArrayList<User> response) {
                updateRequestList("users");
            }
        }, errorListener);

        mUsersRequest.setTag("users");

        requests.add(mUsersRequest);

        PBLogger.INSTANCE.d("syncAll groups");

        Request mGroupsRequest = BeldaraApplication.get().getApi().getGroups(new Response.Listener<ArrayList<Group>>() {
            @Override
            public void onResponse(ArrayList<Group> response) {
                updateRequestList("groups");
            }
        }, errorListener);

        mGroupsRequest.setTag("groups");

        requests.add(mGroupsRequest);

        // The game-state pair is added only when the faces game is enabled.
        if(PrefsUtils.getFacesGameEnabled()) {
            PBLogger.INSTANCE.d("syncAll who's who");

            Request mGamePromptRequest = BeldaraApplication.get().getApi().initialGetGameStates(new Response.Listener<ArrayList<GameState>>() {
                @Override
                public void onResponse(ArrayList<GameState> response) {
                    updateRequestList("/faces_game/state");
                }
            }, errorListener);

            mGamePromptRequest.setTag("/faces_game/state");

            requests.add(mGamePromptRequest);

            Request mMyStateRequest = BeldaraApplication.get().getApi().getMyState(new Response.Listener<GameState>() {
                @Override
                public void onResponse(GameState response) {
                    updateRequestList("/faces_game/my_state");
                }
            }, errorListener);

            mMyStateRequest.setTag("/faces_game/my_state");

            requests.add(mMyStateRequest);
        }

        if(PrefsUtils.getCompanyStatusEnabled()) {
            PBLogger.INSTANCE.d("syncAll status");

            Request mStatusTypesRequest = BeldaraApplication.get().getApi().getStatusTypes(PrefsUtils.getApiToken(), new Response.Listener<ArrayList<StatusType>>() {
                @Override
                public void onResponse(ArrayList<StatusType> response) {
                    updateRequestList("status_types");
                }
            }, errorListener);

            mStatusTypesRequest.setTag("status_types");

            requests.add(mStatusTypesRequest);

            // Today's date in date-only form, percent-encoded for use in a URL.
            String date = Uri.encode(DateUtils.stringFromDateAsDateOnly(new Date()));

            Request mStatusRequest = BeldaraApplication.get().getApi().getStatuses(date, null, response -> {updateRequestList("statuses"); }, errorListener);

            mStatusRequest.setTag("statuses");

            requests.add(mStatusRequest);
        }

        if(PrefsUtils.getCompanyOrgChartEnabled()) {
            PBLogger.INSTANCE.d("Get All Roots");
            // Sub-graph requests are added before "fetch_roots" is removed, so the list never
            // empties in between. Roots with ids 7 and 9 add "Graph:7" and "Graph:9"; removing
            // "fetch_roots" then leaves two pending.
            Response.Listener<ArrayList<Graph>> rootSuccess = root -> {
                if (root != null) {
                    for (final Graph graph : root) {
                        Request request = BeldaraApplication.get().getApi().fetchSubGraph(graph.getId(), 3, new Response.Listener<ArrayList<Graph>>() {
                            @Override
                            public void onResponse(ArrayList<Graph> response) {
                                updateRequestList("Graph:" + graph.getId());
                            }
                        }, errorListener);
                        request.setTag("Graph:" + graph.getId());
                        requests.add(request);
                    }
                }
                // A null root list only removes "fetch_roots".
                updateRequestList("fetch_roots");

            };

            Request mRootsRequest = BeldaraApplication.get().getApi().fetchRootGraph(rootSuccess,
                    errorListener);
            mRootsRequest.setTag("fetch_roots");
            requests.add(mRootsRequest);
        }
    }

    /**
     * syncComplete fires when the pending list empties; errorInSync fires for errors whose
     * response has no "tag" header.
     */
    public interface SyncResult{
        public void syncComplete();
        public void errorInSync();
    }
}
