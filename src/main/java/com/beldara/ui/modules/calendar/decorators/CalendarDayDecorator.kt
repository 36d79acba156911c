/*
 * Gives every day on the current page except the selected one 15 dp text in the base text color,
 * but only after a date has been selected. Callers supply that state through setSelectedDate and
 * setCurrentPage, which shouldDecorate then reads for each day.
 */
package com.beldara.ui.modules.calendar.decorators

import android.content.Context
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.beldara.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class CalendarDayDecorator(context: Context) : DayViewDecorator {
    private val blackColor: Int = context.resources.getColor(R.color.beldaraTextBase, null)
    private var selectedDate: CalendarDay? = null
    private var currentPageStart: CalendarDay? = null
    private var currentPageEnd: CalendarDay? = null

    override fun shouldDecorate(day: CalendarDay): Boolean {
        // A null selection turns this decorator off, so no day is styled until setSelectedDate is
        // first called.
        return selectedDate != null && day != selectedDate && day.isInRange(
            currentPageStart,
            currentPageEnd
        )
    }

    override fun decorate(view: DayViewFacade) {
        view.addSpan(AbsoluteSizeSpan(15, true))
        view.addSpan(ForegroundColorSpan(blackColor))
    }

    fun setSelectedDate(date: CalendarDay) {
        this.selectedDate = date
    }

    fun setCurrentPage(currentPageStart: CalendarDay?, currentPageEnd: CalendarDay?) {
        this.currentPageStart = currentPageStart
        this.currentPageEnd = currentPageEnd
    }
}
