/*
 * Highlights today's date with its own selector drawable and 15 dp white text, with no state
 * supplied by the caller.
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

class CalendarTodayDecorator(context: Context) : DayViewDecorator {
    private val selectedDrawable: Drawable =
        context.resources.getDrawable(R.drawable.calendar_today_selector, null)
    private val whiteColor: Int = context.resources.getColor(R.color.white, null)

    override fun shouldDecorate(day: CalendarDay): Boolean {
        // CalendarDay.today() is read on every call, so the highlight follows the current device
        // date rather than the date on which the decorator was built.
        return day == CalendarDay.today()
    }

    override fun decorate(view: DayViewFacade) {
        view.addSpan(AbsoluteSizeSpan(15, true))
        view.setSelectionDrawable(selectedDrawable)
        view.addSpan(ForegroundColorSpan(whiteColor))
    }
}
