/*
 * Drives the app's background work end to end under Robolectric against a local HTTP server:
 * account sync, contact sync, report notifications and sign-out. The report notifications are
 * birthday and anniversary notices posted by a scheduled job, and contacts go into an in-memory
 * contacts provider. Tests change server data by restarting the server on an edited seed, then
 * sign in again or run a sync through TestSupport. Robolectric has no sync manager or contacts
 * provider, so the contacts test swaps ContentResolver's static content service for a recording
 * proxy and registers Contacts. stopServer clears that static field again before the next test.
 */
package com.beldara.sync;

import static com.beldara.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.IContentService;
import android.content.SyncRequest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.beldara.R;
import com.beldara.TestSupport;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.GroupHelper;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.ui.modules.login.LoginActivity;
import com.beldara.ui.modules.profile.BeldaraProfileFragment;
import com.beldara.ui.navigation.BeldaraMainActivity;
import com.beldara.utils.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        // The static content service outlives a test, so without this reset later tests' sync
        // calls would still reach the previous test's proxy.
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", null);
        TestSupport.stopServer(server);
    }

    /** Restarts the stand-in server on its port with an edited copy of the seed. */
    private void changeServer(Consumer<JsonObject> edit) throws Exception {
        // The edit is applied to the seed returned by TestSupport.seed before the restart, so the
        // server serves the edited data from then on.
        JsonObject seed = TestSupport.seed();
        edit.accept(seed);
        server = TestSupport.restartServer(server, seed);
    }

    /**
     * The index is a position in the seed's users array, not an id; in this seed, index 4 is the
     * user that the sync assertions read back as id 5.
     */
    private static JsonObject user(JsonObject seed, int index) {
        return seed.getAsJsonArray("users").get(index).getAsJsonObject();
    }

    /** The dashboard's own avatar opens the signed-in user's profile; its overflow menu is tapped. */
    private static BeldaraProfileFragment tapOwnProfileMenu(BeldaraMainActivity main, int item) {
        // Idling for a second lets navigation reach the profile before its fragment is looked up.
        main.findViewById(R.id.buttonProfile).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The profile is the primary navigation fragment of the nav host's child fragment manager,
        // not of the activity's own manager.
        Fragment host = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        BeldaraProfileFragment profile = (BeldaraProfileFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        profile.requireView().findViewById(R.id.menu_overflow).performClick();
        // The overflow menu shows as a popup whose content view is either the ListView itself or a
        // group holding it as its first child.
        View shown = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = shown instanceof ListView ? (ListView) shown : (ListView) ((ViewGroup) shown).getChildAt(0);
        // Every adapter item whose menu id matches is clicked, using a row view built by the
        // adapter's getView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return profile;
    }

    @Test
    public void backgroundSyncStoresEveryUserTheChangesAndRemovesADeletedGroup() throws Exception {
        TestSupport.signInToMain("alice@acme.example", "alice123");
        // The seed holds 12 users, and the first sign-in stores them all.
        assertEquals(12, new UserHelper().countOfEntities(null, null));

        // A current updated_at marks the new and edited users as changed after the first sync
        // stored the originals.
        String now = Instant.now().toString();
        changeServer(seed -> {
            // Copying an existing user supplies every other field, and the new id, email and first
            // name make it a distinct person.
            JsonObject added = user(seed, 4).deepCopy();
            added.addProperty("id", 14);
            added.addProperty("email", "nora@acme.example");
            added.addProperty("first_name", "Nora");
            added.addProperty("updated_at", now);
            seed.getAsJsonArray("users").add(added);
            user(seed, 4).addProperty("job_title", "Staff Engineer");
            user(seed, 4).addProperty("updated_at", now);
            // The group at index 7 leaves the list and id 32 enters the deleted groups as an [id,
            // time] pair; the assertions expect group 32 removed and group 31 kept.
            seed.getAsJsonArray("groups").remove(7);
            JsonArray deleted = new JsonArray();
            deleted.add(32);
            deleted.add(now);
            seed.getAsJsonObject("deleted").getAsJsonArray("groups").add(deleted);
        });
        // Signs in again on the restarted server before the sync runs.
        TestSupport.signIn("alice@acme.example", "alice123");

        TestSupport.runSync(BeldaraSyncService.class, TestSupport.PROVIDER_AUTHORITY);
        // 12 seeded users plus the one added gives 13, which shows new users are inserted as well
        // as existing ones updated.
        assertEquals(13, new UserHelper().countOfEntities(null, null));
        assertEquals("Nora", new UserHelper().get(14L).getFirst_name());
        assertEquals("Staff Engineer", new UserHelper().get(5L).getJob_title());
        assertNull(new GroupHelper().get(32L));
        assertEquals("Design Guild", new GroupHelper().get(31L).getName());
    }

    @Test
    public void syncContactsFromTheProfileWritesTheCompanysPeopleIntoContacts() throws Exception {
        // Registers Contacts under the real contacts authority, so the app's contact reads and
        // writes reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // the device's sync manager takes the app's sync requests (Robolectric has none)
        List<SyncRequest> requested = new ArrayList<>();
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", Proxy.newProxyInstance(
                IContentService.class.getClassLoader(), new Class<?>[]{IContentService.class}, (proxy, method, args) -> {
                    // Every IContentService call returns null; only sync calls are recorded, so
                    // the app's sync request can be checked afterwards.
                    if (method.getName().equals("sync")) requested.add((SyncRequest) args[0]);
                    return null;
                }));
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        tapOwnProfileMenu(main, R.id.menu_sync);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the user grants the contacts permissions that the app asked for
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Each 0 in the results is PackageManager.PERMISSION_GRANTED, one entry per permission in
        // the request.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, new int[]{0, 0});
        assertTrue(PrefsUtils.getIsSyncEnabled());
        // The requested sync targets the contacts authority under an account named after the
        // company.
        assertTrue(requested.stream().anyMatch(r -> r.getProvider().equals(ContactsContract.AUTHORITY)
                && r.getAccount().name.equals("Acme Robotics")));

        // Runs the contact sync service directly; the 12 raw contacts awaited next are one per
        // seeded user.
        TestSupport.runSync(BeldaraContactSyncService.class, ContactsContract.AUTHORITY);
        await(() -> count(ContactsContract.RawContacts.CONTENT_URI) == 12);
        // In a StructuredName row, data3 is the family name and data2 the given name, so the query
        // finds the row by family name and reads the given name.
        try (Cursor names = main.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data2"},
                "mimetype=? AND data3=?", new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Lindqvist"}, null)) {
            assertTrue(names.moveToFirst());
            assertEquals("Emma", names.getString(0));
        }
    }

    /**
     * Counts only rows under the app's account type, so the result reflects the contacts the app
     * itself wrote.
     */
    private static int count(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, "account_type=?",
                new String[]{Constants.ACCOUNT_TYPE}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theReportDatesJobNotifiesAReportsBirthdayOnceAndOpensTheProfile() throws Exception {
        // Keeps today's month and day in a past year, so the stored date is a birthday falling
        // today.
        String today = LocalDate.now().withYear(1990).toString();
        changeServer(seed -> {
            user(seed, 1).addProperty("birth_date", today); // Ben reports to Alice
            user(seed, 1).addProperty("start_date", LocalDate.now().withYear(2015).toString()); // and joined on this day
            user(seed, 4).addProperty("birth_date", today); // Emma does not
        });
        // the first start of the main screen asks, as Alice has reports
        TestSupport.signInToMain("alice@acme.example", "alice123");
        Application app = RuntimeEnvironment.getApplication();
        // The question appears as a popup, so the test waits until Robolectric has recorded one.
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Answering yes schedules the job, and the first pending job is then checked to be the
        // report-dates service.
        popup.getContentView().findViewById(R.id.notify_yes).performClick();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await(() -> !scheduler.getAllPendingJobs().isEmpty());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(ReportDatesJobService.class.getName(), job.getService().getClassName());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runJob(job);
        // his birthday and his work anniversary: neither notice replaces the other
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // The one report with both dates today yields exactly two notices, and the non-report with
        // a birthday today yields none.
        assertEquals(2, posted.size());
        Notification birthday = posted.stream().filter(n -> shadowOf(n).getContentTitle().toString().endsWith("birthday")).findFirst().get();
        Notification anniversary = posted.stream().filter(n -> shadowOf(n).getContentTitle().toString().contains("anniversary")).findFirst().get();
        assertTrue(shadowOf(birthday).getContentTitle().toString().contains("Ben"));
        // After cancelling, a second run of the same job posts nothing, so already-notified dates
        // are not posted again.
        notifications.cancelAll();
        runJob(job);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Both notices are re-posted, one under a plain id and one under a tag, so the last
        // assertion can show that opening the profile clears both.
        notifications.notify(2, birthday);
        notifications.notify("anniversary", 2, anniversary);
        // The birthday's content intent is taken from its PendingIntent and used to start the main
        // activity as a tap would.
        Intent open = shadowOf(birthday.contentIntent).getSavedIntent();
        BeldaraMainActivity profile = Robolectric.buildActivity(BeldaraMainActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment shown = profile.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof BeldaraProfileFragment);
        // The profile opened is the report's, whose user_id argument is 2.
        assertEquals(2L, shown.requireArguments().getLong("user_id"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Builds a fresh service for each run, starts it with the scheduled job's id and extras, and
     * polls until it reports the job finished.
     */
    private static void runJob(JobInfo job) {
        ReportDatesJobService service = Robolectric.buildService(ReportDatesJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0,
                true, false, false, null, null, null));
        await(() -> shadowOf(service).getIsJobFinished());
    }

    @Test
    public void signOutFromTheProfileRemovesTheAccountAndOpensLogin() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        // Signing in leaves exactly one account of the app's type, which the sign-out must remove.
        assertEquals(1, AccountManager.get(main).getAccountsByType(Constants.ACCOUNT_TYPE).length);
        tapOwnProfileMenu(main, R.id.menu_sign_out);
        // login opens in a cleared task: the system tears down the main screen (not idled here)
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the login intent is what takes the main screen out of the
        // back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, AccountManager.get(main).getAccountsByType(Constants.ACCOUNT_TYPE).length);
        // After sign-out the token is gone and the users table is empty, so no signed-in data
        // remains.
        assertTrue(PrefsUtils.getApiToken() == null || PrefsUtils.getApiToken().isEmpty());
        assertEquals(0, new UserHelper().countOfEntities(null, null));
    }

    /** An in-memory contacts provider, as a device has one (Robolectric has none): raw contacts and their data rows. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database that lives as long as this provider
            // instance.
            db = SQLiteDatabase.create(null);
            // Table names match the first path segment of the contacts URIs used, raw_contacts for
            // RawContacts and data for Data, which lets table() route each call.
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, sync1 TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT,"
                    + " data2 TEXT, data3 TEXT, data4 TEXT)");
            return true;
        }

        /**
         * Only the first path segment picks the table; any appended id is ignored, so selections
         * must name rows themselves.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with the new row id appended, as a real provider's insert
            // does.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are reported; the calls made here do not need them.
            return null;
        }
    }
}
