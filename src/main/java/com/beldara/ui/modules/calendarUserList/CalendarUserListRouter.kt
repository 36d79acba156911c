/*
 * Builds the drill-down module by wrapping a view and list type in a new presenter. That presenter
 * creates its own interactor and router.
 */
package com.beldara.ui.modules.calendarUserList

import com.beldara.ui.modules.calendar.CalendarPresenter
import com.beldara.ui.modules.calendarUserList.CalendarUserListInterfaces.PresenterToRouter
import com.beldara.ui.modules.calendarUserList.CalendarUserListInterfaces.ViewToPresenter

/**
 * Beldara Calendar Drill Down Router. Used to create calendar drill down module.
 */

class CalendarUserListRouter : PresenterToRouter {
    /**
     * Each call returns a new presenter whose view target is the given view.
     */
    override fun createModule(view: CalendarUserListView, listType: CalendarPresenter.CalendarViewSections): ViewToPresenter {
        return CalendarUserListPresenter(view, listType)
    }

    override fun presentCreateStatus() {
        TODO("not implemented")
    }

    override fun presentUpdateStatus() {
        TODO("not implemented")
    }
}
