/*
 * Drives the drill-down list. A selected calendar day is turned into a start date, and the
 * interactor is asked to build sections for this presenter's list type. The resulting sections are
 * passed to the view. The interactor is created with this presenter as its target, so its results
 * come back through fetchedResults.
 */
package com.beldara.ui.modules.calendarUserList

import com.beldara.ui.modules.calendar.CalendarPresenter
import com.beldara.ui.modules.calendarUserList.CalendarUserListInterfaces.InteractorToPresenter
import com.beldara.ui.modules.calendarUserList.CalendarUserListInterfaces.PresenterToInteractor
import com.beldara.ui.modules.calendarUserList.CalendarUserListInterfaces.PresenterToRouter
import com.beldara.ui.modules.calendarUserList.CalendarUserListInterfaces.PresenterToView
import com.beldara.ui.modules.calendarUserList.CalendarUserListInterfaces.ViewToPresenter
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import java.util.Date
import khronos.Dates
import khronos.beginningOfDay

/**
 * Presenter Associated To The Calendar Month View Drill Down
 */
class CalendarUserListPresenter(override var view: PresenterToView, private val listType: CalendarPresenter.CalendarViewSections): ViewToPresenter, InteractorToPresenter {

    //region Properties
    override var interactor: PresenterToInteractor = CalendarUserListInteractor(this)
    override var router: PresenterToRouter = CalendarUserListRouter()

    /**
     * Set only in updateViewFromDate, so reading it before that call throws.
     */
    private lateinit var startDate: Date
    //endregion

    override fun updateViewFromDate(selectedDate: CalendarDay) {
        // beginningOfDay removes the time of day, so the interactor gets the very start of the
        // selected day as its first date.
        this.startDate = Dates.of(selectedDate.year, selectedDate.month, selectedDate.day).beginningOfDay
        this.interactor.fetchSections(this.startDate, this.listType)
    }

    override fun fetchedResults(result: ArrayList<Section>) {
        // Forwards the sections unchanged, including an empty list, so the view decides how to
        // show no results.
        this.view.updateUI(result)
    }

}
