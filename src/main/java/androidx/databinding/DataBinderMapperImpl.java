package androidx.databinding;

import android.view.View;

import com.beldara.R;
import com.beldara.databinding.ActivityBeldaraMainBinding;
import com.beldara.databinding.FragmentOrgchartBinding;

/**
 * The app's layout-to-binding map that DataBindingUtil loads by this name, written by hand as the
 * data binding compiler would generate it: activity_beldara_main and fragment_orgchart.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_beldara_main) {
            return new ActivityBeldaraMainBinding(component, view);
        }
        if (layoutId == R.layout.fragment_orgchart) {
            return new FragmentOrgchartBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
