/*
 * Builds SQL where-clauses and draws random users for a faces-game round. The constructor turns
 * the round type, and a group for group rounds, into a base restriction. createQuery joins that
 * restriction with image, gender, exclusion and squashed-user filters. randomUsersWithImage picks
 * the users to be shown and records their ids in mSelectedUserIDs, so later calls on the same
 * instance do not repeat them. randomUsers picks name-only rows and falls back to any gender when
 * too few match.
 */
package com.beldara.ui.modules.faces.randomizers;

import com.beldara.BeldaraApplication;
import com.beldara.sdk.Utils.DateUtils;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.UserStateHelper;
import com.beldara.sdk.api.models.Group;
import com.beldara.sdk.api.models.faces.GameState;
import com.beldara.sdk.api.models.faces.UserState;
import com.beldara.utils.Constants;

import ezvcard.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class FGRandomizer {

    /**
     * Holds a where-clause fragment for the round type, or null when there is no restriction. It
     * is only applied when createQuery is asked for users with images.
     */
    private String baseSQLQuery;
    private UserStateHelper mUserStateHelper;
    private Constants.RoundType mRoundType;
    private Group mGroup;
    private GameState gameState;
    private ArrayList<Long> mRandomUserIDs;
    /**
     * Grows with every user returned by randomUsersWithImage for the life of this instance and is
     * never cleared here.
     */
    private ArrayList<Long> mSelectedUserIDs = new ArrayList<>();

    private String[] randomUserColumns = {"_id", "first_name", "last_name"};
    private String[] randomUsersWithImagesColumns = {"_id", "first_name", "last_name", "job_title", "avatar_urls", "gender", "birth_date", "start_date", "skills", "interests", "reports_to_id"};

    public FGRandomizer(Constants.RoundType roundType) {
        this(roundType, null);
    }

    public FGRandomizer(Constants.RoundType roundType, Group group) {
        mRoundType = roundType;
        mGroup = group;
        mUserStateHelper = new UserStateHelper();
        // Loads the current user's game state, which the UnknownPeople case and the squashed
        // filter read.
        gameState = BeldaraApplication.get().getGameStateHelper().get(PrefsUtils.getCurrentUserID());

        switch (roundType) {
            case Everyone:
                baseSQLQuery = null;
                break;
            case Location:
            case Department:
            case Team:
                // Needs a non-null group. For user_ids [3, 8] this gives "_id IN (3,8)".
                baseSQLQuery = String.format("%s IN (%s)", "_id", StringUtils.join(group.getUser_ids(), ","));
                break;
            case NewHires:
                // users who started within the last 30 days
                Date dateToday = new Date();
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(dateToday);
                // Moves the date back 30 days, so users whose start_date is on or after that date
                // count as new hires.
                calendar.add(Calendar.DAY_OF_MONTH, -30);
                String datePastString = DateUtils.stringFromDate(calendar.getTime());
                baseSQLQuery = String.format("%s != %d AND start_date >= \"%s\"", "_id", PrefsUtils.getCurrentUserID(), datePastString);
                break;
            case UnknownPeople:
                // When knownUsers is null the base query stays null, which makes this round draw
                // from everyone.
                if (gameState.knownUsers() != null)
                    baseSQLQuery = String.format("%s NOT IN (%s)", "_id", StringUtils.join(gameState.knownUsers(), ","));
                break;
            default:
                break;
        }
    }

    /**
     * The first query matches the requested gender. If it returns fewer than count rows, a second
     * query without the gender filter tops up the list and excludes ids already returned.
     */
    public List<UserState> randomUsers(String idToBeExcluded, int count, String gender) {
        String query = createQuery(false, gender, false, idToBeExcluded, false);
        List<UserState> userStates = mUserStateHelper.getRandomUsers(randomUserColumns, query, count);

        if (userStates.size() < count) {
            query = createQuery(false, null, false, idToBeExcluded, false);
            if (userStates.size() > 0) {
                List<Long> returnedIds = new ArrayList<>();
                for (UserState userState : userStates) {
                    returnedIds.add(userState.getId());
                }
                // With count 4 and one gender match of id 9, the top-up asks for 3 more with "_id
                // NOT IN (9)".
                query += String.format(" AND %s NOT IN (%s)", "_id", StringUtils.join(returnedIds, ","));
            }
            userStates.addAll(mUserStateHelper.getRandomUsers(randomUserColumns, query, count - userStates.size()));
        }
        return userStates;
    }

    /**
     * Every clause starts by excluding the current user, and each optional filter is joined with
     * AND.
     */
    public String createQuery(boolean shouldContainImage, String gender, boolean shouldContainOnlySquashedUsers, String excludeUserId, boolean calledFromWithImage) {
        StringBuilder queryBuilder = new StringBuilder(String.format("%s != %s", "_id", PrefsUtils.getCurrentUserID()));

        if (baseSQLQuery != null && shouldContainImage) {
            queryBuilder.append(String.format(" AND %s", baseSQLQuery));
        }

        if (shouldContainImage) {
            // Keeps only rows whose avatar_urls text is longer than 66 characters.
            queryBuilder.append(" AND length(avatar_urls) > 66");
        }

        if (gender != null) {
            queryBuilder.append(String.format(" AND %s = \"%s\"", "gender", gender));
        }

        // Only image queries exclude earlier selections. The name-only queries in randomUsers can
        // still return them.
        if (calledFromWithImage && mSelectedUserIDs.size() > 0) {
            queryBuilder.append(String.format(" AND %s NOT IN (%s)", "_id", StringUtils.join(mSelectedUserIDs, ",")));
        }

        if (excludeUserId != null) {
            queryBuilder.append(String.format(" AND %s != %s", "_id", excludeUserId));
        }

        // Collects the ids under every squashed-dictionary key except "0" and excludes them all.
        if (shouldContainOnlySquashedUsers && gameState.squashedDictionary() != null && gameState.squashedDictionary().size() > 0) {
            List<Long> squashedIds = new ArrayList<>();
            for (String key : gameState.squashedDictionary().keySet()) {
                if (!key.equals("0")) {
                    squashedIds.addAll((Collection<Long>) gameState.squashedDictionary().get(key));
                }
            }
            queryBuilder.append(String.format(" AND %s NOT IN (%s)", "_id", StringUtils.join(squashedIds, ",")));
        }

        return queryBuilder.toString();
    }

    public void addToSelectedUsers(List<UserState> userStates) {
        if (userStates.size() > 0) {
            for (UserState userState: userStates) {
                mSelectedUserIDs.add(userState.getId());
            }
        }
    }

    public List<UserState> randomUsersWithImage(int count) {

        String query = createQuery(true, null, true, null, true);
        List<UserState> userStates = mUserStateHelper.getRandomUsers(randomUsersWithImagesColumns, query, count);
        // Records the first batch before the top-up query is built, so the second query cannot
        // return the same users.
        addToSelectedUsers(userStates);

        if (userStates == null || userStates.size() < count) {
            // The second pass drops the squashed-user exclusion but keeps the base restriction,
            // the image requirement and the selected-id exclusion.
            query = createQuery(true, null, false, null, true);
            List<UserState> userStatesMore = mUserStateHelper.getRandomUsers(randomUsersWithImagesColumns, query, count - userStates.size());
            addToSelectedUsers(userStatesMore);
            userStates.addAll(userStatesMore);
        }

        return userStates;
    }
}
