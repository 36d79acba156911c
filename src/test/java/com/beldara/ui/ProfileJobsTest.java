/*
 * Exercises profile jobs end to end under Robolectric, from the main screen against a local server
 * restarted for each test. Tests reach profiles through company search hits, the contact sheet or
 * the user's own profile button, then read a profile's tabs back as lists of visible texts. They
 * cover the overflow menu (ping, vCard sharing), the edit form and the avatar upload. Outcomes are
 * checked on screen, in the local user database through UserHelper, and on the server through the
 * app's API client or reflection into the server's private store. Most steps await asynchronous
 * loads or requests in flight, because the network runs off the main looper.
 */
package com.beldara.ui;

import static com.beldara.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.TestSupport;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.sdk.api.models.User;
import com.beldara.ui.modules.editprofile.BeldaraProfileEditFragment;
import com.beldara.ui.modules.group.BeldaraGroupFragment;
import com.beldara.ui.modules.profile.BeldaraProfileFragment;
import com.beldara.ui.navigation.BeldaraMainActivity;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The very tall screen lets profile and edit lists lay out all of their rows, since the helpers
 * only read attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileJobsTest {
    /**
     * One test replaces this with a restarted server; the field is updated so that stopServer
     * stops the one that is actually running.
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

    /** The fragment shown in the current tab. */
    private static Fragment shown(BeldaraMainActivity main) {
        // Idling first commits any pending fragment transactions, so the current tab's latest
        // screen is returned rather than the one before a click.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The profile shown in the current tab, once its rows are built. */
    private static BeldaraProfileFragment profile(BeldaraMainActivity main) {
        BeldaraProfileFragment profile = (BeldaraProfileFragment) shown(main);
        // The profile sets its adapter only after its data arrives, so the rows are read after
        // that.
        await(() -> profile.recyclerView.getAdapter() != null);
        return profile;
    }

    /** The texts of the visible views under view, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty TextViews are skipped and hidden subtrees give nothing; texts come out depth-first
        // in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The row of the list that shows that text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // List.contains compares whole strings, so the text must equal one visible text
            // exactly, not merely be part of it.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The list of hits that the company search shows for the query, once it shows one. */
    private static RecyclerView searchHits(BeldaraMainActivity main, String query) {
        shown(main).requireView().findViewById(R.id.search_button).performClick();
        Fragment search = shown(main);
        ((EditText) search.requireView().findViewById(R.id.floating_search_view)).setText(query);
        RecyclerView hits = search.requireView().findViewById(R.id.recyclerView);
        // Matches on the joined list's string form, so a hit containing the query anywhere, in the
        // same letter case, ends the wait.
        await(() -> texts(hits).toString().contains(query));
        return hits;
    }

    /** Checks a profile tab and returns its rows' texts. */
    private static List<String> tab(BeldaraProfileFragment profile, int tab) {
        profile.requireView().findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return texts(profile.recyclerView);
    }

    /** The n texts after the heading (or the first n when heading is null). */
    private static List<String> after(List<String> texts, String heading, int n) {
        assertTrue(heading + " in " + texts, heading == null || texts.contains(heading));
        // Uses the heading's first occurrence. For [Languages, Swedish, English] with heading
        // Languages and n=2, at is 1 and the result is the sublist from 1 to 3.
        int at = heading == null ? 0 : texts.indexOf(heading) + 1;
        // Fails with the full text list rather than letting subList throw an index exception when
        // fewer than n texts follow.
        assertTrue(texts.toString(), at + n <= texts.size());
        return texts.subList(at, at + n);
    }

    /** Taps the item of the profile's overflow menu. */
    private static void overflow(BeldaraProfileFragment profile, String item) {
        profile.requireView().findViewById(R.id.menu_overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu opens as a popup window, found as the application's latest one; its adapter
        // items are MenuItems.
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                // The position is also passed as the item id; the view argument is null because
                // the click listener here needs only the position.
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        // The instanceof check in the loop condition makes a leaf view return null straight away.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** The edit screen's text field under that title. */
    private static EditText field(BeldaraProfileEditFragment edit, String title) {
        RecyclerView list = edit.requireView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Each edit row is taken to be a ViewGroup with the title TextView first and the
            // EditText second; any other shape fails with a ClassCastException.
            if (title.contentEquals(((TextView) row.getChildAt(0)).getText())) return (EditText) row.getChildAt(1);
        }
        throw new AssertionError("no field " + title + " in " + texts(list));
    }

    private static User serverUser(long id) {
        AtomicReference<User> user = new AtomicReference<>();
        // Asks the server through the app's own API client. The error callback throws an
        // AssertionError on whichever thread delivers it, and await polls until the success
        // callback has stored a user.
        BeldaraApplication.get().getApi().getUser(String.valueOf(id), user::set, error -> { throw new AssertionError(error); });
        await(() -> user.get() != null);
        return user.get();
    }

    @Test
    public void aColleaguesProfileFromASearchHitShowsItsTabsAndLeadsOnToProfilesAndGroups() throws Exception {
        JsonObject seed = TestSupport.seed();
        // Emma's birthday is today (in a leap year, so that 29 February exists too)
        seed.getAsJsonArray("users").get(4).getAsJsonObject().addProperty("birth_date", LocalDate.now().withYear(1992).toString());
        // The server is restarted with the changed seed before sign-in, so the app loads the
        // edited user.
        server = TestSupport.restartServer(server, seed);
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        row(searchHits(main, "Emma"), "Emma Lindqvist").performClick();
        BeldaraProfileFragment emma = profile(main);
        assertTrue(texts(emma.requireView()).containsAll(Arrays.asList("Emma Lindqvist", "Senior Software Engineer",
                "Berlin Office • Started October 1, 2015", "Working from home today", "emma@acme.example", "GitHub", "Twitter",
                "Birthday", "Wishing Emma a Happy Birthday!")));
        // The about tab lists the languages right after their heading, in seed order.
        assertEquals(Arrays.asList("Swedish", "English"), after(tab(emma, R.id.aboutSectionTab), "Languages", 2));
        assertEquals(Arrays.asList("Thanks for shipping the new app release!", "Alice Moreau"),
                after(tab(emma, R.id.recognitionSectionTab), null, 2));
        List<String> reports = tab(emma, R.id.reportsSectionTab);
        assertEquals(Arrays.asList("Engineering"), after(reports, "Department", 1));
        assertEquals(Arrays.asList("Dev Patel"), after(reports, "Reports To", 1));
        assertTrue(reports.containsAll(Arrays.asList("Platform Team", "Design Guild")));

        // her manager's row leads to his profile, and a team row there to the team's page
        row(emma.recyclerView, "Dev Patel").performClick();
        // Waits for the navigation to replace her profile before profile() casts the shown
        // fragment.
        await(() -> shown(main) != emma);
        BeldaraProfileFragment dev = profile(main);
        // The manager's header shows his nickname in quotes inside his full name.
        assertTrue(texts(dev.requireView()).contains("Dev \"DP\" Patel"));
        tab(dev, R.id.reportsSectionTab);
        row(dev.recyclerView, "Platform Team").performClick();
        await(() -> shown(main) instanceof BeldaraGroupFragment);
        // The group page loads asynchronously, so its title and member names are awaited rather
        // than asserted once.
        await(() -> texts(shown(main).requireView()).containsAll(Arrays.asList("Platform Team", "Emma Lindqvist", "Farid Haddad")));
    }

    @Test
    public void aManagersReportsTabListsTheSharedRoleOfHisReportsOnce() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        row(searchHits(main, "Hugo"), "Hugo Martin").performClick();
        BeldaraProfileFragment hugo = profile(main);
        List<String> reports = tab(hugo, R.id.reportsSectionTab);
        // Jonas and Keiko share the role: it is listed, they are not listed again
        assertEquals(Arrays.asList("Jonas Weber & Keiko Sato", "Support Specialist"), after(reports, "Direct Reports", 2));
        assertFalse(reports.contains("Jonas Weber") || reports.contains("Keiko Sato"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPingToAColleagueIsStoredByTheServer() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        row(searchHits(main, "Emma"), "Emma Lindqvist").performClick();
        BeldaraProfileFragment emma = profile(main);
        overflow(emma, "Ping");
        Fragment ping = shown(main);
        EditText message = ping.requireView().findViewById(R.id.tv_ping_message);
        View send = ping.requireView().findViewById(R.id.menu_send_ping);
        // what the server keeps (it serves no list of messages)
        Field store = StandInServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field messages = store.getType().getDeclaredField("messages");
        messages.setAccessible(true);
        // kept is fetched once and checked after the send, so these assertions depend on it being
        // the very list the server adds to.
        List<JsonObject> kept = (List<JsonObject>) messages.get(store.get(server));
        // Go on the keyboard with no message sends nothing
        message.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Waits for the app's requests to finish, so that an empty list really means nothing was
        // sent.
        await(TestSupport.requestsInFlight()::isEmpty);
        assertTrue(kept.isEmpty());
        message.setText("a");
        // Send stays disabled for the one-letter message and turns on for the longer one.
        assertFalse(send.isEnabled());
        message.setText("Lunch at noon?");
        assertTrue(send.isEnabled());
        send.performClick();
        // Go right after the tap sends nothing more
        message.onEditorAction(EditorInfo.IME_ACTION_GO);
        await(() -> shown(main) == emma);
        await(TestSupport.requestsInFlight()::isEmpty);
        assertEquals(1, kept.size());
        assertEquals(emma, shown(main));
        assertEquals("Ping sent", ShadowToast.getTextOfLatestToast());

        JsonObject sent = kept.get(0);
        assertEquals("Lunch at noon?", sent.get("message").getAsString());
        // The recipient is the profile's user and the sender is the signed-in user, id 1 as used
        // elsewhere in this file.
        assertEquals(5, sent.get("recipient_id").getAsLong());
        assertEquals(1, sent.get("sender_id").getAsLong());
    }

    @Test
    public void aLongPressShowsTheContactSheetWhichLeadsToTheProfileThatSharesTheVCard() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        row(searchHits(main, "Emma"), "Emma Lindqvist").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on a hit opens the contact sheet on the activity's own fragment manager,
        // under the tag "contact_modal".
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("contact_modal");
        assertTrue(texts(sheet.requireView()).containsAll(Arrays.asList("Emma Lindqvist", "Senior Software Engineer", "emma@acme.example")));

        sheet.requireView().findViewById(R.id.user_view).performClick();
        await(() -> shown(main) instanceof BeldaraProfileFragment);
        BeldaraProfileFragment emma = profile(main);
        assertTrue(texts(emma.requireView()).contains("Emma Lindqvist"));

        overflow(emma, "Share contact");
        // Sharing starts a chooser whose EXTRA_INTENT carries the share intent with the vCard
        // text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/x-vcard", share.getType());
        String vcard = share.getStringExtra(Intent.EXTRA_TEXT);
        // Each line is a substring check; "ORG:" only requires that the field is present.
        for (String line : new String[]{"BEGIN:VCARD", "FN:Emma Lindqvist", "N:Lindqvist;Emma", "emma@acme.example", "TITLE:Senior Software Engineer", "ORG:"}) {
            assertTrue(vcard, vcard.contains(line));
        }
    }

    @Test
    public void editedFieldsAreSavedAndTheSocialLinksStay() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        // The main screen's profile button opens the signed-in user's own profile, and its edit
        // button opens the form.
        shown(main).requireView().findViewById(R.id.buttonProfile).performClick();
        profile(main).requireView().findViewById(R.id.profile_btn_edit).performClick();
        BeldaraProfileEditFragment edit = (BeldaraProfileEditFragment) shown(main);

        // an emptied required field can't be saved
        edit.requireView().findViewById(R.id.generalSectionTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Emptying the first name disables save, and typing a name enables it again, without any
        // tap.
        field(edit, "First name").setText("");
        Button save = edit.requireView().findViewById(R.id.btn_save);
        assertFalse(save.isEnabled());
        field(edit, "First name").setText("Alice");
        assertTrue(save.isEnabled());

        edit.requireView().findViewById(R.id.contactSectionTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The phone field sits under the contact tab, which must be selected before field() can
        // find it.
        field(edit, "Mobile phone").setText("+351 910 123 456");
        save.performClick();
        await(() -> shown(main) instanceof BeldaraProfileFragment);
        BeldaraProfileFragment profile = profile(main);
        // the profile shows the new number and still the LinkedIn link; the database and the server hold the number
        await(() -> texts(profile.recyclerView).contains("+351 910 123 456"));
        assertTrue(texts(profile.recyclerView).contains("LinkedIn"));
        // Checks both the local database row of user 1 and the server's copy of that user.
        assertEquals("+351 910 123 456", new UserHelper().get(1L).getPhone());
        assertEquals("+351 910 123 456", serverUser(1).getPhone());
    }

    @Test
    public void anAvatarPickedFromTheGalleryIsUploadedAsTheNewAvatar() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        // The local avatar URL before the upload, so the wait below can spot the change.
        String before = new UserHelper().get(1L).getAvatar_urls().get("large");
        shown(main).requireView().findViewById(R.id.buttonProfile).performClick();
        profile(main).requireView().findViewById(R.id.profile_btn_edit).performClick();
        BeldaraProfileEditFragment edit = (BeldaraProfileEditFragment) shown(main);

        edit.requireView().findViewById(R.id.header_profile_image).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Tapping the header image asks for storage permission. The test grants it and calls
        // onRequestPermissionsResult itself.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the picker dialog is the gallery choice, shown by the ACTION_PICK intent it
        // starts.
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        BufferedImage red = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        // A 32 by 32 image filled with one red colour, encoded as JPEG and served through the
        // content resolver at the picked URI.
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) red.setRGB(x, y, 0xE02020);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(red, "jpg", jpeg);
        Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(main.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        // Returns the picked URI as the activity result, which starts the upload.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        // the app stores the new avatar address the server answers, and the server serves the picked picture there
        await(() -> !before.equals(new UserHelper().get(1L).getAvatar_urls().get("large")));
        String after = new UserHelper().get(1L).getAvatar_urls().get("large");
        // back on the profile, the Contacts tab keeps the LinkedIn link
        edit.requireView().findViewById(R.id.btn_cancel).performClick();
        await(() -> shown(main) instanceof BeldaraProfileFragment);
        assertTrue(tab(profile(main), R.id.contactSectionTab).contains("LinkedIn"));
        assertEquals(after, serverUser(1).getAvatar_urls().get("large"));
        // The picture is fetched from the new URL on the server.
        try (InputStream in = new URL(after).openStream()) {
            BufferedImage got = ImageIO.read(in);
            assertEquals(32, got.getWidth());
            int rgb = got.getRGB(16, 16);
            // The masks keep the red byte above 0xC0 and the green byte below 0x40, bounds wide
            // enough for JPEG's lossy colours at the centre pixel.
            assertTrue(Integer.toHexString(rgb), (rgb & 0xFF0000) > 0xC00000 && (rgb & 0xFF00) < 0x4000);
        }
    }
}
