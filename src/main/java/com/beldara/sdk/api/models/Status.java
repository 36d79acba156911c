/*
 * Represents one user status: a message and status type tied to a user, with start and end kept
 * both as UTC timestamp strings and as millisecond values. getFormatDate turns these into display
 * text, choosing a day range, a single day, or a time range with or without its day. The private
 * helpers formatDay and formatTime parse the strings and return null on failure. Identity is by
 * id, and clone copies ids, strings, flags and the section header into a new object that shares
 * the same StatusType.
 */
package com.beldara.sdk.api.models;

import com.beldara.sdk.Utils.DateUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Status  implements Serializable {
    /**
     * Buckets a status can be grouped under for display. The value is only stored here, through
     * setSectionHeader.
     */
    public enum SectionHeader {
        TODAY, TOMORROW, LATER
    }
    private long id;
    private long user_id;
    private String message;
    private long status_type_id;
    private String starts_at;
    private String ends_at;
    private String time_period;
    private boolean all_day;
    private String created_at;
    private String updated_at;
    private StatusType status_type;
    private boolean isDelete;
    /**
     * Start instant in epoch milliseconds. getFormatDate uses this value, not starts_at, to decide
     * whether the status is today, so it must be set for that check to hold.
     */
    private long starts_at_time;
    private long ends_at_time;
    private SectionHeader sectionHeader;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getStatus_type_id() {
        return status_type_id;
    }

    public void setStatus_type_id(long status_type_id) {
        this.status_type_id = status_type_id;
    }

    public String getStarts_at() {
        return starts_at;
    }

    public void setStarts_at(String starts_at) {
        this.starts_at = starts_at;
    }

    public String getEnds_at() {
        return ends_at;
    }

    public void setEnds_at(String ends_at) {
        this.ends_at = ends_at;
    }

    public String getTime_period() {
        return time_period;
    }

    public void setTime_period(String time_period) {
        this.time_period = time_period;
    }

    public boolean isAll_day() {
        return all_day;
    }

    public void setAll_day(boolean all_day) {
        this.all_day = all_day;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public StatusType getStatus_type() {
        return status_type;
    }

    public void setStatus_type(StatusType status_type) {
        this.status_type = status_type;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public long getStarts_at_time() {
        return starts_at_time;
    }

    public void setStarts_at_time(long starts_at_time) {
        this.starts_at_time = starts_at_time;
    }

    public long getEnds_at_time() {
        return ends_at_time;
    }

    public void setEnds_at_time(long ends_at_time) {
        this.ends_at_time = ends_at_time;
    }

    public SectionHeader getSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(SectionHeader sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    public String toString() {
        return user_id + "=" + message + " | " + status_type;
    }

    public boolean equals(Object o){
        // Identity by exact class and id. The message, times and type do not affect equality or
        // hashCode.
        return o != null && o.getClass().equals(this.getClass()) && ((Status)o).getId() == this.getId();
    }

    public int hashCode(){
        return (int) (id ^ (id >>> 32));
    }

    public String getFormatDate(){
        // The day count comes from DateUtils on the raw strings, and only a count above zero
        // selects the day-range branch.
        long daysBetween = DateUtils.daysBetweenDate(this.getStarts_at(), this.getEnds_at());
        String fullDate;
        if (daysBetween > 0) {
            // A multi-day status shows as two short days, e.g. "Mar 3 - Mar 5" in an English
            // locale.
            fullDate = formatDay(this.getStarts_at()) + " - " + formatDay(this.getEnds_at());
        } else if (this.isAll_day()) {
            // A single-day all-day status shows just its day, e.g. "Mar 3".
            fullDate = formatDay(this.getStarts_at());
        } else {
            String start = formatTime(this.getStarts_at());
            String end = formatTime(this.getEnds_at());
            // A timed status on the current day shows only the times, e.g. "9:00 AM - 10:30 AM".
            if(DateUtils.isToday(new Date(this.getStarts_at_time()))){
                fullDate = start + " - " + end;
            } else {
                // On any other day the day is prefixed, giving e.g. "Mar 3, 9:00 AM - 10:30 AM". A
                // null from either helper appears as the text "null".
                fullDate = String.format("%s, %s - %s", formatDay(this.getStarts_at()), start, end);
            }
        }
        return fullDate;
    }

    private String formatDay(String input){
        String output = null;
        try {
            // The input must match yyyy-MM-ddTHH:mm:ss with a literal Z. Setting UTC makes that Z
            // mean what it says, because the pattern treats Z as a plain character, not a zone.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date inputDate = inputFormat.parse(input);
            // Formats in the JVM default time zone and locale, so near midnight the shown day can
            // differ from the UTC day in the string.
            DateFormat outputFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
            output = outputFormat.format(inputDate);
        } catch (Exception e) {
            // A parse failure or a null input is caught here, so the method returns null instead
            // of throwing.
            e.printStackTrace();
        }
        return output;
    }

    private String formatTime(String time){
        String output = null;
        try {
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date inputDate = inputFormat.parse(time);
            // The output uses 12-hour hours with an AM/PM marker, so 14:05 UTC shows as 2:05 PM
            // when the default zone is UTC. A new formatter on each call shares no
            // SimpleDateFormat state between threads.
            SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
            String outputPattern = outputFormat.toPattern();
            outputPattern = outputPattern.replace("H", "h");
            outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());
            output = outputFormat.format(inputDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Builds a new Status field by field. The status_type reference is shared with the original,
     * so changes made to that StatusType show through both objects.
     */
    public Status clone(){
        Status status = new Status();
        status.id = this.id;
        status.user_id = this.user_id;
        status.status_type_id = this.status_type_id;
        status.all_day = this.all_day;
        status.message = this.message;
        status.time_period = this.time_period;
        status.starts_at = this.starts_at;
        status.ends_at = this.ends_at;
        status.created_at = this.created_at;
        status.updated_at = this.updated_at;
        status.status_type = this.status_type;
        status.isDelete = this.isDelete;
        status.sectionHeader = this.sectionHeader;
        return status;
    }
}
