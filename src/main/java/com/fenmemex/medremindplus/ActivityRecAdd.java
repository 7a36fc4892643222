/*
 * Screen for creating or editing one ticket of a person: an appointment, investigation or medicine
 * entry with its alarms, recent history and, for medicine, its pills. onCreate picks the layout
 * from the TicketType extra, loads the person's alarm, pill and history lists from PTDatabase,
 * keeps only the entries of this ticket and builds one table row per entry. Each row widget's view
 * ID is its list index plus a fixed offset per field, so the click handlers, save and
 * showEditGroup find an entry's widgets and data by arithmetic. Changes stay in memory, including
 * removals queued in the remove lists, until save writes everything to the database, reschedules
 * alarms and the activity finishes.
 */
package com.fenmemex.medremindplus;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * View IDs of generated rows, with i the list index: alarm time i, alarm active box i+10, pill
 * name i+20, dose i+30, dose type i+40, pill detail button i+50, history time i+70, history done
 * box i+80, alarm remove i+100, pill remove i+110, history remove i+120, rows i+130/140/150 and
 * history date i+160. Each add button is disabled once its list holds eight entries, which keeps
 * indexes added through it within 0..7, so these bands of ten never meet. For alarm 2 the time
 * field is 2, its box 12 and its remove button 102.
 */
public class ActivityRecAdd extends AppCompatActivity {

    // Context-Global
    private Context context;
    // Database-Global
    private PTDatabase aPTDatabase;
    //Person-Related
    private int personId;
    //Layout-Global
    private FloatingActionButton fab;
    private TextView textViewInfo, textViewRepeatInst;
    private EditText editTextTicketName, editTextStartDate, editTextEndDate, editTextNotes, editTextFreqVal;
    private EditText editTextAppPerson, editTextAppAddress;
    private EditText editTextInvReason, editTextInvAddress;
    private EditText editTextSymptoms;
    private Spinner spinner_freq;
    private Spinner spinner_repeat;
    private CardView repeatLayout;
    private LinearLayout layoutInterval, layoutWeek, layoutDate;
    private TableLayout pillLayout, alarmLayout, hisLayout;
    private ImageButton buttonAddPill, buttonAddAlarm, buttonAddHis;
    private CheckBox checkBox_Su, checkBox_Mo, checkBox_Tu, checkBox_We, checkBox_Th, checkBox_Fr, checkBox_Sa;
    private EditText editTextDateMonth;
    private CheckBox checkLast;
    //Ticket-Global
    private int ticketId;
    /**
     * Chooses the layout, the fields that are bound and the ticket details that save writes;
     * "appointment", "investigation" and "medicine" have their own branches, and any other value
     * uses the appointment layout.
     */
    private String ticketType;
    private Ticket selectedTicket;
    /**
     * startDate is the ticket start, or the appointment or investigation time, and every alarm
     * time takes its date from it. endDate starts at today 23:59:59 and is then replaced by the
     * ticket's stored end.
     */
    private Calendar startDate, endDate;
    /**
     * Alarm and pill lists come from the person and are filtered in onCreate to this ticket; the
     * row view IDs are indexes into these lists.
     */
    private ArrayList<Alarm> alarmList;
    private ArrayList<Pill> pillList;
    /**
     * At most the four newest history entries of this ticket when loaded, oldest first, plus any
     * entries added on this screen.
     */
    private ArrayList<History> historyList;
    //Alarm-Global
    private boolean alarmType;
    /**
     * Interval count for pattern 0, read from editTextFreqVal; 24 is the value a ticket without
     * alarms shows.
     */
    private long alarmRepeat = 24;
    /**
     * Position in spinner_freq; save assigns it only for pattern 0.
     */
    private int repeatFreq;
    /**
     * Position in spinner_repeat: 0 interval, 1 sets alarmType false, 2 weekdays, 3 day of month.
     */
    private int repeatPattern;
    /**
     * Weekday flags with index 0 for Sunday through 6 for Saturday, matching checkBox1 to
     * checkBox7.
     */
    private boolean[] days = {true, true, true, true, true, true, true};
    /**
     * Day of month for pattern 3; save accepts only 1..31 and does not read it at all while
     * lastDate is set.
     */
    private int date = 1;
    private boolean lastDate;
    /**
     * Indexes into alarmList and historyList of the row whose picker is open; the click listeners
     * set them before a dialog shows and the picker callbacks read them.
     */
    private int selectedTime, selectedHisTime;
    //Functional
    private int existingTicket;
    /**
     * The IDs are deleted from the database only when save runs, so leaving without saving keeps
     * the removed entities stored.
     */
    private ArrayList<Integer> removeHis, removePill, removeAla; //To keep track of removed entities
    /**
     * True while the inputs are enabled; the floating button saves when true and switches to
     * editing when false.
     */
    private boolean editable;

    /**
     * Moves endDate to the picked day while Calendar.set keeps its time of day, so a new ticket
     * ends at 23:59:59 of the chosen day.
     */
    private final DatePickerDialog.OnDateSetListener onDateEnd = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            endDate.set(year, monthOfYear, dayOfMonth);
            editTextEndDate.setText(CommonMethods.dateString(context, endDate));
        }
    };

    /**
     * Builds the new alarm time from the stored one: the date is forced to startDate's, hour and
     * minute come from the picker and seconds are zeroed. Picking 08:30 with a start of 5 March
     * gives 5 March 08:30:00. The time field's view ID equals the alarm index, so selectedTime
     * finds both the field and the list entry.
     */
    private final TimePickerDialog.OnTimeSetListener onTime = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker vw, int hourOfDay, int minute) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarmList.get(selectedTime).getAlarmTime());
            time.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE));
            time.set(Calendar.HOUR_OF_DAY, hourOfDay);
            time.set(Calendar.MINUTE, minute);
            time.set(Calendar.SECOND, 0);
            if (findViewById(selectedTime) != null)
                ((EditText) findViewById(selectedTime)).setText(CommonMethods.timeString(context, time));
            alarmList.get(selectedTime).setAlarmTime(time.getTimeInMillis());
        }
    };

    /**
     * Changes only the time of the selected history entry and keeps its date; the matching field
     * is found at index plus 70.
     */
    private final TimePickerDialog.OnTimeSetListener onHisTime = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker vw, int hourOfDay, int minute) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(historyList.get(selectedHisTime).getLongCreated());
            time.set(Calendar.HOUR_OF_DAY, hourOfDay);
            time.set(Calendar.MINUTE, minute);
            time.set(Calendar.SECOND, 0);
            if (findViewById(selectedHisTime + 70) != null)
                ((EditText) findViewById(selectedHisTime + 70)).setText(CommonMethods.timeString(context, time));
            historyList.get(selectedHisTime).setLongCreated(time.getTimeInMillis());
        }
    };

    /**
     * Changes only the date of the selected history entry and keeps its time of day; the matching
     * field is found at index plus 160.
     */
    private final DatePickerDialog.OnDateSetListener onHisDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(historyList.get(selectedHisTime).getLongCreated());
            date.set(year, monthOfYear, dayOfMonth);
            if (findViewById(selectedHisTime + 160) != null)
                ((EditText) findViewById(selectedHisTime + 160)).setText(CommonMethods.dateString(context, date));
            historyList.get(selectedHisTime).setLongCreated(date.getTimeInMillis());
        }
    };


    /**
     * Alarm time fields carry their list index as view ID, so the ID is used as the index
     * unchanged.
     */
    private final View.OnClickListener timeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedTime = v.getId();
            showTimePicker(v);
        }
    };
    /**
     * History time fields sit at index plus 70; subtracting gives the historyList index that
     * onHisTime will edit.
     */
    private final View.OnClickListener hisTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedHisTime = v.getId() - 70;
            showHisTimePicker(v);
        }
    };
    /**
     * History date fields carry index plus 160; for the third entry the ID is 162 and
     * selectedHisTime becomes 2.
     */
    private final View.OnClickListener hisDateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedHisTime = v.getId() - 160;
            showHisDatePicker(v);
        }
    };
    /**
     * Moves startDate and every alarm to the picked day while each alarm keeps its own time of
     * day, so the alarms stay on the ticket's start date.
     */
    private final DatePickerDialog.OnDateSetListener onDateStart = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            startDate.set(year, monthOfYear, dayOfMonth);
            for (int i = 0; i < alarmList.size(); i++) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(alarmList.get(i).getAlarmTime());
                time.set(year, monthOfYear, dayOfMonth);
                alarmList.get(i).setAlarmTime(time.getTimeInMillis());
            }
            editTextStartDate.setText(CommonMethods.dateString(context, startDate));
        }
    };
    /**
     * Queues the alarm's ID for deletion on save, drops it from the list, then clears the table
     * and rebuilds every row. The rebuild is needed because view IDs encode list positions:
     * removing index 1 of three shifts the old index 2 to 1, so its remove button must become 101
     * for the next removal to hit the right entry. Dropping below eight entries re-enables the add
     * button.
     */
    private final View.OnClickListener alaRemove = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            removeAla.add(alarmList.get(id - 100).getAlarmID());
            alarmList.remove(id - 100);
            alarmLayout.removeAllViewsInLayout();
            for (int i = 0; i < alarmList.size(); i++) {
                showAlarm(i);
            }
            if (alarmList.size() < 8) {
                buttonAddAlarm.setEnabled(true);
            }
        }
    };
    /**
     * Same queue-and-rebuild as alarm removal, for pill rows whose remove buttons sit at index
     * plus 110.
     */
    private final View.OnClickListener pillRemove = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            removePill.add(pillList.get(id - 110).getPillID());
            pillList.remove(id - 110);
            pillLayout.removeAllViewsInLayout();
            for (int i = 0; i < pillList.size(); i++) {
                showPill(i);
            }
            if (pillList.size() < 8) {
                buttonAddPill.setEnabled(true);
            }
        }
    };
    /**
     * Same queue-and-rebuild for history rows at index plus 120; the rebuilt rows again appear
     * newest first because showHis inserts each row at the top.
     */
    private final View.OnClickListener hisRemove = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            removeHis.add(historyList.get(id - 120).getHistoryID());
            historyList.remove(id - 120);
            hisLayout.removeAllViewsInLayout();
            for (int i = 0; i < historyList.size(); i++) {
                showHis(i);
            }
            if (historyList.size() < 8) {
                buttonAddHis.setEnabled(true);
            }
        }
    };
    /**
     * Opens the pill detail screen with request code 1 for the pill at image button ID minus 50.
     * Name, dose and dose type are taken from the row fields so unsaved typing travels along; the
     * other fields come from the list entry. ID carries the list index and pillID the pill's own
     * ID, and onActivityResult checks both.
     */
    private final View.OnClickListener pillClick = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId() - 50;
            Intent AddIntent = new Intent(context, ActivityPillAdd.class);
            AddIntent.putExtra("RequestType", 0);
            AddIntent.putExtra("pillID", pillList.get(id).getPillID());
            AddIntent.putExtra("ticketID", ticketId);
            AddIntent.putExtra("PersonID", personId);
            AddIntent.putExtra("ID", id);
            if (findViewById(id + 20) != null)
                AddIntent.putExtra("pillname", ((EditText) findViewById(id + 20)).getText().toString());
            AddIntent.putExtra("pillbrand", pillList.get(id).getBrandName());
            AddIntent.putExtra("pillreason", pillList.get(id).getReason());
            AddIntent.putExtra("pillassist", pillList.get(id).getAssistance());
            AddIntent.putExtra("pilltotal", pillList.get(id).getTotalAmount());
            AddIntent.putExtra("pillrefill", pillList.get(id).getRefill());
            AddIntent.putExtra("pillmax", pillList.get(id).getMaxAmount());
            // A dose that does not parse as a float shows toast4 and returns without opening the
            // detail screen.
            if (findViewById(id + 30) != null) {
                try {
                    AddIntent.putExtra("pillusage", Float.parseFloat(((EditText) findViewById(id + 30)).getText().toString()));
                } catch (NumberFormatException nfe) {
                    Toast.makeText(context, getString(R.string.toast4), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (findViewById(id + 40) != null)
                AddIntent.putExtra("pilltype", ((EditText) findViewById(id + 40)).getText().toString());
            AddIntent.putExtra("pillstrength", pillList.get(id).getStrength());
            AddIntent.putExtra("pillphotopath", pillList.get(id).getPhotoPath());
            startActivityForResult(AddIntent, 1);
        }
    };
    /**
     * Opens the history screen for the entry at view ID minus 90, passing that entry's history ID
     * with this ticket and person.
     */
    public final View.OnClickListener hisClick = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            Intent AddIntent = new Intent(context, ActivityHistory.class);
            AddIntent.putExtra("ID", historyList.get(id - 90).getHistoryID());
            AddIntent.putExtra("ticketID", ticketId);
            AddIntent.putExtra("PersonID", personId);
            startActivity(AddIntent);
        }
    };

    /**
     * Builds the screen in a fixed order: theme, type-specific layout, shared widgets, data load
     * and filtering, rows, field values, listeners, then read-only or editing state. showEditGroup
     * has to run after the rows exist because it reaches them by view ID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView to take effect; any
        // value other than "light" keeps the default style.
        String theme = PreferenceManager.getDefaultSharedPreferences(ActivityRecAdd.this).getString("theme", "dark");
        if (theme.equals("light"))
            setTheme(R.style.AppThemeLightNoActionBar);
        super.onCreate(savedInstanceState);
        // Missing ticketID or PersonID extras fall back to 0.
        Bundle extras = getIntent().getExtras();
        ticketId = extras.getInt("ticketID", 0);
        personId = extras.getInt("PersonID", 0);
        ticketType = extras.getString("TicketType");
        context = this;

        aPTDatabase = new PTDatabase(context);
        // When no person is found the alarm, pill and history lists are not loaded from it.
        Person selectedPerson = aPTDatabase.getPerson(personId);
        removeHis = new ArrayList<>();
        removePill = new ArrayList<>();
        removeAla = new ArrayList<>();
        if (ticketType == null) {
            ticketType = "appointment"; //Fall back when no ticket type was passed
        }
        // Each type inflates its own layout and binds only its own extra fields; the fields of the
        // other types stay null, which is why later code switches on ticketType again before
        // touching them.
        switch (ticketType) {
            case "appointment":
                setContentView(R.layout.activity_app_add);
                /* Creating the Toolbar and setting it as the Toolbar for the activity */
                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                ActionBar supportActionBar = getSupportActionBar();
                assert supportActionBar != null;
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setTitle(R.string.newApp);
                editTextAppPerson = findViewById(R.id.editTextAppPerson);
                editTextAppAddress = findViewById(R.id.editTextAppAddress);
                break;
            case "investigation":
                setContentView(R.layout.activity_inv_add);
                /* Creating the Toolbar and setting it as the Toolbar for the activity */
                Toolbar toolbar2 = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar2);
                ActionBar supportActionBar1 = getSupportActionBar();
                assert supportActionBar1 != null;
                supportActionBar1.setDisplayHomeAsUpEnabled(true);
                supportActionBar1.setTitle(R.string.newInv);
                editTextInvReason = findViewById(R.id.editTextInvReason);
                editTextInvAddress = findViewById(R.id.editTextInvAddress);
                break;
            case "medicine":
                setContentView(R.layout.activity_med_add);
                /* Creating the Toolbar and setting it as the Toolbar for the activity */
                Toolbar toolbar3 = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar3);
                ActionBar supportbar3 = getSupportActionBar();
                assert supportbar3 != null;
                supportbar3.setDisplayHomeAsUpEnabled(true);
                supportbar3.setTitle(R.string.newMed);
                editTextSymptoms = findViewById(R.id.editTextSymptoms);
                pillLayout = findViewById(R.id.medpilllayout);
                buttonAddPill = findViewById(R.id.buttonAddPill);
                if (selectedPerson != null) {
                    pillList = selectedPerson.getArrayListPill();
                }
                // A new pill gets a fresh ID from CommonMethods and is tied to this ticket; the
                // button is disabled once the eighth pill is added.
                buttonAddPill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pill pill = new Pill(CommonMethods.getNewPillId(context), ticketId);
                        pillList.add(pill);
                        showPill(pillList.size() - 1);
                        if (pillList.size() > 7) {
                            buttonAddPill.setEnabled(false);
                        }
                    }
                });

                break;
            // Unknown types reuse the appointment layout without a title here; the title is set
            // further down from the ticket name.
            default:
                setContentView(R.layout.activity_app_add);
                /* Creating the Toolbar and setting it as the Toolbar for the activity */
                Toolbar toolbar4 = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar4);
                ActionBar actionBarDefault = getSupportActionBar();
                assert actionBarDefault != null;
                actionBarDefault.setDisplayHomeAsUpEnabled(true);
                editTextAppPerson = findViewById(R.id.editTextAppPerson);
                editTextAppAddress = findViewById(R.id.editTextAppAddress);
                break;
        }
        // Default end for a new ticket: the last second of today.
        endDate = Calendar.getInstance();
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.SECOND, 59);
        startDate = Calendar.getInstance();
        textViewInfo = findViewById(R.id.textViewHeading);
        editTextTicketName = findViewById(R.id.editTextTicketName);
        editTextStartDate = findViewById(R.id.editTextStartDate);
        editTextEndDate = findViewById(R.id.editTextEndDate);
        textViewRepeatInst = findViewById(R.id.textViewInstRepeat);
        spinner_freq = findViewById(R.id.spinner_freq);
        spinner_repeat = findViewById(R.id.spinner_repeat);
        editTextFreqVal = findViewById(R.id.editTextFreqVal);
        editTextNotes = findViewById(R.id.editTextNotes);
        buttonAddAlarm = findViewById(R.id.buttonAddAlarm);
        buttonAddHis = findViewById(R.id.buttonAddHis);
        alarmLayout = findViewById(R.id.timelayout);
        hisLayout = findViewById(R.id.hisLayout);
        repeatLayout = findViewById(R.id.repeatLayout);
        layoutInterval = findViewById(R.id.layoutInterval);
        layoutWeek = findViewById(R.id.layoutWeek);
        layoutDate = findViewById(R.id.layoutDate);
        checkBox_Su = findViewById(R.id.checkBox1);
        checkBox_Mo = findViewById(R.id.checkBox2);
        checkBox_Tu = findViewById(R.id.checkBox3);
        checkBox_We = findViewById(R.id.checkBox4);
        checkBox_Th = findViewById(R.id.checkBox5);
        checkBox_Fr = findViewById(R.id.checkBox6);
        checkBox_Sa = findViewById(R.id.checkBox7);
        editTextDateMonth = findViewById(R.id.editTextDateMonth);
        checkLast = findViewById(R.id.checkLast);
        fab = findViewById(R.id.fab);

        // Spinner positions index these resource arrays; repeatPatternView and save treat
        // spinner_repeat positions as pattern numbers.
        ArrayAdapter<CharSequence> adapter_freq = ArrayAdapter.createFromResource(this,
                R.array.freq_array, android.R.layout.simple_spinner_item);
        adapter_freq.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_freq.setAdapter(adapter_freq);

        ArrayAdapter<CharSequence> adapter_repeat = ArrayAdapter.createFromResource(this,
                R.array.repeat_array, android.R.layout.simple_spinner_item);
        adapter_repeat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_repeat.setAdapter(adapter_repeat);

        // The repeat card stays hidden until at least one alarm exists; position 4 hides all three
        // pattern panels.
        repeatLayout.setVisibility(View.GONE);
        repeatPatternView(4);
        ArrayList<History> historyArray = null;
        if (selectedPerson != null) {
            alarmList = selectedPerson.getArrayListAlarm();
            historyArray = selectedPerson.getArrayListHistory();
        }
        historyList = new ArrayList<>();
        existingTicket = CommonMethods.NO;
        selectedTicket = aPTDatabase.getTicket(personId, ticketId);
        // A ticket not found in the database is created with a type-specific default name and with
        // today as start and end, and the screen then opens editable.
        if (selectedTicket == null) {
            selectedTicket = new Ticket(ticketId, ticketType, personId);
            switch (ticketType) {
                case "appointment":
                    selectedTicket.setTicketName(getResources().getString(R.string.newApp));
                    break;
                case "investigation":
                    selectedTicket.setTicketName(getResources().getString(R.string.newInv));
                    break;
                case "medicine":
                    selectedTicket.setTicketName(getResources().getString(R.string.newMed));
                    break;
                default:
                    selectedTicket.setTicketName(getResources().getString(R.string.newApp));
                    break;
            }
            selectedTicket.setMedStartdate(startDate.getTimeInMillis());
            selectedTicket.setMedEnddate(endDate.getTimeInMillis());
        } else {
            existingTicket = CommonMethods.YES;
        }
        // Removes alarms of other tickets in place; the i-- re-checks the element that shifted
        // into the freed slot.
        if (alarmList != null) {
            for (int i = 0; i < alarmList.size(); i++) {
                if (alarmList.get(i).getTicketID() != selectedTicket.getTicketID()) {
                    alarmList.remove(i);
                    i--;
                }
            }
            for (int i = 0; i < alarmList.size(); i++) {
                showAlarm(i);
            }
            // Repeat settings are read from the first alarm only, since save writes the same
            // settings into every alarm of the ticket. A stored alarmType of false forces spinner
            // position 1, the pattern that produces that type.
            if (alarmList.size() > 0) {
                repeatLayout.setVisibility(View.VISIBLE);
                alarmType = alarmList.get(0).isAlarmType();
                alarmRepeat = alarmList.get(0).getAlarmRepeat();
                spinner_freq.setSelection(alarmList.get(0).getAlarmFreqVal());
                days = alarmList.get(0).getDays();
                date = alarmList.get(0).getDate();
                editTextDateMonth.setText(String.valueOf(date));
                checkLast.setChecked(alarmList.get(0).isLastDate());
                editTextDateMonth.setEnabled(!alarmList.get(0).isLastDate());
                // INVISIBLE rather than GONE keeps the row's spacing while the last-day box hides
                // the day field.
                if (checkLast.isChecked())
                    editTextDateMonth.setVisibility(View.INVISIBLE);
                else
                    editTextDateMonth.setVisibility(View.VISIBLE);
                repeatPattern = alarmList.get(0).getRepeatPattern();
                spinner_repeat.setSelection(repeatPattern);
                repeatPatternView(repeatPattern);
                if (!alarmType) {
                    spinner_repeat.setSelection(1);
                    repeatPatternView(1);
                }
            }
        }
        // Walks backwards from the newest entry and stops after four matches; inserting at 0 keeps
        // historyList oldest first. With matching entries at positions 3, 7, 8, 9 and 12 it keeps
        // 7, 8, 9 and 12.
        if (historyArray != null) {
            for (int i = historyArray.size() - 1; historyList.size() < 4 && i >= 0; i--) {
                if (historyArray.get(i).getTicketID() == selectedTicket.getTicketID())
                    historyList.add(0, historyArray.get(i));
            }
            for (int i = 0; i < historyList.size(); i++) {
                showHis(i);
            }
        }

        editTextTicketName.setText(selectedTicket.getTicketName());
        // Every switch branch above installs a toolbar, so the title can be replaced by the ticket
        // name here.
        getSupportActionBar().setTitle(selectedTicket.getTicketName());
        // For a new ticket this is the 23:59:59 value stored above.
        endDate.setTimeInMillis(selectedTicket.getMedEnddate());
        editTextEndDate.setText(CommonMethods.dateString(context, endDate));
        editTextFreqVal.setText(String.valueOf(alarmRepeat));
        // Whichever note fields the ticket holds are joined, skipping nulls, into the single notes
        // field.
        String[] notes = {selectedTicket.getMedNotes(), selectedTicket.getAppNotes(), selectedTicket.getInvNotes()};
        StringBuilder sb = new StringBuilder();
        for (String temp : notes) {
            if (temp != null) {
                sb.append(temp);
            }
        }
        editTextNotes.setText(sb);
        // A stored alarm can return null days; the weekday boxes then keep their layout defaults.
        if (days != null) {
            checkBox_Su.setChecked(days[0]);
            checkBox_Mo.setChecked(days[1]);
            checkBox_Tu.setChecked(days[2]);
            checkBox_We.setChecked(days[3]);
            checkBox_Th.setChecked(days[4]);
            checkBox_Fr.setChecked(days[5]);
            checkBox_Sa.setChecked(days[6]);
        }
        switch (ticketType) {
            case "appointment":
                editTextAppPerson.setText(selectedTicket.getAppPerson());
                editTextAppAddress.setText(selectedTicket.getAppAddress());
                // An appointment or investigation time of 0 counts as unset, and the start falls
                // back to the stored start date.
                if (selectedTicket.getAppTime() != 0)
                    startDate.setTimeInMillis(selectedTicket.getAppTime());
                else
                    startDate.setTimeInMillis(selectedTicket.getMedStartdate());
                editTextStartDate.setText(CommonMethods.dateString(context, startDate));
                break;
            case "investigation":
                editTextInvReason.setText(selectedTicket.getInvReason());
                editTextInvAddress.setText(selectedTicket.getInvAddress());
                if (selectedTicket.getInvTime() != 0)
                    startDate.setTimeInMillis(selectedTicket.getInvTime());
                else
                    startDate.setTimeInMillis(selectedTicket.getMedStartdate());
                editTextStartDate.setText(CommonMethods.dateString(context, startDate));
                break;
            case "medicine":
                editTextSymptoms.setText(selectedTicket.getMedSymp());
                startDate.setTimeInMillis(selectedTicket.getMedStartdate());
                editTextStartDate.setText(CommonMethods.dateString(context, startDate));
                // pillList is only loaded for medicine tickets; it is filtered to this ticket the
                // same way as the alarms, with i-- re-checking the shifted element.
                if (pillList != null) {
                    for (int i = 0; i < pillList.size(); i++) {
                        if (pillList.get(i).getTicketID() != selectedTicket.getTicketID()) {
                            pillList.remove(i);
                            i--;
                        }
                    }
                    for (int i = 0; i < pillList.size(); i++) {
                        showPill(i);
                    }
                }
                break;
            default:
                break;
        }

        // A new alarm takes startDate's date and the current time of day, and the eighth alarm
        // disables the button. Showing the repeat card makes the pattern settings reachable once
        // an alarm exists.
        buttonAddAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar alarmTime = Calendar.getInstance();
                alarmTime.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE));
                Alarm newAlarm = new Alarm(CommonMethods.getNewAlarmId(context), ticketId, alarmTime.getTimeInMillis());
                alarmList.add(newAlarm);
                showAlarm(alarmList.size() - 1);
                if (alarmList.size() > 7) {
                    buttonAddAlarm.setEnabled(false);
                }
                repeatLayout.setVisibility(View.VISIBLE);
            }
        });

        // A new history entry is stamped with the current time and the ticket name as currently
        // typed, and carries the missed label until its box is checked.
        buttonAddHis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                History newHistory = new History(CommonMethods.getNewHistoryId(context), ticketId,
                        Calendar.getInstance().getTimeInMillis());
                newHistory.addHistoryDetail(editTextTicketName.getText().toString(), ticketType, Calendar.getInstance().getTimeInMillis(), false, true, getString(R.string.missed));
                historyList.add(newHistory);
                showHis(historyList.size() - 1);
                if (historyList.size() > 7) {
                    buttonAddHis.setEnabled(false);
                }
            }
        });
        // Changing the pattern only switches the visible panel; the values behind it are read in
        // save.
        spinner_repeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ActivityRecAdd.this.repeatPatternView(position);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Existing tickets open read-only and new ones open editable.
        if (existingTicket == CommonMethods.YES)
            showEditGroup(false);
        else
            showEditGroup(true);
        // In editing mode a successful save closes the screen and a failed one stays open after
        // its toast; in read-only mode a tap unlocks editing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable) {
                    if (save())
                        finish();
                } else
                    showEditGroup(true);
            }
        });
        // Keeps the day-of-month field disabled and hidden while the last-day box is checked.
        checkLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = checkLast.isChecked();
                editTextDateMonth.setEnabled(!checked);
                if (checked)
                    editTextDateMonth.setVisibility(View.INVISIBLE);
                else
                    editTextDateMonth.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds one alarm row: a label, the time field (ID i) that opens the time picker, the active
     * box (i+10) and the remove button (i+100). The active box only relabels itself; save reads
     * its state by ID. The time field is not focusable, so a tap opens the picker instead of the
     * keyboard.
     */
    private void showAlarm(int i) {
        TableRow tableRow = new TableRow(context);
        tableRow.setId(i + 130);
        tableRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tableRow.setWeightSum(4);
        TextView txtTime = (TextView) getLayoutInflater().inflate(R.layout.textviewtemp, null);
        txtTime.setText(R.string.appTime);
        tableRow.addView(txtTime);
        EditText txtAlarmTime = (EditText) getLayoutInflater().inflate(R.layout.textedittemp, null);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarmList.get(i).getAlarmTime());
        txtAlarmTime.setText(CommonMethods.timeString(context, time));
        txtAlarmTime.setInputType(InputType.TYPE_CLASS_DATETIME);
        txtAlarmTime.setId(i);
        txtAlarmTime.setOnClickListener(timeClick);
        txtAlarmTime.setFocusable(false);
        tableRow.addView(txtAlarmTime);
        CheckBox checkBox_alarm = (CheckBox) getLayoutInflater().inflate(R.layout.chkboxtemp, null);
        checkBox_alarm.setChecked(alarmList.get(i).isActive());
        if (alarmList.get(i).isActive()) {
            checkBox_alarm.setText(R.string.Active);
        } else {
            checkBox_alarm.setText(R.string.NotActive);
        }

        checkBox_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    ((CheckBox) v).setText(R.string.Active);
                } else {
                    ((CheckBox) v).setText(R.string.NotActive);
                }
            }
        });
        checkBox_alarm.setId(i + 10);
        tableRow.addView(checkBox_alarm);
        ImageButton imgRemove = (ImageButton) getLayoutInflater().inflate(R.layout.image_button, null);
        imgRemove.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedRemove));
        imgRemove.setId(i + 100);
        imgRemove.setOnClickListener(alaRemove);
        tableRow.addView(imgRemove);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 2, 8, 0);
        alarmLayout.addView(tableRow, params);
    }

    /**
     * Builds one pill row of name (i+20), dose (i+30), dose type (i+40), a detail button (i+50)
     * and a remove button (i+110). The fields are free text here; save parses the dose and rejects
     * the whole save on a bad number.
     */
    private void showPill(int i) {
        TableRow tableRow = new TableRow(context);
        tableRow.setId(i + 140);
        tableRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tableRow.setWeightSum(5);
        EditText txtPill = (EditText) getLayoutInflater().inflate(R.layout.textedittemp, null);
        txtPill.setHint(getText(R.string.pillname));
        txtPill.setText(pillList.get(i).getPillName());
        txtPill.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        txtPill.setId(i + 20);
        tableRow.addView(txtPill);
        EditText txtDose = (EditText) getLayoutInflater().inflate(R.layout.textedittemp, null);
        txtDose.setHint(getText(R.string.one));
        txtDose.setText(String.valueOf(pillList.get(i).getUsageAmount()));
        txtDose.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        txtDose.setId(i + 30);
        tableRow.addView(txtDose);
        EditText txtDoseType = (EditText) getLayoutInflater().inflate(R.layout.textedittemp, null);
        txtDoseType.setHint(getText(R.string.mg));
        txtDoseType.setText(pillList.get(i).getPillType());
        txtDoseType.setInputType(InputType.TYPE_CLASS_TEXT);
        txtDoseType.setId(i + 40);
        tableRow.addView(txtDoseType);
        ImageButton imgPill = (ImageButton) getLayoutInflater().inflate(R.layout.image_button, null);
        imgPill.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedMed));
        imgPill.setId(i + 50);
        imgPill.setOnClickListener(pillClick);
        tableRow.addView(imgPill);
        ImageButton imgRemove = (ImageButton) getLayoutInflater().inflate(R.layout.image_button, null);
        imgRemove.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedRemove));
        imgRemove.setId(i + 110);
        imgRemove.setOnClickListener(pillRemove);
        tableRow.addView(imgRemove);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 2, 8, 0);
        pillLayout.addView(tableRow, params);
    }

    /**
     * Writes the list entry back into the three row fields after the detail screen returns; the
     * pill's other values have no widget in the row.
     */
    private void updatePill(int i) {
        if (findViewById(i + 20) != null)
            ((EditText) findViewById(i + 20)).setText(pillList.get(i).getPillName());
        if (findViewById(i + 30) != null)
            ((EditText) findViewById(i + 30)).setText(String.valueOf(pillList.get(i).getUsageAmount()));
        if (findViewById(i + 40) != null)
            ((EditText) findViewById(i + 40)).setText(pillList.get(i).getPillType());
    }

    /**
     * Builds one history row: date (i+160) and time (i+70) fields that open pickers, a done box
     * (i+80) and a remove button (i+120). The row is inserted at position 0, so with historyList
     * oldest first the newest entry ends up on top.
     */
    private void showHis(int i) {
        TableRow tableRow = new TableRow(context);
        tableRow.setId(i + 150);
        tableRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tableRow.setWeightSum(4);
        EditText txtHisDate = (EditText) getLayoutInflater().inflate(R.layout.textedittemp, null);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(historyList.get(i).getLongCreated());
        txtHisDate.setText(CommonMethods.dateString(context, date));
        txtHisDate.setInputType(InputType.TYPE_CLASS_DATETIME);
        txtHisDate.setId(i + 160);
        txtHisDate.setOnClickListener(hisDateClick);
        txtHisDate.setFocusable(false);
        tableRow.addView(txtHisDate);
        EditText txtHisTime = (EditText) getLayoutInflater().inflate(R.layout.textedittemp, null);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(historyList.get(i).getLongCreated());
        txtHisTime.setText(CommonMethods.timeString(context, time));
        txtHisTime.setInputType(InputType.TYPE_CLASS_DATETIME);
        txtHisTime.setId(i + 70);
        txtHisTime.setOnClickListener(hisTimeClick);
        txtHisTime.setFocusable(false);
        tableRow.addView(txtHisTime);
        CheckBox checkBox_done = (CheckBox) getLayoutInflater().inflate(R.layout.chkboxtemp, null);
        checkBox_done.setChecked(historyList.get(i).isBooleanStatus());
        if (historyList.get(i).isBooleanStatus()) {
            checkBox_done.setText(R.string.completed);
        } else {
            checkBox_done.setText(R.string.missed);
        }

        checkBox_done.setId(i + 80);
        // Unlike the alarm box, this box updates its history entry at once: the entry is marked
        // responded, gets the status and matching comment, and pill stock is then adjusted through
        // consumePill.
        checkBox_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    ((CheckBox) v).setText(R.string.completed);
                    historyList.get(v.getId() - 80).setBooleanResponded(true);
                    historyList.get(v.getId() - 80).setBooleanStatus(true);
                    historyList.get(v.getId() - 80).setHistoryComments(getString(R.string.completed));
                } else {
                    ((CheckBox) v).setText(R.string.missed);
                    historyList.get(v.getId() - 80).setBooleanResponded(true);
                    historyList.get(v.getId() - 80).setBooleanStatus(false);
                    historyList.get(v.getId() - 80).setHistoryComments(getString(R.string.missed));
                }
                consumePill(checked);
            }
        });
        tableRow.addView(checkBox_done);
        ImageButton imgRemove = (ImageButton) getLayoutInflater().inflate(R.layout.image_button, null);
        imgRemove.setImageResource(CommonMethods.getResIdFromAttribute(this, R.attr.themedRemove));
        imgRemove.setId(i + 120);
        imgRemove.setOnClickListener(hisRemove);
        tableRow.addView(imgRemove);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 2, 8, 0);
        hisLayout.addView(tableRow, 0, params);
    }

    /**
     * Seeds the picker with the alarm's current hour and minute; selectedTime must already point
     * at the row, which timeClick ensures before calling.
     */
    private void showTimePicker(View v) {
        FragmentTimePicker timepicker = new FragmentTimePicker();
        Bundle args = new Bundle();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarmList.get(selectedTime).getAlarmTime());
        args.putInt("hour", time.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", time.get(Calendar.MINUTE));
        timepicker.setArguments(args);
        timepicker.setCallBack(onTime);
        timepicker.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Seeds the picker with the selected history entry's hour and minute and hands the result to
     * onHisTime.
     */
    private void showHisTimePicker(View v) {
        FragmentTimePicker timepicker = new FragmentTimePicker();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(historyList.get(selectedHisTime).getLongCreated());
        Bundle args = new Bundle();
        args.putInt("hour", time.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", time.get(Calendar.MINUTE));
        timepicker.setArguments(args);
        timepicker.setCallBack(onHisTime);
        timepicker.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Seeds the date picker from the selected history entry; the month is zero-based as
     * Calendar.MONTH gives it, matching what onHisDate passes back into Calendar.set.
     */
    public void showHisDatePicker(View v) {
        FragmentDatePicker datepicker = new FragmentDatePicker();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(historyList.get(selectedHisTime).getLongCreated());
        Bundle args = new Bundle();
        args.putInt("year", date.get(Calendar.YEAR));
        args.putInt("month", date.get(Calendar.MONTH));
        args.putInt("day", date.get(Calendar.DATE));
        datepicker.setArguments(args);
        datepicker.setCallBack(onHisDate);
        datepicker.show(getSupportFragmentManager(), "datePicker3");
    }

    /**
     * Opens a date picker at startDate; the chosen day goes through onDateStart, which also moves
     * every alarm to that day.
     */
    public void showStartDatePicker(View v) {
        FragmentDatePicker datepicker = new FragmentDatePicker();
        Bundle args = new Bundle();
        args.putInt("year", startDate.get(Calendar.YEAR));
        args.putInt("month", startDate.get(Calendar.MONTH));
        args.putInt("day", startDate.get(Calendar.DATE));
        datepicker.setArguments(args);
        datepicker.setCallBack(onDateStart);
        datepicker.show(getSupportFragmentManager(), "datePicker1");
    }

    /**
     * Opens a date picker at endDate; onDateEnd applies the day and keeps the time of day.
     */
    public void showEndDatePicker(View v) {
        FragmentDatePicker datepicker = new FragmentDatePicker();
        Bundle args = new Bundle();
        args.putInt("year", endDate.get(Calendar.YEAR));
        args.putInt("month", endDate.get(Calendar.MONTH));
        args.putInt("day", endDate.get(Calendar.DATE));
        datepicker.setArguments(args);
        datepicker.setCallBack(onDateEnd);
        datepicker.show(getSupportFragmentManager(), "datePicker2");
    }

    /**
     * Refreshes the heading with today's date each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        textViewInfo.setText(CommonMethods.dateLongString(context, Calendar.getInstance()));
    }

    /**
     * The toolbar's up arrow behaves like back; every other item goes to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        if (id == android.R.id.home) {
            handled = true;
            onBackPressed();
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Shows the panel for a repeat pattern: 0 interval, 2 weekday boxes, 3 day of month, 1 none of
     * them. Positions 0 to 3 also show the instruction string at the same index of
     * repeat_inst_array; 4 and any other value hide every panel and leave the instruction text
     * unchanged.
     */
    private void repeatPatternView(int selectPosition) {
        switch (selectPosition) {
            case 0: {
                layoutInterval.setVisibility(View.VISIBLE);
                layoutWeek.setVisibility(View.GONE);
                layoutDate.setVisibility(View.GONE);
                String[] list = getResources().getStringArray(R.array.repeat_inst_array);
                textViewRepeatInst.setText(list[selectPosition]);
            }
            break;
            case 1: {
                layoutInterval.setVisibility(View.GONE);
                layoutWeek.setVisibility(View.GONE);
                layoutDate.setVisibility(View.GONE);
                String[] list = getResources().getStringArray(R.array.repeat_inst_array);
                textViewRepeatInst.setText(list[selectPosition]);
            }
            break;
            case 2: {
                layoutInterval.setVisibility(View.GONE);
                layoutWeek.setVisibility(View.VISIBLE);
                layoutDate.setVisibility(View.GONE);
                String[] list = getResources().getStringArray(R.array.repeat_inst_array);
                textViewRepeatInst.setText(list[selectPosition]);
            }
            break;
            case 3: {
                layoutInterval.setVisibility(View.GONE);
                layoutWeek.setVisibility(View.GONE);
                layoutDate.setVisibility(View.VISIBLE);
                String[] list = getResources().getStringArray(R.array.repeat_inst_array);
                textViewRepeatInst.setText(list[selectPosition]);
            }
            break;
            case 4: {
                layoutInterval.setVisibility(View.GONE);
                layoutWeek.setVisibility(View.GONE);
                layoutDate.setVisibility(View.GONE);
            }
            break;
            default: {
                layoutInterval.setVisibility(View.GONE);
                layoutWeek.setVisibility(View.GONE);
                layoutDate.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Validates, copies screen values into the in-memory entries, then writes to PTDatabase and
     * reschedules alarms. Each invalid value shows a toast and returns false, and every such
     * return comes before the first database call, so a failed save leaves the database unchanged,
     * though alarms may already hold the new settings in memory. On success it sets RESULT_OK and
     * returns true for the caller to finish.
     */
    private boolean save() {
        // Repeat settings are only read when there are alarms to carry them.
        if (alarmList.size() > 0) {
            repeatPattern = spinner_repeat.getSelectedItemPosition();
            switch (repeatPattern) {
                // Interval pattern: the text must parse as a long above zero. "abc" gives toast1
                // and "0" gives toast5, while "6" with the second spinner_freq position stores
                // alarmRepeat 6 and repeatFreq 1.
                case 0: {
                    try {
                        alarmRepeat = Long.parseLong(editTextFreqVal.getText().toString());
                    } catch (NumberFormatException nef) {
                        Toast.makeText(context, getString(R.string.toast1), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    if (alarmRepeat <= 0) {
                        Toast.makeText(context, getString(R.string.toast5), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    alarmType = true;
                    repeatFreq = spinner_freq.getSelectedItemPosition();
                    break;
                }
                case 1: {
                    alarmType = false;
                    break;
                }
                // Weekday pattern: the seven boxes overwrite the flags in Sunday-first order.
                case 2: {
                    // A stored alarm may give null days; the checkboxes then fill a new array.
                    if (days == null) days = new boolean[7];
                    days[0] = checkBox_Su.isChecked();
                    days[1] = checkBox_Mo.isChecked();
                    days[2] = checkBox_Tu.isChecked();
                    days[3] = checkBox_We.isChecked();
                    days[4] = checkBox_Th.isChecked();
                    days[5] = checkBox_Fr.isChecked();
                    days[6] = checkBox_Sa.isChecked();
                    alarmType = true;
                    break;
                }
                // Day-of-month pattern: the number is only read while the last-day box is off and
                // must lie in 1..31, so "32" gives toast6.
                case 3: {
                    lastDate = checkLast.isChecked();
                    if (!lastDate) {
                        try {
                            date = Integer.parseInt(editTextDateMonth.getText().toString());
                        } catch (NumberFormatException nef) {
                            Toast.makeText(context, getString(R.string.toast1), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        if (date <= 0 || date > 31) {
                            Toast.makeText(context, getString(R.string.toast6), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                    alarmType = true;
                    break;
                }
            }

            // Every alarm of the ticket gets the same repeat settings and end date, plus the state
            // of its own active box at index plus 10.
            for (int i = 0; i < alarmList.size(); i++) {
                if (findViewById(i + 10) != null) {
                    alarmList.get(i).addAlarmDetail(alarmType, ((CheckBox) findViewById(i + 10)).isChecked(),
                            repeatFreq, alarmRepeat, repeatPattern, days, date, lastDate, endDate.getTimeInMillis());
                }
            }
        }
        Intent ReturnIntent = new Intent();
        String stringResult = null;
        switch (ticketType) {
            case "appointment":
                selectedTicket.addAppDetail(editTextTicketName.getText().toString(), editTextAppPerson.getText().toString(),
                        editTextAppAddress.getText().toString(), startDate.getTimeInMillis(), endDate.getTimeInMillis(),
                        editTextNotes.getText().toString());
                break;
            case "investigation":
                selectedTicket.addInvDetail(editTextTicketName.getText().toString(), editTextInvReason.getText().toString(),
                        editTextInvAddress.getText().toString(), startDate.getTimeInMillis(), endDate.getTimeInMillis(),
                        editTextNotes.getText().toString());
                break;
            // Name, dose and type are copied from each pill row; a dose that fails to parse aborts
            // with toast4 before the ticket or any pill is written.
            case "medicine":
                try {
                    for (int i = 0; i < pillList.size(); i++) {
                        if (findViewById(i + 20) != null && findViewById(i + 30) != null && findViewById(i + 40) != null) {
                            pillList.get(i).setPillName(((EditText) findViewById(i + 20)).getText().toString());
                            pillList.get(i).setUsageAmount(Float.parseFloat(((EditText) findViewById(i + 30)).getText().toString()));
                            pillList.get(i).setPillType(((EditText) findViewById(i + 40)).getText().toString());
                        }
                    }
                } catch (NumberFormatException nfe) {
                    Toast.makeText(context, getString(R.string.toast4), Toast.LENGTH_LONG).show();
                    return false;
                }
                selectedTicket.addMedDetail(editTextTicketName.getText().toString(), editTextSymptoms.getText().toString(),
                        startDate.getTimeInMillis(), endDate.getTimeInMillis(), editTextNotes.getText().toString());
                // Pills are upserted, and the ones removed on screen deleted, only in the medicine
                // branch.
                for (int i = 0; i < pillList.size(); i++) {
                    aPTDatabase.addAppendPill(personId, pillList.get(i));
                }
                for (int i = 0; i < removePill.size(); i++) {
                    aPTDatabase.deletePill(personId, removePill.get(i));
                }
                break;
            default:
                selectedTicket.addAppDetail(editTextTicketName.getText().toString(), editTextAppPerson.getText().toString(),
                        editTextAppAddress.getText().toString(), startDate.getTimeInMillis(), endDate.getTimeInMillis(),
                        editTextNotes.getText().toString());
                break;
        }
        // Kept alarms are upserted; queued removals are first stopped through
        // CommonMethods.AlarmStop and then deleted.
        for (int i = 0; i < alarmList.size(); i++)
            aPTDatabase.addAppendAlarm(personId, alarmList.get(i));
        for (int i = 0; i < removeAla.size(); i++) {
            CommonMethods.AlarmStop(context, removeAla.get(i), personId);
            aPTDatabase.deleteAlarm(personId, removeAla.get(i));
        }
        // History entries edited or added here are upserted, and removed ones deleted, before the
        // ticket itself is written.
        for (int i = 0; i < historyList.size(); i++)
            aPTDatabase.addAppendHistory(personId, historyList.get(i));
        for (int i = 0; i < removeHis.size(); i++)
            aPTDatabase.deleteHistory(personId, removeHis.get(i));
        aPTDatabase.addAppendTicket(personId, selectedTicket);
        selectedTicket.setStatus(true);
        // Active alarms are scheduled; one that CommonMethods.AlarmStart refuses is marked
        // inactive and written again so the stored flag matches. Inactive alarms are stopped.
        for (int j = 0; j < alarmList.size(); j++) {
            if (alarmList.get(j).isActive()) {
                if (!CommonMethods.AlarmStart(context, alarmList.get(j), personId)) {
                    alarmList.get(j).setActive(false);
                    aPTDatabase.appendAlarm(personId, alarmList.get(j));
                }
            } else {
                CommonMethods.AlarmStop(context, alarmList.get(j).getAlarmID(), personId);
            }
        }
        ReturnIntent.putExtra("Result", stringResult);
        setResult(RESULT_OK, ReturnIntent);
        return true;
    }

    /**
     * Switches the screen between read-only and editing: enables or disables every input,
     * including generated rows found through their ID bands, shows the Taphere hint only while
     * editable, swaps the button icon between save and edit, and records the mode in editable. Add
     * buttons stay off at eight entries even when editing. Pill detail buttons (i+50) are not
     * touched, so pill details open in both modes.
     */
    private void showEditGroup(boolean state) {
        editTextTicketName.setEnabled(state);
        buttonAddAlarm.setEnabled(state);
        buttonAddHis.setEnabled(state);
        editTextStartDate.setEnabled(state);
        editTextEndDate.setEnabled(state);
        if (alarmList.size() > 7)
            buttonAddAlarm.setEnabled(false);
        for (int i = 0; i < alarmList.size(); i++) {
            if (findViewById(i) != null)
                findViewById(i).setEnabled(state);
            if (findViewById(i + 10) != null)
                findViewById(i + 10).setEnabled(state);
            if (findViewById(i + 100) != null)
                findViewById(i + 100).setEnabled(state);
        }
        if (historyList.size() > 7)
            buttonAddHis.setEnabled(false);
        for (int i = 0; i < historyList.size(); i++) {
            if (findViewById(i + 70) != null)
                findViewById(i + 70).setEnabled(state);
            if (findViewById(i + 80) != null)
                findViewById(i + 80).setEnabled(state);
            if (findViewById(i + 120) != null)
                findViewById(i + 120).setEnabled(state);
            if (findViewById(i + 160) != null)
                findViewById(i + 160).setEnabled(state);
        }

        spinner_freq.setEnabled(state);
        editTextFreqVal.setEnabled(state);
        spinner_repeat.setEnabled(state);
        checkBox_Su.setEnabled(state);
        checkBox_Mo.setEnabled(state);
        checkBox_Tu.setEnabled(state);
        checkBox_We.setEnabled(state);
        checkBox_Th.setEnabled(state);
        checkBox_Fr.setEnabled(state);
        checkBox_Sa.setEnabled(state);
        checkLast.setEnabled(state);
        // The day field stays disabled while the last-day box is checked, even in editing mode.
        editTextDateMonth.setEnabled(state && (!checkLast.isChecked()));
        editTextNotes.setEnabled(state);
        if (state) {
            editTextTicketName.setHint(getResources().getText(R.string.Taphere));
            editTextStartDate.setHint(getResources().getText(R.string.Taphere));
            editTextEndDate.setHint(getResources().getText(R.string.Taphere));
            editTextFreqVal.setHint(getResources().getText(R.string.Taphere));
            editTextNotes.setHint(getResources().getText(R.string.Taphere));
        } else {
            editTextTicketName.setHint("");
            editTextStartDate.setHint("");
            editTextEndDate.setHint("");
            editTextFreqVal.setHint("");
            editTextNotes.setHint("");
        }
        // Only the fields bound for this ticket type are toggled, since the other types' fields
        // were never looked up.
        switch (ticketType) {
            case "appointment":
                editTextAppPerson.setEnabled(state);
                editTextAppAddress.setEnabled(state);
                if (state) {
                    editTextAppPerson.setHint(getResources().getText(R.string.Taphere));
                    editTextAppAddress.setHint(getResources().getText(R.string.Taphere));
                } else {
                    editTextAppPerson.setHint("");
                    editTextAppAddress.setHint("");
                }
                break;
            case "investigation":
                editTextInvReason.setEnabled(state);
                editTextInvAddress.setEnabled(state);
                if (state) {
                    editTextInvReason.setHint(getResources().getText(R.string.Taphere));
                    editTextInvAddress.setHint(getResources().getText(R.string.Taphere));
                } else {
                    editTextInvReason.setHint("");
                    editTextInvAddress.setHint("");
                }
                break;
            case "medicine":
                editTextSymptoms.setEnabled(state);
                buttonAddPill.setEnabled(state);
                if (pillList.size() > 7)
                    buttonAddPill.setEnabled(false);
                for (int i = 0; i < pillList.size(); i++) {
                    if (findViewById(i + 20) != null)
                        findViewById(i + 20).setEnabled(state);
                    if (findViewById(i + 30) != null)
                        findViewById(i + 30).setEnabled(state);
                    if (findViewById(i + 40) != null)
                        findViewById(i + 40).setEnabled(state);
                    if (findViewById(i + 110) != null)
                        findViewById(i + 110).setEnabled(state);
                }
                if (state) {
                    editTextSymptoms.setHint(getResources().getText(R.string.Taphere));
                } else {
                    editTextSymptoms.setHint("");
                }
                break;
            default:
                editTextAppPerson.setEnabled(state);
                editTextAppAddress.setEnabled(state);
                if (state) {
                    editTextAppPerson.setHint(getResources().getText(R.string.Taphere));
                    editTextAppAddress.setHint(getResources().getText(R.string.Taphere));
                } else {
                    editTextAppPerson.setHint("");
                    editTextAppAddress.setHint("");
                }
                break;
        }
        if (state)
            fab.setIcon(CommonMethods.getResIdFromAttribute(context, R.attr.themedSave));
        else
            fab.setIcon(CommonMethods.getResIdFromAttribute(context, R.attr.themedEdit));
        editable = state;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the pill detail result for request code 1. ID is the list index sent by pillClick,
     * and the values are copied only if the pill at that index still has the returned pillID. The
     * row fields are then refreshed from the list and the screen is put into editing mode so the
     * changes can be saved.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            Bundle extras = data.getExtras();
            int id = extras.getInt("ID", 0);
            if (pillList.get(id).getPillID() == extras.getInt("pillID", 0)) {
                pillList.get(id).setPillName(extras.getString("pillname"));
                pillList.get(id).setBrandName(extras.getString("pillbrand"));
                pillList.get(id).setReason(extras.getString("pillreason"));
                pillList.get(id).setAssistance(extras.getString("pillassist"));
                pillList.get(id).setTotalAmount(extras.getFloat("pilltotal"));
                pillList.get(id).setRefill(extras.getFloat("pillrefill"));
                pillList.get(id).setMaxAmount(extras.getFloat("pillmax"));
                pillList.get(id).setUsageAmount(extras.getFloat("pillusage"));
                pillList.get(id).setPillType(extras.getString("pilltype"));
                pillList.get(id).setStrength(extras.getString("pillstrength"));
                pillList.get(id).setPhotoPath(extras.getString("pillphotopath"));
            }
            updatePill(id);
            showEditGroup(true);
        }
    }

    /**
     * Opens the pill list screen for this ticket and person; the view argument is not used.
     */
    @SuppressWarnings("UnusedParameters")
    public void pillClick(View view) {
        Intent AddIntent = new Intent(context, ActivityPill.class);
        AddIntent.putExtra("ticketID", ticketId);
        AddIntent.putExtra("PersonID", personId);
        startActivity(AddIntent);
    }

    /**
     * Opens the alarm screen for this ticket and person; the view argument is not used.
     */
    @SuppressWarnings("UnusedParameters")
    public void alarmClick(View view) {
        Intent AddIntent = new Intent(context, ActivityAlarm.class);
        AddIntent.putExtra("ticketID", ticketId);
        AddIntent.putExtra("PersonID", personId);
        startActivity(AddIntent);
    }

    /**
     * Opens the history screen for the whole ticket rather than one entry; the view argument is
     * not used.
     */
    @SuppressWarnings("UnusedParameters")
    public void historyClick(View view) {
        Intent AddIntent = new Intent(context, ActivityHistory.class);
        AddIntent.putExtra("ticketID", ticketId);
        AddIntent.putExtra("PersonID", personId);
        startActivity(AddIntent);
    }

    /**
     * Runs when a history box is toggled: each pill of the ticket is consumed when checked or
     * unconsumed when cleared. It then warns when a pill's total drops below its refill level, and
     * sums that pill's usage over completed history entries created within the last 24 hours,
     * warning once when the sum reaches its maximum. pillList is only loaded for medicine tickets,
     * so other types skip the whole routine.
     */
    private void consumePill(boolean response) {
        if (pillList != null) {
            for (int i = 0; i < pillList.size(); i++) {
                if (response)
                    pillList.get(i).pillConsume();
                else
                    pillList.get(i).pillUnConsume();
                if (pillList.get(i).getTotalAmount() < pillList.get(i).getRefill())
                    Toast.makeText(context, pillList.get(i).getPillName() + " " + context.getString(R.string.refillRemind), Toast.LENGTH_LONG).show();
                if (historyList != null) {
                    Calendar dayBefore = Calendar.getInstance();
                    dayBefore.add(Calendar.DATE, -1);
                    float usageOfDay = 0;
                    // Walks from the newest entry back; for usage 2, a maximum of 4 and two
                    // completed entries within the last day, the sum goes 2 then 4, the warning
                    // shows and the loop stops.
                    for (int j = historyList.size() - 1; j >= 0; j--) {
                        Calendar historyTime = Calendar.getInstance();
                        historyTime.setTimeInMillis(historyList.get(j).getLongCreated());
                        if (historyTime.after(dayBefore)) {
                            usageOfDay += historyList.get(j).isBooleanStatus() ? pillList.get(i).getUsageAmount() : 0;
                        }
                        if (usageOfDay >= pillList.get(i).getMaxAmount()) {
                            Toast.makeText(context, pillList.get(i).getPillName() + " " + context.getString(R.string.maxReached), Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }
            }
        }
    }
}
