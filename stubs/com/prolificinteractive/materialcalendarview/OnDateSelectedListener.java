// Stand-in for the material-calendarview 2.x API (com.prolificinteractive.materialcalendarview),
// which no registry serves (only 1.4.x, with another API, is served).
package com.prolificinteractive.materialcalendarview;

/** Called when the user taps a day. */
public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
