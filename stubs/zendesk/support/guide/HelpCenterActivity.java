// Stand-in for Zendesk's help center (a remote help-desk service, not rebuilt): the builder the app calls;
// show() opens nothing, as there is no help center to reach.
package zendesk.support.guide;

import android.content.Context;

public final class HelpCenterActivity {
    private HelpCenterActivity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean categoriesCollapsed;

        public Builder withCategoriesCollapsed(boolean collapsed) {
            categoriesCollapsed = collapsed;
            return this;
        }

        public void show(Context context) {
        }
    }
}
