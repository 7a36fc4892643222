/*
 * Holds one alarm's settings. The constructor fixes the alarm ID, the ticket ID and the trigger
 * time. addAlarmDetail then fills in the schedule details in one call. After construction, only
 * the active flag and the alarm time can be changed from outside, because every other setter is
 * private.
 */
package com.fenmemex.medremindplus;

public class Alarm {
    private int AlarmID;
    private int TicketID;
    private boolean AlarmType;
    private boolean Active;
    private long AlarmTime;
    private long AlarmRepeat;
    private int AlarmFreqVal;
    /**
     * The array is stored and returned as the same reference, not copied, so a caller that changes
     * the array also changes this alarm's days.
     */
    private boolean[] Days;
    private int RepeatPattern;
    private int Date;
    private boolean lastDate;
    private long endDate;

    /**
     * Only the ID, ticket and time are set here; the other fields keep Java defaults (false, 0,
     * null for Days) until addAlarmDetail runs.
     */
    public Alarm(int alarmId, int ticketId, long alarmTime) {
        setAlarmID(alarmId);
        setTicketID(ticketId);
        setAlarmTime(alarmTime);
    }

    /**
     * Calling this again overwrites every detail field. The parameters come in a different order
     * from the fields (FreqVal before alarmRepeat), so callers must follow this signature, not the
     * field layout.
     */
    public void addAlarmDetail(boolean alarmType, boolean active, int FreqVal, long alarmRepeat, int repeatPattern, boolean[] days, int date, boolean lastDate, long endDate) {
        setAlarmType(alarmType);
        setActive(active);
        setAlarmFreqVal(FreqVal);
        setAlarmRepeat(alarmRepeat);
        setRepeatPattern(repeatPattern);
        setDays(days);
        setDate(date);
        setLastDate(lastDate);
        setEndDate(endDate);
    }

    public int getAlarmID() {
        return AlarmID;
    }

    private void setAlarmID(int alarmID) {
        AlarmID = alarmID;
    }

    public int getTicketID() {
        return TicketID;
    }

    private void setTicketID(int ticketID) {
        TicketID = ticketID;
    }

    public boolean isAlarmType() {
        return AlarmType;
    }

    private void setAlarmType(boolean alarmType) {
        AlarmType = alarmType;
    }

    public boolean isActive() {
        return Active;
    }

    /**
     * Public, unlike most setters, so an existing alarm can be switched on or off without
     * rebuilding its details.
     */
    public void setActive(boolean active) {
        Active = active;
    }

    public long getAlarmTime() {
        return AlarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        AlarmTime = alarmTime;
    }

    public long getAlarmRepeat() {
        return AlarmRepeat;
    }

    private void setAlarmRepeat(long alarmRepeat) {
        AlarmRepeat = alarmRepeat;
    }

    public int getAlarmFreqVal() {
        return AlarmFreqVal;
    }

    private void setAlarmFreqVal(int alarmFreqVal) {
        AlarmFreqVal = alarmFreqVal;
    }

    public boolean[] getDays() {
        return Days;
    }

    private void setDays(boolean[] days) {
        Days = days;
    }

    public int getRepeatPattern() {
        return RepeatPattern;
    }

    private void setRepeatPattern(int repeatPattern) {
        RepeatPattern = repeatPattern;
    }

    public int getDate() {
        return Date;
    }

    private void setDate(int date) {
        Date = date;
    }

    public boolean isLastDate() {
        return lastDate;
    }

    private void setLastDate(boolean lastDate) {
        this.lastDate = lastDate;
    }

    public long getEndDate() {
        return endDate;
    }

    private void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
