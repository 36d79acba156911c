/*
 * Turns a calendar selection into a start-of-day date, asks the interactor for sections from that
 * day on, and forwards each result list to the view. The interactor is created with this presenter
 * as its callback. A selection can therefore deliver results twice: once from local data, and
 * again if the server request succeeds.
 */
package com.beldara.ui.modules.statusList

import android.view.View
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import khronos.Dates
import khronos.beginningOfDay
import java.util.Date

class StatusListPresenter(view: StatusListInterfaces.PresenterToView): StatusListInterfaces.ViewToPresenter, StatusListInterfaces.InteractorToPresenter {

    companion object {
        /**
         * This value sits in the companion object, so every presenter instance shares it, and
         * updateViewFromDate passes it as the day count.
         */
        var daysToGet = 30
    }
    private lateinit var startDate: Date
    override var view: StatusListInterfaces.PresenterToView = view
    override var interactor: StatusListInterfaces.PresenterToInteractor = StatusListInteractor(this)
    override var router: StatusListInterfaces.PresenterToRouter = StatusListRouter()

    private var fetchedResults: ArrayList<Section> = arrayListOf()

    override fun updateViewFromDate(selectedDate: CalendarDay) {
        startDate = Dates.of(selectedDate.year, selectedDate.month, selectedDate.day).beginningOfDay
        interactor.fetchAllStatusFromDate(startDate, daysToGet)
    }

    override fun fetchedResults(statuses: ArrayList<Section>) {
        fetchedNewResults(statuses, 0)
    }

    override fun fetchedNewResults(statuses: ArrayList<Section>, firstIndex: Int) {
        fetchedResults = statuses
        view.updateUI(fetchedResults, firstIndex)
    }

    override fun presentCreateStatusFragment(view: View){
        router.presentCreateStatus(view)
    }

}
