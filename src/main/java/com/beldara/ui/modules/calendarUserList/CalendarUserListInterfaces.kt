package com.beldara.ui.modules.calendarUserList

import androidx.fragment.app.Fragment
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.calendar.CalendarPresenter
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import java.util.Date
import kotlin.ranges.IntRange

/**
 * Interfaces associate to the calendar drill down view
 */
class CalendarUserListInterfaces {
    /**
     * Calendar Drill Down Presenter To View Interface
     * @see presentFragment
     *
     * Associated Calendar View Methods
     *
     * @see updateUI
     *
     */
    interface PresenterToView {
        fun presentFragment(fragment: Fragment)
        fun pushFragment(fragment: BeldaraNavFragment)
        fun presentModalFragment(fragment: Fragment)
        fun recyclerViewLoadNewSections(range : IntRange)
        /**
         * Receives the full list of month sections, which replaces any earlier list. It may be
         * empty when no month has matches.
         */
        fun updateUI(sections: ArrayList<Section>)
        fun recyclerViewDataSynced()
    }

    /**
     * Calendar Drill Down View To Presenter Interface
     * @see updateViewFromDate
     *
     */
    interface ViewToPresenter {
        var view: PresenterToView
        var interactor: PresenterToInteractor
        var router: PresenterToRouter

        /**
         * The presenter moves this date to the start of its day and fetches sections beginning
         * there.
         */
        fun updateViewFromDate(selectedDate: CalendarDay)
    }

    /**
     *
     * @see presentCreateStatus
     *
     */
    interface PresenterToRouter {
        /**
         * Each call builds a new presenter for the given view and list type.
         */
        fun createModule(view: CalendarUserListView, listType: CalendarPresenter.CalendarViewSections): ViewToPresenter
        fun presentCreateStatus()
        fun presentUpdateStatus()
    }

    /**
     * @see fetchSections
     */
    interface PresenterToInteractor {
        /**
         * listType must be NewHires, Anniversaries or Birthdays; other types throw
         * IllegalStateException.
         */
        fun fetchSections(startDate: Date, listType: CalendarPresenter.CalendarViewSections)
    }

    interface InteractorToPresenter {
        /**
         * Sections arrive in month order, leaving out months with no matching users.
         */
        fun fetchedResults(result: ArrayList<Section>)

    }
}
