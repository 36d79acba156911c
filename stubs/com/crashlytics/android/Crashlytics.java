// Stand-in for Crashlytics (a remote crash-report service, not rebuilt): keeps the user it is given.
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
