/*
 * Shows, for one stored Person and a day picked on a calendar, which active alarms fall in each
 * quarter of that day. onCreate opens a PTDatabase and creates five Calendar objects that
 * updateAlarmList reuses as the day start and the window boundaries. Both the calendar's
 * date-change callback set up in onCreateView and onResume's updateList lead into updateAlarmList.
 * That method reloads the person, collects the day's alarm times through
 * CommonMethods.getNextAlarmArray, sorts them, and appends each one under one of four six-hour
 * headings. The chosen day is kept in selectedDate, so a resume redraws the last picked day.
 */
package com.fenmemex.medremindplus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/********************************************************************************************************************
 *                       Class FragmentOverview
 *           Subclass Menu items Details of Fragment Tab Layout
 *           Manage alarms scheduled on calendar of {@link Person}
 ********************************************************************************************************************/
public class FragmentOverview extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_PERSON_ID = "PersonID";

    /**
     * Set only between attach and detach; nothing in this class calls it.
     */
    private FragmentOverview.OnFragmentInteractionListener mListener;
    private int personId;
    private Person selectedPerson;
    /**
     * Kept from onCreate and used by updateAlarmList to format times.
     */
    private Context context;
    private TextView overview1Q, overview2Q, overview3Q, overview4Q,
                    overview1QHead, overview2QHead, overview3QHead, overview4QHead;
    /**
     * selectedDate holds the shown day at midnight; the quadrants hold the window ends 06:00,
     * 12:00, 18:00 and the next midnight. updateAlarmList resets all five on each call.
     */
    private Calendar  selectedDate, quadrant1, quadrant2, quadrant3, quadrant4;
    private PTDatabase aPTDatabase;

    public FragmentOverview() {
        // Required empty public constructor
    }

    public static FragmentOverview newInstance(int sectionNumber, int iPersonID) {
        FragmentOverview overviewtab = new FragmentOverview();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putInt(ARG_PERSON_ID, iPersonID);
        overviewtab.setArguments(args);
        return overviewtab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personId = getArguments().getInt(ARG_PERSON_ID,0);
        context = getContext();
        // Construct the data source
        aPTDatabase = new PTDatabase(context);
        // Loaded once here, but updateAlarmList reloads it on every call, and the screen uses that
        // copy.
        selectedPerson = aPTDatabase.getPerson(personId);

        //Determine the date of the alarm list record instance
        selectedDate = Calendar.getInstance();
        // These start as the current time only as placeholders, since updateAlarmList sets their
        // fields before use; selectedDate starting at now makes the first display show today.
        quadrant1 = Calendar.getInstance();
        quadrant2 = Calendar.getInstance();
        quadrant3 = Calendar.getInstance();
        quadrant4 = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview, container, false);
        CalendarView calendarView = view.findViewById(R.id.calendarView);
        overview1Q = view.findViewById(R.id.overview1Q);
        overview2Q = view.findViewById(R.id.overview2Q);
        overview3Q = view.findViewById(R.id.overview3Q);
        overview4Q = view.findViewById(R.id.overview4Q);
        overview1QHead = view.findViewById(R.id.overview1QHead);
        overview2QHead = view.findViewById(R.id.overview2QHead);
        overview3QHead = view.findViewById(R.id.overview3QHead);
        overview4QHead = view.findViewById(R.id.overview4QHead);
        // CalendarView passes a zero-based month, the same convention Calendar.set uses, so the
        // values pass through unchanged.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
            updateAlarmList(year, month, dayOfMonth);
            }

        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume so that alarms changed elsewhere appear; before any date is
        // picked this shows today.
        updateList();
    }

    public void updateList(){
        // Reads back the day last stored by updateAlarmList (or today), so the picked date
        // survives a resume.
        int mYear = selectedDate.get(Calendar.YEAR);
        int mMonth = selectedDate.get(Calendar.MONTH);
        int mDay = selectedDate.get(Calendar.DAY_OF_MONTH);
        updateAlarmList(mYear, mMonth, mDay);
    }

    //AlarmList overview is showing default calendar for instance selectedDate
    private void updateAlarmList(int mYear, int mMonth, int mDay){
        // Try to access person from the database
        selectedPerson = aPTDatabase.getPerson(personId);
        // When the person is not found nothing changes: the texts and selectedDate keep their
        // previous values.
        if(selectedPerson!=null) {
            selectedDate.set(mYear, mMonth, mDay, 0, 0, 0);
            quadrant1.set(mYear, mMonth, mDay, 6, 0, 0);
            quadrant2.set(mYear, mMonth, mDay, 12, 0, 0);
            quadrant3.set(mYear, mMonth, mDay, 18, 0, 0);
            quadrant4.set(mYear, mMonth, mDay, 0, 0, 0);
            // set() keeps the milliseconds of creation; cleared so each boundary is exact.
            for (Calendar boundary : new Calendar[]{selectedDate, quadrant1, quadrant2, quadrant3, quadrant4})
                boundary.set(Calendar.MILLISECOND, 0);
            // Midnight of the picked day plus one day gives the next midnight, which closes the
            // fourth window; add rolls over month and year ends, e.g. 31 Dec becomes 1 Jan.
            quadrant4.add(Calendar.DAY_OF_WEEK, 1);
            // set times to device's selected 24h/ am pm representation
            overview1QHead.setText(CommonMethods.timeString(context, selectedDate) + " - " + CommonMethods.timeString(context, quadrant1));
            overview2QHead.setText(CommonMethods.timeString(context, quadrant1) + " - " + CommonMethods.timeString(context, quadrant2));
            overview3QHead.setText(CommonMethods.timeString(context, quadrant2) + " - " + CommonMethods.timeString(context, quadrant3));
            overview4QHead.setText(CommonMethods.timeString(context, quadrant3) + " - " + CommonMethods.timeString(context, quadrant4));

            //AlarmList overview subHeading1Q show the alarm schedule for this day
            String subHeading1Q = "";
            String subHeading2Q = "";
            String subHeading3Q = "";
            String subHeading4Q = "";
            // Read alarm details into temporary list
            ArrayList<Alarm> arrayListAlarm = selectedPerson.getArrayListAlarm();
            ArrayList<ListItem> mListItems =  new ArrayList<>();

            if (arrayListAlarm != null) {
                // Collect the alarm times of the selected day for each alarm
                for (int j = 0; j < arrayListAlarm.size(); j++) {
                    Alarm alarm = arrayListAlarm.get(j);
                    // assign current active alarm with list
                    if (alarm.isActive()) {
                        // Given the day's midnight, this returns epoch milliseconds; a null result
                        // adds nothing for this alarm.
                        ArrayList<Long> alarmTimeArray = CommonMethods.getNextAlarmArray(alarm, selectedDate);
                        // The name is looked up once per alarm and shared by all of that alarm's
                        // times.
                        String ticketName = aPTDatabase.getTicket(personId, alarm.getTicketID()).getTicketName();
                        if (alarmTimeArray != null) {
                            for (int k = 0; k < alarmTimeArray.size(); k++) {
                                Calendar alarmTime = Calendar.getInstance();
                                alarmTime.setTimeInMillis(alarmTimeArray.get(k));
                                // Add alarm time as list item
                                ListItem item = new ListItem(alarm.getTicketID(),
                                        CommonMethods.timeString(context, alarmTime), "alarm",
                                        alarm.isActive(), alarmTimeArray.get(k), alarmTimeArray.get(k),
                                        ticketName);
                                // Both time fields of the item hold the alarm instant; the sorting
                                // and the window assignment below read it back through getCreated.
                                mListItems.add(item);
                            }
                        }
                    }
                }
                // sort items in list according to dateInLong time
                Collections.sort(mListItems, new Comparator<ListItem>() {
                    public int compare(ListItem o1, ListItem o2) {
                        // The sign of the difference is compared instead of casting the long to
                        // int, because the cast could flip the sign for gaps over about 24.8 days
                        // in milliseconds.
                        long tempC = o1.getCreated() - o2.getCreated();
                        return tempC < 0 ? -1 : tempC > 0 ? 1 : 0;
                    }
                });
                // add heading to correct quadrant
                for (int i = 0; i < mListItems.size(); i++) {
                    // Add alarm heading to the correct quadrant subtext
                    Calendar alarmTime = Calendar.getInstance();
                    // Each time goes to the first window whose end it precedes. For example, 13:30
                    // is not before 06:00 or 12:00 but is before 18:00, so it lands in the third
                    // text. Times at or after the next midnight match no branch and are not shown;
                    // a time earlier than the day's start falls into the first window.
                    alarmTime.setTimeInMillis(mListItems.get(i).getCreated());
                    if (alarmTime.before(quadrant1)) {
                        // Each entry is prefixed with a newline, so a non-empty text starts with a
                        // line break; because the items are sorted, each window lists its alarms
                        // in time order.
                        subHeading1Q = subHeading1Q + "\n" + mListItems.get(i).getName() + " " + mListItems.get(i).getText();
                    } else if (alarmTime.before(quadrant2)) {
                        subHeading2Q = subHeading2Q + "\n" + mListItems.get(i).getName() + " " + mListItems.get(i).getText();
                    } else if (alarmTime.before(quadrant3)) {
                        subHeading3Q = subHeading3Q + "\n" + mListItems.get(i).getName() + " " + mListItems.get(i).getText();
                    } else if (alarmTime.before(quadrant4)) {
                        subHeading4Q = subHeading4Q + "\n" + mListItems.get(i).getName() + " " + mListItems.get(i).getText();
                    }
                }
            }
            // The texts are set even when empty, which clears entries left from a previously shown
            // day.
            overview1Q.setText(subHeading1Q);
            overview2Q.setText(subHeading2Q);
            overview3Q.setText(subHeading3Q);
            overview4Q.setText(subHeading4Q);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time with a RuntimeException.
        if (context instanceof FragmentOverview.OnFragmentInteractionListener) {
            mListener = (FragmentOverview.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Contract the host activity must fulfil; this class keeps the listener only until detach and
     * never invokes it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String type, int id, String action);
    }
}
