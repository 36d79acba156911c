// Stand-in for TreeViewBinder of RecyclerTreeView (tellh.com.recyclertreeview_lib); no registry serves it.
package tellh.com.recyclertreeview_lib;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Makes and binds the holders for the rows whose layout is getLayoutId(). */
public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> implements LayoutItemType {
    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(VH holder, int position, TreeNode node);
}
