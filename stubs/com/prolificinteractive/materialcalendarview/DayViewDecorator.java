// Stand-in for the material-calendarview 2.x API (com.prolificinteractive.materialcalendarview),
// which no registry serves (only 1.4.x, with another API, is served).
package com.prolificinteractive.materialcalendarview;

/** Changes how the days it picks are shown. */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
