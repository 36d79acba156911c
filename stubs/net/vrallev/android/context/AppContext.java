// Stand-in for AppContext of vRallev's android-context library (net.vrallev.android.context);
// no registry serves it.
package net.vrallev.android.context;

import android.content.Context;

/** Holds the application context; the Application class calls init(this) in onCreate. */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
