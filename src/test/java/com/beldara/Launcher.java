package com.beldara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.beldara.sync.BeldaraSyncService;
import com.beldara.ui.modules.login.LoginActivity;
import com.beldara.ui.navigation.BeldaraMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Starts the app under Robolectric the way a device does: the Application, then the manifest's
 * launcher activity and every activity the app starts after it. On the login screen it signs in
 * with a seeded account. It prints the screen that comes up (activity, and the shown navigation
 * fragment) with its visible texts.
 * When the main screen is up, it plays the device's sync manager: it runs the sync that the app
 * requested (TestSupport.runSync).
 * Usage: Launcher [email password] (default alice@acme.example alice123). The stand-in server
 * with its seed data runs in-process (TestSupport.startServer, which also does the device's part
 * that Robolectric leaves out: the INTERNET grant and the PicassoProvider).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: the account reaches it as system properties
        if (args.length == 2) {
            System.setProperty("beldara.launcher.email", args[0]);
            System.setProperty("beldara.launcher.password", args[1]);
        }
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String email = System.getProperty("beldara.launcher.email", "alice@acme.example");
        String password = System.getProperty("beldara.launcher.password", "alice123");
        StandInServer server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        boolean signedIn = false;
        boolean synced = false;
        // the screen has come up when no activity has started for 8 s (the splash waits 2 s)
        long quietUntil = 0;
        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline) {
            if (intent != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                activity = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("started " + type.getSimpleName());
                quietUntil = System.currentTimeMillis() + 8_000;
            }
            if (activity instanceof BeldaraMainActivity && !synced) {
                // the device's sync manager runs the sync that the main screen requested
                TestSupport.runSync(BeldaraSyncService.class, TestSupport.PROVIDER_AUTHORITY);
                synced = true;
            }
            if (activity instanceof LoginActivity && !signedIn) {
                ((TextView) activity.findViewById(R.id.et_email)).setText(email);
                ((TextView) activity.findViewById(R.id.et_password)).setText(password);
                activity.findViewById(R.id.btn_sign_in).performClick();
                System.out.println("signing in as " + email);
                signedIn = true;
            }
            if (System.currentTimeMillis() > quietUntil) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().getPrimaryNavigationFragment();
            Fragment shown = host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
            if (shown != null) {
                System.out.println("Fragment: " + shown.getClass().getName());
            }
        }
        printTexts(activity.getWindow().getDecorView());
        TestSupport.stopServer(server);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0
                && !(((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod)) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
