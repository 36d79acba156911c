/*
 * Builds the calendar sections for a run of days from locally stored statuses and hands them to
 * the presenter. It does this once at once and again if the server request for the same date range
 * succeeds. Each day with at least one status becomes a StatusListSection wrapping a
 * StatusListEntity, and days with no statuses are left out.
 */
package com.beldara.ui.modules.statusList

import com.android.volley.Response
import com.beldara.BeldaraApplication
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.api.helpers.StatusHelper
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import khronos.day
import khronos.days
import khronos.plus
import khronos.toString
import java.util.Date

class StatusListInteractor(private val presenter: StatusListPresenter): StatusListInterfaces.PresenterToInteractor {

    private val statusHelper = StatusHelper()

    override fun fetchAllStatusFromDate(startDate: Date, daysToGet: Int) {
        // Show locally stored statuses first, then refresh once the server responds
        fetchLocalStatusFromDate(startDate, daysToGet)
        // endDate is startDate plus daysToGet days, so 30 from the presenter spans a month, and
        // both ends are sent as strings formatted by DateUtils.
        val endDate = startDate.plus(daysToGet.days)
        BeldaraApplication.get().api.getStatuses(DateUtils.stringFromDate(startDate), DateUtils.stringFromDate(endDate), Response.Listener {
            fetchLocalStatusFromDate(startDate, daysToGet)
        }, Response.ErrorListener {
            // Errors are ignored; the local results are already shown
        })
    }

    private fun fetchLocalStatusFromDate(startDate: Date, datesToGet: Int) {
        val array = arrayListOf<Section>()
        // The range is inclusive, so datesToGet of 7 checks eight days, at offsets 0 through 7.
        for (range in 0..datesToGet){
            val date = startDate.plus(range.day)
            val sectionTitle = date.toString("EEEE, M/d/y")
            val count = statusHelper.getCountOfStatusOnDate(date)
            if(count > 0){
                val sectionEntity = StatusListEntity(sectionTitle, date, count)
                val listSection = StatusListSection(sectionEntity)
                array.add(listSection)
            }
        }
        presenter.fetchedResults(array)
    }


}
