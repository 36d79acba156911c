// Stand-in for Crashlytics (com.crashlytics.android); no registry serves it. Crashlytics is a
// remote crash-report service: this keeps the user values the app sets and sends nothing.
package com.crashlytics.android;

public final class Crashlytics {
    private static String userEmail;
    private static String userName;
    private static String userIdentifier;

    private Crashlytics() {
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
