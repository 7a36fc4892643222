/*
 * Shows one person's records in a RecyclerView, and the section number picks which list: tickets
 * (1), upcoming alarm times (2), history entries (3) or pills (5). newInstance stores the section,
 * person ID and ticket filter as arguments, and onCreate reads them and opens the database.
 * onCreateView builds the RecyclerView and its adapter. onResume calls updateList, which refills
 * mListItems from the database through addArray and sorts it by the user's saved preference. Taps
 * and long presses on a row go to the host activity through OnFragmentInteractionListener as
 * "select" and "delete" actions.
 */
package com.fenmemex.medremindplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class FragmentRecords extends Fragment {

    private PTDatabase aPTDatabase;

    /**
     * The adapter holds this same list object, so once setupRecyclerView has run it must be
     * cleared and refilled, never replaced by a new list.
     */
    private ArrayList<ListItem> mListItems;
    private Person selectedPerson;
    /**
     * fragType picks which record list addArray builds. A ticketId of 0 turns off the per-ticket
     * filter that sections 2, 3 and 5 apply.
     */
    private int personId, fragType, ticketId;
    private Context context;
    private SimpleItemRecyclerViewAdapter mAdapter;
    private OnFragmentInteractionListener mListener;
    private SharedPreferences preferences;

    public FragmentRecords() {
    }

    /**
     * Packs the section number, person ID and ticket filter into the arguments bundle, which a
     * Fragment keeps when the system recreates it. Pass tId 0 to list the records of every ticket.
     */
    public static FragmentRecords newInstance(int type, int pId, int tId) {

        FragmentRecords recordsTab = new FragmentRecords();
        Bundle args = new Bundle();
        args.putInt("section_number", type);
        args.putInt("PersonID", pId);
        args.putInt("ticketID", tId);
        recordsTab.setArguments(args);
        return recordsTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If an argument is missing, the fragment falls back to section 1 (tickets), person 0 and
        // ticket 0, which means no ticket filter.
        fragType = getArguments().getInt("section_number", 1);
        personId = getArguments().getInt("PersonID", 0);
        ticketId = getArguments().getInt("ticketID", 0);

        this.context = getContext();
        aPTDatabase = new PTDatabase(context);
        selectedPerson = aPTDatabase.getPerson(personId);

        addArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_records, container, false);

        // A fresh list is made here, before setupRecyclerView hands it to the adapter. Items are
        // loaded into it later by updateList, called from onResume.
        mListItems = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.records_list);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.hasFixedSize();

        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Using shared preference to read user settings for type of adapter to be used
        String list_type = preferences.getString("list_type", "list");

        // Only "grid" and "stagger" install a layout manager in code, each with two columns. For
        // "list" or any other saved value, no layout manager is set here.
        switch (list_type) {
            case "list":
                break;
            case "grid":
                GridLayoutManager gLayout = new GridLayoutManager(this.context, 2);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(gLayout);
                break;
            case "stagger":
                StaggeredGridLayoutManager sLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(sLayout);
                break;
        }

        // The adapter is created after the layout manager is chosen and binds mListItems, which is
        // still empty at this point.
        setupRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the rows match the current database each time the fragment
        // becomes visible. mAdapter exists by now because onCreateView runs before onResume.
        updateList();
    }

    /**
     * Clears the shared list, then rebuilds and re-sorts it through addArray, then tells the
     * adapter that every row may have changed. The adapter reads this same list object, so the
     * notify call must come last.
     */
    public void updateList() {
        mListItems.clear();
        addArray();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the person again from the database and appends one ListItem to mListItems for each
     * record of the current section, then sorts the list by the "sort_type" preference. Any
     * exception while reading is logged and swallowed, so the items added before it stay and the
     * sort still runs on them. An unknown person, or a section other than 1, 2, 3 or 5, adds
     * nothing.
     */
    private void addArray() {
        try {
            selectedPerson = aPTDatabase.getPerson(personId);

            if (selectedPerson != null) {
                switch (fragType) {
                    case 1:
                        // Tickets are listed without the ticket filter. The subheading shows a
                        // different field for each ticket type.
                        ArrayList<Ticket> arrayListTicket = selectedPerson.getArrayListTicket();
                        // Fill ListItem array
                        String subHeading = "";
                        if (arrayListTicket != null) {
                            for (int i = 0; i < arrayListTicket.size(); i++) {
                                Ticket ticket = arrayListTicket.get(i);
                                // A ticket type outside these four keeps the subheading left by
                                // the previous ticket, or the empty string if it is the first.
                                switch (ticket.getTicketType()) {
                                    case "medicine":
                                        subHeading = String.valueOf(ticket.getMedSymp());
                                        break;
                                    case "investigation":
                                        subHeading = ticket.getInvReason();
                                        break;
                                    case "appointment":
                                        subHeading = ticket.getAppPerson();
                                        break;
                                    case "contact":
                                        subHeading = ticket.getContPhone1();
                                        break;
                                }
                                ListItem item = new ListItem(ticket.getTicketID(), ticket.getTicketName(),
                                        ticket.getTicketType(), ticket.getStatus(), ticket.getCreated(),
                                        ticket.getModified(), subHeading);
                                mListItems.add(item);
                            }
                        }
                        break;
                    case 2:

                        ArrayList<Alarm> arrayListAlarm = selectedPerson.getArrayListAlarm();
                        // One reference time is used for the whole pass, so the next times of
                        // every alarm are computed from the same instant.
                        final Calendar now = Calendar.getInstance();
                        if (arrayListAlarm != null) {
                            for (int j = 0; j < arrayListAlarm.size(); j++) {
                                Alarm alarm = arrayListAlarm.get(j);
                                // Keeps only active alarms, and only those of the chosen ticket
                                // unless ticketId is 0.
                                if (alarm.isActive() && (alarm.getTicketID() == ticketId || ticketId == 0)) {
                                    // getNextAlarmArray can give several upcoming times for one
                                    // alarm, and each time becomes its own row.
                                    ArrayList<Long> alarmTimeArray = CommonMethods.getNextAlarmArray(alarm, now);
                                    // The ticket name is fetched once per alarm and placed under
                                    // the day line of each of that alarm's rows.
                                    Ticket ticket = aPTDatabase.getTicket(personId, alarm.getTicketID());
                                    String ticketName = ticket.getTicketName();
                                    if (alarmTimeArray != null) {
                                        for (int k = 0; k < alarmTimeArray.size(); k++) {
                                            Calendar alarmTime = Calendar.getInstance();
                                            alarmTime.setTimeInMillis(alarmTimeArray.get(k));
                                            subHeading = ticketName;
                                            Calendar tomorrow = Calendar.getInstance();
                                            tomorrow.add(Calendar.DATE, 1);
                                            // Labels the day by comparing formatted date strings.
                                            // A match with today gives the today text, a match
                                            // with tomorrow gives the tomorrow text, and anything
                                            // else gives the date itself. For example, an alarm
                                            // two days ahead shows its formatted date, then the
                                            // ticket name on the next line.
                                            if (CommonMethods.dateString(context, alarmTime).equals(
                                                    CommonMethods.dateString(context, Calendar.getInstance()))) {
                                                subHeading = context.getString(R.string.today) + "\n" + subHeading;
                                            } else if (CommonMethods.dateString(context, alarmTime).equals(
                                                    CommonMethods.dateString(context, tomorrow))) {
                                                subHeading = context.getString(R.string.tomorrow) + "\n" + subHeading;
                                            } else {
                                                subHeading = CommonMethods.dateString(context, alarmTime) + "\n" + subHeading;
                                            }

                                            // Appends a repeat label chosen by the pattern. For 0
                                            // the label is arrInterval when isAlarmType is true
                                            // and arrNoRepeat otherwise; 1 gives arrNoRepeat, 2
                                            // gives arrWeekly and 3 gives arrMonthly. Any other
                                            // value adds no label.
                                            switch (alarm.getRepeatPattern()) {
                                                case 0:
                                                    if (alarm.isAlarmType()) {
                                                        subHeading = subHeading + "\n" + context.getString(R.string.arrInterval) + " " + context.getString(R.string.alarm);
                                                    } else {
                                                        subHeading = subHeading + "\n" + context.getString(R.string.arrNoRepeat) + " " + context.getString(R.string.alarm);
                                                    }
                                                    break;
                                                case 1:
                                                    subHeading = subHeading + "\n" + context.getString(R.string.arrNoRepeat) + " " + context.getString(R.string.alarm);
                                                    break;
                                                case 2:
                                                    subHeading = subHeading + "\n" + context.getString(R.string.arrWeekly) + " " + context.getString(R.string.alarm);
                                                    break;
                                                case 3:
                                                    subHeading = subHeading + "\n" + context.getString(R.string.arrMonthly) + " " + context.getString(R.string.alarm);
                                                    break;
                                            }
                                            // The row carries the ticket ID, so selecting it
                                            // reports the ticket, not the alarm. Its title is the
                                            // formatted fire time. The fire time in milliseconds
                                            // fills the created slot, which the sorters compare.
                                            ListItem item = new ListItem(alarm.getTicketID(), CommonMethods.timeString(context, alarmTime),
                                                    "alarm", alarm.isActive(), alarmTimeArray.get(k), alarm.getAlarmTime(), subHeading);
                                            mListItems.add(item);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        ArrayList<History> arrayListHistory = selectedPerson.getArrayListHistory();
                        if (arrayListHistory != null) {
                            for (int i = 0; i < arrayListHistory.size(); i++) {
                                History history = arrayListHistory.get(i);
                                // Section 3 applies the ticket filter. The created time is shown
                                // as the scheduled time and the modified time as the time of the
                                // response.
                                if (history.getTicketID() == ticketId || ticketId == 0) {
                                    long longScheduled = history.getLongCreated();
                                    Calendar scheduled = Calendar.getInstance();
                                    scheduled.setTimeInMillis(longScheduled);
                                    long longModified = history.getLongModified();
                                    Calendar modified = Calendar.getInstance();
                                    modified.setTimeInMillis(longModified);
                                    // The subheading has four lines: details, scheduled time and
                                    // date, response time and date, then comments.
                                    subHeading = history.getHistoryDetails() + "\n" + getString(R.string.scheduled) + " "
                                            + CommonMethods.timeString(context, scheduled) + ", "
                                            + CommonMethods.dateString(context, scheduled) + "\n"
                                            + getString(R.string.responded) + " "
                                            + CommonMethods.timeString(context, modified) + ", "
                                            + CommonMethods.dateString(context, modified) + "\n"
                                            + history.getHistoryComments();
                                    // The row status is the history status, which onBindViewHolder
                                    // turns into the themedOk or themedCancel icon.
                                    ListItem item = new ListItem(history.getHistoryID(), history.getHistoryName(),
                                            "history", history.isBooleanStatus(), longScheduled, longModified, subHeading);
                                    mListItems.add(item);
                                }
                            }
                        }
                        break;

                    case 5:
                        ArrayList<Pill> arrayListPill = selectedPerson.getArrayListPill();
                        for (int i = 0; i < arrayListPill.size(); i++) {
                            Pill pill = arrayListPill.get(i);
                            // Pills use the same ticket filter. The subheading shows the usage
                            // amount and then the total amount, labelled as remaining, each
                            // followed by the pill type as its unit.
                            if (pill.getTicketID() == ticketId || ticketId == 0) {
                                long longCreated = pill.getCreated();
                                Calendar scheduled = Calendar.getInstance();
                                scheduled.setTimeInMillis(longCreated);
                                long longModified = pill.getModified();
                                Calendar modified = Calendar.getInstance();
                                modified.setTimeInMillis(longModified);
                                subHeading = getString(R.string.usageAmount) + ": " + pill.getUsageAmount() + " " + pill.getPillType() + "\n"
                                        + getString(R.string.remainingAmount) + ": " + pill.getTotalAmount() + " " + pill.getPillType();
                                ListItem item = new ListItem(pill.getPillID(), pill.getPillName(),
                                        "pill", pill.isActive(), longCreated, longModified, subHeading);
                                mListItems.add(item);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("MedRemind+", getClass() + " Error : " + e.getMessage());
        }

        // Every sort_type also looks at fragType. Alarms (section 2) always go soonest first by
        // created time. Name, type and modified keys apply only to sections 1 and 5, and all other
        // cases fall back to newest created first. An unknown sort_type leaves the build order.
        // Collections.sort is stable, so items that compare equal keep the order they were added
        // in.
        if (mListItems != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String sort_type = preferences.getString("sort_type", "default");

            switch (sort_type) {
                case "default":
                    Collections.sort(mListItems, new Comparator<ListItem>() {
                        @Override
                        public int compare(ListItem item1, ListItem item2) {

                            // The difference is reduced to -1, 0 or 1. For created times 100 and
                            // 200, tempC is -100: section 2 returns -1 and puts 100 first, while
                            // the other sections return 1 and put 200 first.
                            long tempC = (item1.getCreated() - item2.getCreated());

                            int result;
                            switch (fragType) {
                                case 2:
                                    result = (tempC < 0) ? -1 : ((tempC > 0) ? 1 : 0);
                                    break;
                                default:
                                    result = (tempC < 0) ? 1 : ((tempC > 0) ? -1 : 0);
                            }

                            return result;
                        }
                    });
                    break;
                case "alphabet":
                    Collections.sort(mListItems, new Comparator<ListItem>() {
                        @Override
                        public int compare(ListItem item1, ListItem item2) {

                            long tempC = (item1.getCreated() - item2.getCreated());

                            String s1 = item1.getName();
                            String s2 = item2.getName();

                            int result;
                            switch (fragType) {
                                case 1:
                                case 5:
                                    // Orders names without regard to case for tickets and pills,
                                    // so "aspirin" sorts before "Ibuprofen".
                                    result = s1.compareToIgnoreCase(s2);
                                    break;
                                case 2:
                                    result = (tempC < 0) ? -1 : ((tempC > 0) ? 1 : 0);
                                    break;
                                default:
                                    result = (tempC < 0) ? 1 : ((tempC > 0) ? -1 : 0);
                            }

                            return result;
                        }
                    });
                    break;
                case "created":
                    Collections.sort(mListItems, new Comparator<ListItem>() {
                        @Override
                        public int compare(ListItem item1, ListItem item2) {

                            long tempC = (item1.getCreated() - item2.getCreated());

                            int result;
                            switch (fragType) {
                                case 2:
                                    result = (tempC < 0) ? -1 : ((tempC > 0) ? 1 : 0);
                                    break;
                                default:
                                    result = (tempC < 0) ? 1 : ((tempC > 0) ? -1 : 0);
                            }

                            return result;
                        }
                    });
                    break;
                case "modified":
                    Collections.sort(mListItems, new Comparator<ListItem>() {
                        @Override
                        public int compare(ListItem item1, ListItem item2) {

                            long tempM = (item1.getModified() - item2.getModified());
                            long tempC = (item1.getCreated() - item2.getCreated());

                            int result;
                            switch (fragType) {
                                case 1:
                                case 5:
                                    // Tickets and pills go most recently modified first. Other
                                    // sections keep ordering by created time.
                                    result = (tempM < 0) ? 1 : ((tempM > 0) ? -1 : 0);
                                    break;
                                case 2:
                                    result = (tempC < 0) ? -1 : ((tempC > 0) ? 1 : 0);
                                    break;
                                default:
                                    result = (tempC < 0) ? 1 : ((tempC > 0) ? -1 : 0);
                            }

                            return result;
                        }
                    });
                    break;
                case "type":
                    Collections.sort(mListItems, new Comparator<ListItem>() {
                        @Override
                        public int compare(ListItem item1, ListItem item2) {

                            long tempC = (item1.getCreated() - item2.getCreated());

                            String s1 = item1.getType();
                            String s2 = item2.getType();

                            int result;
                            switch (fragType) {
                                case 1:
                                case 5:
                                    // Groups by type name. In section 5 every item has type
                                    // "pill", so all items compare equal and the stable sort keeps
                                    // the build order.
                                    result = s1.compareToIgnoreCase(s2);
                                    break;
                                case 2:
                                    result = (tempC < 0) ? -1 : ((tempC > 0) ? 1 : 0);
                                    break;
                                default:
                                    result = (tempC < 0) ? 1 : ((tempC > 0) ? -1 : 0);
                            }

                            return result;
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Gives the adapter the same list object, which is why updateList refills mListItems instead
     * of assigning a new list.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        mAdapter = new SimpleItemRecyclerViewAdapter(mListItems);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Only the type, ID and action reach the host. Nothing is sent while mListener is null, that
     * is, before onAttach or after onDetach.
     */
    private void onButtonPressed(int position, String type, int id, String action) {
        if (mListener != null) {
            mListener.onFragmentInteraction(type, id, action);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Attaching to any other context fails at
        // once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that rows tapped after detaching no longer call into the old activity.
        mListener = null;
    }

    /**
     * type is the ListItem type, such as "medicine", "alarm", "history" or "pill". id is the ID
     * stored in that item. action is "select" or "delete".
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String type, int id, String action);
    }

    /**
     * Binds ListItems to list_content rows. Each holder forwards clicks to the enclosing
     * fragment's onButtonPressed.
     */
    public class SimpleItemRecyclerViewAdapter extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final ArrayList<ListItem> mValues;

        public SimpleItemRecyclerViewAdapter(ArrayList<ListItem> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mItem = mValues.get(position);
            // The icon is picked by item type from theme attributes. Pill rows reuse the medicine
            // icon, and history rows get themedOk or themedCancel from their status. A type not
            // listed here sets no icon.
            switch (mValues.get(position).getType()) {
                case "alarm":
                    holder.mImView.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedAlarm));
                    break;
                case "medicine":
                    holder.mImView.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedMed));
                    break;
                case "investigation":
                    holder.mImView.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedInv));
                    break;
                case "appointment":
                    holder.mImView.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedApp));
                    break;
                case "contact":
                    holder.mImView.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedCon));
                    break;
                case "pill":
                    holder.mImView.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedMed));
                    break;
                case "history":
                    if (mValues.get(position).isStatus()) {
                        holder.mImView.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedOk));
                    } else {
                        holder.mImView.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedCancel));
                    }
                    break;
            }
            holder.mIdView.setText(mValues.get(position).getName());
            holder.mContentView.setText(mValues.get(position).getText());
        }

        @Override
        public int getItemCount() {
            return (mValues != null) ? mValues.size() : 0;
        }

        /**
         * Listens on the whole row: a tap sends "select" and a long press sends "delete" for the
         * bound mItem.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public final View mView;
            public final CardView mCView;
            public final ImageView mImView;
            public final TextView mIdView, mContentView;

            /**
             * Set on each bind, so the click handlers report the item the row is currently
             * showing.
             */
            public ListItem mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                mView.setOnClickListener(this);
                mView.setOnLongClickListener(this);

                mCView = view.findViewById(R.id.cv);
                mImView = view.findViewById(R.id.icon);
                mIdView = view.findViewById(R.id.label);
                mContentView = view.findViewById(R.id.subtext);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mContentView.getText() + "'";
            }

            @Override
            public void onClick(View v) {
                onButtonPressed(this.mView.getId(), this.mItem.getType(), this.mItem.getId(), "select");
            }

            @Override
            public boolean onLongClick(View v) {
                onButtonPressed(this.mView.getId(), this.mItem.getType(), this.mItem.getId(), "delete");
                // Returning true consumes the long press, so it is not also handled as a click.
                return true;
            }
        }
    }
}
