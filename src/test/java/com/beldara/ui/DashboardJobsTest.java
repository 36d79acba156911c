/*
 * Tests of the dashboard tab's jobs, run under Robolectric against a test server that is started
 * before each test and stopped after it. Each test signs a user in to the main activity and
 * reaches a fragment through the dashboard. It then drives that fragment by finding a visible
 * TextView by its exact text and clicking the nearest ancestor that has a click listener. It
 * checks the visible texts, or the server's state read back through the app's api. The helpers
 * share the field main, so a test must sign in (or recreate) before calling shown, back or
 * dashboard.
 */
package com.beldara.ui;

import static com.beldara.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldara.R;
import com.beldara.TestSupport;
import com.beldara.sdk.api.BeldaraApi;
import com.beldara.sdk.api.models.Recognition;
import com.beldara.sdk.api.requests.PostRecognitionDAO;
import com.beldara.sync.BeldaraSyncService;
import com.beldara.ui.modules.createRecognition.BeldaraRecognitionFragment;
import com.beldara.ui.modules.dashboard.BeldaraDashboardFragment;
import com.beldara.ui.modules.departmentList.BeldaraDepartmentListFragment;
import com.beldara.ui.modules.group.BeldaraGroupFragment;
import com.beldara.ui.modules.groupList.BeldaraGroupListFragment;
import com.beldara.ui.modules.profile.BeldaraProfileFragment;
import com.beldara.ui.modules.search.BeldaraCompanySearchFragment;
import com.beldara.ui.modules.userList.BeldaraDirectoryFragment;
import com.beldara.ui.navigation.BeldaraMainActivity;
import com.google.android.gms.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** The dashboard tab's jobs, each started on the signed-in main screen's dashboard as a user moves. */
@RunWith(RobolectricTestRunner.class)
// a tall screen: every row of the short lists is laid out without scrolling
@Config(qualifiers = "h2400dp")
public class DashboardJobsTest {
    /**
     * Replaced before each test and handed back to stopServer after it.
     */
    private StandInServer server;
    /**
     * The activity under test, assigned by each sign-in; it must be reassigned after a recreate
     * because recreate yields a new instance.
     */
    private BeldaraMainActivity main;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    @Test
    public void dashboardShowsCompanyCountsTodaysAnnouncementAndNewestRecognition() throws Exception {
        // With false the dashboard view is taken at once, so the colleagues tile can still be read
        // before it reaches 12.
        View dash = bensRecognitionOnAlicesDashboard(false);
        // the first sync stored the first page of colleagues; the background sync's users reach the tile
        assertEquals("5", browseCount(dash, "colleagues"));
        // The sync's result reaches the tile later than this call returns, so the count is awaited
        // rather than asserted.
        TestSupport.runSync(BeldaraSyncService.class, TestSupport.PROVIDER_AUTHORITY);
        await(() -> "12".equals(browseCount(dash, "colleagues")));
        // A single snapshot taken after the count reached 12; the assertions below read it, not a
        // fresh tree.
        List<String> texts = texts(dash);
        assertEquals("Acme Robotics", ((TextView) dash.findViewById(R.id.title)).getText().toString());
        assertEquals("3", browseCount(dash, "departments"));
        assertEquals("3", browseCount(dash, "teams"));
        assertEquals("2", browseCount(dash, "offices"));
        assertEquals("1", browseCount(dash, "Open Roles"));
        assertEquals("2", browseCount(dash, "My Groups"));
        assertFalse(texts.contains("The 2023 summer party photos are online."));
        assertTrue(texts.contains("Emma Lindqvist"));
        assertTrue(texts.contains("Ben Okafor"));
    }

    @Test
    public void searchFindsPeopleAndGroupsOpensThemAndKeepsThemInRecentSearches() throws Exception {
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        // a turned screen is built anew from its saved state; its buttons still work
        ActivityController<BeldaraMainActivity> app = ReflectionHelpers.getField(shadowOf(main), "controller");
        main = app.recreate().get();
        dashboard().findViewById(R.id.search_button).performClick();
        idle();
        View search = shown(BeldaraCompanySearchFragment.class).requireView();
        TextView field = search.findViewById(R.id.floating_search_view);
        // Emma is no designer: only the server's search finds her, through the Design Guild
        field.setText("design");
        await(() -> texts(search).contains("Emma Lindqvist") && texts(search).contains("Design Guild"));
        assertTrue(texts(search).contains("Grace Kim"));

        tap(search, "Emma Lindqvist");
        assertTrue(texts(shown(BeldaraProfileFragment.class).requireView()).contains("Emma Lindqvist"));
        back();
        // The search view is fetched again after back rather than reused, since returning from the
        // back stack may give the fragment a new view.
        View again = shown(BeldaraCompanySearchFragment.class).requireView();
        tap(again, "Design Guild");
        View group = shown(BeldaraGroupFragment.class).requireView();
        assertEquals("Design Guild", ((TextView) group.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(texts(group).contains("Grace Kim"));
        back();

        View history = shown(BeldaraCompanySearchFragment.class).requireView();
        history.findViewById(R.id.clearButton).performClick();
        idle();
        // Passing the list as the message makes a failure print what the recent list actually
        // held.
        List<String> recent = texts(history.findViewById(R.id.recyclerView));
        assertTrue(recent.toString(), recent.contains("Emma Lindqvist") && recent.contains("Design Guild"));

        // deleting a recent person removes that search alone: Alice's id 1 ends Design Guild's 31
        ((TextView) history.findViewById(R.id.floating_search_view)).setText("Alice");
        await(() -> texts(history).contains("Alice Moreau"));
        tap(history, "Alice Moreau");
        back();
        View mine = shown(BeldaraCompanySearchFragment.class).requireView();
        mine.findViewById(R.id.clearButton).performClick();
        idle();
        RecyclerView rows = mine.findViewById(R.id.recyclerView);
        // The tall-screen qualifier keeps every recent row laid out as a child of the
        // RecyclerView, so this loop sees them all; only rows whose texts include the name get
        // their delete button clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("Alice Moreau")) {
                rows.getChildAt(i).findViewById(R.id.b_delete).performClick();
            }
        }
        idle();
        // The same RecyclerView is read again after idle, so it reflects the deletion.
        recent = texts(rows);
        assertTrue(recent.toString(), !recent.contains("Alice Moreau") && recent.contains("Design Guild"));

        ((TextView) mine.findViewById(R.id.floating_search_view)).setText("zyxwv");
        TextView reason = mine.findViewById(R.id.tvReason);
        // A query with no matches: the empty view must be visible and its reason text must begin
        // with the failure wording, both awaited as one condition.
        await(() -> mine.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE
                && reason.getText().toString().startsWith("Couldn't find"));
        // The reason quotes the query, including the quote marks.
        assertTrue(reason.getText().toString().contains("\"zyxwv\""));
    }

    @Test
    public void everyoneDirectoryListsEveryColleagueByFirstName() throws Exception {
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        tapBrowse("colleagues");
        View directory = shown(BeldaraDirectoryFragment.class).requireView();
        List<String> names = Arrays.asList("Alice Moreau", "Ben Okafor", "Carla Reyes", "Dev Patel", "Emma Lindqvist",
                "Farid Haddad", "Grace Kim", "Hugo Martin", "Ines Duarte", "Jonas Weber", "Keiko Sato", "Liam O'Brien");
        List<String> texts = texts(directory);
        // The first visible text is the screen's heading.
        assertEquals("Colleagues", texts.get(0));
        // Filtering the screen's texts down to the expected names keeps their on-screen order, so
        // this one equality checks both that every colleague is present and that they are sorted
        // by first name, while ignoring other texts.
        assertEquals(names, texts.stream().filter(names::contains).collect(Collectors.toList()));
    }

    @Test
    public void departmentTreeNestsCustomerSupportUnderOperations() throws Exception {
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        tapBrowse("departments");
        View tree = shown(BeldaraDepartmentListFragment.class).requireView();
        // The exact visible texts in order: each department's name is followed by its count, and
        // the child comes right after its parent.
        assertEquals(Arrays.asList("Departments", "Engineering", "5", "Operations", "5", "Customer Support", "3"), texts(tree));
        // a child row is indented one level: one border line
        assertEquals(0, borders(row(tree, "Operations")));
        assertEquals(1, borders(row(tree, "Customer Support")));
    }

    @Test
    public void teamListOpensATeamPageWithItsMembers() throws Exception {
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        tapBrowse("teams");
        View list = shown(BeldaraGroupListFragment.class).requireView();
        assertEquals("Teams", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        tap(list, "Platform Team");
        View page = shown(BeldaraGroupFragment.class).requireView();
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.contains("Core services and the mobile app."));
        assertTrue(texts.contains("Dev Patel") && texts.contains("Emma Lindqvist") && texts.contains("Farid Haddad"));
        assertFalse(texts.contains("Alice Moreau"));
    }

    @Test
    public void officePageShowsAddressMapAndMembers() throws Exception {
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        tapBrowse("offices");
        tap(shown(BeldaraGroupListFragment.class).requireView(), "Lisbon HQ");
        View page = shown(BeldaraGroupFragment.class).requireView();
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.contains("Rua Augusta 100, Lisbon"));
        MapView map = page.findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, map.getVisibility());
        // A nonzero width and height show the map was actually laid out, not just made visible.
        assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
        assertTrue(texts.contains("8 colleagues"));
        assertTrue(texts.contains("Hugo Martin") && texts.contains("Liam O'Brien"));
        assertFalse(texts.contains("Ben Okafor"));
    }

    @Test
    public void givingARecognitionPostsItAndShowsItOnTheDashboardButNotWithAnEmptyMessage() throws Exception {
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        // no applause this week yet: the dashboard offers to applaud a coworker
        tap(dashboard(), "Applaud a coworker");
        View give = shown(BeldaraRecognitionFragment.class).requireView();
        ((TextView) give.findViewById(R.id.etSearchUser)).setText("emm");
        idle();
        tap(give.findViewById(R.id.userRecyclerView), "Emma Lindqvist");
        assertEquals("Emma Lindqvist", ((TextView) give.findViewById(R.id.tvUserName)).getText().toString());

        // Sending with no message must neither leave the screen nor add to the server's list,
        // which stays at 2.
        give.findViewById(R.id.btnSend).performClick();
        idle();
        shown(BeldaraRecognitionFragment.class);
        assertEquals(2, serverRecognitions().size());

        ((TextView) give.findViewById(R.id.etMessage)).setText("Thanks for the **quick** fix!");
        // The default double-tap timeout is 300 ms, so this sleeps 350 ms and the second send
        // click falls outside that window after the first.
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 50);
        give.findViewById(R.id.btnSend).performClick();
        // This is the same nested lookup shown() performs, but written as a bare condition so it
        // can be polled without shown's assertion failing early.
        await(() -> main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .getPrimaryNavigationFragment() instanceof BeldaraDashboardFragment);
        // Index 0 is the newest recognition; sender 1 and recipient 5 are the ids the post must
        // carry.
        Recognition newest = serverRecognitions().get(0);
        assertEquals("Thanks for the **quick** fix!", newest.getMessage());
        assertEquals(1, newest.getSender_id());
        assertEquals(5, newest.getRecipient_id());
        View dash = dashboard();
        // The stored message keeps its asterisks, while the dashboard text is awaited without
        // them.
        await(() -> texts(dash).contains("Thanks for the quick fix!"));
        assertTrue(texts(dash).contains("Emma Lindqvist"));
    }

    @Test
    public void likeAndUnlikeChangeTheCountOnTheServer() throws Exception {
        View dash = bensRecognitionOnAlicesDashboard(true);
        TextView likes = dash.findViewById(R.id.btnLikedBy);
        // With no likes the button shows the symbol alone; one like appends " 1".
        assertEquals("\uD83D\uDC4F", likes.getText().toString());

        likes.performClick();
        await(() -> likes.getText().toString().equals("\uD83D\uDC4F 1"));
        // liked_by holds the liker's id as a Long, so the expected list is 1L.
        assertEquals(Collections.singletonList(1L), serverRecognitions().get(0).getLiked_by());

        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 50);
        likes.performClick();
        await(() -> likes.getText().toString().equals("\uD83D\uDC4F"));
        assertTrue(serverRecognitions().get(0).getLiked_by().isEmpty());
    }

    /** The server's recognitions, newest first, read through the app's api. */
    private static List<Recognition> serverRecognitions() {
        // The callback fills the reference from another thread; it stays null until the fetch
        // succeeds, and a failed fetch throws an AssertionError.
        AtomicReference<List<Recognition>> all = new AtomicReference<>();
        BeldaraApi.getsInstance().fetchRecognitions(all::set, e -> { throw new AssertionError(e); });
        await(() -> all.get() != null);
        return all.get();
    }

    private Fragment shown(Class<? extends Fragment> type) {
        // Idling first lets pending fragment transactions commit before the fragments are read.
        idle();
        // The activity's primary navigation fragment hosts the tab screens in its child manager;
        // the shown screen is that manager's primary navigation fragment.
        Fragment f = main.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // The fragment's string form is the failure message, naming what was shown instead.
        assertTrue(String.valueOf(f), type.isInstance(f));
        return f;
    }

    private void back() {
        // Goes through the OnBackPressedDispatcher, the route the system back key takes, so
        // registered callbacks and the back stack both apply.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** The dashboard once its fetch after resume has redrawn it with every synced colleague. */
    private View dashboard() {
        View dash = shown(BeldaraDashboardFragment.class).requireView();
        // The dashboard counts as ready only when the colleagues tile reads 12.
        await(() -> "12".equals(browseCount(dash, "colleagues")));
        return dash;
    }

    private void tapBrowse(String title) {
        tap(dashboard(), title);
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms, running every task due within that
        // time, including ones posted with a delay of up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the clickable view (a row, a button) that holds the text. */
    private static void tap(View root, String text) {
        View v = withText(root, text);
        assertNotNull(text + " not in " + texts(root), v);
        // A text is usually inside a clickable row or button container, so the search climbs to
        // the nearest ancestor that has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static String browseCount(View dash, String title) {
        View row = withText(dash, title);
        // Returning null instead of failing lets await keep polling while the tile is not yet
        // visible.
        if (row == null) {
            return null;
        }
        // findViewById also checks the view itself, so the climb stops at the first ancestor whose
        // subtree holds the count, which is the tile holding this title.
        while (row.findViewById(R.id.tvBrowseCount) == null) {
            row = (View) row.getParent();
        }
        return ((TextView) row.findViewById(R.id.tvBrowseCount)).getText().toString();
    }

    /** The list row that holds the text. */
    private static View row(View root, String text) {
        View v = withText(root, text);
        // Climbs until the parent is the RecyclerView, giving the list item itself.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static int borders(View v) {
        // Adds this view's tag match to the sum over its whole subtree, depth-first.
        int n = "borderView".equals(v.getTag()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += borders(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    /** Ben applauds Emma (through the app's api, as Ben's app would); Alice signs in and sees it on her dashboard. */
    private View bensRecognitionOnAlicesDashboard(boolean synced) throws Exception {
        // The recognition is posted while the sender's account is signed in; sender id 2 and
        // recipient id 5 are given in the request.
        TestSupport.signIn("ben@acme.example", "ben123");
        AtomicReference<Recognition> posted = new AtomicReference<>();
        BeldaraApi.getsInstance().postRecognition(new PostRecognitionDAO(2, 5, "Great robot demo!"), posted::set,
                e -> { throw new AssertionError(e); });
        await(() -> posted.get() != null);
        main = TestSupport.signInToMain("alice@acme.example", "alice123", synced);
        // With synced the dashboard is awaited until its colleague count is 12; without it the
        // current view is taken as is.
        View dash = synced ? dashboard() : shown(BeldaraDashboardFragment.class).requireView();
        // both fetches have answered (each rebuilds the list): the announcement's may come last
        await(() -> texts(dash).contains("Great robot demo!")
                && texts(dash).contains("Welcome to the new company directory! Keep your profile up to date."));
        return dash;
    }

    private static View withText(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree from the search, as it would from a
        // user.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact and untrimmed, unlike texts(), so surrounding whitespace prevents a
        // match.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees under the view. */
    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                // Texts are trimmed, and an empty TextView adds an empty string; parents come
                // before their children in the result.
                texts.add(((TextView) v).getText().toString().trim());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
