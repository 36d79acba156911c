/*
 * Lets the user pick when a status applies, either through one of four preset radio buttons or
 * through a custom start and end range chosen with date and time picker dialogs. Each choice is
 * reported to the host BeldaraAddStatusActivity through setStatusTime, as a period key and, for a
 * custom range, start and end strings. The same paths also switch the host's menu, message button,
 * pager paging and mTabTimeEnable flag on or off. mDateStart, mDateEnd and mDifferenceInDates are
 * the shared state: the pickers write them, and processStartAndEndDate and processEndsAtDate
 * derive the other end and check the order. onAttach must run before onCreateView, which sets
 * defaults and then loads the edited status.
 */
package com.beldara.ui.modules.status;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.beldara.R;
import com.beldara.android.widget.RadioIconButton;
import com.beldara.sdk.Utils.DateUtils;
import com.beldara.sdk.api.models.Status;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>Fragment to pick a date and choose all day or time</p>
 *
 * @see View.OnClickListener
 * @see DatePickerDialog.OnDateSetListener
 * @see TimePickerDialog.OnTimeSetListener
 * @see com.beldara.ui.modules.status.BeldaraAddStatusActivity
 */
public class BeldaraStatusTimeFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Host activity set in onAttach; the fragment writes its public fields and calls visibleMenu
     * and setStatusTime on it.
     */
    private BeldaraAddStatusActivity mActivity;

    //status
    private Status mStatus;

    //ui
    private CheckBox mCbAllDay;
    private TextView mTvDateTimeStart;
    private TextView mTvDateTimeEnd;
    private TextView mTvLabelDateTimeStart;
    private TextView mTvLabelDateTimeEnd;
    /**
     * The tappable start and end rows. The active row gets the primary colour with white text, and
     * the other row is transparent with dark text.
     */
    private LinearLayout mLlStartDay;
    private LinearLayout mLlEndDay;
    private RadioGroup mRadioGroup;
    private RadioIconButton mRbThisMorning;
    private RadioIconButton mRbThisAfternoon;
    private RadioIconButton mRbAllDay;
    private RadioIconButton mRbAllDayTomorrow;

    //dialogs
    private DatePickerDialog mDatePickerDialog;
    /**
     * Holds whichever time picker is open. Its clock mode comes from the device's 24-hour setting,
     * so it is not fixed to 12 hours.
     */
    private TimePickerDialog mTimePickerDialog12h;

    /**
     * Seeds the picker dialogs. clickStartAt and clickEndAt set it to the start or end date first,
     * and the all-day listeners later read its hour and minute to keep the existing time.
     */
    private final Calendar mCalendar = GregorianCalendar.getInstance();

    /**
     * Current custom range. resetDateTime sets it to now and now plus one hour, and setData
     * overwrites it when editing.
     */
    private Date mDateStart;
    private Date mDateEnd;
    /**
     * End minus start in milliseconds, so a new start keeps the same span. It stays 0 until
     * setData or a valid end pick. For example, 10:00 to 12:30 gives 9,000,000, so a new start of
     * 14:00 gives an end of 16:30.
     */
    private long mDifferenceInDates;

    /**
     * Read once in onCreateView before any date text is formatted, and passed to
     * DateUtils.parseDate.
     */
    private boolean mIs24Hour;

    /**
     * Leaves mStatus null, so setData returns at once; the framework uses this constructor when it
     * recreates the fragment.
     */
    public BeldaraStatusTimeFragment() {

    }

    /**
     * Keeps the status whose time setData shows when the host is editing.
     */
    public BeldaraStatusTimeFragment(Status status) {
        this.mStatus = status;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be BeldaraAddStatusActivity or this cast throws. mActivity is first used
        // in onCreateView.
        mActivity = (BeldaraAddStatusActivity) activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.status_time_fragment, container, false);

        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.status_time_rdg);
        mRbThisMorning = (RadioIconButton) rootView.findViewById(R.id.status_time_rb_this_morning);
        mRbThisAfternoon = (RadioIconButton) rootView.findViewById(R.id.status_time_rb_this_afternoon);
        mRbAllDay = (RadioIconButton) rootView.findViewById(R.id.status_time_rb_allday);
        mRbAllDayTomorrow = (RadioIconButton) rootView.findViewById(R.id.status_time_rb_allday_tomorrow);
        mCbAllDay = (CheckBox) rootView.findViewById(R.id.fragment_select_date_cb_allday);
        mLlStartDay = (LinearLayout) rootView.findViewById(R.id.fragment_select_date_ll_start);
        mLlEndDay = (LinearLayout) rootView.findViewById(R.id.fragment_select_date_ll_end);
        mTvDateTimeStart = (TextView) rootView.findViewById(R.id.fragment_select_date_tv_date_time_start);
        mTvDateTimeEnd = (TextView) rootView.findViewById(R.id.fragment_select_date_tv_date_time_end);
        mTvLabelDateTimeStart = (TextView) rootView.findViewById(R.id.fragment_select_date_tv_lb_date_time_start);
        mTvLabelDateTimeEnd = (TextView) rootView.findViewById(R.id.fragment_select_date_tv_lb_date_time_end);

        mRbThisMorning.setOnClickListener(this);
        mRbThisAfternoon.setOnClickListener(this);
        mRbAllDay.setOnClickListener(this);
        mRbAllDayTomorrow.setOnClickListener(this);
        mCbAllDay.setOnClickListener(this);
        mLlStartDay.setOnClickListener(this);
        mLlEndDay.setOnClickListener(this);

        // Must be set before resetDateTime and setData below, because both format dates with it.
        mIs24Hour = DateFormat.is24HourFormat(getActivity());

        // set date default
        resetDateTime();

        // type action 1: editing an existing status
        if (mActivity.mTypeAction == 1) {
            // Runs after resetDateTime so the saved status replaces the defaults; it needs
            // mActivity, which is set in onAttach.
            setData();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggling all-day switches to the custom range and reformats both dates with or
            // without the time of day.
            case R.id.fragment_select_date_cb_allday:
                setStartDateAndEndDate(mCbAllDay.isChecked());
                break;
            case R.id.fragment_select_date_ll_end:
                clickEndAt();
                break;
            case R.id.fragment_select_date_ll_start:
                clickStartAt();
                break;
            // Every preset case puts both rows back to the unselected look and turns the host
            // controls on again, since an earlier end-before-start pick may have turned them off.
            // It then reports the preset key with empty start and end strings, passing the
            // checkbox's current state as the all-day flag.
            case R.id.status_time_rb_allday:
                mLlStartDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                mLlEndDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                mTvDateTimeStart.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
                mTvDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
                mTvLabelDateTimeStart.setTextColor(getResources().getColor(R.color.beldara_black));
                mTvLabelDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_black));
                mActivity.mTabTimeEnable = true;
                mActivity.visibleMenu(true);
                mActivity.mBtnMessage.setEnabled(true);
                mActivity.mViewPager.setPagingEnabled(true);
                mActivity.setStatusTime(mCbAllDay.isChecked(), "today", "", "");
                break;

            // Same steps as the today preset, reported as "tomorrow".
            case R.id.status_time_rb_allday_tomorrow:
                mLlStartDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                mLlEndDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                mTvDateTimeStart.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
                mTvDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
                mTvLabelDateTimeStart.setTextColor(getResources().getColor(R.color.beldara_black));
                mTvLabelDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_black));
                mActivity.mTabTimeEnable = true;
                mActivity.visibleMenu(true);
                mActivity.mBtnMessage.setEnabled(true);
                mActivity.mViewPager.setPagingEnabled(true);
                mActivity.setStatusTime(mCbAllDay.isChecked(), "tomorrow", "", "");
                break;

            // Same steps, reported as "this_afternoon".
            case R.id.status_time_rb_this_afternoon:
                mLlStartDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                mLlEndDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                mTvDateTimeStart.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
                mTvDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
                mTvLabelDateTimeStart.setTextColor(getResources().getColor(R.color.beldara_black));
                mTvLabelDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_black));
                mActivity.mTabTimeEnable = true;
                mActivity.visibleMenu(true);
                mActivity.mBtnMessage.setEnabled(true);
                mActivity.mViewPager.setPagingEnabled(true);
                mActivity.setStatusTime(mCbAllDay.isChecked(), "this_afternoon", "", "");
                break;
            // Same steps, reported as "this_morning".
            case R.id.status_time_rb_this_morning:
                mLlStartDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                mLlEndDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
                mTvDateTimeStart.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
                mTvDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
                mTvLabelDateTimeStart.setTextColor(getResources().getColor(R.color.beldara_black));
                mTvLabelDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_black));
                mActivity.mTabTimeEnable = true;
                mActivity.visibleMenu(true);
                mActivity.mBtnMessage.setEnabled(true);
                mActivity.mViewPager.setPagingEnabled(true);
                mActivity.setStatusTime(mCbAllDay.isChecked(), "this_morning", "", "");
                break;
        }
    }

    /**
     * Maps the saved time_period to the UI, ignoring case: a preset key checks its radio button,
     * and "another_time" shows the stored range with the start row highlighted. Any other value
     * leaves the defaults from resetDateTime. setChecked does not fire click listeners, so nothing
     * is reported to the host here.
     */
    public void setData() {
        if (mStatus == null) return;
        if (mStatus.getTime_period().equalsIgnoreCase("this_morning")) {
            mRbThisMorning.setChecked(true);
        } else if (mStatus.getTime_period().equalsIgnoreCase("this_afternoon")) {
            mRbThisAfternoon.setChecked(true);
        } else if (mStatus.getTime_period().equalsIgnoreCase("today")) {
            mRbAllDay.setChecked(true);
        } else if (mStatus.getTime_period().equalsIgnoreCase("tomorrow")) {
            mRbAllDayTomorrow.setChecked(true);
        } else if (mStatus.getTime_period().equalsIgnoreCase("another_time")) {
            mLlStartDay.setBackgroundColor(getResources().getColor(R.color.beldaraPrimaryColor));
            mLlEndDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
            mTvDateTimeStart.setTextColor(getResources().getColor(R.color.white, null));
            mTvDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
            mTvLabelDateTimeStart.setTextColor(getResources().getColor(R.color.white, null));
            mTvLabelDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_black));
            mDateStart = DateUtils.dateFromString(mStatus.getStarts_at());
            mDateEnd = DateUtils.dateFromString(mStatus.getEnds_at());
            // Stores the saved span so a later start pick keeps it. For example, a two-hour status
            // moved to a new start still ends two hours later.
            mDifferenceInDates = mDateEnd.getTime() - mDateStart.getTime();
            mTvDateTimeStart.setText(DateUtils.parseDate(mDateStart, mStatus.isAll_day(), mIs24Hour));
            mTvDateTimeEnd.setText(DateUtils.parseDate(mDateEnd, mStatus.isAll_day(), mIs24Hour));
            // Set last, and because setChecked does not invoke onClick, setStartDateAndEndDate
            // does not run here.
            mCbAllDay.setChecked(mStatus.isAll_day());
        }
    }

    /**
     * Runs when the all-day box is clicked. It switches to the custom range using the current
     * mDateStart and mDateEnd, turns the host controls on, reformats both dates for the new
     * all-day flag and reports "another_time".
     */
    public void setStartDateAndEndDate(boolean isCheckAllDay) {
        mActivity.mTabTimeEnable = true;
        mActivity.visibleMenu(true);
        mActivity.mBtnMessage.setEnabled(true);
        mActivity.mViewPager.setPagingEnabled(true);
        // Deselects every preset so only the custom range appears chosen.
        mRadioGroup.clearCheck();
        mLlStartDay.setBackgroundColor(getResources().getColor(R.color.beldaraPrimaryColor));
        mLlEndDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
        mTvDateTimeStart.setTextColor(getResources().getColor(R.color.white, null));
        mTvDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
        mTvLabelDateTimeStart.setTextColor(getResources().getColor(R.color.white, null));
        mTvLabelDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_black));

        mTvDateTimeStart.setText(DateUtils.parseDate(mDateStart, isCheckAllDay, mIs24Hour));
        mTvDateTimeEnd.setText(DateUtils.parseDate(mDateEnd, isCheckAllDay, mIs24Hour));

        mActivity.setStatusTime(isCheckAllDay, "another_time", DateUtils.stringFromDateLocale(mDateStart), DateUtils.stringFromDateLocale(mDateEnd));
    }

    private void resetDateTime() {
        mDateStart = new Date();
        mDateEnd = addNextHour(mDateStart, 1);

        // The text follows the checkbox's state at inflation.
        mTvDateTimeStart.setText(DateUtils.parseDate(mDateStart, mCbAllDay.isChecked(), mIs24Hour));
        mTvDateTimeEnd.setText(DateUtils.parseDate(mDateEnd, mCbAllDay.isChecked(), mIs24Hour));
    }

    /**
     * Runs after a new start is picked and sets the end. A positive stored span gives an end after
     * the start, and otherwise the end is the start plus one hour, so the result always ends after
     * the start. It then turns the host controls on and reports the range.
     */
    private void processStartAndEndDate() {
        if (mDifferenceInDates > 0) {
            //User changed end date
            mDateEnd = new Date(mDateStart.getTime() + mDifferenceInDates);
        } else {
            //User no change end date, set end date +1h
            mDateEnd = addNextHour(mDateStart, 1);
        }

        mActivity.visibleMenu(true);
        mActivity.mTabTimeEnable = true;
        mActivity.mBtnMessage.setEnabled(true);
        // Clears the strike-through that processEndsAtDate adds for an invalid end; clearing with
        // 0 also drops any other paint flags on this text.
        mTvDateTimeEnd.setPaintFlags(0);
        mTvDateTimeEnd.setText(DateUtils.parseDate(mDateEnd, mCbAllDay.isChecked(), mIs24Hour));
        mActivity.setStatusTime(mCbAllDay.isChecked(), "another_time", DateUtils.stringFromDateLocale(mDateStart),
                DateUtils.stringFromDateLocale(mDateEnd));
    }

    /**
     * Opens a date picker seeded from mDateStart. Without all-day, choosing a date opens a time
     * picker next, and only the final pick sets mDateStart and calls processStartAndEndDate. The
     * highlighting at the end runs as soon as the dialog is shown, so cancelling leaves the start
     * row highlighted and the presets cleared, with nothing reported.
     */
    public void clickStartAt() {
        mActivity.mViewPager.setPagingEnabled(true);
        mRadioGroup.clearCheck();
        mCalendar.setTime(mDateStart);

        if (!mCbAllDay.isChecked()) {
            mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {
                    // Seeded with the start's hour and minute from mCalendar; year, month and day
                    // are final so this listener can capture them.
                    mTimePickerDialog12h = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
                            // The picker month is zero-based like Calendar.MONTH, which seeded it,
                            // so 1 is added for the "MM" field: a picked month of 2 is written as
                            // "3".
                            Date date = convertDateFormValue(year, monthOfYear + 1, dayOfMonth, hourOfDay, minute);
                            mDateStart = date;
                            mTvDateTimeStart.setText(DateUtils.parseDate(mDateStart, mCbAllDay.isChecked(), mIs24Hour));
                            processStartAndEndDate();
                        }
                    }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));

                    mTimePickerDialog12h.show(getFragmentManager(), "TAG");
                }
            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE), false);
            mDatePickerDialog.show(getFragmentManager(), "TAG");
        } else {
            mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {
                    // All-day picks skip the time picker and keep the hour and minute mCalendar
                    // holds when the date is set, which is the value clickStartAt or clickEndAt
                    // last gave it.
                    Date date = convertDateFormValue(year, monthOfYear + 1, dayOfMonth, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
                    mDateStart = date;
                    mTvDateTimeStart.setText(DateUtils.parseDate(mDateStart, mCbAllDay.isChecked(), mIs24Hour));
                    processStartAndEndDate();
                }
            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
            mDatePickerDialog.show(getFragmentManager(), "TAG");
        }

        // Highlights the start row while its dialog is open.
        mLlStartDay.setBackgroundColor(getResources().getColor(R.color.beldaraPrimaryColor));
        mLlEndDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
        mTvDateTimeStart.setTextColor(getResources().getColor(android.R.color.white));
        mTvDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
        mTvLabelDateTimeStart.setTextColor(getResources().getColor(R.color.white, null));
        mTvLabelDateTimeEnd.setTextColor(getResources().getColor(R.color.beldara_black));
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {

    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {

    }

    /**
     * Checks that the end is not before the start. If so, it turns the host controls on, clears
     * the strike-through, reports the range and stores the new span. Otherwise it turns off the
     * menu, paging, tab flag and message button and strikes through the end text, and reports
     * nothing, so the host keeps its last reported time. For example, start 10:00 and end 09:30
     * gives compareTo -1, the invalid branch.
     */
    private void processEndsAtDate() {
        if (mDateEnd.compareTo(mDateStart) >= 0) {
            //Good case
            mActivity.visibleMenu(true);
            mActivity.mViewPager.setPagingEnabled(true);
            mActivity.mTabTimeEnable = true;
            mActivity.mBtnMessage.setEnabled(true);
            mTvDateTimeEnd.setPaintFlags(0);
            mActivity.setStatusTime(mCbAllDay.isChecked(), "another_time", DateUtils.stringFromDateLocale(mDateStart),
                    DateUtils.stringFromDateLocale(mDateEnd));
            // Equal start and end store 0, so the next start pick falls back to one hour.
            mDifferenceInDates = mDateEnd.getTime() - mDateStart.getTime();
        } else {
            //Bad case
            mActivity.visibleMenu(false);
            mActivity.mViewPager.setPagingEnabled(false);
            mActivity.mTabTimeEnable = false;
            mActivity.mBtnMessage.setEnabled(false);
            mTvDateTimeEnd.setPaintFlags(mTvDateTimeEnd.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public void clickEndAt() {
        mRadioGroup.clearCheck();
        // Seeds the pickers from the current end. Unlike clickStartAt this does not turn paging
        // on; only processEndsAtDate changes it here.
        mCalendar.setTime(mDateEnd);

        if (!mCbAllDay.isChecked()) {
            mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePickerDialog datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {
                    mTimePickerDialog12h = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
                            // Builds the end the same way as the start, with the month shifted
                            // from zero-based to one-based.
                            Date date = convertDateFormValue(year, monthOfYear + 1, dayOfMonth, hourOfDay, minute);
                            mDateEnd = date;
                            mTvDateTimeEnd.setText(DateUtils.parseDate(date, mCbAllDay.isChecked(), mIs24Hour));
                            processEndsAtDate();
                        }
                    }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mIs24Hour);

                    mTimePickerDialog12h.show(getFragmentManager(), "TAG");
                }
            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE), false);
            mDatePickerDialog.show(getFragmentManager(), "TAG");
        } else {
            mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {
                    // All-day end picks keep the hour and minute held in mCalendar.
                    Date date = convertDateFormValue(year, monthOfYear + 1, dayOfMonth, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
                    mDateEnd = date;
                    mTvDateTimeEnd.setText(DateUtils.parseDate(date, mCbAllDay.isChecked(), mIs24Hour));
                    processEndsAtDate();
                }
            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
            mDatePickerDialog.show(getFragmentManager(), "TAG");
        }

        // Highlights the end row while its dialog is open.
        mLlStartDay.setBackgroundColor(getResources().getColor(R.color.transparent, null));
        mLlEndDay.setBackgroundColor(getResources().getColor(R.color.beldaraPrimaryColor));
        mTvDateTimeEnd.setTextColor(getResources().getColor(android.R.color.white));
        mTvDateTimeStart.setTextColor(getResources().getColor(R.color.beldara_text_dark_gray));
        mTvLabelDateTimeStart.setTextColor(getResources().getColor(R.color.beldara_black));
        mTvLabelDateTimeEnd.setTextColor(getResources().getColor(R.color.white, null));
    }

    public int compareDay(Date date1, Date date2) {
        // Compare the two dates down to the minute
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        // Zeroing seconds and milliseconds on both sides makes 10:15:59 and 10:15:01 compare as 0.
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        return cal1.getTime().compareTo(cal2.getTime());
    }

    public Date addNextDay(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_YEAR addition carries into the month and year, so the last day of a year plus 1
        // is the first day of the next; a negative count subtracts.
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

    public Date addNextHour(Date date, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The hour carries past midnight: 23:30 plus 1 gives 00:30 on the next day.
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return cal.getTime();
    }

    public Date convertDateFormValue(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        // Expects a one-based month and parses in the default time zone; unpadded numbers still
        // parse, so month 3, day 5, 9:7 reads as 09:07 on that day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd kk:mm");

        Date date = null;
        try {
            date = formatter.parse(year + "/" + monthOfYear + "/" + dayOfMonth + " " + hourOfDay + ":"
                    + minute);
        } catch (Exception e) {
            // On a parse failure the error is printed and null is returned, and callers assign
            // that straight to mDateStart or mDateEnd.
            System.out.println(e.toString());
        }

        return date;
    }
}
