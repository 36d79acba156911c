/*
 * Drives the signed-in main screen's org chart under Robolectric against a local server that each
 * test starts fresh and stops afterwards. Each test signs in, opens the chart tab and acts through
 * views: clicks, long clicks, synthetic touch events and search text. After each action it runs
 * the paused main looper forward, then reads the chart's RecyclerView back as "Kind: texts"
 * strings. Tests that focus the chart from search or the dashboard also wait for the chart's Timer
 * thread to post its scroll. Two tests rebuild the activity, so every lookup goes through the
 * current fragment rather than a kept reference.
 */
package com.beldara.ui;

import static com.beldara.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.beldara.R;
import com.beldara.TestSupport;
import com.beldara.dialogs.ProfileChoiceDialogFragment;
import com.beldara.ui.modules.orgchart.fragments.BeldaraOrgChartFragment;
import com.beldara.ui.modules.orgchart.fragments.HiringRoleDialogFragment;
import com.beldara.ui.modules.orgchart.fragments.OrgChartDottedLineFragment;
import com.beldara.ui.modules.profile.BeldaraProfileFragment;
import com.beldara.ui.navigation.BeldaraMainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** The org chart jobs, from the signed-in main screen's Org Chart tab (a tall screen shows a whole chain). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OrgChartJobsTest {
    /**
     * Reassigned before every test and stopped after it, so no test sees another's server data.
     */
    private StandInServer server;
    /**
     * Set by sign-in, and replaced after each recreate because the rebuilt activity is a new
     * instance; the old one must not be used afterwards.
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

    // ---- helpers: the shown screen, its chart rows as "Kind: visible texts", taps ----

    private Fragment shown() {
        // The activity's primary navigation fragment is the navigation host, and its child
        // manager's primary navigation fragment is the current screen. This is re-read on each
        // call because navigation and recreation replace the fragment instances.
        return main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .getPrimaryNavigationFragment();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 600 ms, running every message posted or
        // delayed up to then, so clicks, transactions and short delays finish before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String texts(View v) {
        // Hidden or gone views and their whole subtrees add nothing, so only what the user would
        // see is compared.
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // Non-empty child texts are joined in child order with " | ". For example,
                // children with "A", "" and "B" give "A | B".
                if (!t.isEmpty()) s.append(s.length() == 0 ? "" : " | ").append(t);
            }
        }
        return s.toString();
    }

    private List<String> rows() {
        return rows(R.id.recycler_view);
    }

    private List<String> rows(int listId) {
        // Only the RecyclerView's attached children are read, so a row that is not laid out is
        // missing from the result.
        RecyclerView list = shown().requireView().findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The kind is the holder's simple class name with "ViewHolder" removed; a holder class
            // named ParentViewHolder gives "Parent: " followed by the texts of the row's card.
            rows.add(list.getChildViewHolder(row).getClass().getSimpleName().replace("ViewHolder", "") + ": "
                    + texts(row.findViewById(R.id.cardFront)));
        }
        return rows;
    }

    /** The chart row (its card's parent) whose texts hold text. */
    private View row(String text) {
        RecyclerView list = shown().requireView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Substring match on the card's texts, so the first row whose name or title contains
            // the text wins.
            if (texts(list.getChildAt(i).findViewById(R.id.cardFront)).contains(text)) return list.getChildAt(i);
        }
        // The failure message lists every laid-out row to show what was there instead.
        throw new AssertionError("no row with " + text + " in " + rows());
    }

    private void openOrgChart() throws Exception {
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        // Opening the chart tab starts its load; the idle that follows lets the rows lay out
        // before the first assertion.
        main.findViewById(R.id.org_chart_graph).performClick();
        idle();
    }

    /** Long press on the card of the chart row whose texts hold text (the card's parent listens). */
    private void longPress(String text) {
        ((View) row(text).findViewById(R.id.cardFront).getParent()).performLongClick();
        idle();
    }

    /** Taps the list row (of any RecyclerView under root) that shows a view with exactly this text. */
    private static void tapListRow(View root, String text) {
        // If nothing shows exactly this text, the failure message dumps every visible text under
        // root.
        View v = TestSupport.viewWithText(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + texts(root));
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Each row is "Kind: texts"; expected items are "Kind: a text of that row". */
    private void assertRows(String... expected) {
        List<String> rows = rows();
        // The row count must match exactly, so extra rows fail too.
        assertEquals(rows.toString(), expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            // Only the first two parts of the split are used. For "Child: X" the row must start
            // with "Child: " and contain "X".
            String[] e = expected[i].split(": ");
            assertTrue(rows.toString(), rows.get(i).startsWith(e[0] + ": ") && rows.get(i).contains(e[1]));
        }
    }

    /** A chart focused from elsewhere scrolls the hit up: its manager's row and then its own are the last shown. */
    private void assertFocused(String manager, String selected) {
        List<String> rows = rows();
        // Needs at least two rows. The one before last must be a Parent row holding manager, and
        // the last must start with "Selected: " followed by selected, so selected has to be the
        // start of that card's texts.
        assertTrue(rows.toString(), rows.size() >= 2 && rows.get(rows.size() - 2).startsWith("Parent: ")
                && rows.get(rows.size() - 2).contains(manager) && rows.get(rows.size() - 1).startsWith("Selected: " + selected));
    }

    /**
     * The chart's setFocusedId scrolls from a java.util.Timer 250 ms later: wait (5 s at most) until no Timer
     * thread has a task due, then run what it posted, so that it runs in this test, not in the next one.
     */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // A java.util.Timer thread is named "Timer-" plus a number by default. It sits WAITING
        // only while its queue is empty; with a task still due it is TIMED_WAITING or running. The
        // loop polls every 10 ms and gives up silently after 5 s.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("Timer-") && t.getState() != Thread.State.WAITING)) {
            Thread.sleep(10);
        }
        // Runs on the main looper whatever the Timer task posted there.
        idle();
    }

    private ProfileChoiceDialogFragment choice() {
        // The choice dialog is looked up in the same manager that holds the chart, by the tag
        // "ProfileChoice"; this returns null when no dialog is showing.
        return (ProfileChoiceDialogFragment) shown().getParentFragmentManager().findFragmentByTag("ProfileChoice");
    }

    private void search(String query) {
        FloatingSearchView bar = shown().requireView().findViewById(R.id.floating_search_view);
        // The bar is focused and idled before the text is set, so that the text change reaches a
        // search bar that is already active.
        bar.setSearchFocused(true);
        idle();
        ((EditText) bar.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text)).setText(query);
        idle();
    }

    @Test
    public void aTapOnAReportRefocusesOnAManagerWhoseCardShowsAncestorsAssistantAndReports() throws Exception {
        openOrgChart();
        // The chart first focuses on the signed-in user, with her reports listed as Child rows in
        // the chart's order.
        assertRows("Selected: Alice Moreau", "Child: Ben Okafor", "Child: Carla Reyes", "Child: Liam O'Brien");

        row("Carla Reyes").performClick();
        idle();
        // Ines is Carla's assistant and reports to her: shown once, as the assistant
        assertRows("Parent: Alice Moreau", "Selected: Carla Reyes", "Assistant: Ines Duarte", "Child: Hugo Martin");
        // a turned screen is built anew from its saved state, still on Carla
        ActivityController<BeldaraMainActivity> app = ReflectionHelpers.getField(shadowOf(main), "controller");
        main = app.recreate().get();
        idle();
        assertRows("Parent: Alice Moreau", "Selected: Carla Reyes", "Assistant: Ines Duarte", "Child: Hugo Martin");

        row("Hugo Martin").performClick();
        idle();
        // Focusing a report moves the former selection up into the ancestor rows, so the chain now
        // shows two Parent rows.
        assertRows("Parent: Alice Moreau", "Parent: Carla Reyes", "Selected: Hugo Martin", "Child: Support Specialist");
    }

    @Test
    public void aSwipeOnTheSelectedCardMovesToASibling() throws Exception {
        openOrgChart();
        row("Carla Reyes").performClick();
        idle();
        // Alice's reports in the chart's order: Ben, Carla, Liam; a left swipe shows the next one
        View card = row("Carla Reyes").findViewById(R.id.cardFront);
        // All four events share downTime t. The finger goes down at x=350 and moves to 200, then
        // to 50, within 120 ms, a 300 px leftward drag on a constant y=40.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 40, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 40, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 40, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 40, 0));
        idle();
        // The newly selected sibling is shown with only its manager above it and no other rows.
        assertRows("Parent: Alice Moreau", "Selected: Liam O'Brien");
    }

    @Test
    public void searchFindsAPersonAndTheSharedRoleAndFocusesTheHit() throws Exception {
        openOrgChart();
        search("support");
        RecyclerView results = shown().requireView().findViewById(R.id.search_results);
        // The joined texts hold a person hit's name and title, then a shared-role hit's two
        // holders and their role, in that order.
        assertEquals("Hugo Martin | Customer Support Lead | Jonas Weber & Keiko Sato | Support Specialist", texts(results));
        tapListRow(results, "Jonas Weber & Keiko Sato");
        // Tapping a hit focuses the chart, whose scroll comes from the Timer that settle waits
        // out.
        settle();
        assertFocused("Hugo Martin", "Support Specialist");
    }

    @Test
    public void aSearchWithoutHitsSaysSo() throws Exception {
        openOrgChart();
        search("zebra");
        TextView message = shown().requireView().findViewById(R.id.orgchart_no_results);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No results for zebra", message.getText().toString());
        // The hit list is hidden while the no-results message shows.
        assertEquals(View.GONE, shown().requireView().findViewById(R.id.search_results).getVisibility());
    }

    @Test
    public void aLongPressOnAPersonOpensTheProfile() throws Exception {
        openOrgChart();
        longPress("Liam O'Brien");
        assertEquals(BeldaraProfileFragment.class, shown().getClass());
        assertTrue(texts(shown().requireView()).contains("Liam O'Brien"));
    }

    @Test
    public void aLongPressOnADottedLineOrASharedRoleOffersTheProfilesToChoose() throws Exception {
        openOrgChart();
        row("Carla Reyes").performClick();
        idle();
        longPress("Carla Reyes");
        // A long press on a selected card that has a dotted line opens the chooser with the
        // dotted-line entry showing a count of one and no second profile.
        View dialog = choice().requireView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dotted_line_item).getVisibility());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tv_dotted_line_count)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.profile_right).getVisibility());
        dialog.findViewById(R.id.dialog_chooser_close).performClick();
        idle();

        row("Hugo Martin").performClick();
        idle();
        longPress("Support Specialist");
        // a turned screen closes the choice, which has lost what it was bound to; a new long press offers it again
        ActivityController<BeldaraMainActivity> app = ReflectionHelpers.getField(shadowOf(main), "controller");
        main = app.recreate().get();
        idle();
        // After recreation the dialog is gone, so choice() finds nothing under its tag.
        assertNull(choice());
        longPress("Support Specialist");
        dialog = choice().requireView();
        // For a shared role the chooser shows no dotted-line entry and offers both holders; the
        // right-hand one is opened next.
        assertEquals(View.GONE, dialog.findViewById(R.id.dotted_line_item).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.profile_left).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.profile_right).getVisibility());
        dialog.findViewById(R.id.profile_right).performClick();
        idle();
        assertEquals(BeldaraProfileFragment.class, shown().getClass());
        assertTrue(texts(shown().requireView()).contains("Keiko Sato"));
    }

    @Test
    public void aLongPressOnTheOpenRoleShowsItsDescription() throws Exception {
        openOrgChart();
        row("Ben Okafor").performClick();
        idle();
        // Two taps drill down from the top to a manager whose report is an open role.
        row("Dev Patel").performClick();
        idle();
        longPress("Senior Backend Engineer");
        assertEquals(HiringRoleDialogFragment.class, shown().getClass());
        assertEquals("Senior Backend Engineer", ((TextView) shown().requireView().findViewById(R.id.tvTitle)).getText().toString());
        String description = ((TextView) shown().requireView().findViewById(R.id.tv_hiring_description)).getText().toString();
        // the markdown is rendered: no asterisks or list dashes left
        assertTrue(description, description.startsWith("Own our fleet telemetry services.")
                && description.contains("Java or Kotlin") && !description.contains("*") && !description.contains("- "));
    }

    @Test
    public void theDottedLineViewShowsTheDottedLineManagerAndDoneReturnsToTheChart() throws Exception {
        openOrgChart();
        row("Ben Okafor").performClick();
        idle();
        longPress("Grace Kim");
        choice().requireView().findViewById(R.id.dotted_line_item).performClick();
        idle();
        assertEquals(OrgChartDottedLineFragment.class, shown().getClass());
        // Reads a different RecyclerView, on the dotted-line screen, which uses the same row
        // format.
        List<String> rows = rows(R.id.rv_dotted_line_org_chart);
        assertTrue(rows.toString(), rows.size() == 2 && rows.get(0).startsWith("Parent: ") && rows.get(0).contains("Carla Reyes")
                && rows.get(1).startsWith("Selected: ") && rows.get(1).contains("Grace Kim"));

        shown().requireView().findViewById(R.id.btn_done).performClick();
        idle();
        assertEquals(BeldaraOrgChartFragment.class, shown().getClass());
        // Done returns to the chart still focused on the manager selected before.
        assertRows("Parent: Alice Moreau", "Selected: Ben Okafor", "Child: Dev Patel", "Child: Grace Kim");
    }

    @Test
    public void theDashboardsOpenRolesFocusTheChartOnTheRole() throws Exception {
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        // Waits until the dashboard lists its Open Roles entry, which arrives after sign-in,
        // before tapping it.
        await(() -> TestSupport.viewWithText(shown().requireView(), "Open Roles") != null);
        tapListRow(shown().requireView(), "Open Roles");
        tapListRow(shown().requireView(), "Senior Backend Engineer");
        settle();
        assertEquals(BeldaraOrgChartFragment.class, shown().getClass());
        assertFocused("Dev Patel", "Senior Backend Engineer");
    }
}
