// Stand-in for the material-calendarview 2.x API (com.prolificinteractive.materialcalendarview),
// which no registry serves (only 1.4.x, with another API, is served).
package com.prolificinteractive.materialcalendarview;

/** Called when a month page comes into view; date is the first day of the month. */
public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
