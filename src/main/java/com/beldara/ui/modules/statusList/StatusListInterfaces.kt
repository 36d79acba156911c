/*
 * Declares the contracts between the status list's view, presenter, interactor and router. The
 * view asks the presenter to show a date, and the presenter asks the interactor for sections. The
 * interactor reports them back, and the presenter pushes them to the view or hands navigation to
 * the router.
 */
package com.beldara.ui.modules.statusList

import android.view.View
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import java.util.Date

class StatusListInterfaces {

    interface PresenterToInteractor {
        fun fetchAllStatusFromDate(startDate: Date, daysToGet: Int = 7)
    }

    interface InteractorToPresenter {
        fun fetchedResults(statuses: ArrayList<Section>)
        fun fetchedNewResults(statuses: ArrayList<Section>, firstIndex: Int)
    }

    interface PresenterToView {
        fun recyclerViewDataSynced()
        fun recyclerViewLoadNewSections(range: IntRange)
        fun updateUI(sections: ArrayList<Section>, lastIndex: Int)
    }

    interface ViewToPresenter {
        var view: PresenterToView
        var interactor: PresenterToInteractor
        var router: PresenterToRouter

        fun updateViewFromDate(selectedDate: CalendarDay)
        fun presentCreateStatusFragment(view: View)
    }

    interface PresenterToRouter{
        fun createModule(view: StatusListView): ViewToPresenter
        fun presentCreateStatus(view: View)
    }


}
