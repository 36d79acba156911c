/*
 * Displays the department hierarchy as an expandable tree. Each time the fragment resumes, it
 * loads the top-level departments and recursively attaches their children by querying on the
 * parent id. It then hands the finished tree to a TreeViewAdapter that has a single binder. For
 * each row, the binder looks up the group whose id equals the department id, fills a GroupItemVH
 * from it, and sets the disclosure icon's rotation to match the expansion state. It also adds one
 * indented border line per depth level, first removing lines left over from an earlier binding.
 */
package com.beldara.ui.modules.departmentList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.joanzapata.iconify.fonts.PBIcons
import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.R
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.sdk.api.helpers.DepartmentHelper
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.models.org.Department
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.ui.sharedVH.GroupItemVH
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.singleClick
import java.util.Arrays
import tellh.com.recyclertreeview_lib.LayoutItemType
import tellh.com.recyclertreeview_lib.TreeNode
import tellh.com.recyclertreeview_lib.TreeViewAdapter
import tellh.com.recyclertreeview_lib.TreeViewBinder

class BeldaraDepartmentListFragment : BeldaraNavFragment(R.color.beldaraGrayLightest) {

    /**
     * The tree and adapter are rebuilt on every resume, so returning to this screen shows the
     * current department data.
     */
    override fun onResume() {
        super.onResume()

        view?.setBackgroundColor(resources.getColor(R.color.beldaraGrayLightest, null))

        val btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)
        btnBack.singleClick { Navigation.findNavController(requireView()).popBackStack() }


        val tvTitle = requireView().findViewById<AutoResizeTextView>(R.id.tvTitle)
        tvTitle.text = CompanyHelper().departmentsTerminology().capitalize()

        val nodeList: ArrayList<TreeNode<DepartmentNode>> = ArrayList()
        val departments: List<Department> = DepartmentHelper().getParentDepartments()
        for (department in departments) {
            var node =
                TreeNode(DepartmentNode(department)).apply {
                    // Top-level nodes start expanded, so their direct children are visible at
                    // once.
                    this.expand()
                }

            // createParentNode adds descendants to this same node and returns it.
            node = createParentNode(node)
            nodeList.add(node)
        }

        val treeViewAdapter = TreeViewAdapter(
            nodeList,
            Arrays.asList(DepartmentNodeBinder()),
            R.id.collapseActionView,
            R.id.contentView
        )

        treeViewAdapter.setOnTreeNodeListener(object : TreeViewAdapter.OnTreeNodeListener {

            // For non-leaf nodes, onToggle receives the opposite of the current expansion flag.
            // Returning false leaves the click to the adapter's default handling.
            override fun onClick(node: TreeNode<*>, holder: RecyclerView.ViewHolder): Boolean {
                if (!node.isLeaf) {
                    onToggle(!node.isExpand, holder)
                }
                return false
            }

            // The cast holds because DepartmentNodeBinder, the only binder, always provides
            // GroupItemVH. The relative rotation of plus or minus 90 degrees assumes bindView set
            // the absolute angle to 0 or 90.
            override fun onToggle(expand: Boolean, holder: RecyclerView.ViewHolder) {
                (holder as GroupItemVH).ivIcon.animate().rotationBy(if (expand) 90f else -90f).start()
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = treeViewAdapter
    }

    /**
     * Builds the subtree depth-first, with children sorted by name case-insensitively. For
     * example, if A has child B and B has child C, then A's query finds B. B's check finds C, so
     * createParentNode runs on B and queries C again. C's check finds nothing, so C is added as a
     * leaf.
     */
    private fun createParentNode(parentNode: TreeNode<DepartmentNode>): TreeNode<DepartmentNode> {
        val children = DepartmentHelper().getAll(
            selection = "parent =?",
            selectionArgs = arrayOf(parentNode.content.department.id),
            sortOrder = "name COLLATE NOCASE"
        )

        for (department in children) {
            var node = TreeNode(DepartmentNode(department))
            val children =
                DepartmentHelper().getAll(
                    selection = "parent =?",
                    selectionArgs = arrayOf(department.id),
                    sortOrder = "name COLLATE NOCASE"
                )
            // Recursion happens only for departments that have children. Childless ones are
            // attached as plain leaves.
            if (children.size > 0) {
                node = createParentNode(node)
            }
            parentNode.addChild(node)
        }

        return parentNode
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only a BeldaraMainActivity host gets the toggleBottomNavigation(true) call; other hosts
        // are left as they are.
        if (activity is BeldaraMainActivity) {
            (activity as BeldaraMainActivity).toggleBottomNavigation(true)
        }
        return inflater.inflate(R.layout.fragment_tree_view, container, false)
    }


    override fun getFragmentTag(): String {
        // The same string is passed to bindItem as the screen name for each row.
        return "Departments List Screen"
    }

    /**
     * The layout id returned here must equal DepartmentNodeBinder.getLayoutId for nodes of this
     * type to be bound by that binder.
     */
    class DepartmentNode(var department: Department) : LayoutItemType {
        override fun getLayoutId(): Int {
            return R.layout.row_department_list
        }
    }

    class DepartmentNodeBinder : TreeViewBinder<GroupItemVH>() {
        override fun bindView(holder: GroupItemVH, position: Int, node: TreeNode<*>) {

            val root =
                holder.itemView.findViewById<ConstraintLayout>(R.id.root)

            // Rows are recycled, so border lines from a previous binding must be removed. Without
            // this, the lines for an old depth would pile up under the new ones.
            val borders = getViewsByTag(root, "borderView")
            if (borders.size > 0) {
                for (view in borders) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.root).removeView(view)
                }
            }

            if (node.content is DepartmentNode) {
                val departmentNode = node.content as DepartmentNode
                // The department id, converted to Long, is used as the group id. The lookup can
                // return null.
                val group = GroupHelper().get(departmentNode.department.id.toLong())
                // A recycled row without a group is cleared so it shows no earlier department.
                if (group == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvDashboardItemTitle).text = ""
                    holder.itemView.findViewById<TextView>(R.id.tvGroupCount).text = ""
                    holder.ivIcon.setImageDrawable(null)
                    holder.ivIcon.rotation = 0f
                }

                group?.let {
                    holder.bindItem(group, "Departments List Screen")


                    val children = node.childList

                    if (children.size > 0) {
                        holder.ivIcon.apply {
                            setIcon(PBIcons.triangle_right)
                            setIconColor(holder.ivIcon.context.resources.getColor(R.color.beldaraRed, null))
                            // An absolute angle of 90 for expanded or 0 for collapsed keeps
                            // recycled rows correct. It is also the base from which onToggle's
                            // animations rotate.
                            rotation = if (node.isExpand) 90f else 0f
                        }
                    } else {
                        // For leaf rows only the rotation is reset; the icon set by bindItem is
                        // kept.
                        holder.ivIcon.rotation = 0f
                    }


                    // One indented border line per tree depth level
                    if (node.height > 0) {
                        // Depth n inflates n lines with left margins of 16, 32, and so on up to
                        // n×16 dp. For example, height 2 gives lines at 16 and 32 dp.
                        for (i in 1..node.height) {
                            val view = LayoutInflater.from(holder.itemView.context)
                                .inflate(
                                    R.layout.horizontal_border,
                                    holder.itemView.findViewById<ConstraintLayout>(R.id.contentView),
                                    false
                                )
                            // This tag is what getViewsByTag matches on the next bind, so the line
                            // can be removed.
                            view.tag = "borderView"

                            (view.layoutParams as ConstraintLayout.LayoutParams).setMargins(
                                UIUtils.convertDpToPx(holder.itemView.context, i * 16f), 0, 0, 0
                            )

                            holder.itemView.findViewById<ConstraintLayout>(R.id.root).addView(view)
                        }
                    }
                }
            }
        }

        /**
         * Searches the subtree depth-first and collects every descendant whose tag equals the
         * given string. Matches inside a child group are listed before the group itself.
         */
        private fun getViewsByTag(root: ViewGroup, tag: String): java.util.ArrayList<View?> {
            val views: MutableList<View?> = java.util.ArrayList<View?>()
            val childCount = root.childCount
            for (i in 0 until childCount) {
                val child: View = root.getChildAt(i)
                if (child is ViewGroup) {
                    views.addAll(getViewsByTag(child, tag))
                }

                val tagObj = child.tag

                // The == here compares with equals, so any tag object equal to the string matches.
                if (tagObj != null && tagObj == tag) {
                    views.add(child)
                }
            }

            return views as java.util.ArrayList<View?>
        }

        override fun provideViewHolder(itemView: View): GroupItemVH {
            return GroupItemVH(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.row_department_list
        }
    }
}
