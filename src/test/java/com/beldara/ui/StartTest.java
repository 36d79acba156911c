/*
 * Robolectric tests of how the app starts: the splash with no account, a successful sign-in, a
 * wrong password, and a sign-in whose privacy consent is declined. Each test gets a fresh server
 * from TestSupport.startServer and stops it afterwards. Robolectric records the activities an
 * activity starts instead of launching them, so each test waits with await until the shadow has
 * recorded one. It then checks that intent's target class, and builds the next screen itself from
 * the intent when it needs to go on.
 */
package com.beldara.ui;

import static com.beldara.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.beldara.BeldaraApplication;
import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.TestSupport;
import com.beldara.sdk.api.helpers.UserHelper;
import com.beldara.ui.modules.login.GDPRConsentWebView;
import com.beldara.ui.modules.login.LoginActivity;
import com.beldara.ui.modules.splashscreen.BeldaraSplashScreen;
import com.beldara.ui.navigation.BeldaraMainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set in startServer before each test and handed back to TestSupport.stopServer after it.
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

    private static LoginActivity signIn(String email, String password) {
        // setup() drives create, start, resume and visible, so the form's views exist before they
        // are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The sign-in is asynchronous: callers wait on the returned activity's shadow for a
        // started activity or a shown error.
        login.findViewById(R.id.btn_sign_in).performClick();
        return login;
    }

    @Test
    public void withoutAnAccountTheSplashOpensLogin() {
        BeldaraSplashScreen splash = Robolectric.buildActivity(BeldaraSplashScreen.class).setup().get();
        // peek leaves the recorded intent queued, so the wait does not consume it; the get on the
        // next line does.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInSyncsTheCompanyAndOpensTheMainScreenWithItsTabs() throws Exception {
        LoginActivity login = signIn("alice@acme.example", "alice123");
        // Waits until the login has started the main screen; the intent is taken off the queue on
        // the next line.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BeldaraMainActivity.class.getName(), next.getComponent().getClassName());
        // the org chart's answers are part of the sync: none comes after the main screen, which starts once
        await(TestSupport.requestsInFlight()::isEmpty);
        // The main intent was already taken, so a null here means no second start of the main
        // screen was queued while the sync's other requests finished.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The synced user with id 1 and the status types are read from the app's local helpers, so
        // these checks show the sync stored data and did not only navigate.
        assertEquals("Alice", new UserHelper().get(1L).getFirst_name());
        assertEquals(4, BeldaraApplication.get().getStatusTypeHelper().getAll().size());

        // The main screen is built from the intent the login made, so any extras it carries reach
        // the activity.
        BeldaraMainActivity main = Robolectric.buildActivity(BeldaraMainActivity.class, next).setup().get();
        // Runs the tasks posted during setup, which are needed before the tab visibility below can
        // be checked.
        ShadowLooper.idleMainLooper();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        assertTrue(tabs.getMenu().findItem(R.id.dashboard_graph).isVisible());
        assertTrue(tabs.getMenu().findItem(R.id.calendar_graph).isVisible());
        assertTrue(tabs.getMenu().findItem(R.id.org_chart_graph).isVisible());
        // Alice has played: her game tab is the leaderboard, not the welcome
        assertTrue(tabs.getMenu().findItem(R.id.who_s_who_leaderboard_graph).isVisible());
        assertFalse(tabs.getMenu().findItem(R.id.who_s_who_welcome_graph).isVisible());
    }

    @Test
    public void aWrongPasswordStaysOnLoginWithAnError() {
        LoginActivity login = signIn("alice@acme.example", "wrong");
        TextView error = login.findViewById(R.id.tv_login_error);
        // The error label becomes visible only once the failed response is handled, so the test
        // waits for it instead of checking at once.
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_error_credentials), error.getText().toString());
        // Nothing started and the login not finishing together show that the user stays on the
        // form.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void declinedConsentLeadsBackToLogin() {
        // Liam has not accepted the privacy policy: signing in asks for it first
        LoginActivity login = signIn("liam@acme.example", "liam123");
        // The consent screen is started for a result, so it is recorded in the for-result queue
        // and not the plain one.
        await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // the splash's own request is awaited below, not this one
        shadowOf(login).clearNextStartedActivities();

        // The controller is kept so the splash can be paused while consent covers it and resumed
        // after the result arrives.
        ActivityController<BeldaraSplashScreen> controller = Robolectric.buildActivity(BeldaraSplashScreen.class).setup();
        BeldaraSplashScreen splash = controller.get();
        await(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        // The consent intent comes from the splash's own start, not the login's, and is used both
        // for the assertion and to build the page.
        Intent consent = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).clearNextStartedActivities();
        // the consent screen covers the splash until its result comes back
        controller.pause();
        assertEquals(GDPRConsentWebView.class.getName(), consent.getComponent().getClassName());

        GDPRConsentWebView page = Robolectric.buildActivity(GDPRConsentWebView.class, consent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The client gets the custom-scheme link the page loads on decline; the two asserts after
        // it show that the page finishes with RESULT_CANCELED.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("com.beldara://privacy_declined"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        // receiveResult hands the cancelled result to the splash's result callback under the same
        // intent it started, before the splash is resumed.
        shadowOf(splash).receiveResult(consent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the resume after the result starts nothing more: no second consent or login
        long settled = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > settled);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Builds a bare request for shouldOverrideUrlLoading in which only the URL carries data: it is
     * a main-frame GET that has a gesture and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
