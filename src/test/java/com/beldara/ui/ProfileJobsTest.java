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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.TestSupport;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.sdk.api.models.User;
import com.beldara.ui.modules.editprofile.BeldaraProfileEditFragment;
import com.beldara.ui.modules.profile.BeldaraProfileFragment;
import com.beldara.ui.navigation.BeldaraMainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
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
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileJobsTest {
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
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The profile shown in the current tab, once its rows are built. */
    private static BeldaraProfileFragment profile(BeldaraMainActivity main) {
        BeldaraProfileFragment profile = (BeldaraProfileFragment) shown(main);
        await(() -> profile.recyclerView.getAdapter() != null);
        return profile;
    }

    /** The texts of the visible views under view, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The row of the list that shows that text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The edit screen's text field under that title. */
    private static EditText field(BeldaraProfileEditFragment edit, String title) {
        RecyclerView list = edit.requireView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (title.contentEquals(((TextView) row.getChildAt(0)).getText())) return (EditText) row.getChildAt(1);
        }
        throw new AssertionError("no field " + title + " in " + texts(list));
    }

    private static User serverUser(long id) {
        AtomicReference<User> user = new AtomicReference<>();
        BeldaraApplication.get().getApi().getUser(String.valueOf(id), user::set, error -> { throw new AssertionError(error); });
        await(() -> user.get() != null);
        return user.get();
    }

    @Test
    public void aColleaguesProfileFromASearchHitShowsItsTabsAndLeadsOn() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        shown(main).requireView().findViewById(R.id.search_button).performClick();
        Fragment search = shown(main);
        ((EditText) search.requireView().findViewById(R.id.floating_search_view)).setText("Emma");
        RecyclerView hits = search.requireView().findViewById(R.id.recyclerView);
        await(() -> texts(hits).contains("Senior Software Engineer"));
        System.out.println("HITS " + texts(hits));
        row(hits, "Emma Lindqvist").performClick();
        BeldaraProfileFragment emma = profile(main);
        System.out.println("CONTACTS " + texts(emma.requireView()));
        for (int tab : new int[]{R.id.aboutSectionTab, R.id.recognitionSectionTab, R.id.reportsSectionTab}) {
            emma.requireView().findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("TAB " + texts(emma.recyclerView));
        }
    }

    @Test
    public void editedFieldsAreSavedAndTheSocialLinksStay() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        shown(main).requireView().findViewById(R.id.buttonProfile).performClick();
        profile(main).requireView().findViewById(R.id.profile_btn_edit).performClick();
        BeldaraProfileEditFragment edit = (BeldaraProfileEditFragment) shown(main);

        // an emptied required field can't be saved
        edit.requireView().findViewById(R.id.generalSectionTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        field(edit, "First name").setText("");
        Button save = edit.requireView().findViewById(R.id.btn_save);
        assertFalse(save.isEnabled());
        field(edit, "First name").setText("Alice");
        assertTrue(save.isEnabled());

        edit.requireView().findViewById(R.id.contactSectionTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        field(edit, "Mobile phone").setText("+351 910 123 456");
        save.performClick();
        await(() -> shown(main) instanceof BeldaraProfileFragment);
        BeldaraProfileFragment profile = profile(main);
        // the profile shows the new number and still the LinkedIn link; the database and the server hold the number
        await(() -> texts(profile.recyclerView).contains("+351 910 123 456"));
        assertTrue(texts(profile.recyclerView).contains("LinkedIn"));
        assertEquals("+351 910 123 456", new UserHelper().get(1L).getPhone());
        assertEquals("+351 910 123 456", serverUser(1).getPhone());
    }

    @Test
    public void anAvatarPickedFromTheGalleryIsUploadedAsTheNewAvatar() throws Exception {
        BeldaraMainActivity main = TestSupport.signInToMain("alice@acme.example", "alice123");
        String before = new UserHelper().get(1L).getAvatar_urls().get("large");
        shown(main).requireView().findViewById(R.id.buttonProfile).performClick();
        profile(main).requireView().findViewById(R.id.profile_btn_edit).performClick();
        BeldaraProfileEditFragment edit = (BeldaraProfileEditFragment) shown(main);

        edit.requireView().findViewById(R.id.header_profile_image).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        BufferedImage red = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) red.setRGB(x, y, 0xE02020);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(red, "jpg", jpeg);
        Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(main.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        // the app stores the new avatar address the server answers, and the server serves the picked picture there
        await(() -> !before.equals(new UserHelper().get(1L).getAvatar_urls().get("large")));
        String after = new UserHelper().get(1L).getAvatar_urls().get("large");
        assertEquals(after, serverUser(1).getAvatar_urls().get("large"));
        try (InputStream in = new URL(after).openStream()) {
            BufferedImage got = ImageIO.read(in);
            assertEquals(32, got.getWidth());
            int rgb = got.getRGB(16, 16);
            assertTrue(Integer.toHexString(rgb), (rgb & 0xFF0000) > 0xC00000 && (rgb & 0xFF00) < 0x4000);
        }
    }
}
