/*
 * Shows the available status types as a two-column grid of toggle buttons, letting the user pick
 * one for the host BeldaraAddStatusActivity. The list comes from the local status-type helper, or,
 * when that returns null, from the API; the API result is then saved locally and the adapter is
 * attached only once it arrives. Each bound holder styles its button from the type's color and
 * icon and registers the button in mStatusList, so a click can uncheck every other button before
 * checking its own. The chosen type is kept in mSelectedType and pushed to the activity, and a
 * Status passed to the constructor preselects its type on first bind.
 */
package com.beldara.ui.modules.status;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.android.widget.RadioIconButton;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.Status;
import com.beldara.sdk.api.models.StatusType;
import com.beldara.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BeldaraStatusTypeFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private StatusTypeAdapter mAdapter;
    /**
     * Stays null until onCreateView runs; the adapter and span lookup read it directly, so neither
     * may run before it is filled.
     */
    public ArrayList<StatusType> mListStatusType;

    public BeldaraStatusTypeFragment() {
    }

    /**
     * Status whose type should start out selected; the no-argument constructor leaves it null, so
     * nothing is preselected.
     */
    public BeldaraStatusTypeFragment(Status status) {
        this.mStatus = status;
    }

    private BeldaraAddStatusActivity mActivity;
    /**
     * Keyed by type name, so two types with the same name keep only the last bound button here.
     */
    private HashMap<String, View> mStatusList = new HashMap<>();
    private Status mStatus;
    /**
     * Compared by reference in bind, so it matches only the same StatusType instance taken from
     * mListStatusType.
     */
    private StatusType mSelectedType;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to BeldaraAddStatusActivity; any other host throws
        // ClassCastException.
        mActivity = (BeldaraAddStatusActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.status_type_fragment, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.status_recycler);
        // Two columns; CustomSpanSizeLookup widens the final cell when the count is odd.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new CustomSpanSizeLookup());
        mRecyclerView.setLayoutManager(layoutManager);

        mListStatusType = BeldaraApplication.get().getStatusTypeHelper().getAll();
        // A null result means no local copy; the grid stays empty until the API callback installs
        // the adapter.
        if (mListStatusType == null) {
            BeldaraApplication.get().getApi().getStatusTypes(PrefsUtils.getApiToken(),
                    new Response.Listener<ArrayList<StatusType>>() {
                        @Override
                        public void onResponse(ArrayList<StatusType> response) {
                            mListStatusType = response;
                            BeldaraApplication.get().getStatusTypeHelper()
                                    .saveStatusesInLocalDb(response);
                            mAdapter = new StatusTypeAdapter();
                            mRecyclerView.setAdapter(mAdapter);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        } else {
            mAdapter = new StatusTypeAdapter();
            mRecyclerView.setAdapter(mAdapter);
        }

        return rootView;
    }

    /**
     * Every registered button is unchecked, including buttons from holders now showing other
     * positions.
     */
    private void uncheckAll() {
        for (Map.Entry<String, View> entry : mStatusList.entrySet()) {
            RadioIconButton b = (RadioIconButton) entry.getValue();
            b.setChecked(false);
        }
    }

    /**
     * Reads mListStatusType for every call, so the list must not be null once this adapter is
     * attached.
     */
    private class StatusTypeAdapter extends RecyclerView.Adapter<StatusTypeHolder> {
        @Override
        public StatusTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.status_type_item, parent, false);
            return new StatusTypeHolder(view);
        }

        @Override
        public void onBindViewHolder(StatusTypeHolder holder, int position) {
            StatusType status = mListStatusType.get(position);
            holder.bind(status);
        }

        @Override
        public int getItemCount() {
            return mListStatusType.size();
        }
    }

    private class StatusTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View mItemView;
        private final TextView mText;
        private final RadioIconButton mButton;
        private StatusType mStatusType;

        public StatusTypeHolder(View itemView) {
            super(itemView);

            mButton = (RadioIconButton) itemView.findViewById(R.id.status_button);
            mText = (TextView) itemView.findViewById(R.id.status_text);
            this.mItemView = itemView;
        }

        /**
         * Runs on every rebind of a recycled holder, so all state (name entry, text, colors,
         * checked flag, listener) is set again here.
         */
        public void bind(StatusType statusType) {
            mStatusType = statusType;
            mStatusList.put(mStatusType.getName(), mButton);
            mText.setText(mStatusType.getName());
            String iconString = mStatusType.getIcon();
            if (iconString != null) {
                // Icon names use hyphens while resource names cannot, so "a-b" is looked up as the
                // string resource "a_b"; getIdentifier returns 0 when no such resource exists, and
                // the button text is then cleared.
                String iconName = iconString.replaceAll("-", "_");
                String pkgName = mActivity.getPackageName();
                int resId = mActivity.getResources().getIdentifier(iconName, "string", pkgName);
                if (resId > 0)
                    mButton.setText(mActivity.getResources().getString(resId));
                else
                    mButton.setText("");
            }
            // Checked buttons draw white text; all other states use the type's color.
            // Color.parseColor throws IllegalArgumentException if getColor is not a color string
            // such as "#RRGGBB".
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{
                            Color.WHITE,
                            Color.parseColor(statusType.getColor())
                    }
            );
            mButton.setTextColor(colorStateList);
            //Create a new StateListDrawable
            StateListDrawable drawable = new StateListDrawable();
            //Create 2 background

            GradientDrawable backgroundUncheck = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{0, 0});
            backgroundUncheck.setStroke(
                    UIUtils.convertDpToPx(mActivity, 1.0F),
                    Color.parseColor(mStatusType.getColor())
            );
            backgroundUncheck.setCornerRadius(UIUtils.convertDpToPx(mActivity, 80.0F));

            GradientDrawable backgroundChecked = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{Color.parseColor(mStatusType.getColor()),
                            Color.parseColor(mStatusType.getColor())});
            backgroundChecked.setStroke(
                    UIUtils.convertDpToPx(mActivity, 1.0F),
                    Color.parseColor(mStatusType.getColor())
            );
            backgroundChecked.setCornerRadius(UIUtils.convertDpToPx(mActivity, 80.0F));

            // State order matters: the empty state set matches everything, so it must be added
            // after state_checked or the checked background would never show.
            drawable.addState(new int[]{android.R.attr.state_checked}, backgroundChecked);
            drawable.addState(new int[]{}, backgroundUncheck);
            mButton.setBackgroundDrawable(drawable);

            mButton.setOnClickListener(this);
            // Restores the checked look after recycling, since a reused button may have been
            // checked for another type.
            mButton.setChecked(mStatusType == mSelectedType);

            // Preselection simulates a tap so the other buttons and the activity update too. It
            // runs only while no type has been selected yet.
            if (mSelectedType == null && mStatus != null
                    && mStatus.getStatus_type_id() == mStatusType.getId()) {
                mButton.callOnClick();
            }

        }

        @Override
        public void onClick(View v) {
            // Unchecking everything first leaves the tapped button as the only one checked once
            // setChecked(true) runs below.
            uncheckAll();
            mActivity.mTabTypeEnable = true;
            mActivity.visibleMenu(true);
            mActivity.mBtnTime.setEnabled(true);
            mActivity.mBtnType.setSelected(true);

            if (mStatusType != null) {
                mSelectedType = mStatusType;
                mButton.setChecked(true);
                mActivity.setStatusType(mStatusType.getId());

                // Replace the name with the icon if it exists as a string resource
                mActivity.mBtnType.setText(mStatusType.getName());
                String iconString = mStatusType.getIcon();
                if (iconString != null) {
                    String iconName = iconString.replaceAll("-", "_");
                    String pkgName = mActivity.getPackageName();
                    int resId = mActivity.getResources().getIdentifier(iconName, "string", pkgName);
                    if (resId > 0)
                        mActivity.mBtnType.setText(mActivity.getResources().getString(resId));
                }
            }

        }
    }

    /**
     * With an odd item count the last item spans both columns; for 5 items, positions 0 to 3 take
     * one column each and position 4 takes the full row. Uses mAdapter, so it is only valid once
     * an adapter is set.
     */
    private class CustomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            int itemCount = mAdapter.getItemCount();
            if (itemCount % 2 == 0) {
                return 1;
            } else {
                if (position == itemCount - 1)
                    return 2;
                return 1;
            }
        }
    }

}
