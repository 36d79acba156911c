/*
 * Shows a calendar that pages by week or month, with a list of sections for the selected day below
 * it, and sends an analytics event for taps and paging. Taps, the Today button, week paging and
 * resume all go through selectDate, which moves the calendar and then runs onDateSelected.
 * onDateSelected updates the decorators and header, then asks the presenter to load that day. Week
 * and month paging, the title toggle and the auto-collapse share the skipDateChange flag. The date
 * is kept in presenter.selectedDate, so a new view after recreation can restore it.
 */
package com.beldara.ui.modules.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.joanzapata.iconify.fonts.PBIcons
import com.joanzapata.iconify.widget.IconImageView
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.calendar.decorators.CalendarDayDecorator
import com.beldara.ui.modules.calendar.decorators.CalendarSelectorDecorator
import com.beldara.ui.modules.calendar.decorators.CalendarTodayDecorator
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.singleClick
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import com.prolificinteractive.materialcalendarview.OnWeekChangedListener
import com.segment.analytics.Properties

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter


import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.DateTimeFormatter

/**
 * Receives the calendar's selection, week and month callbacks itself; they are wired up in
 * onCreateView.
 */
class CalendarView: BeldaraNavFragment(R.color.beldaraGrayLightest), CalendarInterfaces.PresenterToView,
    OnDateSelectedListener, OnWeekChangedListener, OnMonthChangedListener {

    /**
     * When true, the next week or month paging callback is dropped and the flag is cleared. It is
     * set before a display-mode switch made in code, and through ignoreDateChange.
     */
    var skipDateChange = false
    /**
     * Built with this view at construction, so selectedDate outlives a destroyed view as long as
     * the fragment instance lives.
     */
    private var presenter: CalendarPresenter = CalendarPresenter(this)

    /**
     * Header text: full month name, then a four-digit year.
     */
    private val FORMATTER = DateTimeFormatter.ofPattern("MMMM yyyy")
    /**
     * Set in onCreateView; the listeners read them, so any callback before view creation would
     * throw.
     */
    private lateinit var calendarDayDecorator: CalendarDayDecorator
    private lateinit var calendarTodayDecorator: CalendarTodayDecorator
    private lateinit var calendarSelectedDecorator: CalendarSelectorDecorator

    /**
     * Lets the presenter suppress the next paging callback in the same way the view does.
     */
    override fun ignoreDateChange() {
        skipDateChange = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_calendar_view, container, false)

        val todayButton = root.findViewById<Button>(R.id.btnToday)
        todayButton.singleClick {
            todayButtonTapped()
        }

        val addStatusButton = root.findViewById<Button>(R.id.btnAddStatus)
        // it?.let skips both the analytics event and the navigation when no view is passed to the
        // click handler.
        addStatusButton.singleClick {
            it?.let {
                val properties = Properties()
                properties.putValue("action", "single_tap")
                properties.putValue("widget", "add_status")
                properties.putValue("destination", "Create Status Screen")
                AnalyticsHelper.sendTrack(it.context, "Calendar Screen", properties)
                presenter.presentCreateStatusFragment(it)
            }
        }

        // Must exist before addDecorators and before any selection callback can reach
        // onDateSelected.
        calendarDayDecorator = CalendarDayDecorator(requireContext())
        calendarTodayDecorator = CalendarTodayDecorator(requireContext())
        calendarSelectedDecorator = CalendarSelectorDecorator(requireContext())

        val mcv = root.findViewById<MaterialCalendarView>(R.id.calendarView)
        // The library's own title bar is hidden because tvHeaderTitle shows the month instead.
        mcv.setTopbarVisible(false)

        // Starts in week mode with Monday first and no weekday labels. This matches the down caret
        // set in onViewCreated.
        mcv.state().edit()
            .setCalendarDisplayMode(CalendarMode.WEEKS)
            .setFirstDayOfWeek(DayOfWeek.MONDAY)
            .setShowWeekDays(false)
            .commit();

        // Also draws days outside the current month, so a week that crosses a month boundary shows
        // all seven days.
        mcv.setShowOtherDates(MaterialCalendarView.SHOW_ALL)
        mcv.setOnDateChangedListener(this)
        mcv.setOnWeekChangedListener(this)
        mcv.setOnMonthChangedListener(this)

        mcv.addDecorators(calendarDayDecorator, calendarTodayDecorator,
            calendarSelectedDecorator)

        return root
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A down caret stands for week mode. The title toggle reads the icon to decide which mode
        // to switch to.
        requireView().findViewById<IconImageView>(R.id.iv_chevron).setIcon(PBIcons.caret_down)
        requireView().findViewById<IconImageView>(R.id.iv_chevron).setIconColor(resources.getColor(R.color.beldaraTextBase, null))

        // skipDateChange is set first so the paging callback caused by the mode switch does not
        // change the selection.
        requireView().findViewById<ConstraintLayout>(R.id.l_titleView).singleClick {
            skipDateChange = true
            if(requireView().findViewById<IconImageView>(R.id.iv_chevron).icon == PBIcons.caret_down) {
                requireView().findViewById<IconImageView>(R.id.iv_chevron).setIcon(PBIcons.caret_up)
                requireView().findViewById<MaterialCalendarView>(R.id.calendarView).state().edit()
                    .setCalendarDisplayMode(CalendarMode.MONTHS)
                    .commit()
            } else {
                requireView().findViewById<IconImageView>(R.id.iv_chevron).setIcon(PBIcons.caret_down)
                requireView().findViewById<MaterialCalendarView>(R.id.calendarView).state().edit()
                    .setCalendarDisplayMode(CalendarMode.WEEKS)
                    .commit()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The bottom navigation is shown only when the host is BeldaraMainActivity.
        if(activity is BeldaraMainActivity) {
            (activity as BeldaraMainActivity).toggleBottomNavigation(true)
        }

        val view = requireView()

        // The Add Status button appears only when the selected company has the status feature
        // enabled.
        val company = CompanyHelper().get(PrefsUtils.getSelectedCompanyID())
        view.findViewById<Button>(R.id.btnAddStatus).visibility =
            if(company.feature_data.status_enabled) View.VISIBLE else View.GONE

        // Each resume reselects the saved date, or today if there is none. This reloads the list
        // and logs a calendar tap event.
        selectDate(presenter.selectedDate ?: CalendarDay.today())
    }

    /**
     * Builds a fresh adapter each call, so earlier sections are replaced, not appended. Nothing
     * happens if the layout has no recyclerView.
     */
    override fun updateUIWithSections(sections: ArrayList<Section>) {
        val view = requireView()

        val recyclerView: RecyclerView? = view.findViewById(R.id.recyclerView)
        if (recyclerView != null) {
            val mSectionedAdapter = SectionedRecyclerViewAdapter()

            for(section in sections) {
                mSectionedAdapter.addSection(section)
            }

            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = mSectionedAdapter
        }
    }

    override fun todayButtonTapped() {
        val properties = Properties()
        properties.putValue("action", "single_tap")
        properties.putValue("widget", "today_button")
        properties.putValue("destination", "Calendar Screen")
        AnalyticsHelper.sendTrack(context, "Calendar Screen", properties)

        // Goes through selectDate, so a "today" calendar event is logged after the today_button
        // event.
        val today = CalendarDay.today()
        selectDate(today)
    }

    /**
     * Also called directly by selectDate. Both decorators get the date, then invalidateDecorators
     * redraws them before the presenter loads the day.
     */
    override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        presenter.selectedDate = date
        calendarDayDecorator.setSelectedDate(date)
        calendarSelectedDecorator.setSelectedDate(date)

        val headerTitle = requireView().findViewById<TextView>(R.id.tvHeaderTitle)
        headerTitle.text = date.date.format(FORMATTER)

        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).invalidateDecorators()
        presenter.updateViewForDate(presenter.selectedDate)

        // Only a pick made in month view schedules the collapse to week view.
        if(widget.calendarMode == CalendarMode.MONTHS) {
            widget.postDelayed({
                // Collapse back to the week view shortly after a day is picked in month mode
                val root = view ?: return@postDelayed
                // The view may be gone, or the user may have toggled back to weeks, during the 250
                // ms delay.
                if (widget.calendarMode != CalendarMode.MONTHS) return@postDelayed
                // The switch to weeks will cause a paging callback, so it is skipped here.
                skipDateChange = true
                root.findViewById<IconImageView>(R.id.iv_chevron).setIcon(PBIcons.caret_down)
                root.findViewById<MaterialCalendarView>(R.id.calendarView).state().edit()
                    .setCalendarDisplayMode(CalendarMode.WEEKS)
                    .commit()
            }, 250)
        }
    }

    /**
     * date is the first day of the week now shown.
     */
    override fun onWeekChanged(widget: MaterialCalendarView, date: CalendarDay) {
        // Ignore one paging event after the display mode was switched programmatically
        if(skipDateChange) {
            skipDateChange = false
            return
        }

        val properties = Properties()
        properties.putValue("action", "weekPaged")
        properties.putValue("widget", "calendar")
        properties.putValue("destination", "Calendar Screen")
        AnalyticsHelper.sendTrack(context, "Calendar Screen", properties)

        // With Monday as first day, a week starting on a Monday ends on the Sunday six days later.
        val endDate = CalendarDay.from(date.date.plusDays(6))
        processDateChange(date, endDate)
    }

    /**
     * Month paging only renames the header. The selection and list stay as they are until a day is
     * picked.
     */
    override fun onMonthChanged(widget: MaterialCalendarView, date: CalendarDay) {
        // Ignore one paging event after the display mode was switched programmatically
        if(skipDateChange) {
            skipDateChange = false
            return
        }

        val properties = Properties()
        properties.putValue("action", "monthPaged")
        properties.putValue("widget", "calendar")
        properties.putValue("destination", "Calendar Screen")
        AnalyticsHelper.sendTrack(context, "Calendar Screen", properties)

        val view = requireView()
        val headerTitle = view.findViewById<TextView>(R.id.tvHeaderTitle)
        headerTitle.text = date.date.format(FORMATTER)
    }

    /**
     * Tells the day decorator the visible range, then keeps the selected date if it falls in that
     * range. Otherwise it selects the range's first day. Example: the selection is a Wednesday,
     * and paging forward shows the next Monday–Sunday, so that Monday becomes selected.
     */
    private fun processDateChange(startDate: CalendarDay, endDate: CalendarDay) {
        calendarDayDecorator.setCurrentPage(startDate, endDate)

        val selectedDate = presenter.selectedDate
        if (selectedDate != null) {
            if (selectedDate.isInRange(startDate, endDate)) {
                selectDate(selectedDate)
            } else {
                selectDate(startDate)
            }
        } else {
            selectDate(startDate)
        }
    }

    /**
     * The analytics destination is "today", "past" or "future", compared with the current day. The
     * calendar selection and visible page are then moved to date.
     */
    private fun selectDate(date: CalendarDay) {
        val properties = Properties()
        properties.putValue("action", "single_tap")
        properties.putValue("widget", "calendar")
        if(date == CalendarDay.today()) {
            properties.putValue("destination", "today")
        } else if(date.isBefore(CalendarDay.today())) {
            properties.putValue("destination", "past")
        } else {
            properties.putValue("destination", "future")
        }

        AnalyticsHelper.sendTrack(context, "Calendar Screen", properties)

        presenter.selectedDate = date
        val view = requireView()
        val mcv = view.findViewById<MaterialCalendarView>(R.id.calendarView)
        mcv.selectedDate = date
        view.findViewById<MaterialCalendarView>(R.id.calendarView).setCurrentDate(date, true)
        // Runs the same update path as a user tap, so the header, decorators and presenter data
        // follow the date set here.
        onDateSelected(view.findViewById<MaterialCalendarView>(R.id.calendarView), date, true)
    }

    /**
     * The same string is used as the analytics screen name for every event this view sends.
     */
    override fun getFragmentTag() = "Calendar Screen"
}
