/*
 * Shows, over the lock screen, every history entry that is still unanswered and has a positive
 * ticket id, across all persons, and records the user's answer to each. onCreate reads the alarm,
 * person, history id and scheduled time from the intent, loads the alarm and its ticket, and makes
 * sure a history entry exists for this firing. It then passes the alarm on or deactivates it and
 * builds the list with updateView. Each row from showAlarm gives its views ids equal to the
 * history id plus a fixed offset, and tags them with the person id, so every listener can recover
 * which entry was tapped. Each answer goes through updateHistory, which saves the entry and
 * reloads arrayListPerson; updateView then rebuilds the list and closes the screen once no row is
 * left.
 */
package com.fenmemex.medremindplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class ActivityNotification extends Activity {

    private LinearLayout notifLayout;
    private NotificationManager nm;
    private PTDatabase aPTDatabase;
    /**
     * Snapshot of all persons and their histories. updateHistory reloads it after every save, and
     * updateView, acceptAll and cancelAll walk it to find unanswered entries.
     */
    private ArrayList<Person> arrayListPerson;
    private Context context;
    private AlertDialog alert;
    private Alarm alarm;
    /**
     * Ticket of the alarm that opened the screen. updateHistory uses it to match an existing entry
     * by ticket and time, or to fill in a new one.
     */
    private Ticket selectedTicket;
    private Intent ViewIntent;
    /**
     * Scheduled time from the intent, stored as the created time of the entry for this firing.
     */
    private long alarmtimemil;
    /**
     * historyId starts as the intent's id but is replaced when updateHistory creates a new entry;
     * updateView marks the row with this id as new or snoozed.
     */
    private int alarmId, personId, snoozedAlarm, historyId;
    /**
     * snoozeStrings and snoozeperiod are parallel: the index picked in the dialog selects both the
     * label and the minutes, e.g. index 2 gives 10 minutes.
     */
    private CharSequence[] snoozeStrings;
    private int[] snoozeperiod;

    private final View.OnClickListener moreClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button id is the history id plus 5000000, so history 42 arrives as 5000042. The
            // entry's type picks the editor: contacts open ActivityConAdd, the other three types
            // open ActivityRecAdd.
            switch (aPTDatabase.getHistory((Integer) view.getTag(), view.getId() - 5000000).getHistoryDetails()) {
                case "medicine":
                    ViewIntent = new Intent(context, ActivityRecAdd.class);
                    ViewIntent.putExtra("TicketType", "medicine");
                    break;
                case "appointment":
                    ViewIntent = new Intent(context, ActivityRecAdd.class);
                    ViewIntent.putExtra("TicketType", "appointment");
                    break;
                case "contact":
                    ViewIntent = new Intent(context, ActivityConAdd.class);
                    ViewIntent.putExtra("TicketType", "contact");
                    break;
                case "investigation":
                    ViewIntent = new Intent(context, ActivityRecAdd.class);
                    ViewIntent.putExtra("TicketType", "investigation");
                    break;
            }
            // The entry is looked up again here to pass its ticket id, and the person id comes
            // from the view's tag.
            ViewIntent.putExtra("ticketID", aPTDatabase.getHistory((Integer) view.getTag(), view.getId() - 5000000).getTicketID());
            ViewIntent.putExtra("PersonID", ((Integer) view.getTag()).intValue());
            ViewIntent.putExtra("RequestType", 1);
            startActivityForResult(ViewIntent, 2);
        }
    };

    private final View.OnClickListener okClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every answer also clears the status bar notification with id 101.
            nm.cancel(101);
            // The OK button's id is the history id plus 4000000.
            updateHistory((Integer) view.getTag(), view.getId() - 4000000, "taken");
            updateView();
        }
    };

    private final View.OnClickListener snoozeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            nm.cancel(101);
            // The id and person are copied into finals because the dialog callback runs after this
            // click has returned.
            final int id = view.getId();
            final int pId = (Integer) view.getTag();
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNotification.this);
            builder.setTitle(getString(R.string.msg7));
            builder.setSingleChoiceItems(snoozeStrings, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Subtracting 3000000 recovers the history id. The entry is saved as snoozed,
                    // so it stays unanswered and remains listed until the alarm fires again.
                    snooze(item, pId, id - 3000000);
                    updateHistory(pId, id - 3000000, "snooze");
                    updateView();
                    alert.dismiss();
                }
            });
            alert = builder.create();
            alert.show();
        }
    };

    private final View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            nm.cancel(101);
            // The cancel button's id is the history id plus 2000000; the entry is marked answered
            // but not done.
            updateHistory((Integer) view.getTag(), view.getId() - 2000000, "missed");
            updateView();
        }
    };

    private final View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closing records no answer, so any unanswered entries stay pending.
            nm.cancel(101);
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to apply to this activity.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = prefs.getString("theme", "dark");
        if (theme.equals("light")) {
            setTheme(R.style.NotifThemeLight);
        }
        super.onCreate(savedInstanceState);
        // These flags let the screen appear over the keyguard and wake the display when the alarm
        // fires.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        snoozeStrings = getResources().getStringArray(R.array.timeArray);
        snoozeperiod = new int[]{1, 5, 10, 15, 30};
        context = getBaseContext();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Each missing extra falls back to 0, and SNOOZED falls back to CommonMethods.NO.
        alarmId = bundle.getInt("ID", 0);
        personId = bundle.getInt("PERSONID", 0);
        snoozedAlarm = bundle.getInt("SNOOZED", CommonMethods.NO);
        alarmtimemil = bundle.getLong("ALARMTIMEMIL", 0);
        historyId = bundle.getInt("HISTORYID", 0);

        aPTDatabase = new PTDatabase(context);
        try {
            alarm = aPTDatabase.getAlarm(personId, alarmId);
            if (alarm != null) {
                selectedTicket = aPTDatabase.getTicket(personId, alarm.getTicketID());
            }
            // An alarm or ticket that no longer exists leaves nothing to record, so the screen closes.
            if (selectedTicket == null) {
                finish();
                return;
            }
            arrayListPerson = aPTDatabase.getArrayListPerson();
        } catch (Exception e) {
            Log.e("MedRemind+", getClass() + " Error : " + e.getMessage());
        }
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // An empty response matches no case in updateHistory, so this call only creates the entry
        // for this firing or refreshes its modified time.
        updateHistory(personId, historyId, "");

        if (alarm != null) {
            // When isAlarmType is true the alarm is handed to CommonMethods.AlarmStart; otherwise
            // it is marked inactive and saved so it does not fire again.
            if (alarm.isAlarmType()) {
                CommonMethods.AlarmStart(context, alarm, personId);
            } else {
                alarm.setActive(false);
                aPTDatabase.appendAlarm(personId, alarm);
            }
        }

        // The layout must exist before updateView, which adds rows to notifLayout.
        setContentView(R.layout.activity_notification);
        notifLayout = findViewById(R.id.table_Notif);
        ImageView closeButton = findViewById(R.id.imageView_close);
        closeButton.setOnClickListener(closeClick);
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateView() {
        // The list is rebuilt from scratch each time, so answered entries drop out.
        notifLayout.removeAllViewsInLayout();
        ArrayList<History> historyArray;
        Calendar scheduled, alarmEndDate;
        long longScheduled;
        Ticket ticket;
        // j counts the rows shown; it decides below whether the accept-all bar is visible.
        int j = 0;
        for (int p = 0; p < arrayListPerson.size(); p++) {
            historyArray = arrayListPerson.get(p).getArrayListHistory();

            // Each person's history list is walked from its end backwards.
            for (int i = historyArray.size() - 1; i >= 0; i--) {
                if (!historyArray.get(i).isBooleanResponded() && historyArray.get(i).getTicketID() > 0) {
                    // showAlarm must run first, because it creates the views that the following
                    // lookups find by history id plus offset (e.g. 42 + 8000000 = 8000042 for the
                    // entry name).
                    showAlarm(arrayListPerson.get(p).getPersonID(), historyArray.get(i).getHistoryID());
                    j++;
                    ImageView imageApp = findViewById(historyArray.get(i).getHistoryID());
                    ImageView imageNew = findViewById(historyArray.get(i).getHistoryID() + 6000000);
                    TextView textPer = findViewById(historyArray.get(i).getHistoryID() + 7000000);
                    TextView textApp = findViewById(historyArray.get(i).getHistoryID() + 8000000);
                    TextView textTime = findViewById(historyArray.get(i).getHistoryID() + 1000000);
                    TextView textData = findViewById(historyArray.get(i).getHistoryID() + 9000000);
                    longScheduled = historyArray.get(i).getLongCreated();
                    scheduled = Calendar.getInstance();
                    scheduled.setTimeInMillis(longScheduled);
                    textPer.setText(arrayListPerson.get(p).getStringPersonName());
                    textApp.setText(historyArray.get(i).getHistoryName());
                    textTime.setText(String.format("%s, %s", CommonMethods.timeString(context, scheduled), CommonMethods.dateString(context, scheduled)));

                    alarmEndDate = Calendar.getInstance();
                    // The ticket may be gone; then no past-date check is made.
                    ticket = aPTDatabase.getTicket(arrayListPerson.get(p).getPersonID(), historyArray.get(i).getTicketID());

                    // Each type sets its icon. For medicine, appointments and investigations, an
                    // entry scheduled after the ticket's getMedEnddate is labelled as past its
                    // date; contacts get no such check.
                    switch (historyArray.get(i).getHistoryDetails()) {
                        case "medicine":
                            imageApp.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedMed));

                            if (ticket != null) {
                                alarmEndDate.setTimeInMillis(ticket.getMedEnddate());
                                if (scheduled.after(alarmEndDate)) {
                                    textData.setText(getString(R.string.pastdate));
                                }
                            }

                            break;
                        case "appointment":
                            imageApp.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedApp));

                            if (ticket != null) {
                                alarmEndDate.setTimeInMillis(ticket.getMedEnddate());
                                if (scheduled.after(alarmEndDate)) {
                                    textData.setText(getString(R.string.pastdate));
                                }
                            }

                            break;
                        case "contact":
                            imageApp.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedCon));

                            break;
                        case "investigation":
                            imageApp.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedInv));

                            if (ticket != null) {
                                alarmEndDate.setTimeInMillis(ticket.getMedEnddate());
                                if (scheduled.after(alarmEndDate)) {
                                    textData.setText(getString(R.string.pastdate));
                                }
                            }

                            break;
                    }

                    // The entry for the firing that opened the screen is labelled as new or
                    // snoozed, which overwrites any past-date label.
                    if (historyId == historyArray.get(i).getHistoryID()) {
                        if (snoozedAlarm == CommonMethods.YES) {
                            imageNew.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedRepeat));
                            textData.setText(getString(R.string.snoozed));
                        } else {
                            imageNew.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedNewAlarm));
                            textData.setText(getString(R.string.newAlarm));
                        }
                    }
                }
            }
        }

        // With no rows left the screen closes, though the lines below still run before it does.
        if (notifLayout.getChildCount() == 0) {
            finish();
        }

        // Accept-all and cancel-all are hidden when exactly one entry is shown.
        if (j == 1) {
            findViewById(R.id.layoutAcceptAll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutAcceptAll).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Finds the entry by id. If none is found, it scans the person's history for one with
     * selectedTicket's id and created time alarmtimemil; the last match wins.
     */
    private void updateHistory(int pId, int hId, String response) {
        boolean historyExists = false;
        History newHistory = null;
        ArrayList<History> historyArray;
        try {
            historyArray = aPTDatabase.getPerson(pId).getArrayListHistory();
            newHistory = aPTDatabase.getHistory(pId, hId);
            if (newHistory == null) {
                if (historyArray != null) {
                    for (int j = 0; j < historyArray.size(); j++) {
                        if (historyArray.get(j).getTicketID() == selectedTicket.getTicketID() && historyArray.get(j).getLongCreated() == alarmtimemil) {
                            newHistory = historyArray.get(j);
                            historyExists = true;
                        }
                    }
                }
            } else {
                historyExists = true;
            }
        } catch (Exception e) {
            Log.e("MedRemind+", getClass() + " Error : " + e.getMessage());
        }
        // When no entry was found, a new unanswered one is built from selectedTicket, and its id
        // replaces historyId so updateView highlights it.
        if (!historyExists) {
            historyId = CommonMethods.getNewHistoryId(context);
            newHistory = new History(historyId, selectedTicket.getTicketID(), alarmtimemil);
            newHistory.setHistoryName(selectedTicket.getTicketName());
            newHistory.setHistoryDetails(selectedTicket.getTicketType());
            newHistory.setLongModified(Calendar.getInstance().getTimeInMillis());
            newHistory.setBooleanResponded(false);
            newHistory.setBooleanStatus(false);
            newHistory.setHistoryComments(getString(R.string.notresponded));
        } else {
            newHistory.setLongModified(Calendar.getInstance().getTimeInMillis());
        }

        // "taken" marks the entry done and answered and calls CommonMethods.consumePill; "missed"
        // marks it answered but not done; "snooze" leaves it unanswered. Any other response
        // changes only the modified time.
        switch (response) {
            case "taken":
                newHistory.setBooleanStatus(true);
                newHistory.setHistoryComments(getString(R.string.completed));
                newHistory.setBooleanResponded(true);
                CommonMethods.consumePill(context, newHistory.getTicketID(), pId, true);
                break;

            case "missed":
                newHistory.setBooleanStatus(false);
                newHistory.setHistoryComments(getString(R.string.missed));
                newHistory.setBooleanResponded(true);
                break;

            case "snooze":
                newHistory.setBooleanStatus(false);
                newHistory.setHistoryComments(getString(R.string.snoozed));
                newHistory.setBooleanResponded(false);
                break;
        }


        // An existing entry is saved with appendHistory; a new one is saved with addHistory.
        if (historyExists) {
            aPTDatabase.appendHistory(pId, newHistory);
        } else {
            aPTDatabase.addHistory(pId, newHistory);
        }

        try {
            // The reload lets updateView and the bulk loops see the saved state.
            arrayListPerson=aPTDatabase.getArrayListPerson();
        } catch (Exception e) {
            Log.e("MedRemind+", getClass() + " Error : " + e.getMessage());
        }
    }

    // Each row's views get ids offset from the history id so updateView and the listeners can find them
    private void showAlarm(int pId, int hId) {
        // Offsets from hId: 1000000 time, 2000000 cancel, 3000000 snooze, 4000000 OK, 5000000
        // more, 6000000 status icon, 7000000 person, 8000000 entry name, 9000000 status text. For
        // hId 42 the snooze button gets id 3000042.
        ImageView imagePer = (ImageView) getLayoutInflater().inflate(R.layout.imageview, null);
        imagePer.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedPer));
        ImageView imageClock = (ImageView) getLayoutInflater().inflate(R.layout.imageview, null);
        imageClock.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedAlarm));
        ImageView imageApp = (ImageView) getLayoutInflater().inflate(R.layout.imageview, null);
        imageApp.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedApp));
        imageApp.setId(hId);
        imageApp.setTag(pId);

        TextView txtTime = (TextView) getLayoutInflater().inflate(R.layout.textviewtemp, null);
        txtTime.setId(1000000 + hId);
        txtTime.setTag(pId);
        ImageView imageCancel = (ImageButton) getLayoutInflater().inflate(R.layout.image_button, null);
        imageCancel.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedCancel));
        imageCancel.setId(2000000 + hId);
        imageCancel.setTag(pId);
        imageCancel.setOnClickListener(cancelClick);
        // The four buttons share one LayoutParams object with a 5 pixel side margin.
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsButton.setMargins(5, 0, 5, 0);
        imageCancel.setLayoutParams(paramsButton);

        ImageView imageSnooze = (ImageButton) getLayoutInflater().inflate(R.layout.image_button, null);
        imageSnooze.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedRepeat));

        imageSnooze.setId(3000000 + hId);
        imageSnooze.setTag(pId);
        imageSnooze.setOnClickListener(snoozeClick);
        imageSnooze.setLayoutParams(paramsButton);

        ImageView imageOk = (ImageButton) getLayoutInflater().inflate(R.layout.image_button, null);
        imageOk.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedOk));

        imageOk.setId(4000000 + hId);
        imageOk.setTag(pId);
        imageOk.setOnClickListener(okClick);
        imageOk.setLayoutParams(paramsButton);

        ImageView imageMore = (ImageButton) getLayoutInflater().inflate(R.layout.image_button, null);
        imageMore.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedMore));

        imageMore.setId(5000000 + hId);
        imageMore.setTag(pId);
        imageMore.setOnClickListener(moreClick);
        imageMore.setLayoutParams(paramsButton);

        ImageView imageNew = (ImageView) getLayoutInflater().inflate(R.layout.imageview, null);
        imageNew.setId((6000000 + hId));
        imageNew.setTag(pId);

        TextView txtPer = (TextView) getLayoutInflater().inflate(R.layout.textviewtemp, null);
        txtPer.setId((7000000 + hId));
        txtPer.setTag(pId);

        TextView txtApp = (TextView) getLayoutInflater().inflate(R.layout.textviewtemp, null);
        txtApp.setId((8000000 + hId));
        txtApp.setTag(pId);

        TextView txtData = (TextView) getLayoutInflater().inflate(R.layout.textviewtemp, null);
        txtData.setId((9000000 + hId));
        txtData.setTag(pId);

        TextView textLine = new TextView(context);
        LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
        textLine.setLayoutParams(paramsLine);
        textLine.setBackgroundResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedLine));

        LinearLayout tableRowPer = new LinearLayout(context);
        tableRowPer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 10, 8, 5);
        tableRowPer.setLayoutParams(params);
        tableRowPer.addView(imagePer);
        tableRowPer.addView(txtPer);

        LinearLayout tableRowApp = new LinearLayout(context);
        tableRowApp.setOrientation(LinearLayout.HORIZONTAL);
        tableRowApp.setLayoutParams(params);
        tableRowApp.addView(imageApp);
        tableRowApp.addView(txtApp);

        LinearLayout tableRowAla = new LinearLayout(context);
        tableRowAla.setOrientation(LinearLayout.HORIZONTAL);
        tableRowAla.setLayoutParams(params);
        tableRowAla.addView(imageClock);
        tableRowAla.addView(txtTime);

        LinearLayout tableRowData = new LinearLayout(context);
        tableRowData.setOrientation(LinearLayout.HORIZONTAL);
        tableRowData.setLayoutParams(params);
        tableRowData.addView(imageNew);
        tableRowData.addView(txtData);

        LinearLayout tableRow2 = new LinearLayout(context);
        tableRow2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(8, 5, 4, 10);
        tableRow2.setLayoutParams(params2);
        tableRow2.addView(imageCancel);
        tableRow2.addView(imageSnooze);
        tableRow2.addView(imageOk);
        tableRow2.addView(imageMore);

        // Each entry adds six children: separator, person, entry name, time, status and buttons.
        notifLayout.addView(textLine);
        notifLayout.addView(tableRowPer);
        notifLayout.addView(tableRowApp);
        notifLayout.addView(tableRowAla);
        notifLayout.addView(tableRowData);
        notifLayout.addView(tableRow2);
    }

    private void snooze(int item, int pId, int hId) {
        Calendar today = Calendar.getInstance();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent snoozeIntent = new Intent(context, AlarmReceiver.class);
        Random generator = new Random();
        // The random request code, from 1000001 to 2000000, gives each snooze its own
        // PendingIntent, so a new snooze does not replace a pending one.
        int snoozeid = generator.nextInt(1000000) + 1000001;
        // These extra keys are the ones onCreate reads, so the snoozed alarm reopens this screen
        // with the same person, history id and scheduled time. The alarm id is one of that
        // person's alarms for the entry's ticket, since the alarm that opened this screen may
        // belong to another person.
        History snoozedEntry = aPTDatabase.getHistory(pId, hId);
        int snoozeAlarmId = alarmId;
        for (Alarm personAlarm : aPTDatabase.getPerson(pId).getArrayListAlarm())
            if (personAlarm.getTicketID() == snoozedEntry.getTicketID())
                snoozeAlarmId = personAlarm.getAlarmID();
        snoozeIntent.putExtra("SNOOZED", CommonMethods.YES);
        snoozeIntent.putExtra("ID", snoozeAlarmId);
        snoozeIntent.putExtra("PERSONID", pId);
        snoozeIntent.putExtra("ALARMTIMEMIL", snoozedEntry.getLongCreated());
        snoozeIntent.putExtra("HISTORYID", hId);
        PendingIntent sender = PendingIntent.getBroadcast(this, snoozeid, snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Any alarm already set with the same request code and intent is cancelled, and the
        // PendingIntent is created again for the new time.
        alarmManager.cancel(sender);
        sender = PendingIntent.getBroadcast(this, snoozeid, snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // From KitKat on, set may be deferred, so setExact is used there. Picking 5 minutes adds 5
        // × 60 × 1000 = 300000 ms to the current time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, (today.getTimeInMillis() + (snoozeperiod[item] * 60 * 1000)), sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, (today.getTimeInMillis() + (snoozeperiod[item] * 60 * 1000)), sender);
        }
        // The toast shows the label chosen in the dialog.
        Toast.makeText(getApplicationContext(), getString(R.string.msg10) + " " + snoozeStrings[item], Toast.LENGTH_LONG).show();
    }

    /**
     * The view parameter is unused. Every unanswered entry with a positive ticket id is marked
     * taken.
     */
    public void acceptAll(View view) {
        nm.cancel(101);
        ArrayList<History> historyArray;
        for (int p = 0; p < arrayListPerson.size(); p++) {
            // historyArray keeps the list fetched before each reload, so the inner loop walks a
            // stable snapshot while updateHistory replaces arrayListPerson.
            historyArray = arrayListPerson.get(p).getArrayListHistory();
            for (int i = historyArray.size() - 1; i >= 0; i--) {
                if (!historyArray.get(i).isBooleanResponded() && historyArray.get(i).getTicketID() > 0) {
                    updateHistory(arrayListPerson.get(p).getPersonID(), historyArray.get(i).getHistoryID(), "taken");
                }
            }
        }
        updateView();
    }

    /**
     * Same walk as acceptAll, but every unanswered entry is marked missed.
     */
    public void cancelAll(View view) {
        nm.cancel(101);
        ArrayList<History> historyArray;
        for (int p = 0; p < arrayListPerson.size(); p++) {
            historyArray = arrayListPerson.get(p).getArrayListHistory();
            for (int i = historyArray.size() - 1; i >= 0; i--) {
                if (!historyArray.get(i).isBooleanResponded() && historyArray.get(i).getTicketID() > 0) {
                    updateHistory(arrayListPerson.get(p).getPersonID(), historyArray.get(i).getHistoryID(), "missed");
                }
            }
        }
        updateView();
    }
}
