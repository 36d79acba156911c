/*
 * Builds the calendar screen's list of sections for one selected day from four lists: statuses,
 * new hires, work anniversaries and birthdays. updateViewForDate asks the interactor for each
 * list, and each *Fetched callback replaces its list and calls updateUI, so the view is rebuilt
 * every time a result arrives. updateUI rereads the selected company, picks the visible sections
 * from company features and public field definitions, moves empty sections last and passes them to
 * the view. The list adapter reads counts and rows back through numberOfItemsInSection and
 * getUserForSectionAndRow.
 */
package com.beldara.ui.modules.calendar

import android.view.View

import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.Company
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.Status
import com.beldara.sdk.api.models.User
import com.beldara.ui.modules.calendar.sections.CalendarStatusListSection
import com.beldara.ui.modules.calendar.sections.CalendarUserListSection
import com.prolificinteractive.materialcalendarview.CalendarDay

import io.github.luizgrp.sectionedrecyclerviewadapter.Section

class CalendarPresenter(override var view: CalendarInterfaces.PresenterToView) : CalendarInterfaces.ViewToPresenter,
        CalendarInterfaces.ViewToPresenterListAdapter, CalendarInterfaces.InteractorToPresenter {

    /**
     * Passed into every section that createSections builds; this class never assigns it, so it
     * stays null until something outside sets it.
     */
    override var selectedDate: CalendarDay? = null
    override var interactor: CalendarInterfaces.PresenterToInteractor = CalendarInteractor(this)
    override var router: CalendarInterfaces.PresenterToRouter = CalendarRouter()

    private val userHelper = UserHelper()

    private var sections = arrayListOf<Section>()

    private var statuses = arrayListOf<Status>()
    private var usersWithBirthdays = arrayListOf<User>()
    private var usersWithAnniversaries = arrayListOf<User>()
    private var newHires = arrayListOf<User>()
    /**
     * Read once here and again on every updateUI, so a change of selected company shows at the
     * next rebuild.
     */
    private var company: Company? = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())

    private fun updateUI() {
        company = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())
        createSections()
        view.updateUIWithSections(sections)
    }

    private fun createSections() {
        // Starts from a new list so that sections from the previous rebuild are not kept.
        sections = arrayListOf()
        val order = createSectionOrder()
        for (section in order) {
            if (section == CalendarViewSections.OutOfOffice) {
                // Each section gets a callback that tells the view to ignore the next date change.
                sections.add(CalendarStatusListSection(statuses, selectedDate) { view.ignoreDateChange() })
            } else {
                val items = itemsForSection(section)
                sections.add(CalendarUserListSection(items, selectedDate, section) { view.ignoreDateChange() })
            }
        }
    }

    private fun createSectionOrder(): ArrayList<CalendarViewSections> {
        val order = arrayListOf<CalendarViewSections>()
        // With no company loaded, the order stays empty and the view gets no sections.
        val company = company ?: return order
        if (company.feature_data.status_enabled) {
            order.add(CalendarViewSections.OutOfOffice)
        }
        val helper = FieldDefinitionHelper()
        // The single start_date field controls both New Hires and Anniversaries. A missing
        // definition (null) counts as not public and hides both.
        var definition: FieldDefinition? = helper.get("start_date")
        if (definition?.isPublic == true) {
            order.add(CalendarViewSections.NewHires)
            order.add(CalendarViewSections.Anniversaries)
        }
        definition = helper.get("birth_date")
        if(definition?.isPublic == true) {
            order.add(CalendarViewSections.Birthdays)
        }

        // Empty sections are moved to the end, keeping their relative order
        val sorted = arrayListOf<CalendarViewSections>()
        for (section in order) {
            if (numberOfItemsInSection(section) == 0) {
                sorted.add(section)
            }
        }
        // Example: the order is [OutOfOffice, NewHires, Anniversaries, Birthdays], and statuses
        // and birthdays are empty. Then sorted is [OutOfOffice, Birthdays], and the result is
        // [NewHires, Anniversaries, OutOfOffice, Birthdays].
        order.removeAll(sorted)
        order.addAll(sorted)

        return order
    }

    /**
     * OutOfOffice falls to the empty list because its section is built from statuses instead of
     * users.
     */
    private fun itemsForSection(section: CalendarViewSections): ArrayList<User> {
        return when (section) {
            CalendarViewSections.NewHires -> newHires
            CalendarViewSections.Anniversaries -> usersWithAnniversaries
            CalendarViewSections.Birthdays -> usersWithBirthdays
            else -> arrayListOf()
        }
    }

    /**
     * Counts all four enum values, whether or not createSectionOrder shows each one.
     */
    override fun numberOfSections(): Int {
        return CalendarViewSections.values().size
    }

    override fun numberOfItemsInSection(section: CalendarViewSections): Int {
        return when (section) {
            CalendarViewSections.OutOfOffice -> statuses.size
            CalendarViewSections.NewHires -> newHires.size
            CalendarViewSections.Anniversaries -> usersWithAnniversaries.size
            CalendarViewSections.Birthdays -> usersWithBirthdays.size
        }
    }

    /**
     * row must lie within the list for that section, or the indexing throws.
     */
    override fun getUserForSectionAndRow(section: CalendarViewSections, row: Int): User? {
        return when (section) {
            CalendarViewSections.OutOfOffice -> {
                val status = statuses[row]
                // Null while no user is stored for the status's user_id.
                userHelper.get(status.user_id)
            }
            CalendarViewSections.NewHires -> newHires[row]
            CalendarViewSections.Anniversaries -> usersWithAnniversaries[row]
            CalendarViewSections.Birthdays -> usersWithBirthdays[row]
        }
    }

    /**
     * A null date means today. The company must already be loaded, because the !! below throws on
     * null. The statuses fetch runs only when the company has status enabled.
     */
    override fun updateViewForDate(date: CalendarDay?) {
        val selected = date ?: CalendarDay.today()
        val company = company!!
        if(company.feature_data.status_enabled) {
            interactor.fetchAllStatusesForDate(selected)
        }
        interactor.fetchNewHiresWhoStartOnDate(selected)
        interactor.fetchUsersWithAnniversariesOnDate(selected)
        interactor.fetchUsersWithBirthdaysOnDate(selected)
    }

    /**
     * Each callback replaces its whole list and then rebuilds every section, not just the one that
     * changed.
     */
    override fun statusesFetched(statuses: ArrayList<Status>) {
        this.statuses = statuses
        updateUI()
    }

    override fun myStatusesFetched(statuses: ArrayList<Status>) {
        updateUI()
    }

    override fun usersWithBirthdaysFetched(birthdays: ArrayList<User>) {
        usersWithBirthdays = birthdays
        updateUI()
    }

    override fun usersWithAnniversariesFetched(anniverseries: ArrayList<User>) {
        usersWithAnniversaries = anniverseries
        updateUI()
    }

    override fun newHiresFetched(newHires: ArrayList<User>) {
        this.newHires = newHires
        updateUI()
    }

    override fun presentCreateStatusFragment(view: View) {
        router.presentCreateStatus(view)
    }

    enum class CalendarViewSections {
        OutOfOffice {
            override fun title(): String {
                return "Status"
            }

            override fun sortOrder(): Int {
                return 0
            }
        },
        NewHires {
            override fun title(): String {
                return "New Hires"
            }

            override fun sortOrder(): Int {
                return 1
            }
        },
        Anniversaries {
            override fun title(): String {
                return "Work Anniversaries"
            }

            override fun sortOrder(): Int {
                return 2
            }
        },
        Birthdays {
            override fun title(): String {
                return "Birthdays"
            }

            override fun sortOrder(): Int {
                return 3
            }
        };

        abstract fun title(): String
        abstract fun sortOrder(): Int
    }
}
