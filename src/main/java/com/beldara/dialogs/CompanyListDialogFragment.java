/*
 * Lets the user choose one company from a list passed in the fragment arguments. Tapping a row
 * writes that entry's company name, company id, user id, API token and refresh token to
 * PrefsUtils, then calls getCompany on the host, so the hosting activity must be a LoginActivity.
 */
package com.beldara.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.beldara.R;
import com.beldara.sdk.Utils.PBLogger;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.GoogleLoginResponse;
import com.beldara.ui.modules.login.LoginActivity;

import java.util.ArrayList;

public class CompanyListDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.dialog_title));
        View view = inflater.inflate(R.layout.dialog_company_list, container, false);
        ListView listView = view.findViewById(R.id.lv_companies);
        listView.setOnItemClickListener(this);

        Bundle arguments = getArguments();
        // The fragment must be created with arguments holding an ArrayList of GoogleLoginResponse
        // under the key "RESPONSE".
        ArrayList<GoogleLoginResponse> companies = (ArrayList<GoogleLoginResponse>) arguments.getSerializable("RESPONSE");

        listView.setAdapter(new CompanyListAdapter(companies));

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        PBLogger.INSTANCE.d("Item clicked: " + i);
        // The position maps straight to the adapter entry, so row i gives companies.get(i).
        GoogleLoginResponse item = (GoogleLoginResponse) adapterView.getItemAtPosition(i);

        // All five values come from the same tapped entry, and all of them are stored before the
        // host activity is called.
        PrefsUtils.setSelectedCompanyName(item.getCompany_name());
        PrefsUtils.setSelectedCompanyID(item.getCompany_id());
        PrefsUtils.setCurrentUserID(item.getUser_id());
        PrefsUtils.setApiToken(item.getToken());
        PrefsUtils.setRefreshToken(item.getRefresh_token());

        ((LoginActivity) getActivity()).getCompany(-1337L);
    }

    /**
     * Each row shows only the company name. Resource 0 is passed because getView inflates its own
     * row layout.
     */
    private class CompanyListAdapter extends ArrayAdapter<GoogleLoginResponse> {
        public CompanyListAdapter(ArrayList<GoogleLoginResponse> companies) {
            super(getActivity(), 0, companies);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is; select_dialog_item is inflated only when the list
            // has none to offer.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.select_dialog_item, null);
            }

            GoogleLoginResponse google = getItem(position);
            textView.setText(google.getCompany_name());

            return textView;
        }
    }
}
