/*
 * Drives the main activity's calendar screens under Robolectric against a local HTTP server. It
 * covers a day's sections, posting, editing and deleting statuses, the thirty-day status list and
 * the birthdays list. Each test may restart the server on an edited seed, signs in to the main
 * screen, opens the calendar with openCalendar, then acts through views as a user would. The
 * helpers rows, row and texts read list rows by scrolling the shown fragment's RecyclerView and
 * joining each row's visible texts with " | ". Checks then reach past the screen to the server's
 * statuses over HTTP and to the local StatusHelper store.
 */
package com.beldara.ui;

import static com.beldara.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldara.R;
import com.beldara.TestSupport;
import com.beldara.adapters.StatusStickHeaderListAdapter;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.StatusHelper;
import com.beldara.ui.modules.status.BeldaraAddStatusActivity;
import com.beldara.ui.navigation.BeldaraMainActivity;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    private StandInServer server;
    /**
     * Replaced when a test recreates the activity, because shown() and the row helpers reach
     * fragments through it.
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
    public void aDayShowsItsStatusBirthdayAndAnniversary() throws Exception {
        // Alice's birthday and Keiko's first day (2022) are on March 14: Farid's holidays move there
        LocalDate day = LocalDate.now().withMonth(3).withDayOfMonth(14);
        // A day already past this year moves to next year, so the day is today or later and the
        // calendar's forward flings can reach it.
        if (day.isBefore(LocalDate.now())) day = day.plusYears(1);
        JsonObject seed = TestSupport.seed();
        // The status at index 2 is made to cover only that day, all day, so it shows in that day's
        // Status section.
        setDays(seed.getAsJsonArray("statuses").get(2).getAsJsonObject(), day, day);
        server = TestSupport.restartServer(server, seed);
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        openCalendar();

        pickDay(day);
        // The day's fetch answers asynchronously, so the test waits until the moved status's row
        // appears.
        await(() -> rows().stream().anyMatch(r -> r.endsWith("Holidays")));
        List<String> rows = rows();
        // The pattern allows any text between the status type and the message, where the row shows
        // its times.
        assertTrue(section(rows, "Status").stream().anyMatch(r -> r.matches("Farid Haddad \\| Out of office .* \\| Holidays")));
        // The years shown are the day's year minus the start year; for example, a day three years
        // after the start ends with "3 Years".
        assertTrue(section(rows, "Work Anniversaries").contains("Keiko Sato | Support Specialist | " + (day.getYear() - 2022) + " Years"));
        assertTrue(section(rows, "Birthdays").contains("Alice Moreau | Chief Executive Officer"));
    }

    @Test
    public void aStatusPostedForTomorrowIsOnTheServerInTheDatabaseAndInTomorrowsSection() throws Exception {
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        openCalendar();
        shown().requireView().findViewById(R.id.btnAddStatus).performClick();
        // Robolectric only records the started intent, so the add-status screen is built from it
        // here.
        BeldaraAddStatusActivity add = Robolectric.buildActivity(BeldaraAddStatusActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        MenuItem next = add.mMenu.findItem(R.id.menu_add_new_status_next);
        // Next stays hidden until a status type is picked.
        assertFalse(next.isVisible());
        List<TextView> type = new ArrayList<>();
        // The status type is found by its visible label, and its sibling button within the same
        // row is what selects it.
        find(add.findViewById(R.id.status_recycler), "Working remotely", type);
        ((View) type.get(0).getParent()).findViewById(R.id.status_button).performClick();
        assertTrue(next.isVisible());
        shadowOf(add).clickMenuItem(R.id.menu_add_new_status_next);
        idle();
        // the time page: no time chosen yet, then an end before the start
        assertFalse(next.isVisible());
        add.findViewById(R.id.fragment_select_date_ll_end).performClick();
        idle();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        DatePickerDialog datePicker = (DatePickerDialog) add.getSupportFragmentManager().findFragmentByTag("TAG");
        // The picker's month is zero-based, hence getMonthValue() - 1.
        datePicker.onDayOfMonthSelected(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        datePicker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) add.getSupportFragmentManager().findFragmentByTag("TAG");
        timePicker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        idle();
        // An end before the start is shown struck through, and Next stays hidden while it is.
        assertTrue((((TextView) add.findViewById(R.id.fragment_select_date_tv_date_time_end)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertFalse(next.isVisible());
        // Choosing all day tomorrow replaces the invalid end and makes Next visible again.
        add.findViewById(R.id.status_time_rb_allday_tomorrow).performClick();
        assertTrue(next.isVisible());
        shadowOf(add).clickMenuItem(R.id.menu_add_new_status_next);
        idle();
        ((TextView) add.findViewById(R.id.status_message_edt_message)).setText("Dentist, then working remotely");
        // On the message page, the Next item reads Share and posts the status.
        assertEquals("Share", next.getTitle().toString());
        shadowOf(add).clickMenuItem(R.id.menu_add_new_status_next);
        await(() -> dialogSays("Status Posted"));
        // Two seconds of idling let the confirmation finish and close the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(add.isFinishing());

        LocalDate tomorrow = LocalDate.now().plusDays(1);
        JsonObject posted = onServer("Dentist, then working remotely");
        // User 1 is the signed-in user, so the status is posted as that user.
        assertEquals(1, posted.get("user_id").getAsLong());
        assertEquals(3, posted.get("status_type_id").getAsLong());
        // All day tomorrow starts at local midnight of tomorrow; comparing instants ignores how
        // the server formats the zone.
        assertEquals(tomorrow.atStartOfDay(ZoneId.systemDefault()).toInstant(), Instant.parse(posted.get("starts_at").getAsString()));

        pickDay(tomorrow);
        await(() -> rows().stream().anyMatch(r -> r.endsWith("Dentist, then working remotely")));
        assertTrue(texts(row("Dentist, then working remotely")).startsWith("Alice Moreau | Working remotely"));
        // The local store, queried for the same local midnight, holds the status under the
        // server's id with the same message.
        assertTrue(new StatusHelper().getAllStatusFromDate(date(tomorrow)).stream()
                .anyMatch(s -> s.getId() == posted.get("id").getAsLong() && "Dentist, then working remotely".equals(s.getMessage())));
    }

    @Test
    public void editingOnesOwnStatusChangesItOnTheServerAndDeletingRemovesIt() throws Exception {
        // Emma's seeded status is for today, the calendar's first day
        main = TestSupport.signInToMain("emma@acme.example", "emma123");
        openCalendar();
        await(() -> row("Working from home today") != null);
        row("Working from home today").performClick();
        BeldaraAddStatusActivity edit = Robolectric.buildActivity(BeldaraAddStatusActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // Moves to the message page, which is prefilled with the status's current message.
        edit.findViewById(R.id.add_new_btn_mess).performClick();
        idle();
        TextView message = edit.findViewById(R.id.status_message_edt_message);
        assertEquals("Working from home today", message.getText().toString());
        message.setText("Working from the Porto office");
        shadowOf(edit).clickMenuItem(R.id.menu_add_new_status_next);
        await(() -> dialogSays("Status Updated"));
        // The edited text sits on the same id 1 and the old text is gone, so the edit updated the
        // status in place rather than posting a new one.
        assertEquals(1, onServer("Working from the Porto office").get("id").getAsLong());
        assertNull(onServer("Working from home today"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shown().requireView().findViewById(R.id.btnToday).performClick();
        await(() -> row("Working from the Porto office") != null);
        // the fetch stores what it shows in the background: the delete comes after that store
        await(() -> "Working from the Porto office".equals(new StatusHelper().get(1L).getMessage()));
        row("Working from the Porto office").performClick();
        BeldaraAddStatusActivity delete = Robolectric.buildActivity(BeldaraAddStatusActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // The delete item is only used on an existing status opened for editing.
        shadowOf(delete).clickMenuItem(R.id.menu_add_new_status_delete);
        await(() -> dialogSays("Status Deleted"));
        assertNull(onServer("Working from the Porto office"));
        assertNull(new StatusHelper().get(1L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Today ignores a tap within the double-tap timeout of its last one
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 100);
        shown().requireView().findViewById(R.id.btnToday).performClick();
        // the day's rows are drawn again once its fetch has answered
        await(() -> row("Working from the Porto office") == null);
    }

    @Test
    public void theStatusListShowsThirtyDaysFromTheSelectedDay() throws Exception {
        // Hugo's seeded status is tomorrow's, Emma's today's; Ben's two are 29 and 31 days after tomorrow
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        JsonObject seed = TestSupport.seed();
        JsonArray statuses = seed.getAsJsonArray("statuses");
        String[] messages = {"Offsite in Berlin", "Team trip"};
        for (int i = 0; i < 2; i++) {
            // Status 0 serves as a template; each copy gets a new id (4, then 5) and belongs to
            // user 2.
            JsonObject ben = statuses.get(0).getAsJsonObject().deepCopy();
            ben.addProperty("id", 4 + i);
            ben.addProperty("user_id", 2);
            ben.addProperty("message", messages[i]);
            // With i = 0 the day is tomorrow + 29, inside the thirty days; with i = 1 it is
            // tomorrow + 31, outside them.
            setDays(ben, tomorrow.plusDays(29 + 2 * i), tomorrow.plusDays(29 + 2 * i));
            statuses.add(ben);
        }
        server = TestSupport.restartServer(server, seed);
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        openCalendar();
        pickDay(tomorrow);
        await(() -> row("At the support conference") != null);
        // Tapping the Status header opens the full status list from the selected day.
        row("Status").performClick();
        idle();
        await(() -> rows().stream().anyMatch(r -> r.endsWith("Offsite in Berlin")));
        // a turned screen is built anew from its saved state and lists the same days
        ActivityController<BeldaraMainActivity> app = ReflectionHelpers.getField(shadowOf(main), "controller");
        main = app.recreate().get();
        await(() -> rows().stream().anyMatch(r -> r.endsWith("Offsite in Berlin")));

        List<String> rows = rows();
        DateTimeFormatter header = DateTimeFormatter.ofPattern("EEEE, M/d/yyyy");
        // Each date header is followed by that day's first status row.
        assertTrue(rows.get(rows.indexOf(tomorrow.format(header)) + 1).endsWith("At the support conference"));
        assertTrue(rows.get(rows.indexOf(tomorrow.plusDays(29).format(header)) + 1).endsWith("Offsite in Berlin"));
        // Today comes before the selected day and tomorrow + 31 lies beyond the window, so neither
        // date gets a header.
        assertFalse(rows.contains(LocalDate.now().format(header)));
        assertFalse(rows.contains(tomorrow.plusDays(31).format(header)));
        assertFalse(rows.stream().anyMatch(r -> r.endsWith("Working from home today") || r.endsWith("Team trip")));

        // the sticky status list binds today's status with its user and status icon
        View status = new StatusStickHeaderListAdapter(main, new StatusHelper().getAllStatusFromToday()).getView(0, null, new FrameLayout(main));
        assertEquals("Emma Lindqvist", ((TextView) status.findViewById(R.id.list_item_status_tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, status.findViewById(R.id.list_item_status_tv_status).getVisibility());
    }

    @Test
    public void theBirthdaysListShowsASeededBirthday() throws Exception {
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        openCalendar();
        row("Birthdays").performClick();
        idle();
        await(() -> !rows().isEmpty());

        // Same next-occurrence rule as the day test, so the expected month and row match the
        // list's ordering from today.
        LocalDate alice = LocalDate.now().withMonth(3).withDayOfMonth(14);
        if (alice.isBefore(LocalDate.now())) alice = alice.plusYears(1);
        List<String> rows = rows();
        String month = alice.format(DateTimeFormatter.ofPattern("MMMM yyyy"));
        String row = "Alice Moreau | Chief Executive Officer | " + alice.format(DateTimeFormatter.ofPattern("EEEE, MMM. d"));
        // Rows are grouped under a month header, and the seeded birthday is the row right after
        // its month.
        assertEquals(row, rows.get(rows.indexOf(month) + 1));

        // the app goes to the background and comes back: the list, fetched again, keeps one copy
        ActivityController<?> app = ReflectionHelpers.getField(shadowOf(main), "controller");
        app.pause().resume();
        idle();
        rows = rows();
        // A count of one for each shows the list fetched again on resume replaced its rows rather
        // than appending them.
        assertEquals(1, Collections.frequency(rows, month));
        assertEquals(1, Collections.frequency(rows, row));
        // a turned screen is built anew from its saved state, still the birthdays list
        main = (BeldaraMainActivity) app.recreate().get();
        idle();
        assertEquals("Birthdays", ((TextView) shown().requireView().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void anEmptyBirthdaysListShowsTheBirthdaysMessage() throws Exception {
        JsonObject seed = TestSupport.seed();
        // With no birth dates left, the birthdays fetch has nothing to list.
        for (JsonElement user : seed.getAsJsonArray("users")) user.getAsJsonObject().remove("birth_date");
        server = TestSupport.restartServer(server, seed);
        main = TestSupport.signInToMain("alice@acme.example", "alice123");
        openCalendar();
        row("Birthdays").performClick();
        idle();

        View list = shown().requireView();
        assertEquals("Birthdays", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        // The empty view and its message replace the list when there are no birthdays.
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());
        assertEquals("No birthdays found", ((TextView) list.findViewById(R.id.tvReason)).getText().toString());
    }

    /** The rows under a section's header of the calendar's day. */
    private static List<String> section(List<String> rows, String header) {
        // Scanning starts after the header and stops at the next known header or the list's end; a
        // missing header gives indexOf -1, so i starts at 0, fails i > 0, and the section is
        // empty.
        List<String> headers = java.util.Arrays.asList("Status", "New Hires", "Work Anniversaries", "Birthdays");
        List<String> section = new ArrayList<>();
        for (int i = rows.indexOf(header) + 1; i > 0 && i < rows.size() && !headers.contains(rows.get(i)); i++) section.add(rows.get(i));
        return section;
    }

    /** Makes the status run all day from the first to the last day (in the local time zone). */
    private static void setDays(JsonObject status, LocalDate first, LocalDate last) {
        // Ends one second before the local midnight after the last day; for example, first = last
        // = D makes the status run from D 00:00:00 to D 23:59:59.
        status.addProperty("time_period", "another_time");
        status.addProperty("all_day", true);
        status.addProperty("starts_at", first.atStartOfDay(ZoneId.systemDefault()).toInstant().toString());
        status.addProperty("ends_at", last.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().minusSeconds(1).toString());
    }

    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * The null check covers the time before any dialog has been shown.
     */
    private static boolean dialogSays(String text) {
        return ShadowDialog.getLatestDialog() != null && text.equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_post_status_tv_status)).getText().toString());
    }

    /** The status with this message as the stand-in server holds it, or null. */
    private JsonObject onServer(String message) throws Exception {
        // Queries the server directly with the app's current token, so the result does not depend
        // on what the app stored.
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v2/statuses").openConnection();
        get.setRequestProperty("Authorization", "Bearer " + PrefsUtils.getApiToken());
        try (InputStream in = get.getInputStream()) {
            // The \A delimiter makes the Scanner return the whole body as one token; the first
            // status with a matching message is returned.
            JsonArray all = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getAsJsonObject().getAsJsonArray("statuses");
            for (JsonElement s : all) {
                if (message.equals(s.getAsJsonObject().get("message").getAsString())) return s.getAsJsonObject();
            }
            return null;
        }
    }

    private Fragment shown() {
        // The activity's primary navigation fragment is the nav host, and its child manager's
        // primary fragment is the screen being shown.
        return main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void openCalendar() {
        // the dashboard's own fetches land first (its late answers need its view)
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) idle();
        main.findViewById(R.id.calendar_graph).performClick();
        idle();
    }

    /** Opens the month, flings to the day's month and taps the day, as a user does. */
    private void pickDay(LocalDate day) {
        View root = shown().requireView();
        root.findViewById(R.id.l_titleView).performClick();
        idle();
        View calendar = root.findViewById(R.id.calendarView);
        TextView header = root.findViewById(R.id.tvHeaderTitle);
        String month = day.format(DateTimeFormatter.ofPattern("MMMM yyyy"));
        // Flings move one month forward at a time, and at most 13 are tried; the assertion fails
        // if the month was not reached.
        for (int i = 0; i < 13 && !header.getText().toString().equals(month); i++) {
            fling(calendar);
            idle();
        }
        assertEquals(month, header.getText().toString());
        List<TextView> cells = new ArrayList<>();
        find(calendar, String.valueOf(day.getDayOfMonth()), cells);
        // neighbouring months' days show too: early days are the first match, late ones the last
        cells.get(day.getDayOfMonth() < 15 ? 0 : cells.size() - 1).performClick();
        idle();
    }

    /**
     * A quick right-to-left swipe of 280 px in 20 ms, which pickDay uses to move to the following
     * month.
     */
    private static void fling(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 10, 0));
    }

    private static void find(View view, String text, List<TextView> found) {
        // Invisible subtrees are skipped, and matches are collected depth-first in layout order,
        // which pickDay's first or last choice relies on.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** The visible texts of each row of the shown screen's list, scrolled through. */
    private List<String> rows() {
        RecyclerView list = shown().requireView().findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // Scrolling to each position makes the RecyclerView bind it; a position still unbound
        // records "", and a missing adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            rows.add(row == null ? "" : texts(row.itemView));
        }
        return rows;
    }

    /** The row of the shown screen's list whose texts start or end with this text, or null. */
    private View row(String text) {
        RecyclerView list = shown().requireView().findViewById(R.id.recyclerView);
        // Returns the first row whose joined text starts or ends with the text, matching a row by
        // its leading name or its trailing message.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && (texts(row.itemView).startsWith(text) || texts(row.itemView).endsWith(text))) return row.itemView;
        }
        return null;
    }

    private static String texts(View view) {
        // Invisible views and empty texts add nothing, so no empty segments appear; for example, a
        // row with a name view and a title view gives "name | title".
        if (view.getVisibility() != View.VISIBLE) return "";
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) texts.add(t);
            }
        }
        return String.join(" | ", texts);
    }

    private static void idle() {
        // Runs the main looper for 100 ms of its clock, enough for posted work and short delays to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
