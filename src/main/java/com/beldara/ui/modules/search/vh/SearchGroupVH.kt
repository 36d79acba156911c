/*
 * Binds one row of the search list, showing a locally matched Group, a search-service hit
 * (SearchHitGroups) or a stored SearchHistory entry as a name, a subtitle and a coloured icon.
 * bindItem dispatches on the item's runtime type. Each path either ends in bindGroup or runs
 * inline virtual-group code that sets the same views and a click handler. Tapping a real group
 * goes through openGroup, and tapping a virtual-group hit goes through openVirtualGroup. Both
 * write a SearchHistory record to the default Realm before navigating to the group screen. History
 * rows read those records back, so the value formats written in openGroup and openVirtualGroup are
 * the ones parsed in bindSearchHistoryResult and openGroupFragment.
 */
package com.beldara.ui.modules.search.vh

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.joanzapata.iconify.fonts.PBIcons
import com.joanzapata.iconify.widget.IconButton
import com.joanzapata.iconify.widget.IconImageView
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.models.Group
import com.beldara.sdk.api.models.search.SearchHitGroups
import com.beldara.ui.modules.search.model.SearchHistory
import com.beldara.ui.modules.search.model.SearchType
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.UIUtils
import com.beldara.utils.find
import com.beldara.utils.extensions.singleClick
import com.segment.analytics.Properties

import io.realm.Realm
import io.realm.RealmList
import io.realm.kotlin.deleteFromRealm

import java.text.SimpleDateFormat
import java.util.Calendar

class SearchGroupVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set only by bindSearchHistoryResult. The virtual-group history click handler reads it at tap
     * time, so it reflects the entry last bound to this holder.
     */
    private lateinit var searchHistory: SearchHistory
    private val tvGroupName: TextView = itemView.find(R.id.tvGroupName)
    private val tvSearchHit: TextView = itemView.find(R.id.tvSearchHit)
    private val ivGroupIcon: IconImageView = itemView.find(R.id.ivGroupIcon)
    private val bvDelete: IconButton = itemView.find(R.id.bvDelete)

    /**
     * Items of any other type are ignored and leave the views unchanged. query is only passed on
     * for highlighting matched words.
     */
    fun bindItem(item: Any, query: String = "") {
        when (item) {
            is Group -> {
                // Holders are reused, so each path sets the delete button's visibility. Only
                // history rows make it visible.
                bvDelete.visibility = View.GONE
                bindGroup(item, query, "Local Results")
            }
            is SearchHitGroups -> bindElasticHit(item, query)
            is SearchHistory -> bindSearchHistoryResult(item, query)
        }
    }

    /**
     * clickLocation only feeds the analytics event name. For example, "Local Results" with type
     * "location" sends "Mobile Search Local Results Location Tapped".
     */
    private fun bindGroup(group: Group, query: String, clickLocation:String) {
        tvGroupName.text = UIUtils.highlightWords(group.name, query)

        // The subtitle is a company-wide label for that kind of group, read from preferences, not
        // from the group itself. Any type other than location or department gets the team label,
        // the people icon and aqua.
        when (group.type) {
            "location" -> {
                ivGroupIcon.setIcon(PBIcons.location_pin)
                tvSearchHit.text =
                    PrefsUtils.getSelectedCompanyLocationName()
                ivGroupIcon.setIconColor(
                    itemView.context.resources.getColor(
                        R.color.beldaraLime,
                        null
                    )
                )
            }
            "department" -> {
                ivGroupIcon.setIcon(PBIcons.flag)
                tvSearchHit.text =
                    PrefsUtils.getSelectedCompanyDepartmentName()
                ivGroupIcon.setIconColor(
                    itemView.context.resources.getColor(
                        R.color.beldaraRed,
                        null
                    )
                )
            }
            else -> {
                ivGroupIcon.setIcon(PBIcons.people)
                tvSearchHit.text =
                    PrefsUtils.getSelectedCompanyTeamName()
                ivGroupIcon.setIconColor(
                    itemView.context.resources.getColor(
                        R.color.beldaraAqua,
                        null
                    )
                )
            }
        }
        itemView.singleClick {
            AnalyticsHelper.sendTrack(it?.context,"Mobile Search $clickLocation ${group.type.capitalize()} Tapped")
            openGroup(group)
        }
    }

    private fun bindSearchHistoryResult(searchHistory: SearchHistory, query: String) {
        this.searchHistory = searchHistory
        // Virtual-group entries keep their data in value as three colon-separated pieces written
        // by openVirtualGroup. Every other type keeps a numeric group id there.
        if (searchHistory.type == SearchType.VIRTUAL_GROUP.value) {
            // Trailing empty pieces are dropped before destructuring, so value must yield at least
            // three pieces or component3 throws. For example, "Java:Skills:42" gives content
            // "Java", fieldValue "Skills" and fieldID "42".
            val (content, fieldValue, fieldID) = searchHistory.value.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val fieldDefinition = FieldDefinitionHelper().get(fieldID)
            // If the field definition is not found, this branch sets no text or icon and attaches
            // no click handler.
            if (fieldDefinition != null) {
                tvGroupName.text = content
                tvSearchHit.text = fieldValue

                when (fieldDefinition.field_name) {
                    "start_date" -> ivGroupIcon.setIcon(PBIcons.trophy)
                    "skills" -> ivGroupIcon.setIcon(PBIcons.light_bulb)
                    "interests" -> ivGroupIcon.setIcon(PBIcons.thumbs_up)
                    "birth_date" -> {
                        ivGroupIcon.setIcon(PBIcons.cake)
                        // content holds the month number (1-12)
                        val cal = Calendar.getInstance()
                        val monthFormat = SimpleDateFormat("MMMM")
                        // Calendar.MONTH is zero-based, so a stored 3 becomes index 2 and formats
                        // as March in the default locale. A non-numeric content throws
                        // NumberFormatException.
                        cal.set(Calendar.MONTH, content.toInt() - 1)
                        tvGroupName.text = monthFormat.format(cal.time)
                    }
                    else -> ivGroupIcon.setIcon(PBIcons.people)
                }

                ivGroupIcon.setIconColor(
                    itemView.context.resources.getColor(
                        R.color.beldaraGray,
                        null
                    )
                )
                // Reads the field rather than the parameter, so the tap opens whatever entry this
                // holder shows when clicked.
                itemView.singleClick {
                    openGroupFragment(this.searchHistory)
                }
            }
        } else {
            // value is parsed as a Long group id. If no group is found, nothing is bound here, but
            // the delete button below is still shown.
            val group = GroupHelper().get(searchHistory.value.toLong())
            group?.apply {
                bindGroup(this, query, "Search History")
            }
        }


        bvDelete.visibility = View.VISIBLE
        // The lambda captures this bind's searchHistory. Deleting the Realm record does not change
        // this row's views itself.
        bvDelete.singleClick {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    // Deletes only the first stored record whose value equals this item's value.
                    it.where(SearchHistory::class.java).equalTo("value", searchHistory.value)
                        .findFirst()?.deleteFromRealm()
                }
            }
            AnalyticsHelper.sendTrack(itemView.context,"Mobile Search History Deleted")
        }
    }

    private fun bindElasticHit(elasticHit: SearchHitGroups, query: String) {
        bvDelete.visibility = View.GONE
        // Dispatch is on _type, while the error message for unknown types reports
        // _source.group_type.
        when (elasticHit._type) {

            "virtual_group" -> {
                // Colon-separated id: index 1 is the field-definition id and index 2 is the value
                // shown as the name.
                val parts = elasticHit._id.split(":")

                if (parts.size > 1) {
                    val fieldId = parts[1]
                    val fieldDefinition = FieldDefinitionHelper().get(fieldId)

                    fieldDefinition?.apply {
                        val fieldName = parts[2]
                        // The plain value is shown first and then replaced in the start_date and
                        // birth_date cases. For example, "2019" under start_date reads "Class of
                        // 2019".
                        tvGroupName.text = UIUtils.highlightWords(fieldName, query)
                        when (this.field_name) {
                            "start_date" -> {
                                ivGroupIcon.setIcon(PBIcons.trophy)
                                tvGroupName.text = UIUtils.highlightWords("Class of $fieldName", query)

                            }
                            "skills" -> {
                                ivGroupIcon.setIcon(PBIcons.light_bulb)
                            }
                            "interests" -> ivGroupIcon.setIcon(PBIcons.thumbs_up)
                            "birth_date" -> {
                                ivGroupIcon.setIcon(PBIcons.cake)
                                // fieldName holds the month number (1-12)
                                val cal = Calendar.getInstance()
                                val monthFormat = SimpleDateFormat("MMMM")
                                cal.set(Calendar.MONTH, fieldName.toInt() - 1)
                                tvGroupName.text =
                                    UIUtils.highlightWords("${monthFormat.format(cal.time)} Birthdays",query)
                            }
                            else -> ivGroupIcon.setIcon(PBIcons.people)
                        }
                        tvSearchHit.visibility = View.VISIBLE
                        // The subtitle is the field definition's display name.
                        tvSearchHit.text = this.name
                        ivGroupIcon.setIconColor(
                            itemView.context.resources.getColor(
                                R.color.beldaraGray,
                                null
                            )
                        )
                    }
                }
                itemView.singleClick {
                    // The name currently on screen, converted to a plain string, serves as both
                    // the analytics value and the screen title. For example, it can be "March
                    // Birthdays".
                    val obj = Properties().putValue("field_name",tvGroupName.text.toString())
                    AnalyticsHelper.sendTrack(itemView.context,
                        "Mobile Search Elastic Results Virtual Group Tapped",obj)
                    openVirtualGroup(elasticHit, tvGroupName.text.toString())

                }
            }

            "group",
            "custom_group" -> {
                // Real and custom groups resolve by numeric id and reuse bindGroup, so they are
                // stored and opened like local results.
                val group = GroupHelper().get(elasticHit._id.toLong())
                bindGroup(group, query,"Elastic Result")
            }

            else -> throw IllegalArgumentException("Elastic hit ${elasticHit._source.group_type} is not defined")
        }
    }

    private fun openGroupFragment(searchHistory: SearchHistory) {
        // Same three-piece parse as bindSearchHistoryResult. Here fieldValue is the middle piece,
        // which openVirtualGroup fills with the definition's name.
        val (_, fieldValue, fieldID) = searchHistory.value.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val fieldDefinition = FieldDefinitionHelper().get(fieldID)
        if (fieldDefinition == null) {
            return
        }

        AnalyticsHelper.sendTrack(itemView.context,"Mobile Search History Virtual Group Tapped")

        val bundle = Bundle()
        // Stored ids are copied into an ArrayList<Long> for the bundle. If the entry has no ids,
        // the key is left out.
        searchHistory.userIDs?.let { ids ->
            bundle.putSerializable("users_ids", ArrayList<Long>().apply { addAll(ids) })
        }


        // For these two definition names the middle stored piece becomes the title. For any other
        // definition, its name is used.
        if (fieldDefinition.name == "birth_date" || fieldDefinition.name == "start_date") {
            bundle.putSerializable("screen_title", fieldValue)
        } else {
            bundle.putSerializable("screen_title", fieldDefinition.name)
        }
        Navigation.findNavController(itemView)
            .navigate(R.id.action_to_groupFragment, bundle)
    }

    private fun openVirtualGroup(elasticHit: SearchHitGroups, title:String) {

        // Trailing empty pieces are removed before the size check. One piece means there is no
        // field id, so nothing is tracked, saved or opened.
        val parts = elasticHit._id.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        if(parts.size <= 1){
            return
        }

        val eventProperties = Properties()
        val fieldDefinition = FieldDefinitionHelper().get(parts[1])
        if (fieldDefinition == null) {
            return
        }
        eventProperties.putValue("hit_field_id",fieldDefinition.id)
        eventProperties.putValue("hit_field_name",fieldDefinition.field_name)
        eventProperties.putValue("hit_field_type",fieldDefinition.field_type)
        val fieldDef = fieldDefinition.name
        val fieldValue = parts[2]
        val fieldId = parts[1]

        AnalyticsHelper.sendTrack(itemView.context,"Mobile Search Virtual Group Tapped",eventProperties)

        // Written as fieldValue:definitionName:fieldId. For example, hit id "a:42:Java" with
        // definition name "Skills" stores "Java:Skills:42", which bindSearchHistoryResult reads
        // back as content "Java".
        val searchHistory = SearchHistory().apply {
            value = "$fieldValue:$fieldDef:$fieldId"
            createdAt = System.currentTimeMillis()
            type = SearchType.VIRTUAL_GROUP.value
            userIDs = RealmList<Long>().apply {
                addAll(elasticHit._source.user_ids)
            }
        }
        // The entry is saved before navigating, and use closes the Realm instance after the
        // transaction.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.insertOrUpdate(searchHistory) }
        }

        // title is the row's visible name, so the group screen's title matches what was tapped.
        val bundle = Bundle().apply {
            putSerializable("users_ids", elasticHit._source.user_ids)
            putSerializable("screen_title", title)
        }
        Navigation.findNavController(itemView)
            .navigate(R.id.action_to_groupFragment, bundle)
    }

    private fun openGroup(group: Group) {

        val searchHistory = SearchHistory().apply {
            createdAt = System.currentTimeMillis()
            // Any group type other than location or department is recorded as a group.
            type = when (group.type) {
                "location" -> SearchType.LOCATION.value
                "department" -> SearchType.DEPARTMENT.value
                "group" -> SearchType.GROUP.value
                else -> SearchType.GROUP.value
            }
            // Real groups store only their id. bindSearchHistoryResult parses it back with toLong
            // and looks the group up again.
            value = group.id.toString()
            userIDs = RealmList<Long>().apply {
                addAll(group.user_ids)
            }
        }

        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.insertOrUpdate(searchHistory) }
        }
        val bundle = Bundle()
        // Only the id is passed, under group_id. The virtual-group paths instead pass users_ids
        // and screen_title.
        bundle.putInt("group_id", group.id)
        Navigation.findNavController(itemView)
            .navigate(R.id.action_to_groupFragment, bundle)
    }
}
