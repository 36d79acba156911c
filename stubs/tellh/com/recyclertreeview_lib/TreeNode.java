// Stand-in for TreeNode of RecyclerTreeView (tellh.com.recyclertreeview_lib); no registry serves it.
package tellh.com.recyclertreeview_lib;

import java.util.ArrayList;
import java.util.List;

/** A node of the tree: its content, its children, and whether its children are shown. */
public class TreeNode<T extends LayoutItemType> {
    private final T content;
    private final List<TreeNode> childList = new ArrayList<>();
    private TreeNode parent;
    private boolean expand;

    public TreeNode(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    public TreeNode addChild(TreeNode node) {
        node.parent = this;
        childList.add(node);
        return this;
    }

    public boolean isLeaf() {
        return childList.isEmpty();
    }

    public boolean isExpand() {
        return expand;
    }

    public void expand() {
        expand = true;
    }

    public void collapse() {
        expand = false;
    }

    /** Depth in the tree: 0 for a root node. */
    public int getHeight() {
        return parent == null ? 0 : parent.getHeight() + 1;
    }
}
