/*
 * Holds the app-wide key strings for intents, bundles and stored settings, along with action,
 * result and request codes, the sync interval, the account type, the order of search highlight
 * fields and the game round types. Nearly every member is a literal, but ACCOUNT_TYPE,
 * HIGHLIGHT_ORDER and the social profile values are computed when the class initializes.
 * roundTypeToString turns a RoundType into its label text.
 */
package com.beldara.utils;

import com.beldara.BeldaraApplication;
import com.beldara.R;

import java.util.Arrays;
import java.util.List;

/**
 * Constants that are only used in app's global scoop
 */
public class Constants {

    /**
     * Reading a String literal constant here does not load this class, but touching ACCOUNT_TYPE,
     * HIGHLIGHT_ORDER, the SOCIAL_PROFILE values or roundTypeToString does. Loading it reads
     * ACCOUNT_TYPE from the app's resources, so that must not happen before
     * BeldaraApplication.get() returns an instance.
     */
    public static final String FIRST_LOADING = "FIRST_LOADING";
    /**
     * The key text matches the constant name letter for letter, so code that writes or reads this
     * value must use this constant rather than retyping the word.
     */
    public static final String FIRST_CREATE_STAUTS = "FIRST_CREATE_STAUTS";

    public static final String RESPONSE = "RESPONSE";
    public static final String IS_SUB_ACTIVITY = "IS_SUB_ACTIVITY";
    public static final String IMAGE_ARRAY = "image_array";
    public static final String SELECTED_DATE = "selected_date";
    public static final String GRAPH_ID = "graph_id";
    public static final String TITLE = "title";
    public static final String FIELDS = "fields";
    public static final String COMPANY_SIZE = "company_size";
    public static final String DESCRIPTION = "description";
    public static final String USER = "user";
    public static final String COMPANY_ID = "company_id";
    public static final String COMPANY_NAME = "company_name";
    public static final String COMPANY_ORG_CHART_ENABLED = "company_org_chart_enabled";
    public static final String FIRST_SIGN_IN = "FIRST_SIGN_IN";
    public static final String TOMORROW = "TOMORROW";
    public static final String YOUR_GROUPS = "your_groups";
    public static final String ANOTHER_TIME = "ANOTHER_TIME";
    public static final String TODAY = "TODAY";
    public static final String IS_FROM_NOTIFICATION = "from_notification";
    public static final String USER_LOCATION = "user_location";
    public static final String THIS_AFTERNOON = "THIS_AFTERNOON";
    public static final String THIS_MORNING = "THIS_MORNING";
    public static final String USER_ID = "user_id";
    public static final String SEARCH_ITEMS = "search_items";
    public static final String GROUP_TYPE = "group_type";
    public static final String IS_NOTIFY_ENABLED = "IS_NOTIFY_ENABLED";
    public static final String IS_SYNC_ENABLED = "IS_SYNC_ENABLED";
    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String LIST_TYPE = "list_type";
    public static final String SCREEN_TITLE = "screen_title";
    /**
     * TYPE holds lowercase "type" while ACTION_ACTIVITY below holds "TYPE"; keys are case
     * sensitive, so these are two separate keys and must not be swapped.
     */
    public static final String TYPE = "type";
    public static final String ASKED_PERM = "ASKED_PERMISSION";
    public static final String TOAST = "TOAST";
    public static final String INTRO_SHOWN = "intro_shown";
    /**
     * The key text is "postion", not the constant's spelled-out name, so a value stored under this
     * key is only found again through this constant.
     */
    public static final String POSITION = "postion";
    public static final String DOTTED_LINE_GRAPH_ID = "dotted_line_graph_id";
    public static final String DOTTED_LINE_BACK_SHOWN = "dotted_line_back_shown";
    public static final String SORT = "sort";
    public static final String SEARCH_QUERY = "search_query";
    public static final String SEARCH_TYPE = "search_type";
    public static final String GROUP_ID = "group_id";
    public static final String STATUS_CONTACT_DETAIL = "STATUS_CONTACT_DETAIL";
    public static final String NOTIFY_SHOWN = "notify_shown";
    public static final String PHOTO_ALLOWED = "photo_allowed";
    public static final String COMPANY_SYNC_ENABLED = "company_sync_enabled";
    public static final String COMPANY_STATUS_ENABLED = "company_status_enabled";
    public static final String COMPANY_PING_ENABLED = "company_ping_enabled";
    public static final String PLACEHOLDER_ID = "placeholder_id";
    public static final String SELECTED_TAB = "selected_tab";
    /**
     * Name and value differ: the key text is REMOVE_GOOGLE_OAUTH, so searching for the constant
     * name will not turn up places that use the raw string.
     */
    public static final String DISCONNECT_FROM_GOOGLE = "REMOVE_GOOGLE_OAUTH";
    public static final String BACK_SHOWN = "back_shown";
    /**
     * The key text reads users_ids, unlike the constant's name, so use the constant to stay in
     * step with stored data.
     */
    public static final String USER_IDS = "users_ids";
    public static final String STATUS = "STATUS";
    public static final String STATUS_ID = "STATUS_ID";
    public static final String FACES_GAME_PLAYED_COUNT = "FacesGamePlayedCount";
    /**
     * ACTION_ADD, ACTION_UPDATE and ACTION_DELETE are 1, 2 and 3, so each action has its own int
     * and can be compared with ==.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_UPDATE = 2;
    public static final int ACTION_DELETE = 3;

    public static final String KEY_ERROR_MESSAGE = "ERR_MSG";

    //Type of Account (like Beldara)
    public static final String ACCOUNT_TYPE = BeldaraApplication.get().getResources().getString(R.string.account_type);
    // Token of the account's
    public static final String ACCOUNT_TOKEN = "Token";
    // Name of the account's
    public static final String ACCOUNT_NAME = "Beldara";
    public static final String ACTION_ACTIVITY = "TYPE";

    //status's result codes
    public static final int ADD_STATUS_RESULT_SUCCESS = 1100;
    /**
     * Success codes run from 1100 to 1102, while failure codes are 0 or negative. One comparison
     * with zero therefore tells any failure from any success: FAILED_UPDATE at -2 is below zero,
     * and UPDATE_STATUS_RESULT_SUCCESS at 1102 is above it.
     */
    public static final int DELETE_STATUS_RESULT_SUCCESS = 1101;
    public static final int UPDATE_STATUS_RESULT_SUCCESS = 1102;
    public static final int ACTION_FAILED = 0;
    public static final int FAILED_ADD = -1;
    public static final int FAILED_UPDATE = -2;
    public static final int FAILED_DELETE = -3;

    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";

    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";

    public static final String PARAM_USER_PASS = "USER_PASS";

    //Sync account types
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    /**
     * Each token type pairs with the label after it; the type strings contain spaces and must be
     * matched exactly as written.
     */
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an Beldara account";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an Beldara account";


    public static final String ADDRESS = "address";
    public static final String ADD_ACCOUNT = "ADD_ACCOUNT";
    public static final String USER_SYNC_DATE = "USER_SYNC_DATE";
    public static final String GROUP_SYNC_DATE = "GROUP_SYNC_DATE";
    public static final String GAME_STATE_SYNC_DATE = "game_state_last_sync_date";
    public static final String PREFS_TOKEN = "token";
    public static final String PREFS_REFRESH_TOKEN = "refresh_token";
    public static final String FIRST_WHOS_WHO_LAUNCH = "first_whos_who_launch";

    //bundle key for sort options
    public static final String BUNDLE_SORT_KEY = "bundle_sort_key";

    // Sync interval constants
    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long SYNC_INTERVAL_IN_MINUTES = 360L;
    /**
     * 360 minutes times 60 seconds gives 21600 seconds, or six hours; both operands are
     * compile-time constants, so the product is fixed when the code is compiled.
     */
    public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES *   SECONDS_PER_MINUTE;

    /**
     * These are boxed Integer objects, so compare them with equals rather than ==; the six values
     * 1 to 6 are distinct, and the second LinkedIn id is 6.
     */
    public static final Integer SOCIAL_PROFILE_LINKEDIN = 1, SOCIAL_PROFILE_LINKEDIN2 = 6, SOCIAL_PROFILE_PLUS = 2,
            SOCIAL_PROFILE_TWITTER = 3, SOCIAL_PROFILE_GITHUB = 4, SOCIAL_PROFILE_FACEBOOK = 5;
    /**
     * Arrays.asList gives a fixed-size list backed by an array: set works, but add or remove
     * throws UnsupportedOperationException, and final only fixes the reference. Entries run from
     * whole fields to coarse and then fine ngram variants.
     */
    public static final List<String> HIGHLIGHT_ORDER = Arrays.asList("nickname", "skills", "interests", "group_names", "birth_date", "start_date", "start_date_year", "email", "phone", "bio",
                    "group_names_coarse_edge_ngram", "email_coarse_edge_ngram", "skills_coarse_edge_ngram", "interests_coarse_edge_ngram",
                    "group_names_fine_edge_ngram", "skills_fine_edge_ngram", "interests_fine_edge_ngram",
                    "email_fine_edge_ngram", "phone_coarse_ngram", "phone_fine_ngram");

    public static final String COMPANY_FACES_GAME_ENABLED = "company_faces_game_enabled";

    //Game String Data.
    public static final String INTENT_GAME_ROUND_TYPE = "GAME_ROUND_TYPE";
    public static final String INTENT_GAME_SCORE = "GAME_SCORE";
    public static final String INTENT_GAME_SCORE_BONUS = "GAME_SCORE_BONUS";
    public static final String INTENT_GAME_GROUP = "GAME_GROUP";

    /**
     * Request codes
     */
    public static final int FACES_GAME_ACTIVITY_REQUEST = 103;
    /**
     * The request codes 103, 2000 and 10256 are distinct, so a result handler can tell which
     * request returned; a new code must not reuse one of them.
     */
    public static final int ADD_UPDATE_STATUS_REQUEST = 2000;
    public static final int SHARE_INTENT = 10256;

    /**
     * Maps a round type to its label through a switch, with result starting as null; Department
     * has no case and so returns null, and a null argument throws NullPointerException when the
     * switch reads it.
     */
    public static String roundTypeToString(RoundType rt) {
        String result = null;
        switch (rt) {
            case Everyone:
                result = "Everyone";
                break;
            case Location:
                result = "Location";
                break;
            case NewHires:
                // The NewHires and UnknownPeople labels contain a space and differ from the enum
                // names, so name() cannot replace this method.
                result = "New Hires";
                break;
            case Team:
                result = "Team";
                break;
            case UnknownPeople:
                result = "Unknown people";
                break;
        }
        return result;
    }
    /**
     * Types of rounds.
     */
    public enum RoundType {
        /**
         * Ordinals follow declaration order, from Everyone at 0 to Department at 5, so reordering
         * the constants changes any value based on ordinals.
         */
        Everyone,
        UnknownPeople,
        NewHires,
        Team,
        Location,
        Department;
    }
}
