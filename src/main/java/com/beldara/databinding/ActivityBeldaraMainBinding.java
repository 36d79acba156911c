package com.beldara.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.beldara.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Binding of layout activity_beldara_main, written by hand as the data binding compiler would
 * generate it (no data binding compiler runs in this build). The layout has no variables.
 */
public class ActivityBeldaraMainBinding extends ViewDataBinding {

    public final BottomNavigationView bottomNavigation;

    public ActivityBeldaraMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        bottomNavigation = root.findViewById(R.id.bottom_navigation);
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
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
