package com.beldara.sdk.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between the server's timestamps and dates, and the date checks the app shows.
 * Server timestamps are UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'"; plain dates are "yyyy-MM-dd".
 * SimpleDateFormat is not thread-safe, so each call builds its own.
 */
public class DateUtils {
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";

    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Null for a null or unparsable timestamp.
     */
    public static Date dateFromString(String date) {
        if (date == null) {
            return null;
        }
        try {
            return serverFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String stringFromDate(Date date) {
        return serverFormat().format(date);
    }

    /**
     * The local calendar day of the date, e.g. "2024-03-05".
     */
    public static String stringFromDateAsDateOnly(Date date) {
        return new SimpleDateFormat(DATE_ONLY_FORMAT, Locale.US).format(date);
    }

    /**
     * Local midnight of a "yyyy-MM-dd" day; null when unparsable.
     */
    public static Date onlyDateFromString(String date) {
        try {
            return new SimpleDateFormat(DATE_ONLY_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The local time with its offset, e.g. "2024-03-05T09:30:00+0100".
     */
    public static String stringFromDateLocale(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
    }

    /**
     * Display text: the day, plus the time of day unless allDay.
     */
    public static String parseDate(Date date, boolean allDay, boolean is24Hour) {
        String pattern = allDay ? "EEE, MMM d, yyyy" : (is24Hour ? "EEE, MMM d, yyyy HH:mm" : "EEE, MMM d, yyyy h:mm a");
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * True when the date falls on today's month and day. Birth and start dates keep their own
     * year, so the year is not compared.
     */
    public static boolean isToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && day.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Local calendar days from the start timestamp to the end one; 0 when either is unparsable.
     */
    public static long daysBetweenDate(String start, String end) {
        Date startDate = dateFromString(start);
        Date endDate = dateFromString(end);
        if (startDate == null || endDate == null) {
            return 0;
        }
        long startDay = beginningOfDay(startDate).getTime();
        long endDay = beginningOfDay(endDate).getTime();
        return Math.round((endDay - startDay) / (24 * 60 * 60 * 1000.0));
    }

    /**
     * The given DateFormat style without the year, e.g. "April 12" for LONG in English.
     */
    public static String formatDateNoYear(Date date, int style) {
        DateFormat format = DateFormat.getDateInstance(style, Locale.getDefault());
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern().replaceAll("[^\\p{L}']*y+[^\\p{L}']*", " ").trim();
            format = new SimpleDateFormat(pattern, Locale.getDefault());
        }
        return format.format(date);
    }

    public static Date beginningOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }
}
