package com.beldara.android.widget.tabview;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.beldara.sdk.api.models.Status;
import com.beldara.ui.modules.status.BeldaraStatusMessageFragment;
import com.beldara.ui.modules.status.BeldaraStatusTimeFragment;
import com.beldara.ui.modules.status.BeldaraStatusTypeFragment;

/**
 * The three pages of the add-status flow: type, time and message, each given the status being
 * edited (null when adding). Pages that exist are kept by position for getRegisteredFragment.
 */
public class TabsAddStatusAdapter extends FragmentPagerAdapter {

    private final Status mStatus;
    private final SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    public TabsAddStatusAdapter(FragmentManager fm, Status status) {
        super(fm);
        mStatus = status;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new BeldaraStatusTypeFragment(mStatus);
            case 1:
                return new BeldaraStatusTimeFragment(mStatus);
            default:
                return new BeldaraStatusMessageFragment(mStatus);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page at this position while it exists, or null.
     */
    public Fragment getRegisteredFragment(int position) {
        return mRegisteredFragments.get(position);
    }
}
