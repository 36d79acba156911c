// Stand-in for the material-calendarview 2.x API (com.prolificinteractive.materialcalendarview),
// which no registry serves (only 1.4.x, with another API, is served).
package com.prolificinteractive.materialcalendarview;

/** Whether a page of the calendar shows a whole month or one week. */
public enum CalendarMode {
    MONTHS, WEEKS
}
