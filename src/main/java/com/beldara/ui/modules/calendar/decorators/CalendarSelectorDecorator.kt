/*
 * Marks the selected day with the selector drawable and 15 dp white text, setting it apart from
 * the days CalendarDayDecorator styles in the base color. The selection is held here and set
 * through setSelectedDate; before that call no day matches.
 */
package com.beldara.ui.modules.calendar.decorators

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.beldara.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class CalendarSelectorDecorator(context: Context) : DayViewDecorator {
    private val drawable: Drawable = context.resources.getDrawable(R.drawable.calendar_day_selector, null)
    /**
     * The color is resolved once at construction, so a theme change made after that is not picked
     * up.
     */
    private val whiteColor: Int = context.resources.getColor(R.color.white, null)
    private var selectedDate: CalendarDay? = null

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return selectedDate != null && selectedDate == day
    }

    override fun decorate(view: DayViewFacade) {
        view.setSelectionDrawable(drawable)
        view.addSpan(AbsoluteSizeSpan(15, true))
        view.addSpan(ForegroundColorSpan(whiteColor))
    }

    fun setSelectedDate(date: CalendarDay) {
        this.selectedDate = date
    }
}
