/*
 * Holds one day's header title, date and status count, and loads that day's statuses through
 * StatusHelper on first read, caching them in queriedStatus.
 */
package com.beldara.ui.modules.statusList

import com.beldara.sdk.api.helpers.StatusHelper
import com.beldara.sdk.api.models.Status
import java.util.Date

class StatusListEntity(
    var sectionTitle: String = "",
    var date: Date,
    var count: Int
){
    private val statusHelper = StatusHelper()
    private val queriedStatus = arrayListOf<Status>()

    // Statuses for the date are loaded lazily on first access
    fun sectionData(): ArrayList<Status> {
        // If the helper returns null or an empty list, the cache stays empty and the next call
        // queries again.
        if(queriedStatus.isEmpty()){
            queriedStatus.addAll(statusHelper.getAllStatusFromDate(date) ?: arrayListOf())
        }
        return queriedStatus
    }

    override fun hashCode(): Int {
        return sectionTitle.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(javaClass != other?.javaClass) return false
        if(other !is StatusListEntity) return false
        return sectionTitle == other.sectionTitle
    }


}
