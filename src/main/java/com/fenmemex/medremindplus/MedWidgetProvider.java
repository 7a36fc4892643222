/*
 * Fills a home-screen widget with up to five upcoming medication alarms. For each widget instance
 * it first sets up two tap handlers: one sends a refresh broadcast, the other opens the main
 * activity. It then clears five text rows and loads the unarchived persons from PTDatabase. Each
 * active alarm is expanded into future times through CommonMethods.getNextAlarmArray, and the
 * results are sorted by time. The earliest five are written out as lines of the form "time name's
 * ticket". FutureRec carries each occurrence from collection to display.
 */
package com.fenmemex.medremindplus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MedWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider

        ComponentName thisWidget = new ComponentName(context, MedWidgetProvider.class);
        // The ids come from the manager rather than from the appWidgetIds argument, so every
        // instance of this provider is rebuilt, even when the system names only some of them.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // get the layout for the App Widget and attach an on-click listener to the button
        for (int appWidgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            // Create an Intent that asks this provider to refresh the widgets
            Intent intent = new Intent(context, MedWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The broadcast carries the ids passed in. Because onUpdate re-queries all ids anyway,
            // tapping refresh rebuilds every instance.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each loop
            // pass, with its extras replaced by the latest intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Attach an on-click listener to the refresh button
            remoteViews.setOnClickPendingIntent(R.id.widbutton1, pendingIntent);

            // Tapping the header opens the main activity
            Intent mainIntent = new Intent(context, ActivityMain.class);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

            remoteViews.setOnClickPendingIntent(R.id.widhead, mainPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.widheader, mainPendingIntent);

            // Clearing all five rows first means rows beyond the number of alarms found show blank
            // instead of text left from an earlier update.
            remoteViews.setTextViewText(R.id.widupdate1, "");
            remoteViews.setTextViewText(R.id.widupdate2, "");
            remoteViews.setTextViewText(R.id.widupdate3, "");
            remoteViews.setTextViewText(R.id.widupdate4, "");
            remoteViews.setTextViewText(R.id.widupdate5, "");

            // The database is opened and queried again for each widget instance, inside the loop.
            PTDatabase aPTDatabase = new PTDatabase(context);
            ArrayList<Person> anArrayListPerson = aPTDatabase.getUnarchivedArrayListPerson();

            ArrayList<FutureRec> futRecs = new ArrayList<>();

            if (anArrayListPerson != null) {

                // One reference time is taken before the loops and passed to every alarm in this
                // pass.
                Calendar nextTime = Calendar.getInstance();

                for (int i = 0; i < anArrayListPerson.size(); i++) {
                    Person selectedPerson = anArrayListPerson.get(i);
                    ArrayList<Alarm> alarmList = selectedPerson.getArrayListAlarm();

                    if (alarmList != null) {
                        for (int j = 0; j < alarmList.size(); j++) {
                            Alarm thisAlarm = alarmList.get(j);
                            if (thisAlarm.isActive()) {

                                // The returned values are used as epoch milliseconds, as the later
                                // setTimeInMillis calls show. A null result adds nothing for that
                                // alarm.
                                ArrayList<Long> alarmTimeArray = CommonMethods.getNextAlarmArray(thisAlarm, nextTime);
                                if (alarmTimeArray != null) {
                                    for (int k = 0; k < alarmTimeArray.size(); k++) {
                                        // The ticket is looked up twice per occurrence, once for
                                        // its name and once for its type. Each occurrence becomes
                                        // its own record, so one alarm can fill several rows.
                                        FutureRec futRec = new FutureRec(selectedPerson.getStringPersonName(),
                                                aPTDatabase.getTicket(selectedPerson.getPersonID(),thisAlarm.getTicketID()).getTicketName(),
                                                aPTDatabase.getTicket(selectedPerson.getPersonID(),thisAlarm.getTicketID()).getTicketType(),
                                                alarmTimeArray.get(k));
                                        futRecs.add(futRec);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Sort the arrayList based on alarm time
            Collections.sort(futRecs, new Comparator<FutureRec>() {
                @Override
                public int compare(FutureRec p1, FutureRec p2) {
                    // Returning the sign of the difference, rather than casting the long
                    // difference to int, keeps large gaps correct. For example, a gap of 2^32 ms
                    // would cast to 0 and wrongly compare as equal.
                    long diff = p1.getAlarmTime() - p2.getAlarmTime();
                    return diff < 0 ? -1 : diff > 0 ? 1 : 0;
                }
            });

            // This one Calendar is reused for each row, reset each time with setTimeInMillis
            // before formatting.
            Calendar wTime = Calendar.getInstance();

            // Rows fill in sorted order. With three occurrences, rows 1 to 3 get text and rows 4
            // and 5 stay blank from the earlier clear.
            if (futRecs.size() > 0) {
                wTime.setTimeInMillis(futRecs.get(0).getAlarmTime());
                remoteViews.setTextViewText(R.id.widupdate1, CommonMethods.timeString(context, wTime) + " " + futRecs.get(0).getPersonName() + "'s " + futRecs.get(0).getTicketName());
            }
            if (futRecs.size() > 1) {
                wTime.setTimeInMillis(futRecs.get(1).getAlarmTime());
                remoteViews.setTextViewText(R.id.widupdate2, CommonMethods.timeString(context, wTime) + " " + futRecs.get(1).getPersonName() + "'s " + futRecs.get(1).getTicketName());
            }
            if (futRecs.size() > 2) {
                wTime.setTimeInMillis(futRecs.get(2).getAlarmTime());
                remoteViews.setTextViewText(R.id.widupdate3, CommonMethods.timeString(context, wTime) + " " + futRecs.get(2).getPersonName() + "'s " + futRecs.get(2).getTicketName());
            }
            if (futRecs.size() > 3) {
                wTime.setTimeInMillis(futRecs.get(3).getAlarmTime());
                remoteViews.setTextViewText(R.id.widupdate4, CommonMethods.timeString(context, wTime) + " " + futRecs.get(3).getPersonName() + "'s " + futRecs.get(3).getTicketName());
            }
            if (futRecs.size() > 4) {
                wTime.setTimeInMillis(futRecs.get(4).getAlarmTime());
                remoteViews.setTextViewText(R.id.widupdate5, CommonMethods.timeString(context, wTime) + " " + futRecs.get(4).getPersonName() + "'s " + futRecs.get(4).getTicketName());
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Immutable holder for one future alarm occurrence, with all fields set once in the
     * constructor.
     */
    private class FutureRec {
        private final long alarmTime;
        private final String personName;
        private final String ticketName;
        private final String ticketType;

        /**
         * The parameter order puts the names first and the time last, unlike the field order, so
         * callers must pass the time as the fourth argument.
         */
        public FutureRec(String pname, String tname, String ttype, long atime) {
            this.personName = pname;
            this.ticketName = tname;
            this.ticketType = ttype;
            this.alarmTime = atime;
        }

        public String getPersonName() {
            return personName;
        }

        public String getTicketName() {
            return ticketName;
        }

        public long getAlarmTime() {
            return alarmTime;
        }
    }
}
