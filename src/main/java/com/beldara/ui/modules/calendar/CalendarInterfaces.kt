/*
 * Groups the calendar module's view, presenter, router and interactor contracts as nested
 * interfaces, so each side sees only the calls it may make. The presenter is reached through
 * ViewToPresenter, InteractorToPresenter and ViewToPresenterListAdapter, and it keeps its view,
 * router and interactor as settable properties. The interactor answers fetch calls by calling the
 * matching InteractorToPresenter method.
 */
package com.beldara.ui.modules.calendar

import android.view.View
import androidx.fragment.app.Fragment
import com.beldara.sdk.api.models.Status
import com.beldara.sdk.api.models.User
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.github.luizgrp.sectionedrecyclerviewadapter.Section

class CalendarInterfaces {

    interface ViewToPresenter {
        var view: PresenterToView
        var router: PresenterToRouter
        var interactor: PresenterToInteractor
        var selectedDate: CalendarDay?

        fun updateViewForDate(date: CalendarDay?)
        fun presentCreateStatusFragment(view: View)
    }

    interface PresenterToRouter {
        fun createModule(): Fragment
        fun presentBirthdayListFragment()
        fun presentNewHireListFragment()
        fun presentAnniversaryListFragment()
        /**
         * The only router call that takes an argument, the same View type that
         * ViewToPresenter.presentCreateStatusFragment receives.
         */
        fun presentCreateStatus(view: View)
        fun presentUpdateStatus()
        fun presentStatusListFragment()
        fun presentActionSheet()
    }

    interface PresenterToInteractor {
        fun fetchUsersWithBirthdaysOnDate(date: CalendarDay)
        fun fetchUsersWithAnniversariesOnDate(date: CalendarDay)
        fun fetchNewHiresWhoStartOnDate(date: CalendarDay)
        fun fetchAllStatusesForDate(date: CalendarDay)
    }

    interface PresenterToView {
        fun todayButtonTapped()
        fun ignoreDateChange()
        fun updateUIWithSections(sections: ArrayList<Section>)
    }

    /**
     * All callbacks take non-null lists; the interactor shown replaces a null helper result with
     * an empty list.
     */
    interface InteractorToPresenter {
        fun usersWithBirthdaysFetched(birthdays: ArrayList<User>)
        fun usersWithAnniversariesFetched(anniverseries: ArrayList<User>)
        fun newHiresFetched(newHires: ArrayList<User>)
        fun statusesFetched(statuses: ArrayList<Status>)
        fun myStatusesFetched(statuses: ArrayList<Status>)
    }

    /**
     * Lets a list adapter ask the presenter for section counts, row counts and users, where a row
     * may have no user and return null.
     */
    interface ViewToPresenterListAdapter {
        fun numberOfSections(): Int
        fun numberOfItemsInSection(section: CalendarPresenter.CalendarViewSections): Int
        fun getUserForSectionAndRow(section: CalendarPresenter.CalendarViewSections, row: Int): User?
    }

}
