// Stand-in for LayoutItemType of RecyclerTreeView (tellh.com.recyclertreeview_lib); no registry serves it.
package tellh.com.recyclertreeview_lib;

public interface LayoutItemType {
    /** The layout a tree row of this kind is inflated from; it also serves as the view type. */
    int getLayoutId();
}
