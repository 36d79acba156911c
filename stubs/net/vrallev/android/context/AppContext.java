// Stand-in for net.vrallev.android:app-context (not served by any registry): holds the application Context.
package net.vrallev.android.context;

import android.content.Context;

public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    /** Called once by the Application, before anything reads the context. */
    public static void init(Context context) {
        AppContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context get() {
        if (context == null) {
            throw new IllegalStateException("AppContext.init was not called");
        }
        return context;
    }
}
