/*
 * Shows the welcome screen of the faces game and routes the user to setup, to an explanation
 * screen, or to the leaderboard. onCreateView wires the buttons and sizes the header image, and it
 * calls updateView once on local data. Two chained network calls then refresh game states and the
 * user's own state, after which updateView runs again. updateView shows the leaderboard button
 * only if local game states list other players or the user has a positive squashed score. When the
 * button is hidden, the start button gets a larger layout weight.
 */
package com.beldara.ui.modules.faces.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.GameStateHelper;
import com.beldara.sdk.api.models.Company;
import com.beldara.sdk.api.models.User;
import com.beldara.sdk.api.models.faces.GameState;
import com.beldara.ui.fragments.BeldaraNavFragment;
import com.beldara.ui.modules.faces.activities.FGNoPhotoActvity;
import com.beldara.ui.modules.faces.activities.FGNotEnoughUsersActivity;
import com.beldara.ui.modules.faces.activities.FGSetupActivity;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;

public class FGWelcomeFragment extends BeldaraNavFragment {

    /**
     * Serves both as the analytics screen name and as the value returned by getFragmentTag.
     */
    private static final String TAG = "Who's Who Welcome Screen";

    private View mStartButton;
    private View mLeaderboardButton;
    private View mLeaderboardButtonProgressBar;
    private View mLeaderboardButtonTextView;

    public FGWelcomeFragment() {
        // Passes a colour resource to the base navigation fragment.
        super(R.color.white);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a screen event each time the fragment is created, including re-creation.
        Analytics.with(getActivity()).screen(TAG, new Properties());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_faces_game_welcome, container, false);

        mStartButton = rootView.findViewById(R.id.button_start);
        mLeaderboardButtonProgressBar = rootView.findViewById(R.id.btn_leaderboard_progress_bar);
        mLeaderboardButtonTextView = rootView.findViewById(R.id.btn_leaderboard_text_view);

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast and the dereference below assume the current user's row exists locally.
                User currentUser = (User) BeldaraApplication.get().getUserHelper().get(PrefsUtils.getCurrentUserID());

                // The checks run in order. A user without avatar URLs goes to the no-photo screen
                // even when enough players exist.
                if (currentUser.getAvatar_urls() == null) {
                    startActivity(new Intent(getContext(), FGNoPhotoActvity.class));
                } else if (BeldaraApplication.get().getUserHelper().enoughUsersToPlay()) {
                    startActivity(new Intent(getContext(), FGSetupActivity.class));
                } else {
                    startActivity(new Intent(getContext(), FGNotEnoughUsersActivity.class));
                }
            }
        });

        mLeaderboardButton = rootView.findViewById(R.id.button_leaderboard);

        // The listener is always set; updateView, run below, decides whether the button is shown.
        mLeaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String neededUserIdsString = null;

                GameStateHelper gameStateHelper = BeldaraApplication.get().getGameStateHelper();
                // "LIMIT 50" is attached to the order-by text, so the top 50 rows by pct_score are
                // read, one per game state.
                ArrayList<GameState> gameStates = gameStateHelper.getAll(new String[]{"user_id"}, null, null, "pct_score DESC LIMIT 50");

                // collect the ids of leaderboard users not yet stored locally
                for (GameState gameState : gameStates) {
                    Object user = BeldaraApplication.get().getUserHelper().get(gameState.getUser_id().longValue());
                    if (user == null) {
                        // Builds a comma-separated id list. If users 7 and 12 are missing it
                        // becomes "7" and then "7,12", and it stays null when every user is
                        // already local.
                        neededUserIdsString = neededUserIdsString == null ? gameState.getUser_id() + "" : String.format("%s,%s", neededUserIdsString, gameState.getUser_id() + "");
                    }
                }

                // A spinner replaces the button text only when users must be fetched. Otherwise
                // navigation happens at once.
                if (neededUserIdsString != null) {
                    mLeaderboardButtonProgressBar.setVisibility(View.VISIBLE);
                    mLeaderboardButtonTextView.setVisibility(View.GONE);

                    BeldaraApplication.get().getApi().getUser(neededUserIdsString,
                            new Response.Listener<User>() {
                                @Override
                                public void onResponse(User response) {
                                    mLeaderboardButtonProgressBar.setVisibility(View.GONE);
                                    // The response can arrive after the view is destroyed.
                                    // Returning here avoids looking up a NavController with no
                                    // view.
                                    if (getView() == null) {
                                        return;
                                    }
                                    Navigation.findNavController(getView()).navigate(R.id.action_to_leaderboardFragment);
                                    mLeaderboardButtonTextView.setVisibility(View.VISIBLE);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Failure still opens the leaderboard, after restoring the
                                    // button text, so only the missing names or photos are
                                    // affected.
                                    mLeaderboardButtonProgressBar.setVisibility(View.GONE);
                                    mLeaderboardButtonTextView.setVisibility(View.VISIBLE);
                                    if (getView() == null) {
                                        return;
                                    }
                                    Navigation.findNavController(getView()).navigate(R.id.action_to_leaderboardFragment);
                                }
                            });
                } else {
                    // Every leaderboard user is already stored locally, so no request is needed.
                    Navigation.findNavController(getView()).navigate(R.id.action_to_leaderboardFragment);
                }
            }
        });

        // The listener stays registered, so it runs on each layout pass and the image keeps
        // tracking the root's current height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 60% of the root view height
                int px = rootView.getHeight();
                View image = rootView.findViewById(R.id.background_image);
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                // Integer maths: a root height of 1000 gives 600, and 1001 gives 600 as well,
                // because the result truncates.
                lp.height = (px * 60) / 100;
                image.setLayoutParams(lp);
            }
        });

        TextView gameText = rootView.findViewById(R.id.tv_game_message);
        // Uses the first stored company for the message and assumes at least one exists.
        Company company = (Company) BeldaraApplication.get().getCompanyHelper().getAll().get(0);
        gameText.setText(String.format("Who knows people at %s best? Match faces with names to see who will come out on top!", company.getName()));

        // Shows the button state from local data right away, before the network refresh below
        // finishes.
        updateView();

        BeldaraApplication.get().getApi().getGameStates(new Response.Listener<ArrayList<GameState>>() {
            @Override
            public void onResponse(ArrayList<GameState> response) {
                // making sure we have the most up to date score
                BeldaraApplication.get().getApi().getMyState(new Response.Listener<GameState>() {
                    @Override
                    public void onResponse(GameState response) {
                        updateView();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, true);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The leaderboard button is visible when other players have game states or the user's squashed
     * score is above zero. The start button's weight changes to match.
     */
    private void updateView() {
        GameState gameState = BeldaraApplication.get().getGameStateHelper().getMyState();
        // The filter excludes the current user, so only other players are counted.
        ArrayList<GameState> playersFromTheFair = BeldaraApplication.get().getGameStateHelper().getAll(new String[]{"user_id"}, String.format("%s != %s", "user_id", PrefsUtils.getCurrentUserID()), null);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mStartButton.getLayoutParams();
        if ((playersFromTheFair != null && playersFromTheFair.size() > 0) || (gameState != null && gameState.squashedScores() > 0)) {
            mLeaderboardButton.setVisibility(View.VISIBLE);
            layoutParams.weight = 1;
        } else {
            mLeaderboardButton.setVisibility(View.GONE);
            // With the leaderboard button gone, a weight of 2 gives the start button a larger
            // share of the LinearLayout.
            layoutParams.weight = 2;
        }
        mStartButton.setLayoutParams(layoutParams);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
