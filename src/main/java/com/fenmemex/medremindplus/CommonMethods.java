package com.fenmemex.medremindplus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

class CommonMethods {

    static final String CON = "contact";
    static final String APP = "appointment";
    static final String MED = "medicine";
    static final String ALA = "alarm";
    static final String PILL = "pill";
    static final String PILL_BRAND = "pillbrand";
    static final String PILL_NAME = "pillname";
    static final String PILL_USAGE = "pillusage";
    static final String PILL_TOTAL = "pilltotal";
    static final String PILL_REFILL = "pillrefill";
    static final String PILL_STRENGTH = "pillstrength";
    static final String PILL_MAX = "pillmax";
    static final String PILL_TYPE = "pilltype";
    static final String PILL_PHOTO = "pillphotopath";
    static final String PILL_ASSIST = "pillassist";
    static final String PILL_REASON = "pillreason";
    static final String PILL_ID = "pillID";
    static final int NO = 0;
    static final int YES = 1;
    static final int DATALENGTH = 10;
    /**
     * Seconds per repeat unit, indexed by getAlarmFreqVal(): hour, day, week, 30-day month and
     * 365-day year. The index must stay within 0 to 4.
     */
    private static final int[] mFreqVal = {60 * 60, 24 * 3600, 7 * 24 * 3600, 30 * 24 * 3600, 365 * 24 * 3600};
    static final String ACTION_DELETE = "delete";
    static final String ACTION_SELECT = "select";
    static final String ARG_SECTION_NUMBER = "section_number";
    static final String SNOOZED = "SNOOZED";
    static final String REQUEST_TYPE = "RequestType";
    static final String TICKET_ID = "ticketID";
    static final String TICKET_TYPE = "TicketType";
    static final String HIS = "history";
    static final String INV = "investigation";
    static final int HISTORY_LENGTH = 100;
    static final int ACTIVITY_LIST_FILE_INTENT_REQUEST_CODE = 3;
    static final String TIMEZONE = "timezone";
    static final String TIMEOFFSET = "timeoffset";
    static final String LISTPERIOD = "listperiod";
    public static final String ID = "ID";
    static final String PERSONID = "PERSONID";
    static final String HISTORYID = "HISTORYID";
    static final String ALARMTIMEMIL = "ALARMTIMEMIL";
    public static final String PERSON_ID = "PersonID";

    // Get and return String representation of the time of day selected by user
    static String timeString(Context context, Calendar alarmTime)
    {
        // The format follows the device's 12- or 24-hour setting.
        return DateFormat.getTimeFormat(context).format(alarmTime.getTime());
    }

    // Get and return String representation of the date selected by user
    static String dateString(Context context, Calendar alarmTime)
    {
        return DateFormat.getMediumDateFormat(context).format(alarmTime.getTime());
    }

    // Get and return String representation of the date selected by user, including day of the week
    static String dateLongString(Context context, Calendar alarmTime)
    {
        String dateString = "";
        // DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday. The day name comes from the app's
        // strings and is prefixed to the locale's medium date.
        switch(alarmTime.get(Calendar.DAY_OF_WEEK))
        {
            case 1:
                dateString = context.getString(R.string.sunday) + ", " + DateFormat.getMediumDateFormat(context).format(alarmTime.getTime());
                break;
            case 2:
                dateString = context.getString(R.string.monday) + ", " + DateFormat.getMediumDateFormat(context).format(alarmTime.getTime());
                break;
            case 3:
                dateString = context.getString(R.string.tuesday) + ", " + DateFormat.getMediumDateFormat(context).format(alarmTime.getTime());
                break;
            case 4:
                dateString = context.getString(R.string.wednesday) + ", " + DateFormat.getMediumDateFormat(context).format(alarmTime.getTime());
                break;
            case 5:
                dateString = context.getString(R.string.thursday) + ", " + DateFormat.getMediumDateFormat(context).format(alarmTime.getTime());
                break;
            case 6:
                dateString = context.getString(R.string.friday) + ", " + DateFormat.getMediumDateFormat(context).format(alarmTime.getTime());
                break;
            case 7:
                dateString = context.getString(R.string.saturday) + ", " + DateFormat.getMediumDateFormat(context).format(alarmTime.getTime());
                break;
            default:
                dateString = DateFormat.getMediumDateFormat(context).format(alarmTime.getTime());
                break;
                
        }
        return dateString;
    }

    // Parse Alarm object and set subsequent alarm
    static boolean AlarmStart(Context context, Alarm alarm, int personId)
    {
        // This starts as the stored active flag and turns false only when a one-shot time has
        // already passed. AllAlarmStart stores a false result back as inactive.
        boolean AlarmChecked = alarm.isActive();
        Calendar alarmTime = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        alarmTime.setTimeInMillis(alarm.getAlarmTime());
        Calendar nextAlarmTime = Calendar.getInstance();
        // Any pattern other than 0 to 3 schedules nothing and returns the stored active flag.
        switch(alarm.getRepeatPattern())
        {
            // If repeat pattern is set to repeat at a certain frequency
            case 0:
                long repeat = alarm.getAlarmRepeat();
                int repFreq = alarm.getAlarmFreqVal();
                // If alarmTime equals now to the millisecond, none of the branches below matches
                // and nothing is scheduled.
                boolean alarmRepeat = alarm.isAlarmType();

                // If the next alarm time is before now and the alarm is repeating
                if (alarmTime.before(now) && alarmRepeat)
                    {
                        // Compute the next subsequent alarm and set that alarm instead
                        while (alarmTime.before(now))
                        {
                            // The product is computed in long because repeat is long. For example,
                            // index 1 with repeat 2 gives 86400 * 2 * 1000 = 172,800,000 ms. One
                            // year in ms is 31,536,000,000, which would overflow int. The interval
                            // must be positive, or alarmTime never moves past now.
                            alarmTime.setTimeInMillis(alarmTime.getTimeInMillis() + mFreqVal[repFreq] * repeat * 1000);
                        }
                        setAlarm(alarmTime.getTimeInMillis(), context, alarm.getAlarmID(), personId);
                        break;
                    }
                    // If the next alarm time is after now and the alarm is repeating
                    else if (alarmTime.after(now) && alarmRepeat)
                    {
                        // Set that alarm
                        setAlarm(alarmTime.getTimeInMillis(), context, alarm.getAlarmID(), personId);
                        break;
                    }
                    // If the next alarm time is before now and the alarm is not repeating
                    else if (alarmTime.before(now) && !alarmRepeat)
                    {
                        // Mark the alarm inactive and show Toast
                        AlarmChecked = false;
                        // Only the user is told here; storing the inactive state is left to the
                        // caller.
                        Toast.makeText(context, context.getString(R.string.toast2), Toast.LENGTH_LONG).show();
                        break;
                    }
                    // If the next alarm time is after now and the alarm is not repeating
                    else if (alarmTime.after(now) && !alarmRepeat)
                    {
                        // Set that alarm
                        setAlarm(alarmTime.getTimeInMillis(), context, alarm.getAlarmID(), personId);
                        break;
                    }
                break;

            // If repeat pattern is set to repeat once
            case 1:
                // If the next alarm time is before now
                if (alarmTime.before(now))
                {
                    // Mark the alarm inactive and show Toast
                    AlarmChecked = false;
                    Toast.makeText(context, context.getString(R.string.toast2), Toast.LENGTH_LONG).show();
                    break;
                }
                // If the next alarm time is after now
                else if (alarmTime.after(now))
                    {
                        // Set that alarm
                        setAlarm(alarmTime.getTimeInMillis(), context, alarm.getAlarmID(), personId);
                        break;
                    }
                break;

            // If repeat pattern is set to repeat on specific days of the week
            case 2:
                // days is indexed Sunday = 0 to Saturday = 6 (DAY_OF_WEEK minus 1), so it needs at
                // least seven entries. The after(now) check skips today's slot once its time has
                // passed.
                boolean[] days = alarm.getDays();
                Calendar nextWeek = Calendar.getInstance();
                // If the next alarm time is after now
                if (alarmTime.after(now))
                {
                    nextAlarmTime.setTimeInMillis(alarmTime.getTimeInMillis());
                    // Hour and minute already match alarmTime here, so the only effect is clearing
                    // the seconds.
                    nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
                    nextAlarmTime.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
                    nextAlarmTime.set(Calendar.SECOND, 0);
                    nextWeek.setTimeInMillis(nextAlarmTime.getTimeInMillis());
                }
                // If the next alarm time is before now
                else
                {
                    // Start from today at the alarm's time of day; the loop then walks forward to
                    // the first selected weekday.
                    nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
                    nextAlarmTime.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
                    nextAlarmTime.set(Calendar.SECOND, 0);
                    nextWeek.setTimeInMillis(now.getTimeInMillis());
                }
                // This is a seven-day search window. With no day selected, the loop ends without
                // scheduling, and an active alarm still returns true.
                nextWeek.add(Calendar.DATE, 7);

                // Until nextWeek is reached
                while (nextAlarmTime.before(nextWeek))
                {
                    // If the day is one of the selected days of the week
                    if (days[nextAlarmTime.get(Calendar.DAY_OF_WEEK) - 1] && nextAlarmTime.after(now))
                    {
                        // Set that alarm
                        setAlarm(nextAlarmTime.getTimeInMillis(), context, alarm.getAlarmID(), personId);
                        break;
                    }
                    // If the day is not one of the selected days of the week
                    else
                    {
                        // Add one day and repeat comparison
                        nextAlarmTime.add(Calendar.DATE, 1);

                    }
                }
                break;

            // If repeat pattern is set to repeat on specific day of the month
            case 3:
                Calendar nextMonth = Calendar.getInstance();
                // If the next alarm time is after now
                if (alarmTime.after(now))
                {
                    nextAlarmTime.setTimeInMillis(alarmTime.getTimeInMillis());
                    nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
                    nextAlarmTime.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
                    nextAlarmTime.set(Calendar.SECOND, 0);
                    nextMonth.setTimeInMillis(nextAlarmTime.getTimeInMillis());
                }
                // If the next alarm time is before now
                else
                {
                    nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
                    nextAlarmTime.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
                    nextAlarmTime.set(Calendar.SECOND, 0);
                    nextMonth.setTimeInMillis(now.getTimeInMillis());
                }
                // The window length is the day count of nextAlarmTime's month, for example 28 days
                // for a February in a non-leap year.
                nextMonth.add(Calendar.DATE, nextAlarmTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                // For the last-day option, the day is taken once from nextAlarmTime's month before
                // the loop and is not recomputed for later months.
                int date;
                // If repeat day is the last day of the month
                if (alarm.isLastDate())
                    date = nextAlarmTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                // If repeat day is another day of the month
                else
                    date = alarm.getDate();
                // Until nextMonth is reached
                while (nextAlarmTime.before(nextMonth))
                {
                    // This counts the days from the current date to the target day and wraps into
                    // the next month when the target is earlier. Example: target 5 on day 20 of a
                    // 30-day month gives 5 - 20 + 30 = 15, which lands on the 5th. A target past
                    // the month's end rolls over: target 31 from day 20 of a 30-day month lands on
                    // the 1st of the next month.
                    int numberOfDaysToAdd = date - nextAlarmTime.get(Calendar.DATE);
                    if (date < nextAlarmTime.get(Calendar.DATE))
                    {
                        numberOfDaysToAdd = numberOfDaysToAdd + nextAlarmTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                    nextAlarmTime.add(Calendar.DATE, numberOfDaysToAdd);
                    // If the next alarm date is later than now
                    if (nextAlarmTime.after(now))
                    {
                        // Set that alarm
                        setAlarm(nextAlarmTime.getTimeInMillis(), context, alarm.getAlarmID(), personId);
                        break;
                    }
                    // If the next alarm date is not later than now
                    else
                    {
                        // The target day today has already passed at this time of day, so jump a
                        // month's worth of days. The next pass then re-aligns to the target day.
                        nextAlarmTime.add(Calendar.DATE, nextAlarmTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                    }
                }
                break;

        }
        return AlarmChecked;
    }

    // Schedules the alarm broadcast for the given alarm ID at the given time
    private static void setAlarm(long alarmTime, Context context, int alarmId, int personId)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra(ID, alarmId);
        i.putExtra(PERSONID, personId);
        i.putExtra(ALARMTIMEMIL, alarmTime);
        // The alarm ID is the request code, so each alarm ID owns a single broadcast slot. This is
        // why alarm IDs are kept unique across all persons.
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, i, PendingIntent.FLAG_CANCEL_CURRENT);
        // Cancelling first removes any alarm already registered for this ID, so rescheduling
        // replaces the old time instead of adding a second one.
        alarmManager.cancel(pi);
        pi = PendingIntent.getBroadcast(context, alarmId, i, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19, set() may be deferred and batched by the system, so setExact keeps
            // reminders at the requested time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        }

    }

    // Returns array of the upcoming alarm times from the selected date
    static ArrayList<Long> getNextAlarmArray(Alarm alarm, Calendar selectedDate) {
        Calendar now = Calendar.getInstance();
        Calendar nextDay = Calendar.getInstance();
        Calendar nextWeek = Calendar.getInstance();
        Calendar nextMonth = Calendar.getInstance();
        Calendar nextAlarmTime = Calendar.getInstance();
        Calendar alarmTime = Calendar.getInstance();

        // selectedDate plays the role of now. Frequency alarms are listed for one day, one-shot
        // and non-repeating ones within the selected month's day count, weekly ones for seven
        // days, and monthly ones until nextMonth.
        now.setTimeInMillis(selectedDate.getTimeInMillis());
        nextDay.setTimeInMillis(selectedDate.getTimeInMillis());
        nextWeek.setTimeInMillis(selectedDate.getTimeInMillis());
        nextMonth.setTimeInMillis(selectedDate.getTimeInMillis());
        nextAlarmTime.setTimeInMillis(selectedDate.getTimeInMillis());

        nextDay.add(Calendar.DATE, 1);
        nextWeek.add(Calendar.DATE, 7);
        // The month window uses the selected date's month length, for example 31 days from a date
        // in March.
        nextMonth.add(Calendar.DATE, now.getActualMaximum(Calendar.DAY_OF_MONTH));

        alarmTime.setTimeInMillis(alarm.getAlarmTime());
        ArrayList<Long> alarmList = new ArrayList<>();

        switch(alarm.getRepeatPattern())
        {
            // If repeat pattern is set to repeat at a certain frequency and the alarm is repeating
            case 0:
                long repeat = alarm.getAlarmRepeat();
                int repFreq = alarm.getAlarmFreqVal();
                boolean alarmRepeat = alarm.isAlarmType();

                if (alarmRepeat)
                {
                    // Skip to the first occurrence at or after the selected date, then list every
                    // occurrence before the next day. A weekly or longer interval often yields an
                    // empty list for that day.
                    while (alarmTime.before(now))
                    {
                        alarmTime.setTimeInMillis(alarmTime.getTimeInMillis() + mFreqVal[repFreq] * repeat * 1000);
                    }
                    while (alarmTime.before(nextDay))
                    {
                        alarmList.add(alarmTime.getTimeInMillis());
                        alarmTime.setTimeInMillis(alarmTime.getTimeInMillis() + mFreqVal[repFreq] * repeat * 1000);
                    }
                    break;
                }
                // If the next alarm time is after now and within one month
                else if (alarmTime.after(now) && alarmTime.before(nextMonth))
                {
                    // Add that alarm to an array of current and future alarms
                    alarmList.add(alarmTime.getTimeInMillis());
                    break;
                }
                break;

            // If repeat pattern is set to repeat once and the next repeat alarm is within one month
            case 1:
                if (alarmTime.after(now) && alarmTime.before(nextMonth))
                {
                    alarmList.add(alarmTime.getTimeInMillis());
                    break;
                }
                break;

            // If repeat pattern is set to repeat on specific days of the week
            case 2:
                boolean[] days = alarm.getDays();
                // If the next alarm time is after now
                if (alarmTime.after(now))
                {
                    nextAlarmTime.setTimeInMillis(alarmTime.getTimeInMillis());
                    nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
                    nextAlarmTime.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
                    nextAlarmTime.set(Calendar.SECOND, 0);
                }
                // If the next alarm time is before now
                else
                {
                    nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
                    nextAlarmTime.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
                    nextAlarmTime.set(Calendar.SECOND, 0);
                }
                // Until nextWeek is reached
                while (nextAlarmTime.before(nextWeek))
                {
                    // If the day is one of the selected days of the week
                    if (days[nextAlarmTime.get(Calendar.DAY_OF_WEEK) - 1] && nextAlarmTime.after(now))
                    {
                        // Unlike AlarmStart, every selected day in the seven-day window is
                        // collected, not just the first.
                        alarmList.add(nextAlarmTime.getTimeInMillis());
                    }
                    // Add one day and repeat comparison
                    nextAlarmTime.add(Calendar.DATE, 1);
                }
                break;

            // If repeat pattern is set to repeat on specific day of the month
            case 3:
                // If the next alarm time is after now
                if (alarmTime.after(now))
                {
                    nextAlarmTime.setTimeInMillis(alarmTime.getTimeInMillis());
                    nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
                    nextAlarmTime.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
                    nextAlarmTime.set(Calendar.SECOND, 0);
                }
                // If the next alarm time is before now
                else
                {
                    nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
                    nextAlarmTime.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
                    nextAlarmTime.set(Calendar.SECOND, 0);
                }
                // Here the last day comes from the selected date's month, whereas AlarmStart uses
                // nextAlarmTime's month.
                int date;
                // If repeat day is the last day of the month
                if (alarm.isLastDate())
                    date = now.getActualMaximum(Calendar.DAY_OF_MONTH);
                // If repeat day is another day of the month
                else
                    date = alarm.getDate();
                // While nextMonth is not reached
                while (nextAlarmTime.before(nextMonth))
                {
                    int numberOfDaysToAdd = date - nextAlarmTime.get(Calendar.DATE);
                    if (date < nextAlarmTime.get(Calendar.DATE))
                    {
                        numberOfDaysToAdd = numberOfDaysToAdd + nextAlarmTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                    nextAlarmTime.add(Calendar.DATE, numberOfDaysToAdd);
                    // The month step after this check runs either way, so the loop keeps moving
                    // toward nextMonth whether or not a time was added.
                    if (nextAlarmTime.after(now))
                    {
                        alarmList.add(nextAlarmTime.getTimeInMillis());
                    }
                    nextAlarmTime.add(Calendar.DATE, nextAlarmTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                break;


        }
        return alarmList;
    }

    // Cancels the alarm broadcast for the given alarm ID
    static void AlarmStop(Context context, int alarmId, int personId)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra(ID, alarmId);
        i.putExtra(PERSONID, personId);
        // Extras are not part of PendingIntent matching. This intent omits ALARMTIMEMIL but still
        // matches the one scheduled in setAlarm through the same component and request code.
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, i, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pi);
    }

    // Generate person ID
    static int getNewPersonId(Context context)
    {
        int rnd;
        PTDatabase aPTDatabase = new PTDatabase(context);
        Random rand = new Random();
        ArrayList<Person> personList = aPTDatabase.getArrayListPerson();
        ArrayList<Integer> personIds = new ArrayList<>();
        if (personList != null)
            for (int i = 0; i < personList.size(); i++)
            {
                personIds.add(personList.get(i).getPersonID());
            }
        // Draw a random ID from 1 to 1,000,000 and redraw until it differs from every stored ID.
        // Uniqueness is checked only against saved records, so an ID handed out but not yet stored
        // can be drawn again.
        rnd = rand.nextInt(1000000) + 1;
        while (personIds.contains(rnd))
            rnd = rand.nextInt(1000000) + 1;
        return rnd;
    }

    // Generate alarm ID
    static int getNewAlarmId(Context context)
    {
        int rnd;
        PTDatabase aPTDatabase = new PTDatabase(context);
        Random rand = new Random();
        ArrayList<Person> personList = aPTDatabase.getArrayListPerson();
        ArrayList<Integer> alarmIds = new ArrayList<>();
        if (personList != null)
            for (int i = 0; i < personList.size(); i++)
            {
                if (personList.get(i).getArrayListAlarm() != null)
                    for (int j = 0; j < personList.get(i).getArrayListAlarm().size(); j++)
                    {
                        // Alarm IDs are gathered across all persons because they serve as
                        // PendingIntent request codes that every person shares.
                        alarmIds.add(personList.get(i).getArrayListAlarm().get(j).getAlarmID());
                    }
            }
        rnd = rand.nextInt(1000000) + 1;
        while (alarmIds.contains(rnd))
            rnd = rand.nextInt(1000000) + 1;
        return rnd;
    }

    // Generate Pill ID
    static int getNewPillId(Context context)
    {
        int rnd;
        PTDatabase aPTDatabase = new PTDatabase(context);
        Random rand = new Random();
        ArrayList<Person> personList = aPTDatabase.getArrayListPerson();
        ArrayList<Integer> pillIds = new ArrayList<>();
        if (personList != null)
            for (int i = 0; i < personList.size(); i++)
            {
                if (personList.get(i).getArrayListPill() != null)
                    for (int j = 0; j < personList.get(i).getArrayListPill().size(); j++)
                    {
                        pillIds.add(personList.get(i).getArrayListPill().get(j).getPillID());
                    }
            }
        rnd = rand.nextInt(1000000) + 1;
        while (pillIds.contains(rnd))
            rnd = rand.nextInt(1000000) + 1;
        return rnd;
    }

    // Generate Ticket ID
    static int getNewTicketId(Context context)
    {
        int rnd;
        PTDatabase aPTDatabase = new PTDatabase(context);
        Random rand = new Random();
        ArrayList<Person> personList = aPTDatabase.getArrayListPerson();
        ArrayList<Integer> ticketIds = new ArrayList<>();
        if (personList != null)
            for (int i = 0; i < personList.size(); i++)
            {
                if (personList.get(i).getArrayListTicket() != null)
                    for (int j = 0; j < personList.get(i).getArrayListTicket().size(); j++)
                    {
                        ticketIds.add(personList.get(i).getArrayListTicket().get(j).getTicketID());
                    }
            }
        rnd = rand.nextInt(1000000) + 1;
        while (ticketIds.contains(rnd))
            rnd = rand.nextInt(1000000) + 1;
        return rnd;
    }

    // Generate History ID
    static int getNewHistoryId(Context context)
    {
        int rnd;
        PTDatabase aPTDatabase = new PTDatabase(context);
        Random rand = new Random();
        ArrayList<Person> personList = aPTDatabase.getArrayListPerson();
        ArrayList<Integer> historyIDs = new ArrayList<>();
        if (personList != null)
            for (int i = 0; i < personList.size(); i++)
            {
                if (personList.get(i).getArrayListHistory() != null)
                    for (int j = 0; j < personList.get(i).getArrayListHistory().size(); j++)
                    {
                        historyIDs.add(personList.get(i).getArrayListHistory().get(j).getHistoryID());
                    }
            }
        rnd = rand.nextInt(1000000) + 1;
        while (historyIDs.contains(rnd))
            rnd = rand.nextInt(1000000) + 1;
        return rnd;
    }

    // Receives context and activate all the active alarms of all persons
    static void AllAlarmStart(Context context)
    {
        PTDatabase aPTDatabase = new PTDatabase(context);
        ArrayList<Person> personList = aPTDatabase.getArrayListPerson();
        // If person list exists
        if(personList != null)
        {
            // Go through all person's alarm
            for (int i = 0; i < personList.size(); i++)
            {
                // Inactive alarms are skipped. An active alarm whose one-shot time has passed is
                // stored back as inactive.
                if (personList.get(i).getArrayListAlarm()!= null)
                    for (int j = 0; j < personList.get(i).getArrayListAlarm().size(); j++)
                    {
                        // Only start active alarms
                        if (personList.get(i).getArrayListAlarm().get(j).isActive())
                        {
                            // If the alarm cannot be started for some reason
                            if (!CommonMethods.AlarmStart(context, personList.get(i).getArrayListAlarm().get(j), personList.get(i).getPersonID()))
                            {
                                // Set that alarm to be inactive (to keep info consistent)
                                personList.get(i).getArrayListAlarm().get(j).setActive(false);
                                aPTDatabase.appendAlarm(personList.get(i).getPersonID(), personList.get(i).getArrayListAlarm().get(j));
                            }
                        }
                    }

            }
        }
    }

    // Receives context and cancels all the active alarms of all persons
    static void AllAlarmStop(Context context)
    {
        PTDatabase aPTDatabase = new PTDatabase(context);
        ArrayList<Person> personList = aPTDatabase.getArrayListPerson();
        // If person list exists
        if(personList != null)
        {
            // Go through all person's alarm
            for (int i = 0; i < personList.size(); i++)
            {
                // Only active alarms are cancelled, so inactive alarms are expected to have no
                // pending broadcast.
                if (personList.get(i).getArrayListAlarm() != null)
                    for (int j = 0; j < personList.get(i).getArrayListAlarm().size(); j++)
                    {
                        // Only stop active alarms
                        if (personList.get(i).getArrayListAlarm().get(j).isActive())
                        {
                            CommonMethods.AlarmStop(context, personList.get(i).getArrayListAlarm().get(j).getAlarmID(), personList.get(i).getPersonID());
                        }
                    }

            }
        }
    }

    // Shift all alarm times by the given adjustment and save the updated persons
    static void AllAlarmAdjust(long adjustment, long modified, Context context)
    {
        PTDatabase aPTDatabase = new PTDatabase(context);
        ArrayList<Person> personList = aPTDatabase.getArrayListPerson();
        // If person list exists
        if(personList != null)
        {
            // Go through all person's alarm
            for (int i = 0; i < personList.size(); i++)
            {
                if (personList.get(i).getArrayListAlarm() != null)
                    for (int j = 0; j < personList.get(i).getArrayListAlarm().size(); j++)
                    {

                        // Shift the alarm time by the adjustment
                        long temp = personList.get(i).getArrayListAlarm().get(j).getAlarmTime();
                        // adjustment is in milliseconds, matching getAlarmTime. Every alarm
                        // shifts, active or not. Broadcasts already scheduled keep their old times
                        // until the alarms are started again.
                        personList.get(i).getArrayListAlarm().get(j).setAlarmTime(temp + adjustment);
                        // Only persons with at least one alarm get the modified stamp.
                        personList.get(i).setModified(modified);
                    }

            }
        }
        aPTDatabase.saveArrayListPerson(personList);
    }

    // Get linked resource Id from attribute
    static int getResIdFromAttribute(Context context, int attr)
    {
        // 0 is not a valid attribute ID, so 0 is returned without a theme lookup.
        if (attr == 0) return 0;
        TypedValue typedvalueattr = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    // Take the decision to consume or not (the pill) and make the necessary actions
    static void consumePill(Context context, int ticketId, int personId, boolean response)
    {
        PTDatabase aPTDatabase = new PTDatabase(context);
        ArrayList<Pill> pillArray = aPTDatabase.getPerson(personId).getArrayListPill();
        ArrayList<History> historyArray = aPTDatabase.getPerson(personId).getArrayListHistory();
        if (pillArray != null)
        {
            for (int i = 0; i < pillArray.size(); i++)
            {
                // Keep only the pills bound to this ticket. The i-- re-checks the element that
                // shifted into slot i after a removal; for example, removing index 2 of [a, b, c,
                // d] moves d to index 2.
                if (pillArray.get(i).getTicketID() != ticketId)
                {
                    pillArray.remove(i);
                    i--;
                }
            }

            for (int i = 0; i < pillArray.size(); i++)
            {
                if (response)
                    pillArray.get(i).pillConsume();
                else
                    pillArray.get(i).pillUnConsume();
                // The refill reminder fires only strictly below the refill level; an amount equal
                // to it does not warn.
                if (pillArray.get(i).getTotalAmount() < pillArray.get(i).getRefill())
                {
                    Toast.makeText(context, pillArray.get(i).getPillName()
                    + " " + context.getString(R.string.refillRemind), Toast.LENGTH_LONG).show();
                }
                // Without history, no maximum check runs.
                if (historyArray != null)
                {
                    // This is one calendar day back from now.
                    Calendar dayBefore = Calendar.getInstance();
                    dayBefore.add(Calendar.DATE, -1);
                    float usageofDay = 0;
                    // Walk the history from the end, adding this pill's usage amount for each
                    // taken entry of the same ticket within the last day. The warning is shown
                    // once, at the first point the sum reaches the maximum. A maximum of 0 or less
                    // warns on the first entry checked.
                    for (int j = historyArray.size() - 1; j >= 0; j--)
                    {
                        Calendar historyTime = Calendar.getInstance();
                        historyTime.setTimeInMillis(historyArray.get(j).getLongCreated());
                        if (historyTime.after(dayBefore) && historyArray.get(j).getTicketID() == ticketId)
                        {
                            usageofDay = usageofDay + (historyArray.get(j).isBooleanStatus() ? pillArray.get(i).getUsageAmount():0);
                        }
                        if (usageofDay >= pillArray.get(i).getMaxAmount())
                        {
                            Toast.makeText(context, pillArray.get(i).getPillName()
                                    + " " + context.getString(R.string.maxReached), Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                }
                // Each pill is saved after its counters change, whether or not a warning was
                // shown.
                aPTDatabase.addAppendPill(personId, pillArray.get(i));
            }
        }
    }
}
