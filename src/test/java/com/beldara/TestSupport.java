package com.beldara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.GraphHelper;
import com.beldara.sdk.api.models.OAuthResponse;
import com.beldara.sync.BeldaraSyncService;
import com.beldara.ui.modules.login.LoginActivity;
import com.beldara.ui.navigation.BeldaraMainActivity;
import com.beldara.utils.Constants;
import com.beldara.utils.UIUtils;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.segment.analytics.Analytics;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The stand-in server on a free loopback port, pointed at by the app's beldara.server setting; Volley's delivery awaited. */
public final class TestSupport {
    public static final String PROVIDER_AUTHORITY = "com.beldara.sdk.providers.BeldaraContentProvider";
    private static final String SEED = "stubs/standin/server/seed.json";

    private TestSupport() {
    }

    public static StandInServer startServer() throws Exception {
        // a normal permission: a device grants it at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Robolectric creates a manifest provider only on its first query; a device creates it at start
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Segment's client and its dispatcher thread live in a static: each test gets its own
        Analytics earlier = ReflectionHelpers.getStaticField(Analytics.class, "singleton");
        ReflectionHelpers.setStaticField(Analytics.class, "singleton", null);
        if (earlier != null) {
            earlier.shutdown();
        }
        // endless animations of earlier tests' screens (the main thread's AnimationHandler) would keep frames coming
        Object animations = ReflectionHelpers.callStaticMethod(Class.forName("android.animation.AnimationHandler"), "getInstance");
        ((List<?>) ReflectionHelpers.getField(animations, "mAnimationCallbacks")).clear();
        // the org charts of earlier tests listen to graph saves through a static list
        Field listeners = GraphHelper.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        // the sync's times of the last test's process live in statics: this one starts unsynced
        for (Field synced : UIUtils.class.getDeclaredFields()) {
            if (synced.getName().endsWith("SyncedAt")) {
                synced.setAccessible(true);
                synced.set(null, null);
            }
        }
        StandInServer server = StandInServer.start(0, Paths.get(SEED));
        System.setProperty("beldara.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    public static void stopServer(StandInServer server) {
        System.clearProperty("beldara.server");
        server.stop();
    }

    /** The stand-in server's seed data, to edit for a test. */
    public static JsonObject seed() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Restarts the stand-in server on its port with the given seed data (tokens are lost: sign in again). */
    public static StandInServer restartServer(StandInServer server, JsonObject seed) throws Exception {
        Path changed = Files.createTempFile("seed", ".json");
        Files.write(changed, seed.toString().getBytes(StandardCharsets.UTF_8));
        int port = server.port();
        server.stop();
        return StandInServer.start(port, changed);
    }

    /** Runs the main looper (where Volley delivers) until done, for at most 20 s. */
    public static void await(BooleanSupplier done) {
        await(() -> shadowOf(Looper.getMainLooper()).idle(), done);
    }

    /** Repeats step (a turn of the main looper) until done, for at most 20 s. */
    public static void await(Runnable step, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            step.run();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The first view under root that shows exactly text (visible or not), or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs in through the app's api and keeps the token where the app's requests read it. */
    public static void signIn(String email, String password) {
        AtomicReference<OAuthResponse> token = new AtomicReference<>();
        BeldaraApplication.get().getApi().loginUser(email, password, token::set, error -> { throw new AssertionError(error); });
        await(() -> token.get() != null);
        PrefsUtils.setApiToken(token.get().getAccess_token());
    }

    /**
     * The sync manager's part, which Robolectric lacks, for a sync that the app requested: binds the
     * app's sync service, starts its adapter's sync through the binder for the app's account and the
     * authority, and runs the main looper until the adapter has finished and the api has no
     * request left.
     */
    public static void runSync(Class<? extends Service> service, String authority) throws Exception {
        Set<?> inFlight = requestsInFlight();
        CountDownLatch finished = new CountDownLatch(1);
        Intent bind = new Intent("android.content.SyncAdapter").setClass(RuntimeEnvironment.getApplication(), service);
        String name = PrefsUtils.getSelectedCompanyName();
        Account account = new Account(TextUtils.isEmpty(name) ? Constants.ACCOUNT_NAME : name, Constants.ACCOUNT_TYPE);
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(service, bind).create().get().onBind(bind));
        // the sync manager calls as the system
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, authority, account, extras);
        ShadowBinder.setCallingUid(Process.myUid());
        await(() -> finished.getCount() == 0 && inFlight.isEmpty());
    }

    /** The api's requests not finished yet. */
    public static Set<?> requestsInFlight() throws Exception {
        Field queue = BeldaraApplication.get().getApi().getClass().getDeclaredField("mQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        return (Set<?>) current.get(queue.get(BeldaraApplication.get().getApi()));
    }

    /**
     * Signs in on the login screen as a user does, opens the main screen that the first sync
     * starts, and runs the sync that it requested as the device does (every user is stored then).
     */
    public static BeldaraMainActivity signInToMain(String email, String password) throws Exception {
        return signInToMain(email, password, true);
    }

    /** As above; without sync, the main screen holds what the first sync stored. */
    public static BeldaraMainActivity signInToMain(String email, String password, boolean sync) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // the first sync's last answers (the org chart's) are stored before the main screen starts
        Set<?> inFlight = requestsInFlight();
        await(inFlight::isEmpty);
        BeldaraMainActivity main = Robolectric.buildActivity(BeldaraMainActivity.class, next).setup().get();
        if (sync) {
            runSync(BeldaraSyncService.class, PROVIDER_AUTHORITY);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }
}
