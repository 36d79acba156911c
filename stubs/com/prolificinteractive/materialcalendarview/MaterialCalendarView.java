// Stand-in for the material-calendarview 2.x API (com.prolificinteractive.materialcalendarview),
// which no registry serves (only 1.4.x, with another API, is served). It includes the week-change
// listener of the fork the app was written against (OnWeekChangedListener is the app's own file).
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.TemporalAdjusters;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A calendar showing one page at a time: a month (CalendarMode.MONTHS) or a week (WEEKS), with an
 * optional top bar (title and arrows) and a row of week-day names above the day cells. Tapping a
 * day selects it and calls the OnDateSelectedListener. Paging (arrows, a horizontal fling,
 * setCurrentDate, or a change of mode) calls the OnWeekChangedListener in week mode and the
 * OnMonthChangedListener in month mode, with the first day of the new page.
 */
public class MaterialCalendarView extends LinearLayout {

    /** For setShowOtherDates: also show the days of neighbouring months on a month page. */
    public static final int SHOW_ALL = 7;
    private static final int SHOW_OTHER_MONTHS = 1;

    private final LinearLayout topBar;
    private final TextView title;
    private final LinearLayout weekDaysRow;
    private final LinearLayout grid;
    private final int cellHeight;
    private final GestureDetector gestureDetector;

    private CalendarMode mode = CalendarMode.MONTHS;
    private DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
    private boolean showWeekDays = true;
    private int showOtherDates;
    /** The day the page was built around: today at first, then the day paged or moved to. */
    private LocalDate currentDate = LocalDate.now();
    private LocalDate pageStart;
    private CalendarDay selectedDate;
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;
    private OnWeekChangedListener weekListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

        topBar = new LinearLayout(context);
        TextView previous = cell("\u2039");
        previous.setOnClickListener(v -> page(-1));
        title = cell("");
        TextView next = cell("\u203A");
        next.setOnClickListener(v -> page(1));
        topBar.addView(previous, new LayoutParams(cellHeight, cellHeight));
        topBar.addView(title, new LayoutParams(0, cellHeight, 1f));
        topBar.addView(next, new LayoutParams(cellHeight, cellHeight));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekDaysRow = new LinearLayout(context);
        addView(weekDaysRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                page(velocityX < 0 ? 1 : -1);
                return true;
            }
        });

        pageStart = pageStartFor(currentDate);
        render();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public State state() {
        return new State();
    }

    public CalendarMode getCalendarMode() {
        return mode;
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /** Marks the day as selected; listeners are not called. */
    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        render();
    }

    /** Moves to the page that holds the day. */
    public void setCurrentDate(CalendarDay day, boolean useSmoothScroll) {
        currentDate = day.getDate();
        goTo(pageStartFor(currentDate));
    }

    public void setTopbarVisible(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        render();
    }

    public void addDecorators(DayViewDecorator... decorators) {
        this.decorators.addAll(Arrays.asList(decorators));
        render();
    }

    /** Runs the decorators again, e.g. after their own state changed. */
    public void invalidateDecorators() {
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void setOnWeekChangedListener(OnWeekChangedListener listener) {
        weekListener = listener;
    }

    private void page(int step) {
        currentDate = mode == CalendarMode.WEEKS ? pageStart.plusWeeks(step) : pageStart.plusMonths(step);
        goTo(currentDate);
    }

    private void goTo(LocalDate start) {
        if (start.equals(pageStart)) return;
        pageStart = start;
        render();
        dispatchPageChanged();
    }

    private void dispatchPageChanged() {
        CalendarDay first = CalendarDay.from(pageStart);
        if (mode == CalendarMode.WEEKS) {
            if (weekListener != null) weekListener.onWeekChanged(this, first);
        } else if (monthListener != null) {
            monthListener.onMonthChanged(this, first);
        }
    }

    private LocalDate pageStartFor(LocalDate day) {
        return mode == CalendarMode.WEEKS ? weekStart(day) : day.withDayOfMonth(1);
    }

    private LocalDate weekStart(LocalDate day) {
        return day.with(TemporalAdjusters.previousOrSame(firstDayOfWeek));
    }

    private void render() {
        title.setText(pageStart.format(DateTimeFormatter.ofPattern("MMMM yyyy")));

        weekDaysRow.removeAllViews();
        weekDaysRow.setVisibility(showWeekDays ? VISIBLE : GONE);
        for (int i = 0; i < 7; i++) {
            String name = firstDayOfWeek.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault());
            weekDaysRow.addView(cell(name), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        grid.removeAllViews();
        LocalDate first = weekStart(pageStart);
        int weeks = 1;
        if (mode == CalendarMode.MONTHS) {
            LocalDate nextMonth = pageStart.plusMonths(1);
            while (first.plusWeeks(weeks).isBefore(nextMonth)) weeks++;
        }
        for (int w = 0; w < weeks; w++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int d = 0; d < 7; d++) {
                row.addView(dayCell(first.plusDays(w * 7 + d)), new LayoutParams(0, cellHeight, 1f));
            }
            grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView dayCell(LocalDate date) {
        String number = String.valueOf(date.getDayOfMonth());
        TextView cell = cell(number);
        boolean onPage = mode == CalendarMode.WEEKS || date.getMonth() == pageStart.getMonth();
        if (!onPage && (showOtherDates & SHOW_OTHER_MONTHS) == 0) {
            cell.setVisibility(INVISIBLE);
            return cell;
        }
        final CalendarDay day = CalendarDay.from(date);
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) decorator.decorate(facade);
        }
        SpannableString text = new SpannableString(number);
        for (Object span : facade.spans) {
            text.setSpan(span, 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cell.setText(text);
        if (facade.selectionDrawable != null) {
            // Decorators share one drawable; each cell draws its own copy.
            Drawable.ConstantState shared = facade.selectionDrawable.getConstantState();
            cell.setBackground(shared == null ? facade.selectionDrawable : shared.newDrawable());
        }
        cell.setOnClickListener(v -> {
            selectedDate = day;
            render();
            if (dateListener != null) dateListener.onDateSelected(this, day, true);
        });
        return cell;
    }

    private TextView cell(CharSequence text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    /** The calendar's settings; edit() starts a change that commit() applies. */
    public class State {
        final CalendarMode mode = MaterialCalendarView.this.mode;
        final DayOfWeek firstDayOfWeek = MaterialCalendarView.this.firstDayOfWeek;
        final boolean showWeekDays = MaterialCalendarView.this.showWeekDays;

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private CalendarMode mode;
        private DayOfWeek firstDayOfWeek;
        private boolean showWeekDays;

        StateBuilder(State state) {
            mode = state.mode;
            firstDayOfWeek = state.firstDayOfWeek;
            showWeekDays = state.showWeekDays;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            this.mode = mode;
            return this;
        }

        public StateBuilder setFirstDayOfWeek(DayOfWeek firstDayOfWeek) {
            this.firstDayOfWeek = firstDayOfWeek;
            return this;
        }

        public StateBuilder setShowWeekDays(boolean showWeekDays) {
            this.showWeekDays = showWeekDays;
            return this;
        }

        /**
         * Applies the settings. The page is rebuilt around the selected day (or the current
         * date); a change of mode reports the new page to the week or month listener.
         */
        public void commit() {
            MaterialCalendarView view = MaterialCalendarView.this;
            boolean modeChanged = view.mode != mode;
            view.mode = mode;
            view.firstDayOfWeek = firstDayOfWeek;
            view.showWeekDays = showWeekDays;
            view.pageStart = view.pageStartFor(selectedDate != null ? selectedDate.getDate() : currentDate);
            render();
            if (modeChanged) dispatchPageChanged();
        }
    }
}
