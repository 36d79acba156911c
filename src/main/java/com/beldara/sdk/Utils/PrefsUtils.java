/*
 * Values live as key/value pairs in the application context's default SharedPreferences, which
 * prefs() fetches again on every call, so there is no cached copy to keep in step. Every setter
 * commits with apply(): the new value is visible to getters at once and reaches disk in the
 * background. A missing key reads back as -1 for ids, false for flags, "" for the company name and
 * null for tokens and sync dates. The terminology getters don't read preferences: each builds a
 * CompanyHelper, which looks up the company whose id this class stores.
 */
package com.beldara.sdk.Utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.beldara.sdk.api.helpers.CompanyHelper;
import com.beldara.utils.Constants;

import net.vrallev.android.context.AppContext;

/**
 * Session, company and sync settings, kept in the app's default shared preferences.
 */
public class PrefsUtils {
    /**
     * These keys live here rather than in Constants; renaming one makes existing installs read
     * back the default, such as null for the status sync date or false for the admin flag.
     */
    private static final String STATUS_SYNC_DATE = "STATUS_SYNC_DATE";
    private static final String SHOW_USER_TOOL_TIP = "show_user_tool_tip";
    private static final String LOGGED_IN_USER_IS_ADMIN = "logged_in_user_is_admin";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get());
    }

    /**
     * Removes every key in the default preferences, not only the ones named here. Afterwards ids
     * read -1, tokens read null and getShowUserToolTip returns true again.
     */
    public static void clearAllPrefs() {
        prefs().edit().clear().apply();
    }

    public static long getCurrentUserID() {
        // -1 is the "no user stored" value callers can test for.
        return prefs().getLong(Constants.USER_ID, -1);
    }

    public static void setCurrentUserID(long id) {
        prefs().edit().putLong(Constants.USER_ID, id).apply();
    }

    public static void setCurrentUserLocation(long locationId) {
        prefs().edit().putLong(Constants.USER_LOCATION, locationId).apply();
    }

    /**
     * Widens to long so both overloads write the same long-typed key.
     */
    public static void setCurrentUserLocation(int locationId) {
        setCurrentUserLocation((long) locationId);
    }

    public static long getSelectedCompanyID() {
        // With -1, CompanyHelper looks up _id=-1; when no row matches, the terminology getters
        // fall back to their built-in words.
        return prefs().getLong(Constants.COMPANY_ID, -1);
    }

    public static void setSelectedCompanyID(long id) {
        prefs().edit().putLong(Constants.COMPANY_ID, id).apply();
    }

    public static String getSelectedCompanyName() {
        return prefs().getString(Constants.COMPANY_NAME, "");
    }

    public static void setSelectedCompanyName(String name) {
        prefs().edit().putString(Constants.COMPANY_NAME, name).apply();
    }

    public static String getApiToken() {
        // Null rather than "" when nothing is stored. HttpInterceptor adds no Authorization header
        // for null or empty.
        return prefs().getString(Constants.PREFS_TOKEN, null);
    }

    /**
     * Passing null to putString removes the key, so getApiToken returns null again.
     */
    public static void setApiToken(String token) {
        prefs().edit().putString(Constants.PREFS_TOKEN, token).apply();
    }

    public static String getRefreshToken() {
        return prefs().getString(Constants.PREFS_REFRESH_TOKEN, null);
    }

    public static void setRefreshToken(String token) {
        prefs().edit().putString(Constants.PREFS_REFRESH_TOKEN, token).apply();
    }

    public static boolean getIsSyncEnabled() {
        // Flags default to false, so a feature stays off until its setter has stored true.
        return prefs().getBoolean(Constants.IS_SYNC_ENABLED, false);
    }

    public static void setIsSyncEnabled(boolean enabled) {
        prefs().edit().putBoolean(Constants.IS_SYNC_ENABLED, enabled).apply();
    }

    public static boolean getCompanyStatusEnabled() {
        return prefs().getBoolean(Constants.COMPANY_STATUS_ENABLED, false);
    }

    public static void setCompanyStatusEnabled(boolean enabled) {
        prefs().edit().putBoolean(Constants.COMPANY_STATUS_ENABLED, enabled).apply();
    }

    public static boolean getCompanySyncEnabled() {
        return prefs().getBoolean(Constants.COMPANY_SYNC_ENABLED, false);
    }

    public static void setCompanySyncEnabled(boolean enabled) {
        prefs().edit().putBoolean(Constants.COMPANY_SYNC_ENABLED, enabled).apply();
    }

    public static boolean getFacesGameEnabled() {
        return prefs().getBoolean(Constants.COMPANY_FACES_GAME_ENABLED, false);
    }

    public static void setFacesGameEnabled(boolean enabled) {
        prefs().edit().putBoolean(Constants.COMPANY_FACES_GAME_ENABLED, enabled).apply();
    }

    public static boolean getCompanyOrgChartEnabled() {
        return prefs().getBoolean(Constants.COMPANY_ORG_CHART_ENABLED, false);
    }

    public static void setCompanyOrgChartEnabled(boolean enabled) {
        prefs().edit().putBoolean(Constants.COMPANY_ORG_CHART_ENABLED, enabled).apply();
    }

    public static void setCompanyPingEnabled(boolean enabled) {
        prefs().edit().putBoolean(Constants.COMPANY_PING_ENABLED, enabled).apply();
    }

    public static void setCompanySize(long size) {
        prefs().edit().putLong(Constants.COMPANY_SIZE, size).apply();
    }

    public static void setPhotoUploadAllowed(boolean allowed) {
        prefs().edit().putBoolean(Constants.PHOTO_ALLOWED, allowed).apply();
    }

    public static boolean getLoggedInUserisAdmin() {
        return prefs().getBoolean(LOGGED_IN_USER_IS_ADMIN, false);
    }

    public static void setLoggedInUserisAdmin(boolean admin) {
        prefs().edit().putBoolean(LOGGED_IN_USER_IS_ADMIN, admin).apply();
    }

    /**
     * The sync dates are server timestamps (DateUtils.stringFromDate); null until a sync stored one.
     */
    public static String getLastUserSyncDate() {
        return prefs().getString(Constants.USER_SYNC_DATE, null);
    }

    public static void setLastUserSyncDate(String date) {
        prefs().edit().putString(Constants.USER_SYNC_DATE, date).apply();
    }

    public static String getLastGroupsSyncDate() {
        return prefs().getString(Constants.GROUP_SYNC_DATE, null);
    }

    public static void setLastGroupsSyncDate(String date) {
        prefs().edit().putString(Constants.GROUP_SYNC_DATE, date).apply();
    }

    /**
     * Unlike the other sync dates, this one uses the local STATUS_SYNC_DATE key.
     */
    public static String getLastStatusSyncDate() {
        return prefs().getString(STATUS_SYNC_DATE, null);
    }

    public static void setLastStatusSyncDate(String date) {
        prefs().edit().putString(STATUS_SYNC_DATE, date).apply();
    }

    public static String getLastGameStateSync() {
        return prefs().getString(Constants.GAME_STATE_SYNC_DATE, null);
    }

    public static void setLastGameStateSync(String date) {
        prefs().edit().putString(Constants.GAME_STATE_SYNC_DATE, date).apply();
    }

    /**
     * True until setShowUserToolTip() records that the tip was shown.
     */
    public static boolean getShowUserToolTip() {
        return prefs().getBoolean(SHOW_USER_TOOL_TIP, true);
    }

    public static void setShowUserToolTip() {
        // Only ever stores false. Just clearAllPrefs brings back the default true, by removing the
        // key.
        prefs().edit().putBoolean(SHOW_USER_TOOL_TIP, false).apply();
    }

    /*
     * The selected company's own words for its groups, locations, departments and people.
     */
    public static String getSelectedCompanyTeamName() {
        // Each call creates a CompanyHelper, which acquires a provider client and queries the
        // Company table. Repeated calls in a loop repeat that query every time.
        return new CompanyHelper().groupTerminology();
    }

    public static String getSelectedCompanyTeamNamePlural() {
        return new CompanyHelper().groupsTerminology();
    }

    public static String getSelectedCompanyLocationName() {
        return new CompanyHelper().locationTerminology();
    }

    public static String getSelectedCompanyLocationNamePlural() {
        return new CompanyHelper().locationsTerminology();
    }

    public static String getSelectedCompanyDepartmentName() {
        return new CompanyHelper().departmentTerminology();
    }

    public static String getSelectedCompanyDepartmentNamePlural() {
        return new CompanyHelper().departmentsTerminology();
    }

    public static String getSelectedCompanyEmployeeNamePlural() {
        return new CompanyHelper().peopleTerminology();
    }

    /**
     * Singular for a count of 1, plural otherwise.
     */
    public static String getSelectedCompanyEmployeeName(int count) {
        // Example: 1 gives "person" (or the company's word); 0, 2 and negative counts all take the
        // plural, "people" by default.
        return count == 1 ? new CompanyHelper().personTerminology() : getSelectedCompanyEmployeeNamePlural();
    }
}
