/*
 * Static helpers that read app state through BeldaraApplication.get(), PrefsUtils or the default
 * SharedPreferences. syncAll queues api requests whose success callbacks store the sync's start
 * time in the volatile SyncedAt fields. The next syncAll call copies those times into PrefsUtils
 * before it queues anything, so the stored dates trail one sync behind. addUserAsContact and
 * setPeriodicSyncAdapters take the account name by the same rule: the selected company name, or
 * Constants.ACCOUNT_NAME when that is empty. The other methods build vCards and formatted text, or
 * read and write flags and counters in the default preferences.
 */
package com.beldara.utils;

import android.accounts.Account;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.Toast;

import com.android.volley.Response;
import com.beldara.BeldaraApplication;
import com.beldara.sdk.Utils.DateUtils;
import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.Utils.Utils;
import com.beldara.sdk.api.BeldaraApi;
import com.beldara.sdk.api.models.FieldDefinition;
import com.beldara.sdk.api.models.User;
import com.beldara.sdk.api.models.org.Graph;
import com.beldara.sync.ReportDatesJobService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.StructuredName;

/**
 * App-wide helpers: the periodic sync, device contacts, sign-out, the reports' dates job, small
 * view helpers and the app's one-time flags.
 */
public class UIUtils {
    /**
     * Authority of the app's own data. setPeriodicSyncAdapters registers it alongside
     * ContactsContract.AUTHORITY.
     */
    private static final String PROVIDER_AUTHORITY = "com.beldara.sdk.providers.BeldaraContentProvider";
    /**
     * Because the id is fixed, each scheduleJob call replaces the pending report-dates job instead
     * of adding a second one.
     */
    private static final int REPORT_DATES_JOB_ID = 1;

    /*
     * Start times of the last sync whose first page arrived, per resource. They become the stored
     * "since" dates when the next sync starts: by then every later page and deletion request of
     * the last sync has been built with the dates it started with.
     */
    private static volatile String sUsersSyncedAt;
    private static volatile String sGroupsSyncedAt;
    private static volatile String sStatusesSyncedAt;
    private static volatile String sGameStatesSyncedAt;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BeldaraApplication.get());
    }

    /**
     * The periodic sync: the same resources as the first sync (InitialSyncManager), fetched for
     * what changed since the last sync when sort is set. The requests run on the api's queue; this
     * returns once they are queued.
     */
    public static void syncAll(Context context, boolean sort) {
        // A null field means no matching first page has arrived in this process, for example right
        // after start. In that case the stored date is left as it was.
        if (sUsersSyncedAt != null) PrefsUtils.setLastUserSyncDate(sUsersSyncedAt);
        if (sGroupsSyncedAt != null) PrefsUtils.setLastGroupsSyncDate(sGroupsSyncedAt);
        if (sStatusesSyncedAt != null) PrefsUtils.setLastStatusSyncDate(sStatusesSyncedAt);
        if (sGameStatesSyncedAt != null) PrefsUtils.setLastGameStateSync(sGameStatesSyncedAt);

        // Taken before any request is queued, so changes made while the requests run fall after
        // the next stored date and are fetched again.
        final String syncStart = DateUtils.stringFromDate(new Date());
        final BeldaraApi api = BeldaraApplication.get().getApi();
        // One listener serves every request. A failure is only logged and leaves its SyncedAt
        // field unchanged, so the next sync asks again from the older date.
        final Response.ErrorListener logError = error -> PBLogger.INSTANCE.e("Sync: " + error);

        // These callbacks do nothing here, and these requests record no sync time.
        api.getMyCompany(company -> { }, logError);
        api.getFieldDefinitions(fields -> { }, logError);
        api.getSocialProfileProviders(providers -> { }, logError);
        // sort is passed only to the users and game-states requests.
        api.getUsers(users -> sUsersSyncedAt = syncStart, logError, sort);
        api.getGroups(groups -> sGroupsSyncedAt = syncStart, logError);

        if (PrefsUtils.getFacesGameEnabled()) {
            api.getGameStates(states -> sGameStatesSyncedAt = syncStart, logError, sort);
            api.getMyState(state -> { }, logError);
        }

        if (PrefsUtils.getCompanyStatusEnabled()) {
            api.getStatusTypes(PrefsUtils.getApiToken(), types -> { }, logError);
            // Today's date without time, passed through Uri.encode.
            api.getStatuses(Uri.encode(DateUtils.stringFromDateAsDateOnly(new Date())), null, statuses -> { }, logError);
            // Of the three status requests, only the deleted-statuses answer advances
            // sStatusesSyncedAt.
            api.getDeletedStatuses(ids -> sStatusesSyncedAt = syncStart, logError);
        }

        if (PrefsUtils.getCompanyOrgChartEnabled()) {
            // When the root list arrives, each root gets one fetchSubGraph call with its id and
            // the fixed 3. A null list fetches nothing.
            api.fetchRootGraph(roots -> {
                if (roots != null) {
                    for (Graph root : roots) {
                        api.fetchSubGraph(root.getId(), 3, graphs -> { }, logError);
                    }
                }
            }, logError);
        }
    }

    /**
     * Adds the user to the device contacts, under the app's sync account, with SYNC1 holding the
     * user id (UserHelper.removeUsersById finds the contact by it).
     */
    public static void addUserAsContact(User user) {
        // Same fallback as syncAccountName: a null or empty company name becomes
        // Constants.ACCOUNT_NAME.
        String accountName = PrefsUtils.getSelectedCompanyName();
        if (TextUtils.isEmpty(accountName)) accountName = Constants.ACCOUNT_NAME;
        // CALLER_IS_SYNCADAPTER writes the rows as the sync adapter of that account rather than as
        // a user edit.
        Uri rawContacts = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        Uri data = ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

        // Op 0 inserts the raw contact. Every later op takes RAW_CONTACT_ID from op 0's result
        // through withValueBackReference, so op 0 must stay first.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(rawContacts)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, Constants.ACCOUNT_TYPE)
                .withValue(ContactsContract.RawContacts.SYNC1, String.valueOf(user.getId()))
                .build());
        ops.add(ContentProviderOperation.newInsert(data)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.StructuredName.GIVEN_NAME, user.getFirst_name())
                .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, user.getLast_name())
                .build());
        // An empty field adds no row. For example, a user with only a mobile number and an email
        // gets just those two rows plus the name.
        addContactData(ops, data, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, user.getPhone(),
                CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
        addContactData(ops, data, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, user.getOffice_phone(),
                CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK);
        addContactData(ops, data, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, user.getEmail(),
                CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
        // The company is the extra column of the title row, so it is stored only when the job
        // title is not empty.
        addContactData(ops, data, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.TITLE, user.getJob_title(),
                CommonDataKinds.Organization.COMPANY, PrefsUtils.getSelectedCompanyName());
        // Any failure of the batch is printed and never reaches the caller.
        try {
            BeldaraApplication.get().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one data row tied to op 0, with value in column and extraValue in extraColumn. A
     * null or empty value adds nothing.
     */
    private static void addContactData(ArrayList<ContentProviderOperation> ops, Uri data, String mimeType,
                                       String column, String value, String extraColumn, Object extraValue) {
        if (TextUtils.isEmpty(value)) return;
        ops.add(ContentProviderOperation.newInsert(data)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(column, value)
                .withValue(extraColumn, extraValue)
                .build());
    }

    /**
     * Syncs the app's data and the contacts every Constants.SYNC_INTERVAL seconds.
     */
    public static void setPeriodicSyncAdapters() {
        // Uses the same account name as addUserAsContact, so the periodic sync runs for the
        // account the added contacts sit under.
        Account account = new Account(syncAccountName(), Constants.ACCOUNT_TYPE);
        for (String authority : new String[]{PROVIDER_AUTHORITY, ContactsContract.AUTHORITY}) {
            ContentResolver.setSyncAutomatically(account, authority, true);
            // addPeriodicSync takes the period in seconds. Calling it again with the same account,
            // authority and extras updates the period instead of adding a second sync.
            ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, Constants.SYNC_INTERVAL);
        }
    }

    private static String syncAccountName() {
        String name = PrefsUtils.getSelectedCompanyName();
        return TextUtils.isEmpty(name) ? Constants.ACCOUNT_NAME : name;
    }

    /**
     * Schedules ReportDatesJobService, which notifies about the birthdays and work anniversaries
     * of the signed-in user's reports.
     */
    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // An override deadline of 0 with no other constraints lets the job run as soon as the
        // scheduler allows.
        scheduler.schedule(new JobInfo.Builder(REPORT_DATES_JOB_ID, new ComponentName(context, ReportDatesJobService.class))
                .setOverrideDeadline(0)
                .build());
    }

    /**
     * Signs out (Utils.logout), shows the message if there is one, and opens the login screen.
     */
    public static void logout(Context context, String message) {
        // The application context is used for sign-out, the toast and the intent, so they work
        // even when context is null.
        Context app = BeldaraApplication.get();
        Utils.logout(app, message);
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(app, message, Toast.LENGTH_LONG).show();
        }
        Intent login = new Intent().setClassName(app, "com.beldara.ui.modules.login.LoginActivity");
        // NEW_TASK is required to start from a non-activity context, and CLEAR_TASK removes the
        // existing screens, so back cannot return to them.
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        (context != null ? context : app).startActivity(login);
    }

    /**
     * Shares the user's contact card (vCard text) through the share sheet.
     */
    public static void shareContactWithPerms(Activity activity, User user) {
        // A null activity or user shares nothing.
        if (activity == null || user == null) return;
        VCard vcard = new VCard();
        StructuredName name = new StructuredName();
        name.setGiven(user.getFirst_name());
        name.setFamily(user.getLast_name());
        vcard.setStructuredName(name);
        vcard.setFormattedName(user.getName());
        if (!TextUtils.isEmpty(user.getPhone())) vcard.addTelephoneNumber(user.getPhone(), TelephoneType.CELL);
        if (!TextUtils.isEmpty(user.getOffice_phone())) vcard.addTelephoneNumber(user.getOffice_phone(), TelephoneType.WORK);
        if (!TextUtils.isEmpty(user.getEmail())) vcard.addEmail(user.getEmail(), EmailType.WORK);
        if (!TextUtils.isEmpty(user.getJob_title())) vcard.addTitle(user.getJob_title());
        // The organization is set whether or not the user has a job title.
        vcard.setOrganization(PrefsUtils.getSelectedCompanyName());

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/x-vcard");
        share.putExtra(Intent.EXTRA_SUBJECT, user.getName());
        // The card is sent as vCard 3.0 text in EXTRA_TEXT, not as a file.
        share.putExtra(Intent.EXTRA_TEXT, Ezvcard.write(vcard).version(VCardVersion.V3_0).go());
        activity.startActivity(Intent.createChooser(share, "Share contact"));
    }

    public static int convertDpToPx(Context context, float dp) {
        // Rounds to the nearest pixel; for example, 1dp at density 2.625 gives 2.625, which rounds
        // to 3.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The text with every occurrence of each word of the query in bold, ignoring case.
     */
    public static CharSequence highlightWords(String text, String query) {
        // Null text gives an empty string, and a null query gives the text with no spans.
        if (text == null) return "";
        SpannableString result = new SpannableString(text);
        if (query == null) return result;
        // Both sides are lowercased in the default locale for matching, and the offsets found in
        // the copy are applied to the original text.
        String lower = text.toLowerCase(Locale.getDefault());
        // Words are split on runs of whitespace after trimming. A blank query becomes a single
        // empty word, which the next line skips.
        for (String word : query.toLowerCase(Locale.getDefault()).trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            // Each search resumes after the previous match, so matches of one word never overlap;
            // for example, "aa" in "aaaa" bolds 0–2 and 2–4.
            for (int at = lower.indexOf(word); at >= 0; at = lower.indexOf(word, at + word.length())) {
                result.setSpan(new StyleSpan(Typeface.BOLD), at, at + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /**
     * The user's avatar URL of that size ("small", "medium", "large"), null when there is none.
     */
    public static String getUserAvatarUrl(User user, String size) {
        // A null avatar map gives null, and so does a size key missing from the map.
        return user.getAvatar_urls() == null ? null : user.getAvatar_urls().get(size);
    }

    /**
     * How the profile editor stores a field's value: 1 a list (array), 10 an enum (a list when
     * the field is multiple), 11 a yes/no flag (boolean), 0 text.
     */
    public static int getFieldType(FieldDefinition field) {
        // For example, an enum field returns 10, and any type not listed here returns 0.
        switch (field.getField_type()) {
            case FieldDefinition.TYPE_ARRAY:
                return 1;
            case FieldDefinition.TYPE_ENUM:
                return 10;
            case FieldDefinition.TYPE_BOOLEAN:
                return 11;
            default:
                return 0;
        }
    }

    public static String formatPhoneNumber(String number) {
        // The region comes from the default locale's country. formatNumber returns null when it
        // cannot format, and the raw input is returned then.
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }

    public static String formatDateNoYear(Date date, int style) {
        return DateUtils.formatDateNoYear(date, style);
    }

    /**
     * "st", "nd", "rd" or "th", as in 1st, 22nd, 13th.
     */
    public static String getOrdinalSuffix(int number) {
        // Endings 11–13 take "th" before the last-digit rule: 112 ends in 12 and gives "th", while
        // 102 ends in 2 and gives "nd". Negative numbers have negative remainders and also give
        // "th".
        if (number % 100 >= 11 && number % 100 <= 13) return "th";
        switch (number % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static int getFacesGameLaunchCount() {
        return prefs().getInt(Constants.FACES_GAME_PLAYED_COUNT, 0);
    }

    public static void setFacesGameLaunchCount() {
        // Adds one to the stored count, counting from 0 when it was never set.
        prefs().edit().putInt(Constants.FACES_GAME_PLAYED_COUNT, getFacesGameLaunchCount() + 1).apply();
    }

    public static boolean getFirstSign() {
        // Stays false until setFirstSign is called, and nothing in this class sets it back.
        return prefs().getBoolean(Constants.FIRST_SIGN_IN, false);
    }

    public static void setFirstSign() {
        prefs().edit().putBoolean(Constants.FIRST_SIGN_IN, true).apply();
    }

    public static boolean getFirstLoading() {
        // Stays false until setFirstLoading is called, and nothing in this class sets it back.
        return prefs().getBoolean(Constants.FIRST_LOADING, false);
    }

    public static void setFirstLoading() {
        prefs().edit().putBoolean(Constants.FIRST_LOADING, true).apply();
    }

    public static boolean getNotifyShown() {
        return prefs().getBoolean(Constants.NOTIFY_SHOWN, false);
    }

    public static void setNotifyShown(boolean shown) {
        prefs().edit().putBoolean(Constants.NOTIFY_SHOWN, shown).apply();
    }

    /**
     * Whether ReportDatesJobService may notify; true until the user declines.
     */
    public static boolean getIsNotifyEnabled() {
        return prefs().getBoolean(Constants.IS_NOTIFY_ENABLED, true);
    }

    public static void setIsNotifyEnabled(boolean enabled) {
        prefs().edit().putBoolean(Constants.IS_NOTIFY_ENABLED, enabled).apply();
    }

    public static boolean hasAskedPermission() {
        return prefs().getBoolean(Constants.ASKED_PERM, false);
    }

    public static void setHasAskedPermission(boolean asked) {
        prefs().edit().putBoolean(Constants.ASKED_PERM, asked).apply();
    }
}
