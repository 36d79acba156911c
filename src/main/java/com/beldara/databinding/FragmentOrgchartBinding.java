package com.beldara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.beldara.R;

/**
 * Binding of layout fragment_orgchart, written by hand as the data binding compiler would generate
 * it (no data binding compiler runs in this build). Its one variable, orgName, is the hint of the
 * org chart's search field.
 */
public class FragmentOrgchartBinding extends ViewDataBinding {

    public final View activityStatusBlankSlate;
    private final FloatingSearchView floatingSearchView;
    private String mOrgName;
    private boolean mDirty = true;

    public FragmentOrgchartBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // as generated: the root's tag leads a rebind requested before attach back to this binding
        setRootTag(root);
        activityStatusBlankSlate = root.findViewById(R.id.activity_status_blank_slate);
        floatingSearchView = root.findViewById(R.id.floating_search_view);
    }

    public static FragmentOrgchartBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_orgchart, root, attachToRoot);
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String orgName) {
        mOrgName = orgName;
        mDirty = true;
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        if (mDirty && floatingSearchView != null) {
            floatingSearchView.setSearchHint(mOrgName);
        }
        mDirty = false;
    }

    @Override
    public void invalidateAll() {
        mDirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return mDirty;
    }
}
