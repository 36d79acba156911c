/*
 * Binds an open-role placeholder row: the job title, or a lighter prompt when it is null, and the
 * name of a department from the org chart. Both the department lookup and the tap start from the
 * graph node the placeholder reports to, found by its data id; the tap asks the main activity to
 * focus the org chart on that node.
 */
package com.beldara.ui.sharedVH

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.sdk.api.helpers.DepartmentHelper
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.sdk.api.models.org.Department
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.find
import com.beldara.utils.extensions.singleClick

class OpenRoleItemVH(itemView: View) : RecyclerView.ViewHolder(itemView)  {

    private val tvTitle: TextView = itemView.find(R.id.tvOpenRoleTitle)
    private val tvDepartment: TextView = itemView.find(R.id.tvDepartment)
    private var placeholder: Placeholder? = null

    init{
        itemView.clipToOutline = false
    }

    fun bindItem(placeholder: Placeholder){
        this.placeholder = placeholder
        val departmentHelper = DepartmentHelper()

        // Title
        if(placeholder.job_title != null){
            tvTitle.text = placeholder.job_title
            tvTitle.setTextColor(itemView.context.getColor(R.color.beldaraTextBase))
        }else{
            tvTitle.text = "Job Title"
            tvTitle.setTextColor(itemView.context.getColor(R.color.beldaraTextLighter))
        }

        //Department
        tvDepartment.visibility = View.GONE
        val graphHelper = GraphHelper()
        // The department led by the manager's node wins; only if there is none is the department
        // led by that node's parent used, and nothing further up is tried.
        graphHelper.getReportsToGraphFromDataID(placeholder.id)?.let { managerGraph : Graph ->
            departmentHelper.getLedBy(managerGraph.id)?.let {department ->
                setDepartmentText(department)
            }?: run {
                departmentHelper.getLedBy(managerGraph.parent_id)?.let {department ->
                    setDepartmentText(department)
                }
            }
        }

        itemView.singleClick {

            val graphHelper = GraphHelper()
            graphHelper.getReportsToGraphFromDataID(placeholder.id)?.let { managerGraph : Graph ->
                val mainActivity = itemView.context as BeldaraMainActivity
                mainActivity.switchToOrgChartWithFocuedGraph(managerGraph.id)

            }

        }

    }

    fun setDepartmentText(department: Department){
        tvDepartment.visibility = View.VISIBLE
        tvDepartment.text = department.name?.capitalize()
    }
}
