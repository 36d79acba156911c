/*
 * Robolectric tests of the Who's Who game: the welcome and no-photo screens, the setup lists,
 * scoring of a round, the result and the leaderboard, the not-enough-photos screen and photo
 * upload. Some tests change the JSON from TestSupport.seed and restart the server with it before
 * signing in. The game's screens keep posting work, so the helpers advance the main looper in
 * small steps until a condition holds instead of idling it. openTab reaches the fragment shown in
 * the nested navigation host. next and started take the intent the app recorded and build the
 * target activity, turn rebuilds an activity from saved state, and texts and tapRow read and tap
 * the view tree.
 */
package com.beldara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.TestSupport;
import com.beldara.sdk.api.models.User;
import com.beldara.sdk.api.models.faces.GameState;
import com.beldara.ui.modules.faces.activities.FGNoPhotoActvity;
import com.beldara.ui.modules.faces.activities.FGNotEnoughUsersActivity;
import com.beldara.ui.modules.faces.activities.FGResultActivity;
import com.beldara.ui.modules.faces.activities.FGSetupActivity;
import com.beldara.ui.modules.faces.activities.FGUserPhotoActivity;
import com.beldara.ui.modules.faces.activities.rounds.FGSimpleRound;
import com.beldara.ui.modules.faces.fragments.FGWelcomeFragment;
import com.beldara.ui.modules.faces.fragments.LeaderboardFragment;
import com.beldara.ui.navigation.BeldaraMainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WhosWhoJobsTest {
    /**
     * Replaced by the instance restartServer returns in tests that reseed, so stopServer stops
     * whichever server is current.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    /** Steps the main looper in small steps (the game's screens never let it idle) until done, 20 s at most. */
    private static void step(BooleanSupplier done) {
        // The 10 ms step is small enough that waits end soon after the condition becomes true.
        step(10, done);
    }

    private static void step(long millis, BooleanSupplier done) {
        // Each try advances the main looper's clock by millis and runs what has become due, then
        // checks done; the first supplier drives progress and the second ends the wait.
        TestSupport.await(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)), done);
    }

    /** Lets the dashboard settle (its avatar loads) as a user looks at it, then taps the bottom tab; returns the fragment it shows. */
    private static Fragment openTab(BeldaraMainActivity main, int tab) {
        // from here frames come at the display's pace (15 ms), not at once: the welcome's layout listener asks for a layout on each
        ShadowChoreographer.setPaused(true);
        // 100 rounds of 20 ms give the looper 2 s of simulated time, and the 5 ms sleeps add about
        // 0.5 s of real time, so background work such as the avatar load can finish between
        // rounds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The id is a bottom navigation item id, and its view is clicked like a user's tap.
        main.findViewById(tab).performClick();
        // A one-element array lets the lambda pass back the fragment it found, since a lambda
        // cannot assign a local variable.
        Fragment[] shown = new Fragment[1];
        step(() -> {
            // The activity's primary navigation fragment is the host; the destination on screen is
            // that host's own primary child. Either can be null while the tab switch is still
            // running.
            Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
            shown[0] = host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
            // The wait also requires the fragment's view, because callers read views from it at
            // once.
            return shown[0] != null && shown[0].getView() != null;
        });
        return shown[0];
    }

    /** The activity the app started from this one, built with the intent the app built. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The class is checked again here so a wrong screen fails with a clear message and not
        // while the activity is being built.
        Intent intent = started(from, expected);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * The next activity the app started. Skipped: the login's repeats of its open-main step (its first
     * sync calls back again each time a late request of it finishes), unless main is what is awaited.
     */
    private static Intent started(Activity from, Class<?> expected) {
        String main = BeldaraMainActivity.class.getName();
        step(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Example: waiting for FGSetupActivity while a start of BeldaraMainActivity is queued
            // first drops the main intent and keeps waiting. The null component check passes
            // intents that have only an action, such as the permission request.
            if (next != null && !expected.getName().equals(main) && next.getComponent() != null && main.equals(next.getComponent().getClassName())) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // Takes the same intent the wait found at the head of the queue.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The activity built anew from its saved state, as after a turn; the old one is destroyed. */
    private static <T extends Activity> T turn(T activity) {
        // Reads the shadow's private controller field, so this works only for activities built
        // with Robolectric.buildActivity.
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        Bundle saved = new Bundle();
        // The state is saved into the bundle before the old activity is torn down, so setup(saved)
        // below can restore from it.
        controller.saveInstanceState(saved).pause().stop().destroy();
        // The same intent is reused, so the rebuilt activity gets the extras the app gave the
        // original.
        return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(saved).get();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown is false if the view or any ancestor is hidden, so text on hidden screens is
        // left out; buttons and edit fields are TextViews and are included.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order. The tests rely on this order when
            // they use indexOf, subList and neighbouring entries.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void aNewPlayerWithoutPhotoSeesTheWelcomeThenTheNoPhotoScreenThenSetup() throws Exception {
        // others have played but have no points yet: each pick scored 0
        JsonObject seed = TestSupport.seed();
        // Puts each state's pick arrays together under one key, "0". Example: scores
        // {"5":[a],"3":[b,c]} become {"0":[a,b,c]}.
        for (JsonElement state : seed.getAsJsonArray("states")) {
            JsonArray picks = new JsonArray();
            state.getAsJsonObject().getAsJsonObject("scores").entrySet().forEach(score -> picks.addAll(score.getValue().getAsJsonArray()));
            JsonObject zero = new JsonObject();
            zero.add("0", picks);
            state.getAsJsonObject().add("scores", zero);
        }
        // one team and one office are visible; hidden ones without people come first by id and by name
        JsonArray groups = seed.getAsJsonArray("groups");
        for (JsonElement group : groups) {
            String name = group.getAsJsonObject().get("name").getAsString();
            // Hides two teams and one office by name, which leaves the one team and one office the
            // comment above describes.
            if (name.equals("Design Guild") || name.equals("Platform Team") || name.equals("Berlin Office")) {
                group.getAsJsonObject().addProperty("visible_to_group", false);
            }
        }
        // The added groups have no users and ids 1 and 12, and they are hidden like those above.
        groups.add(JsonParser.parseString("{\"id\": 1, \"type\": \"group\", \"name\": \"Alumni\", \"visible_to_group\": false, \"users\": []}"));
        groups.add(JsonParser.parseString("{\"id\": 12, \"type\": \"location\", \"name\": \"Annex\", \"visible_to_group\": false, \"users\": []}"));
        // The field takes the new instance so the @After method stops the restarted server.
        server = TestSupport.restartServer(server, seed);
        // Keiko has not played and has no photo
        BeldaraMainActivity main = TestSupport.signInToMain("keiko@acme.example", "keiko123");
        Fragment welcome = openTab(main, R.id.who_s_who_welcome_graph);
        assertTrue(welcome instanceof FGWelcomeFragment);
        assertTrue(texts(welcome.getView()).contains(
                "Who knows people at Acme Robotics best? Match faces with names to see who will come out on top!"));
        // Keiko has no photo, so the start button opens the no-photo screen and not the setup.
        welcome.getView().findViewById(R.id.button_start).performClick();
        FGNoPhotoActvity noPhoto = next(main, FGNoPhotoActvity.class);
        assertTrue(texts(noPhoto.getWindow().getDecorView()).contains("Add a photo so your coworkers can put a face to your name."));
        noPhoto.findViewById(R.id.btn_play_anyway).performClick();
        FGSetupActivity setup = next(noPhoto, FGSetupActivity.class);
        // The setup's rows arrive asynchronously, so the test waits for the first one before
        // checking all three.
        step(() -> texts(setup.getWindow().getDecorView()).contains("Everyone"));
        assertTrue(texts(setup.getWindow().getDecorView()).containsAll(Arrays.asList("Everyone", "Choose team", "Choose office")));

        // the others' leaderboard is a tap away
        View leaderboard = welcome.getView().findViewById(R.id.button_leaderboard);
        assertEquals(View.VISIBLE, leaderboard.getVisibility());
        leaderboard.performClick();
        // Tapping the button makes the nested host's destination a LeaderboardFragment; the wait
        // ends when it does.
        step(() -> main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .getPrimaryNavigationFragment() instanceof LeaderboardFragment);
    }

    @Test
    public void theLeaderboardShowsTheRankPointsAndTopPlayers() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        Fragment board = openTab(main, R.id.who_s_who_leaderboard_graph);
        assertTrue(board instanceof LeaderboardFragment);
        // A rank or points label is a single TextView whose text has a newline, for example
        // "3rd\nPLACE".
        step(() -> texts(board.getView()).containsAll(Arrays.asList("3rd\nPLACE", "23\nPOINTS", "Ben Okafor", "Emma Lindqvist", "Alice Moreau")));
        List<String> seen = texts(board.getView());
        // rank, name, total of each row; Ben and Emma tie
        assertEquals(Arrays.asList("3", "Alice Moreau", "23"), seen.subList(seen.indexOf("Alice Moreau") - 1, seen.indexOf("Alice Moreau") + 2));
        assertEquals("26", seen.get(seen.indexOf("Ben Okafor") + 1));
        assertEquals("26", seen.get(seen.indexOf("Emma Lindqvist") + 1));
    }

    /**
     * Shared opening for the setup tests: signs in, opens the leaderboard tab, taps play and waits
     * until the setup shows its "Choose team" row.
     */
    private static FGSetupActivity setupFromTheLeaderboard(String email, String password) throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain(email, password);
        Fragment board = openTab(main, R.id.who_s_who_leaderboard_graph);
        board.getView().findViewById(R.id.btn_play).performClick();
        FGSetupActivity setup = next(main, FGSetupActivity.class);
        step(() -> texts(setup.getWindow().getDecorView()).contains("Choose team"));
        return setup;
    }

    /** Taps the list row that shows this text. */
    private static void tapRow(Activity activity, String text) {
        // Rows appear asynchronously, so the test waits until some view shows the text.
        step(() -> TestSupport.viewWithText(activity.getWindow().getDecorView(), text) != null);
        View row = TestSupport.viewWithText(activity.getWindow().getDecorView(), text);
        // Climbs from the text view to the RecyclerView's direct child, the row item that gets the
        // click. The text must be inside such a row; otherwise the climb reaches the window root
        // and the cast fails.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void theSetupListsTheTeamsAndATeamStartsARoundWithItsPeople() throws Exception {
        FGSetupActivity setup = setupFromTheLeaderboard("alice@acme.example", "alice123");
        tapRow(setup, "Choose team");
        step(() -> texts(setup.getWindow().getDecorView()).contains("Social Committee"));
        List<String> seen = texts(setup.getWindow().getDecorView());
        // name and member count of each seeded team
        assertEquals(Arrays.asList("Design Guild", "2", "Platform Team", "3", "Social Committee", "3"),
                seen.subList(seen.indexOf("Design Guild"), seen.indexOf("Design Guild") + 6));
        // a turned screen is built anew from its saved state, still picking a team
        FGSetupActivity turned = turn(setup);
        step(() -> texts(turned.getWindow().getDecorView()).contains("Social Committee"));
        // Tapping a row in the rebuilt activity shows that the restored list still works.
        tapRow(turned, "Design Guild");
        FGSimpleRound round = next(turned, FGSimpleRound.class);
        // Emma and Grace: one card each, counted in the action bar
        step(() -> "1/2".equals(String.valueOf(round.getSupportActionBar().getTitle())) && texts(round.findViewById(R.id.listView)).size() == 4);
        List<String> names = texts(round.findViewById(R.id.listView));
        // Either member may be the first card shown, so the test accepts either name.
        assertTrue(names.contains("Emma Lindqvist") || names.contains("Grace Kim"));

        // the setup's and the round's action bars show Up; the round's Up asks before quitting
        assertTrue((turned.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue((round.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Clicking the Up item with the home id runs the round's menu handling, which here shows a
        // confirm dialog.
        shadowOf(round).clickMenuItem(android.R.id.home);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Are you sure you want to end this round?"));
    }

    @Test
    public void aRoundScoresItsPicksAndTheResultAndLeaderboardShowTheNewTotal() throws Exception {
        FGSetupActivity setup = setupFromTheLeaderboard("alice@acme.example", "alice123");
        tapRow(setup, "Choose team");
        tapRow(setup, "Platform Team");
        FGSimpleRound round = next(setup, FGSimpleRound.class);
        // Dev, Emma and Farid: a right pick at once (5 + 10 bonus), two wrong picks then the right one (1), a timeout (0)
        List<String> scored = new ArrayList<>();
        for (int card = 1; card <= 3; card++) {
            String counter = card + "/3";
            // A card counts as ready when the title shows its number, the progress animator exists
            // and runs, and the list shows four texts. Picks made earlier could miss the timer.
            step(() -> counter.equals(String.valueOf(round.getSupportActionBar().getTitle())) && round.getMProgressBarAnimator() != null
                    && round.getMProgressBarAnimator().isRunning() && texts(round.findViewById(R.id.listView)).size() == 4);
            // The right answer comes from the round itself and not from what is shown.
            String right = round.getMCorrectAnswer().getName();
            // The LinkedHashSet drops repeated texts and keeps their order; removing the right
            // name leaves the wrong ones.
            List<String> wrong = new ArrayList<>(new LinkedHashSet<>(texts(round.findViewById(R.id.listView))));
            wrong.remove(right);
            if (card == 2) {
                for (String name : wrong.subList(0, 2)) {
                    int shown = Collections.frequency(texts(round.findViewById(R.id.listView)), name);
                    tapRow(round, name);
                    // After each wrong tap the test waits until that name appears fewer times,
                    // then expects a text starting "HINT ".
                    step(() -> Collections.frequency(texts(round.findViewById(R.id.listView)), name) < shown);
                    assertTrue(texts(round.findViewById(R.id.listView)).stream().anyMatch(text -> text.startsWith("HINT ")));
                }
            }
            // The third card gets no tap, so its timer runs out; the 100 ms steps below let that
            // happen in fewer tries.
            if (card < 3) {
                tapRow(round, right);
            }
            step(100, () -> texts(round.findViewById(R.id.listView)).stream().anyMatch(text -> text.startsWith("+")));
            // The list's texts after each card are appended in order, so the scores checked below
            // are found by their position in this list.
            scored.addAll(texts(round.findViewById(R.id.listView)));
        }
        // Card one scores 15, card two 1 and card three 0, for a round total of 16. The result
        // screen shows this as 6 points plus a 10 speed bonus.
        assertEquals("+15", scored.get(1));
        assertEquals("+1", scored.get(scored.indexOf("+15") + 3));
        assertEquals("+0", scored.get(scored.size() - 2));

        FGResultActivity result = next(round, FGResultActivity.class);
        // the total counts up for 2 s
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // its endless confetti starts a second later from a background coroutine: here, not in the next test
        step(() -> result.getConfettiManager() != null);
        // 23 before: Farid moves from 0 to 15, the others from 5 and 3 to 1 and 0
        assertTrue(texts(result.getWindow().getDecorView()).containsAll(Arrays.asList("+6 Points +10 Speed Bonus", "TOTAL SCORE", "31")));
        AtomicReference<GameState> state = new AtomicReference<>();
        // A request is sent on every step until the server reports 31, so the test waits for the
        // saved score and not only the screen; a failed request throws.
        step(() -> {
            BeldaraApplication.get().getApi().getMyState(state::set, error -> { throw new AssertionError(error); });
            return state.get() != null && state.get().getTotal_score() == 31;
        });

        result.findViewById(R.id.btn_leaderboard).performClick();
        // BeldaraMainActivity is the expected class here, so started keeps the main intent instead
        // of dropping it.
        BeldaraMainActivity main = Robolectric.buildActivity(BeldaraMainActivity.class, started(result, BeldaraMainActivity.class)).setup().get();
        Fragment board = openTab(main, R.id.who_s_who_leaderboard_graph);
        // With 31 points Alice now passes Ben and Emma, who have 26 each.
        step(() -> texts(board.getView()).containsAll(Arrays.asList("1st\nPLACE", "31\nPOINTS")));
        // back goes up to the main screen
        result.onBackPressed();
        // The parent comes from the activity's declared parent, which is the main screen.
        assertEquals(BeldaraMainActivity.class.getName(), NavUtils.getParentActivityIntent(result).getComponent().getClassName());
    }

    @Test
    public void aCompanyWithTooFewPhotosShowsTheNotEnoughUsersScreen() throws Exception {
        JsonObject seed = TestSupport.seed();
        // only Alice, Ben, Carla and Dev keep a photo: Carla sees three faces
        for (int i = 4; i < 10; i++) {
            // Users at indices 4 to 9, six users, lose their photo.
            seed.getAsJsonArray("users").get(i).getAsJsonObject().addProperty("avatar", false);
        }
        server = TestSupport.restartServer(server, seed);

        BeldaraMainActivity main = TestSupport.signInToMain("carla@acme.example", "carla123");
        Fragment welcome = openTab(main, R.id.who_s_who_welcome_graph);
        welcome.getView().findViewById(R.id.button_start).performClick();
        FGNotEnoughUsersActivity notEnough = next(main, FGNotEnoughUsersActivity.class);
        // The screen fills its message asynchronously, so the test waits for the text.
        step(() -> texts(notEnough.getWindow().getDecorView()).contains("Acme Robotics needs at least 2 more photos to play"));
        // a turned screen is built anew from its saved state and says the same
        FGNotEnoughUsersActivity turned = turn(notEnough);
        step(() -> texts(turned.getWindow().getDecorView()).contains("Acme Robotics needs at least 2 more photos to play"));
    }

    @Test
    public void aPhotoUploadedFromTheNoPhotoScreenReachesTheServer() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("keiko@acme.example", "keiko123");
        Fragment welcome = openTab(main, R.id.who_s_who_welcome_graph);
        welcome.getView().findViewById(R.id.button_start).performClick();
        FGNoPhotoActvity noPhoto = next(main, FGNoPhotoActvity.class);
        noPhoto.findViewById(R.id.btn_upload_photo).performClick();
        // the system asks the user, who can grant only what the app declares
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(noPhoto).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(noPhoto).getLastRequestedPermission();
        PackageInfo info = noPhoto.getPackageManager().getPackageInfo(noPhoto.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission the screen asked for must be listed in the app's manifest.
        assertTrue(Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(asked.requestedPermissions)));
        // Grants the permissions in the shadow application first, then calls the result callback
        // directly, since Robolectric does not deliver that callback.
        shadowOf(noPhoto.getApplication()).grantPermissions(asked.requestedPermissions);
        noPhoto.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // the chooser's second item is the gallery; it gives back a picture
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position 1, the second item, with a null view; the click goes to the list's item
        // listener.
        chooser.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(noPhoto).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = File.createTempFile("face", ".png");
        // Writes a 64x64 black PNG to a temporary file, which is returned as the picked image's
        // file URI.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(noPhoto).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        FGUserPhotoActivity photo = next(noPhoto, FGUserPhotoActivity.class);
        assertTrue(texts(photo.getWindow().getDecorView()).contains("Lookin' good, Keiko"));
        AtomicReference<User> keiko = new AtomicReference<>();
        // Keiko is user "11". Her user is fetched from the server, so the check below sees the
        // uploaded avatar and not only the local screen.
        BeldaraApplication.get().getApi().getUser("11", keiko::set, error -> { throw new AssertionError(error); });
        step(() -> keiko.get() != null);
        // The server's large avatar URL must end in her id's path.
        assertTrue(keiko.get().getAvatar_urls().get("large").toString().contains("/avatars/11.jpg"));
        photo.findViewById(R.id.btn_start).performClick();
        // The photo screen's start button leads to the setup; building it there is the check.
        next(photo, FGSetupActivity.class);
    }
}
