package com.prolificinteractive.materialcalendarview;

/**
 * Interface definition for a callback when a week is changed.
 */
public interface OnWeekChangedListener {

    /**
     * Receives the widget and the CalendarDay that starts the week.
     */
    public void onWeekChanged(MaterialCalendarView widget, CalendarDay firstDayofWeek);
}
