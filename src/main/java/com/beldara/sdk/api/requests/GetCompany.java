/*
 * Fetches one company, either by id or the caller's own company. The body is read as a
 * JsonApiMaster, and the first entry of its companies list is taken. On a reply that carries
 * feature data, the flags and user count are copied into PrefsUtils and the company is saved
 * locally.
 */
package com.beldara.sdk.api.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldara.sdk.Utils.EtagUtils;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.helpers.CompanyHelper;
import com.beldara.sdk.api.models.Company;
import com.beldara.sdk.api.models.JsonApiMaster;

public class GetCompany extends CustomRequest<Company> {
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final Response.Listener<Company> mListener;

    /**
     * Queries the collection with an id parameter, so id 12 gives companies?id=12.
     */
    public GetCompany(long company_id, final Response.Listener<Company> listener, Response.ErrorListener errorListener) {
        super(Method.GET, getUrl(company_id), errorListener);
        this.mListener = listener;
    }

    /**
     * Requests the my_company path, which needs no id.
     */
    public GetCompany(final Response.Listener<Company> listener, Response.ErrorListener errorListener) {
        super(Method.GET, getMyUrl(), errorListener);
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(final Company response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Company emptyObjectHack() {
        return new Company();
    }

    @Override
    public Response<Company> processNetworkResponse(final NetworkResponse response) {
        String data = parseDataToString(response.data);
        JsonApiMaster master = mGson.fromJson(data, JsonApiMaster.class);
        Company company = null;
        // A missing companies key leaves company null, which is still delivered as a success; an
        // empty list makes get(0) throw.
        if (master.companies != null) {
            company = master.companies.get(0);
        }

        // Preferences and the local copy are written only when the company carries feature data;
        // otherwise the company is delivered without them.
        if (company != null && company.getFeature_data() != null){
            PrefsUtils.setCompanyStatusEnabled(company.getFeature_data().status_enabled);
            // Stored inverted: mobile_contact_sync_disabled true sets sync enabled to false.
            PrefsUtils.setCompanySyncEnabled(!company.getFeature_data().mobile_contact_sync_disabled);
            PrefsUtils.setFacesGameEnabled(company.getFeature_data().faces_game_enabled);
            PrefsUtils.setCompanyOrgChartEnabled(company.getFeature_data().orgchart_enabled);
            PrefsUtils.setCompanySize(company.getUsers_count());
            PrefsUtils.setCompanyPingEnabled(company.getFeature_data().ping_enabled);

            CompanyHelper companyHelper = new CompanyHelper();
            companyHelper.saveCompanyInLocalDb(company);


        }
        return Response.success(company, EtagUtils.parseIgnoreCacheHeaders(response));
    }

    private static String getUrl(long company_id) {
        return "https://app.orgdirectory.example/api/v2/companies" + "?id=" + company_id;
    }

    private static String getMyUrl() {
        return "https://app.orgdirectory.example/api/v2/companies/my_company";
    }
}
