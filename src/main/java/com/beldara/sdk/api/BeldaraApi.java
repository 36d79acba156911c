/*
 * Front door for the server API, built on a caller-supplied Volley RequestQueue. Each method
 * builds one request object from its arguments and the caller's success and error listeners, adds
 * it to the queue and returns at once. Results arrive later through those listeners. Some methods
 * return the result of mQueue.add and others return the concrete request object; since Volley's
 * add hands back the request it was given, both refer to the same instance. The constructor also
 * publishes itself through a static field so code without a reference, such as logout, can reach
 * the queue for cancellation. cancelAllRequest and clearCache act on the whole shared queue.
 */
package com.beldara.sdk.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.beldara.sdk.Utils.DateUtils;
import com.beldara.sdk.api.models.Announcement;
import com.beldara.sdk.api.models.Authentication;
import com.beldara.sdk.api.models.Company;
import com.beldara.sdk.api.models.FieldDefinition;
import com.beldara.sdk.api.models.GoogleLoginResponse;
import com.beldara.sdk.api.models.Group;
import com.beldara.sdk.api.models.Message;
import com.beldara.sdk.api.models.OAuthResponse;
import com.beldara.sdk.api.models.Recognition;
import com.beldara.sdk.api.models.SocialProfileProvider;
import com.beldara.sdk.api.models.Status;
import com.beldara.sdk.api.models.StatusType;
import com.beldara.sdk.api.models.User;
import com.beldara.sdk.api.models.faces.GameState;
import com.beldara.sdk.api.models.misc.Feedback;
import com.beldara.sdk.api.models.org.Graph;
import com.beldara.sdk.api.models.search.SearchHitGroups;
import com.beldara.sdk.api.models.search.SearchHitUsers;
import com.beldara.sdk.api.requests.CustomRequest;
import com.beldara.sdk.api.requests.DeleteStatus;
import com.beldara.sdk.api.requests.FetchAnnouncements;
import com.beldara.sdk.api.requests.FetchGraph;
import com.beldara.sdk.api.requests.FetchGraphRoots;
import com.beldara.sdk.api.requests.FetchSubGraph;
import com.beldara.sdk.api.requests.GetAllStatusType;
import com.beldara.sdk.api.requests.GetCompany;
import com.beldara.sdk.api.requests.GetDeletedGroups;
import com.beldara.sdk.api.requests.GetDeletedRecognitions;
import com.beldara.sdk.api.requests.GetDeletedStatuses;
import com.beldara.sdk.api.requests.GetDeletedUsers;
import com.beldara.sdk.api.requests.GetFieldDefinitions;
import com.beldara.sdk.api.requests.GetGameStates;
import com.beldara.sdk.api.requests.GetGroup;
import com.beldara.sdk.api.requests.GetGroups;
import com.beldara.sdk.api.requests.GetMyState;
import com.beldara.sdk.api.requests.GetRecognitions;
import com.beldara.sdk.api.requests.GetSearchGroups;
import com.beldara.sdk.api.requests.GetSearchUsers;
import com.beldara.sdk.api.requests.GetSocialProfileProviders;
import com.beldara.sdk.api.requests.GetStatus;
import com.beldara.sdk.api.requests.GetStatuses;
import com.beldara.sdk.api.requests.GetTodaysStatuses;
import com.beldara.sdk.api.requests.GetUser;
import com.beldara.sdk.api.requests.GetUsers;
import com.beldara.sdk.api.requests.GooglePlusSignin;
import com.beldara.sdk.api.requests.LikeRecognition;
import com.beldara.sdk.api.requests.LoginUser;
import com.beldara.sdk.api.requests.PatchGameState;
import com.beldara.sdk.api.requests.PatchStatus;
import com.beldara.sdk.api.requests.PatchUser;
import com.beldara.sdk.api.requests.PatchUserRequest;
import com.beldara.sdk.api.requests.PostFeedback;
import com.beldara.sdk.api.requests.PostMessage;
import com.beldara.sdk.api.requests.PostRecognition;
import com.beldara.sdk.api.requests.PostRecognitionDAO;
import com.beldara.sdk.api.requests.PostStatus;
import com.beldara.sdk.api.requests.PostUser;
import com.beldara.sdk.api.requests.SamlAuthentication;
import com.beldara.sdk.api.requests.UnLikeRecognition;
import com.beldara.sdk.api.requests.UpdateGraph;
import com.beldara.sdk.api.requests.UpdateStatus;
import com.beldara.sdk.api.requests.UserAuthentications;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Only one static handle exists, but nothing stops several instances from being built; each
 * construction repoints the handle to the newest one.
 */
@SuppressWarnings("All")
public class BeldaraApi {

    /**
     * Owned by whoever created it. Cancelling and cache clearing here also reach requests other
     * code added to the same queue.
     */
    private final RequestQueue mQueue;

    /**
     * Null until the first constructor call, and written without synchronisation, so a thread that
     * reads it during construction on another thread may not see it.
     */
    private static BeldaraApi sInstance;

    public BeldaraApi(RequestQueue queue){
        mQueue = queue;
        // Writes the static field through this, so the most recently constructed instance replaces
        // any earlier one.
        this.sInstance = this;
    }

    /**
     * Returns null if no instance has been constructed yet, so callers such as logout throw a
     * NullPointerException when they chain a call onto it.
     */
    public static BeldaraApi getsInstance(){
        return sInstance;
    }


    public Request<?> loginUser(String email, String password,
                                Response.Listener<OAuthResponse> response, Response.ErrorListener errorListener){
        LoginUser loginUserRequest = new LoginUser(email, password, response, errorListener);
        // Sets a 20,000 ms timeout, zero retries and a backoff of 1. With zero retries the backoff
        // never applies, so a failed or slow login is reported once to the error listener rather
        // than sent again.
        loginUserRequest.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(20), 0,  1f));
        return mQueue.add(loginUserRequest);
    }

    /**
     * Uses LoginUser's listener-only constructor and, unlike loginUser, leaves the request's own
     * retry policy in place.
     */
    public Request<?> loginUserTemp(Response.Listener<OAuthResponse> response, Response.ErrorListener errorListener){
        LoginUser loginUserRequest = new LoginUser(response, errorListener);
        return mQueue.add(loginUserRequest);
    }

    public Request<?> getUserAuthentications(String apiHost, String email,
                                          Response.Listener<ArrayList<Authentication>> response,
                                          Response.ErrorListener errorListener){
        // The constructor takes email before apiHost, the reverse of this method's parameter
        // order.
        UserAuthentications authentications = new UserAuthentications(email, apiHost, response, errorListener);
        return mQueue.add(authentications);
    }

    public Request<?> loginUserWithGoogle(String accessToken, String apiHost,
                                                    Response.Listener<ArrayList<GoogleLoginResponse>>
                                                            response, Response.ErrorListener errorListener){
        // The access token and host go to the request unchanged; the success listener receives a
        // list of responses, not a single one.
        GooglePlusSignin google = new GooglePlusSignin(accessToken, apiHost, response, errorListener);
        return mQueue.add(google);
    }
    public Request<?> postFeedback(String message, Response.Listener<Feedback> response,
                                   Response.ErrorListener errorListener){
        // Only the message text is sent; the listener receives the Feedback the server returns.
        PostFeedback postFeedback = new PostFeedback(message, response, errorListener);
        return mQueue.add(postFeedback);
    }

    public Request<?> postMessage(long id, String message, Response.Listener<Message> response,
                                   Response.ErrorListener errorListener){
        // The id and text are passed straight to PostMessage; the listener receives the resulting
        // Message.
        PostMessage postMessage = new PostMessage(id, message, response, errorListener);
        return mQueue.add(postMessage);
    }

    /**
     * Company Api
     */


    public CustomRequest<?> getCompany(long id, Response.Listener<Company> response,
                                 Response.ErrorListener errorListener){

        // Returns the concrete request rather than add's result, so callers get a typed
        // CustomRequest handle to keep, for example for cancellation.
        GetCompany getCompanyRequest = new GetCompany(id, response, errorListener);
        mQueue.add(getCompanyRequest);
        return getCompanyRequest;
    }


    public CustomRequest<?> getMyCompany(Response.Listener<Company> response,
                                       Response.ErrorListener errorListener){

        // Differs from getCompany only in using GetCompany's constructor that takes no id.
        GetCompany getCompanyRequest = new GetCompany(response, errorListener);
        mQueue.add(getCompanyRequest);
        return getCompanyRequest;
    }

    /**
     * Get FieldDefinitions
     */

    public CustomRequest<?> getFieldDefinitions(Response.Listener<ArrayList<FieldDefinition>> response,
                                                       Response.ErrorListener errorListener){
        // Adds a GetFieldDefinitions request and returns it as the typed handle; the listener
        // receives the whole list at once.
        GetFieldDefinitions getFieldDefinitions = new GetFieldDefinitions(response, errorListener);
        mQueue.add(getFieldDefinitions);
        return getFieldDefinitions;
    }

    /**
     * Get SocialProviders
     */

    public CustomRequest<?> getSocialProfileProviders(Response.Listener<ArrayList<SocialProfileProvider>> response,
                                                       Response.ErrorListener errorListener){
        // Same shape as getFieldDefinitions, but for the list of social profile providers.
        GetSocialProfileProviders getSocialProfileProviders = new GetSocialProfileProviders(response, errorListener);
        mQueue.add(getSocialProfileProviders);
        return getSocialProfileProviders;
    }

    /**
     * User Api
     */


    public CustomRequest<?> initialGetUsers(Response.Listener<ArrayList<User>> response,
                                      Response.ErrorListener errorListener){
        // Passes a null tag, cache false and false for the last flag. The getUsers overloads pass
        // true for that flag, so this is the only user-list call here with it off.
        GetUsers getUsers = new GetUsers(response, errorListener, null, false, false);
        mQueue.add(getUsers);
        return getUsers;
    }

    public Request<?> getUser(String id, Response.Listener<User> response,
                              Response.ErrorListener errorListener){

        // Looks up by the given string id, whereas getMyUser uses GetUser's constructor without an
        // id.
        return mQueue.add(new GetUser(id, response, errorListener));
    }

    public CustomRequest<?> getMyUser(Response.Listener<User> response,
                                      Response.ErrorListener errorListener){

        // Unlike getUser, returns the concrete request as a CustomRequest handle.
        GetUser getUser = new GetUser(response, errorListener);
        mQueue.add(getUser);
        return getUser;
    }

    public Request<?> postUser(User user, Response.Listener<User> response,
                               Response.ErrorListener errorListener){

        // Passes the whole User to PostUser; the listener receives the User built from the reply.
        return mQueue.add(new PostUser(user, response, errorListener));
    }

    public Request<?> patchUser(PatchUserRequest user, Response.Listener<User> response,
                              Response.ErrorListener errorListener){

        // Takes a PatchUserRequest rather than a User, so only what that object carries reaches
        // PatchUser.
        return mQueue.add(new PatchUser(user, response, errorListener));
    }

    public Request<?> getUsers(Response.Listener<ArrayList<User>> response,
                               Response.ErrorListener errorListener, boolean cache){


        // Equivalent to the tagged overload with a null tag. The cache flag goes straight to
        // GetUsers.
        return mQueue.add(new GetUsers(response, errorListener, null, cache, true));
    }

    public Request<?> getUsers(Response.Listener<ArrayList<User>> response,
                               Response.ErrorListener errorListener, String tag, boolean cache){


        // The tag is handed to GetUsers. cancelAllRequest(String) only reaches requests whose
        // Volley tag equals the tag it is given.
        return mQueue.add(new GetUsers(response, errorListener, tag, cache, true));
    }

    public Request<?> getDeletedUsers(Response.Listener<ArrayList<Integer>> response,
                               Response.ErrorListener errorListener){

        // The listener receives the deleted users' ids as Integers, not User objects.
        // getDeletedGroups, getDeletedStatuses and getDeletedRecognitions return ids the same way.
        return  mQueue.add(new GetDeletedUsers(response, errorListener));
    }

    public Request<?> getDeletedGroups(Response.Listener<ArrayList<Integer>> response,
                                      Response.ErrorListener errorListener){

        // Returns ids of deleted groups, in the same form as getDeletedUsers.
        return  mQueue.add(new GetDeletedGroups(response, errorListener));
    }

    public Request<?> getDeletedStatuses(Response.Listener<ArrayList<Integer>> response,
                                      Response.ErrorListener errorListener){

        // Returns ids of deleted statuses, in the same form as getDeletedUsers.
        return  mQueue.add(new GetDeletedStatuses(response, errorListener));
    }

    public Request<?> getGroup(String id, Response.Listener<Group> response,
                              Response.ErrorListener errorListener){

        // Fetches one group by its string id; the listener receives a single Group.
        return  mQueue.add(new GetGroup(id, response, errorListener));
    }

    public Request<?> getGroups(Response.Listener<ArrayList<Group>> response,
                                Response.ErrorListener errorListener){


        // Delegates with a null tag. Unlike getUsers, there is no cache argument here.
        return getGroups(response, errorListener, null);
    }

    public Request<?> getGroups(Response.Listener<ArrayList<Group>> response,
                                Response.ErrorListener errorListener, String tag){


        // Always passes true for GetGroups' last flag; initialGetGroups is the only caller that
        // passes false.
        return mQueue.add(new GetGroups(response, errorListener, tag, true));
    }

    public CustomRequest<?> initialGetGroups(Response.Listener<ArrayList<Group>> response,
                                Response.ErrorListener errorListener){
        // Passes a null tag and false for the last flag, matching the pattern of initialGetUsers,
        // and returns the typed handle.
        GetGroups getGroups = new GetGroups(response, errorListener, null, false);
        mQueue.add(getGroups);
        return getGroups;
    }

    public Request<?> getSearchUsers(String query, Response.Listener<ArrayList<SearchHitUsers>> response,
                                Response.ErrorListener errorListener){

        // The query string goes to GetSearchUsers as given; results arrive as search-hit objects
        // rather than Users.
        return mQueue.add(new GetSearchUsers(query, response, errorListener));
    }

    public Request<?> getSearchGroups(String query, Response.Listener<ArrayList<SearchHitGroups>> response,
                                     Response.ErrorListener errorListener){

        // Same as getSearchUsers but for groups.
        return mQueue.add(new GetSearchGroups(query, response, errorListener));
    }

    /**
     * Status Apis
     */

    public Request<?> getStatus(String userIdOrMe, String date, Response.Listener<Status> response,
                              Response.ErrorListener errorListener){

        // The user argument is either an id or the literal the server accepts for the current
        // user, passed through unchanged along with the date.
        return  mQueue.add(new GetStatus(userIdOrMe, date, response, errorListener));
    }
    public Request<?> deleteStatus(String userdIdOrMe, long statusId, Response.Listener<Boolean> response,
                                Response.ErrorListener errorListener){
        // Identifies the status by both its owner and its numeric id; the listener receives a
        // Boolean outcome.
        return  mQueue.add(new DeleteStatus(userdIdOrMe, statusId, response, errorListener));
    }

    /**
     * Without an end date, the range defaults to three calendar months after the start.
     * Calendar.add clamps to the last valid day of the target month, so a start on day 31 ending
     * in a 30-day month ends on day 30. In that case startDate must be in the format
     * DateUtils.onlyDateFromString reads, since its result is fed straight into Calendar.setTime.
     */
    public CustomRequest<?> getStatuses(String startDate, String endDate, Response.Listener<ArrayList<Status>> response,
                                  Response.ErrorListener errorListener){
        if (endDate == null){
            Date startDateObj = DateUtils.onlyDateFromString(startDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDateObj);
            cal.add(Calendar.MONTH, 3);
            // The computed end is turned back into a string with DateUtils, so GetStatuses always
            // receives two date strings.
            endDate = DateUtils.stringFromDateAsDateOnly(cal.getTime());
        }
        GetStatuses getStatuses = new GetStatuses(startDate, endDate, response, errorListener);
        mQueue.add(getStatuses);
        return getStatuses;
    }

    public Request<?> getTodaysStatuses(String userIdOrMe, Response.Listener<ArrayList<Status>> response,
                                        Response.ErrorListener errorListener){
        // Passes only the user; which day counts as today is left to GetTodaysStatuses.
        return  mQueue.add(new GetTodaysStatuses(userIdOrMe, response, errorListener));
    }

    public Request<?> postStatus(Status status, Response.Listener<Status> response,
                        Response.ErrorListener errorListener){
        // postStatus, patchStatus and updateStatus all take a full Status and differ only in which
        // request class is built.
        return mQueue.add(new PostStatus(status, response, errorListener));
    }

    public Request<?> patchStatus(Status status, Response.Listener<Status> response,
                                 Response.ErrorListener errorListener){
        return mQueue.add(new PatchStatus(status, response, errorListener));
    }

    public Request<?> updateStatus(Status status, Response.Listener<Status> response,
                                  Response.ErrorListener errorListener){
        return mQueue.add(new UpdateStatus(status, response, errorListener));
    }

    public CustomRequest<?> getStatusTypes(String dateStrInExpectedFormat,
                                           Response.Listener<ArrayList<StatusType>> response, Response.ErrorListener errorListener){
        // Built from the listeners alone and returned as a typed handle.
        GetAllStatusType getAllStatusType = new GetAllStatusType(response, errorListener);
        mQueue.add(getAllStatusType);
        return getAllStatusType;
    }


    /**
     * Empties only the Volley cache attached to this queue. An HTTP-client cache such as
     * OkHttpStack's on-disk store is kept separately and is not touched.
     */
    public void clearCache(){
        mQueue.getCache().clear();
    }

    public Request<?> SamlAuthencation(String token, long companyId, String samlUrl,
                                          Response.Listener<OAuthResponse> response,
                                          Response.ErrorListener errorListener){

        // Passes the token, company id and address through to SamlAuthentication; the listener
        // receives the same OAuthResponse type as password login.
        return mQueue.add(new SamlAuthentication(token, companyId, samlUrl, response,
                errorListener));
    }

    /**
     * Faces Apis
     */

    public Request<?> getGameStates(Response.Listener<ArrayList<GameState>> response,
                                  Response.ErrorListener errorListener, boolean cache){
       // Equivalent to the tagged overload with a null tag. The cache flag is passed through and
       // the last flag is true.
       GetGameStates getGameStates = new GetGameStates(response, errorListener,null, cache, true);
        mQueue.add(getGameStates);
        return getGameStates;
    }

    public Request<?> getGameStates(Response.Listener<ArrayList<GameState>> response,
                                    Response.ErrorListener errorListener,String tag, boolean cache){
        // Returns the concrete request even though the declared type is Request<?>.
        GetGameStates getGameStates = new GetGameStates(response, errorListener,tag, cache, true);
        mQueue.add(getGameStates);
        return getGameStates;
    }

    public CustomRequest<?> initialGetGameStates(Response.Listener<ArrayList<GameState>> response,
                                                 Response.ErrorListener errorListener){
        // Passes cache false and false for the last flag, following the same pattern as
        // initialGetUsers and initialGetGroups.
        GetGameStates getGameStates = new GetGameStates(response, errorListener,null, false, false);
        mQueue.add(getGameStates);
        return getGameStates;
    }

    public CustomRequest<?> getMyState(Response.Listener<GameState> gameStateResponse,
                                 Response.ErrorListener errorListener){
        // Fetches only the current user's game state and returns it as a typed handle.
        GetMyState getMyState = new GetMyState(gameStateResponse, errorListener);
        mQueue.add(getMyState);
        return getMyState;
    }

    public Request<?> patchMyState(GameState gameState, Response.Listener<GameState> gameStateResponse,
                                       Response.ErrorListener errorListener){
        // Sends the given GameState; the listener receives the state as stored after the patch.
        return mQueue.add(new PatchGameState(gameState, gameStateResponse, errorListener));
    }

    /**
     * Org-Graph api
     */

    public Request<?> fetchGraph(Response.Listener<ArrayList<Graph>> response, Response.ErrorListener errorListener){
        // Adds a FetchGraph request with no parameters; the listener receives a list of Graph
        // nodes.
        return mQueue.add(new FetchGraph(response, errorListener));
    }

    public CustomRequest<?> fetchRootGraph(Response.Listener<ArrayList<Graph>> response, Response.ErrorListener errorListener){
        // Same listener type as fetchGraph but built from FetchGraphRoots, and returned as a typed
        // handle.
        FetchGraphRoots fetchGraphRoots = new FetchGraphRoots(response, errorListener);
        mQueue.add(fetchGraphRoots);
        return fetchGraphRoots;
    }

    public CustomRequest<?> fetchSubGraph(long graphId, int groups, Response.Listener<ArrayList<Graph>> response, Response.ErrorListener errorListener){
        // The local variable is named fetchGraphRoots but holds a FetchSubGraph built from graphId
        // and groups.
        FetchSubGraph fetchGraphRoots = new FetchSubGraph(graphId, groups, response, errorListener);
        mQueue.add(fetchGraphRoots);
        return fetchGraphRoots;
    }

    public Request<?> updateGraph(long graphId, long parentId, Response.Listener<Graph> response,
                                  Response.ErrorListener errorListener){
        // Passes both ids to UpdateGraph; the listener receives the single Graph returned.
        return mQueue.add(new UpdateGraph(graphId, parentId, response, errorListener));
    }

    public Request<?> fetchAnnouncements(Response.Listener<ArrayList<Announcement>> response,
                                         Response.ErrorListener errorListener){
        return  mQueue.add(new FetchAnnouncements(response, errorListener));
    }

    public Request<?> fetchRecognitions(Response.Listener<ArrayList<Recognition>> response,
                                         Response.ErrorListener errorListener){
        // Named fetch but builds GetRecognitions; the listener receives the whole list.
        return  mQueue.add(new GetRecognitions(response, errorListener));
    }

    public Request<?> likeRecognition(Recognition recognition, Response.Listener<Recognition> response,
                                        Response.ErrorListener errorListener){
        // Takes the whole Recognition, not just its id; the listener receives the updated
        // Recognition.
        return mQueue.add(new LikeRecognition(recognition, response, errorListener));
    }
    public Request<?> unLikeRecognition(Recognition recognition, Response.Listener<Recognition> response,
                                      Response.ErrorListener errorListener){
        // Mirrors likeRecognition with UnLikeRecognition.
        return mQueue.add(new UnLikeRecognition(recognition, response, errorListener));
    }

    public Request<?> postRecognition(PostRecognitionDAO recognition, Response.Listener<Recognition> response,
                                        Response.ErrorListener errorListener){
        // Input and output types differ: a PostRecognitionDAO is sent and a Recognition comes
        // back.
        return mQueue.add(new PostRecognition(recognition, response, errorListener));
    }

    public Request<?> getDeletedRecognitions(Response.Listener<ArrayList<Integer>> response,
                                          Response.ErrorListener errorListener){

        return  mQueue.add(new GetDeletedRecognitions(response, errorListener));
    }

    public void cancelAllRequest() {
        // The filter accepts every request, so everything queued or in flight on this queue is
        // cancelled, whoever added it. Volley then delivers no response or error to those
        // requests' listeners.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public void cancelAllRequest(final String tag) {
        // Volley's cancelAll(Object) throws IllegalArgumentException for a null tag, so callers
        // must pass a real tag.
        mQueue.cancelAll(tag);
    }


}
