// Stand-in for TreeViewAdapter of RecyclerTreeView (tellh.com.recyclertreeview_lib); no registry serves it.
package tellh.com.recyclertreeview_lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree as a flat list: each root node, followed by the children of every expanded node.
 * Tapping a row with children expands or collapses it, unless the listener's onClick returns true.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<TreeNode> displayNodes = new ArrayList<>();
    private final List<? extends TreeViewBinder> viewBinders;
    private OnTreeNodeListener onTreeNodeListener;

    /**
     * The two ids the app passes (a view id and a literal resource id) have no use here: the whole
     * row toggles, and rows are indented by the binder.
     */
    public TreeViewAdapter(List<? extends TreeNode> nodes, List<? extends TreeViewBinder> viewBinders,
                           int unusedId1, int unusedId2) {
        this.viewBinders = viewBinders;
        for (TreeNode node : nodes) {
            displayNodes.add(node);
            addVisibleChildren(node, displayNodes.size());
        }
    }

    public void setOnTreeNodeListener(OnTreeNodeListener onTreeNodeListener) {
        this.onTreeNodeListener = onTreeNodeListener;
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderFor(viewType).provideViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final TreeNode node = displayNodes.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTreeNodeListener != null && onTreeNodeListener.onClick(node, holder)) return;
                if (node.isLeaf()) return;
                int start = displayNodes.indexOf(node) + 1;
                if (node.isExpand()) {
                    int removed = removeVisibleChildren(node, start);
                    node.collapse();
                    notifyItemRangeRemoved(start, removed);
                } else {
                    node.expand();
                    notifyItemRangeInserted(start, addVisibleChildren(node, start));
                }
            }
        });
        binderFor(getItemViewType(position)).bindView(holder, position, node);
    }

    /** Inserts the shown descendants of an expanded node at index; returns how many. */
    private int addVisibleChildren(TreeNode node, int index) {
        if (!node.isExpand()) return 0;
        int added = 0;
        for (Object child : node.getChildList()) {
            displayNodes.add(index + added, (TreeNode) child);
            added++;
            added += addVisibleChildren((TreeNode) child, index + added);
        }
        return added;
    }

    /** Removes the shown descendants that follow the node at index; returns how many. */
    private int removeVisibleChildren(TreeNode node, int index) {
        int removed = 0;
        while (index < displayNodes.size() && displayNodes.get(index).getHeight() > node.getHeight()) {
            displayNodes.remove(index);
            removed++;
        }
        return removed;
    }

    private TreeViewBinder binderFor(int layoutId) {
        for (TreeViewBinder binder : viewBinders) {
            if (binder.getLayoutId() == layoutId) return binder;
        }
        throw new IllegalStateException("No TreeViewBinder for layout " + layoutId);
    }

    public interface OnTreeNodeListener {
        /** Returns true to keep the node from being expanded or collapsed. */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        /** Not called by the adapter; the app calls it from its own onClick. */
        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }
}
