/*
 * Maps Company objects to and from rows of the provider's Company table, through a client acquired
 * in the constructor and closed in finalize. Every read goes through getAll, which turns each
 * cursor row into a Company with cursorToCompany. saveCompanyInLocalDb first calls get to choose
 * between an insert and an update, then applies a one-operation batch. The terminology methods
 * take the selected company id from PrefsUtils, load that row and pick a word from its singular or
 * plural map, with a fixed English fallback.
 */
package com.beldara.sdk.api.helpers;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;

import com.beldara.sdk.Utils.BlobUtils;
import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.Company;
import com.beldara.sdk.api.models.Features;
import com.beldara.sdk.providers.BeldaraContentProvider;

import java.util.ArrayList;
import java.util.HashMap;

import net.vrallev.android.context.AppContext;

/**
 * Reads and writes Company rows through the shared content provider. Maps, lists and the
 * feature flags are stored as BlobUtils blobs.
 */
public class CompanyHelper {
    /**
     * Null when no provider answers the authority. Every use then throws, and the catch blocks
     * turn that into an empty list, 0, or a logged count of 0.
     */
    private ContentProviderClient mProvider;

    public CompanyHelper() {
        mProvider = AppContext.get().getContentResolver().acquireContentProviderClient("com.beldara.sdk.providers.BeldaraContentProvider");
    }

    @Override
    protected void finalize() throws Throwable {
        if (mProvider != null) {
            mProvider.close();
        }
        super.finalize();
    }

    /**
     * Null when no row has this id, or when the query fails.
     */
    public Company get(long companyId) {
        // The id goes in as a selection argument, not as SQL text. If several rows matched, the
        // first one returned wins.
        ArrayList<Company> companies = getAll("_id=?", new String[]{companyId + ""});
        return companies.isEmpty() ? null : companies.get(0);
    }

    public ArrayList<Company> getAll() {
        return getAll(null, null);
    }

    private ArrayList<Company> getAll(String selection, String[] args) {
        ArrayList<Company> list = new ArrayList<>();
        Cursor c = null;
        try {
            // A null projection returns every column, which cursorToCompany needs. A null sort
            // order leaves row order to the provider.
            c = mProvider.query(BeldaraContentProvider.Company.CONTENT_URI, null, selection, args, null);
            // A null cursor simply ends the loop, so the result is an empty list.
            while (c != null && c.moveToNext()) {
                list.add(cursorToCompany(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private Company cursorToCompany(Cursor c) {
        Company o = new Company();
        o.setId(c.getLong(c.getColumnIndex(BeldaraContentProvider.Company._ID)));
        o.setName(c.getString(c.getColumnIndex(BeldaraContentProvider.Company.NAME)));
        o.setUrl(c.getString(c.getColumnIndex(BeldaraContentProvider.Company.URL)));
        o.setPhone(c.getString(c.getColumnIndex(BeldaraContentProvider.Company.PHONE)));
        o.setEmail(c.getString(c.getColumnIndex(BeldaraContentProvider.Company.EMAIL)));
        o.setContact_name(c.getString(c.getColumnIndex(BeldaraContentProvider.Company.CONTACT_NAME)));
        o.setDomain(c.getString(c.getColumnIndex(BeldaraContentProvider.Company.DOMAIN)));
        // The selected flag is stored as an integer; any value above 0 reads as true.
        o.setSelected(c.getInt(c.getColumnIndex(BeldaraContentProvider.Company.SELECTED)) > 0);
        o.setFeature_data((Features) blob(c, BeldaraContentProvider.Company.FEATURE_DATA));
        // The blob comes back as Object. If it holds another type, the cast throws
        // ClassCastException, which getAll catches.
        o.setLogo_urls((HashMap<String, String>) blob(c, BeldaraContentProvider.Company.LOGO_URLS));
        o.setTheme((HashMap<String, String>) blob(c, BeldaraContentProvider.Company.THEME));
        o.setTerminology((HashMap<String, String>) blob(c, BeldaraContentProvider.Company.TERMINOLOGY));
        o.setTerminologyPlural((HashMap<String, String>) blob(c, BeldaraContentProvider.Company.TERMINOLOGY_PLURAL));
        o.setOrg_chart_field_list((ArrayList<String>) blob(c, BeldaraContentProvider.Company.ORG_CHART_FIELD_LIST));
        return o;
    }

    private Object blob(Cursor c, String column) {
        return BlobUtils.getObjectFromBlob(c.getBlob(c.getColumnIndex(column)));
    }

    /**
     * Inserts the company, or updates its row when one exists. Returns the number of applied
     * operations, 0 on failure.
     */
    public int saveCompanyInLocalDb(Company company) {
        ContentValues cv = new ContentValues();
        cv.put(BeldaraContentProvider.Company._ID, company.getId());
        cv.put(BeldaraContentProvider.Company.NAME, company.getName());
        cv.put(BeldaraContentProvider.Company.URL, company.getUrl());
        cv.put(BeldaraContentProvider.Company.PHONE, company.getPhone());
        cv.put(BeldaraContentProvider.Company.EMAIL, company.getEmail());
        cv.put(BeldaraContentProvider.Company.CONTACT_NAME, company.getContact_name());
        cv.put(BeldaraContentProvider.Company.DOMAIN, company.getDomain());
        // The boolean is read back by cursorToCompany as an int greater than 0.
        cv.put(BeldaraContentProvider.Company.SELECTED, company.isSelected());
        cv.put(BeldaraContentProvider.Company.FEATURE_DATA, BlobUtils.getBytesForBlob(company.getFeature_data()));
        cv.put(BeldaraContentProvider.Company.LOGO_URLS, BlobUtils.getBytesForBlob(company.getLogo_urls()));
        cv.put(BeldaraContentProvider.Company.THEME, BlobUtils.getBytesForBlob(company.getTheme()));
        cv.put(BeldaraContentProvider.Company.TERMINOLOGY, BlobUtils.getBytesForBlob(company.getTerminology()));
        cv.put(BeldaraContentProvider.Company.TERMINOLOGY_PLURAL, BlobUtils.getBytesForBlob(company.getTerminologyPlural()));
        cv.put(BeldaraContentProvider.Company.ORG_CHART_FIELD_LIST, BlobUtils.getBytesForBlob(company.getOrg_chart_field_list()));

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // get also returns null when its query fails, so a failing read leads to an insert
        // attempt.
        if (get(company.getId()) == null) {
            ops.add(ContentProviderOperation.newInsert(BeldaraContentProvider.Company.CONTENT_URI).withValues(cv).build());
        } else {
            ops.add(ContentProviderOperation.newUpdate(BeldaraContentProvider.Company.CONTENT_URI)
                    .withSelection("_id=?", new String[]{company.getId() + ""})
                    .withValues(cv)
                    .build());
        }
        try {
            ContentProviderResult[] results = mProvider.applyBatch(ops);
            // The batch holds one operation, so success gives 1.
            return results.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void deleteAll() {
        int result = 0;
        try {
            // A null selection deletes every company row. If delete throws, result stays 0 and the
            // log reports 0.
            result = mProvider.delete(BeldaraContentProvider.Company.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PBLogger.INSTANCE.d(String.format("Companies Deleted: %d", result));
    }

    /**
     * The fields the selected company shows on org chart cards; null when unknown.
     */
    public ArrayList<String> orgChartFields() {
        // Null when no row matches the stored id, or when that company's list itself is null.
        Company company = get(PrefsUtils.getSelectedCompanyID());
        return company == null ? null : company.getOrg_chart_field_list();
    }

    /**
     * The selected company's word for a key of its terminology ("group", "location",
     * "department", "employee"), or the fallback when it has none.
     */
    private String terminology(String key, boolean plural, String fallback) {
        // Queries the provider on every call with no caching, so a word saved through
        // saveCompanyInLocalDb shows up on the next call.
        Company company = get(PrefsUtils.getSelectedCompanyID());
        HashMap<String, String> words = company == null ? null
                : (plural ? company.getTerminologyPlural() : company.getTerminology());
        String word = words == null ? null : words.get(key);
        // Example: with terminology {"group":"squad"} and no plural map, groupTerminology gives
        // "squad" and groupsTerminology gives "teams". A stored "" also falls back.
        return word == null || word.isEmpty() ? fallback : word;
    }

    public String groupTerminology() {
        return terminology("group", false, "team");
    }

    public String groupsTerminology() {
        return terminology("group", true, "teams");
    }

    public String locationTerminology() {
        return terminology("location", false, "location");
    }

    public String locationsTerminology() {
        return terminology("location", true, "locations");
    }

    public String departmentTerminology() {
        return terminology("department", false, "department");
    }

    public String departmentsTerminology() {
        return terminology("department", true, "departments");
    }

    public String personTerminology() {
        // People are looked up under the key "employee", not "person".
        return terminology("employee", false, "person");
    }

    public String peopleTerminology() {
        return terminology("employee", true, "people");
    }
}
