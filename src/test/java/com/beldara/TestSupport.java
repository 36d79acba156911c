package com.beldara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.OAuthResponse;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The stand-in server on a free loopback port, pointed at by the app's beldara.server setting; Volley's delivery awaited. */
public final class TestSupport {
    private TestSupport() {
    }

    public static StandInServer startServer() throws Exception {
        // a normal permission: a device grants it at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Robolectric creates a manifest provider only on its first query; a device creates it at start
        Robolectric.setupContentProvider(PicassoProvider.class);
        StandInServer server = StandInServer.start(0, Paths.get("stubs/standin/server/seed.json"));
        System.setProperty("beldara.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    public static void stopServer(StandInServer server) {
        System.clearProperty("beldara.server");
        server.stop();
    }

    /** Runs the main looper (where Volley delivers) until done, for at most 20 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Signs in through the app's api and keeps the token where the app's requests read it. */
    public static void signIn(String email, String password) {
        AtomicReference<OAuthResponse> token = new AtomicReference<>();
        BeldaraApplication.get().getApi().loginUser(email, password, token::set, error -> { throw new AssertionError(error); });
        await(() -> token.get() != null);
        PrefsUtils.setApiToken(token.get().getAccess_token());
    }
}
