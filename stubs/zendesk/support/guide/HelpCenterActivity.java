// Stand-in for HelpCenterActivity of the Zendesk support SDK (zendesk.support.guide); no registry
// serves it. The help center is a remote service with no local content, so show() opens nothing:
// it only logs that the help center was asked for.
package zendesk.support.guide;

import android.content.Context;
import android.util.Log;

public class HelpCenterActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean categoriesCollapsed;

        public Builder withCategoriesCollapsed(boolean categoriesCollapsed) {
            this.categoriesCollapsed = categoriesCollapsed;
            return this;
        }

        public void show(Context context) {
            Log.i("HelpCenterActivity", "Help center requested (categories collapsed: "
                    + categoriesCollapsed + "); the remote help center is not available here");
        }
    }
}
