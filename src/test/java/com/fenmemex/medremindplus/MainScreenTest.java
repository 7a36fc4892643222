/*
 * Drives ActivityMain under Robolectric to check its drawer menu, profile handling and the lists
 * it shows in the shared records RecyclerView. Each test seeds people, tickets, alarms, pills or
 * history through the statically imported TestData helpers and then starts the activity. It then
 * picks drawer items and reads back view text, stored records, the SELECT_PERSON preference, the
 * shadow AlarmManager's scheduled entries and the intents the activity starts. The private helpers
 * below only wrap view lookups and the preference read, so the assertions stay short. Tests that
 * change list or sort preferences write them before the activity is started, because the list is
 * checked straight after launch.
 */
package com.fenmemex.medremindplus;

import static com.fenmemex.medremindplus.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

/** Jobs 2 to 8 and 20: what ActivityMain's drawer and lists do. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each click on the name bar flips the drawer menu between the profile entries and the normal
     * items, so every call has to match the state the test expects to be in next.
     */
    private static void toggleProfiles(ActivityMain main) {
        main.findViewById(R.id.lLayoutName).performClick();
    }

    private static String heading(ActivityMain main) {
        return ((TextView) main.findViewById(R.id.textViewHeading)).getText().toString();
    }

    private static RecyclerView list(ActivityMain main) {
        return main.findViewById(R.id.records_list);
    }

    /**
     * Reads the selected person's id from the default shared preferences and falls back to 0 when
     * the key is absent.
     */
    private static int selected() {
        return PreferenceManager.getDefaultSharedPreferences(app()).getInt("SELECT_PERSON", 0);
    }

    @Test
    public void profilesAddSwitchAndDelete() {
        // Bob, added second, is the person shown at launch, and his one alarm is scheduled before
        // the activity starts so that its cancellation on delete can be checked at the end.
        int ann = person("Ann");
        int bob = person("Bob");
        Ticket med = ticket(bob, "medicine", "Aspirin", "pain");
        Alarm alarm = alarm(bob, med.getTicketID(), at(1, 8, 0), 1, 0);
        CommonMethods.AlarmStart(app(), alarm, bob);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ActivityMain main = startMain();
        assertEquals("Bob", heading(main));
        // There is one row, for Bob's single ticket.
        assertEquals(1, rows(list(main)).size());

        toggleProfiles(main);
        Menu menu = drawerMenu(main);
        // With two people, profile slots 0 and 1 carry their names in the order they were added,
        // and slot 2 stays hidden.
        assertEquals("Ann", menu.findItem(R.id.menu_profile0).getTitle().toString());
        assertEquals("Bob", menu.findItem(R.id.menu_profile1).getTitle().toString());
        assertTrue(menu.findItem(R.id.menu_profile1).isVisible());
        assertFalse(menu.findItem(R.id.menu_profile2).isVisible());

        // Choosing slot 0 stores Ann's id as SELECT_PERSON and swaps the heading, and the list
        // empties because Ann has no tickets; the schedules item is present in the drawer menu
        // again afterwards.
        pick(main, R.id.menu_profile0);
        assertEquals(ann, selected());
        assertEquals("Ann", heading(main));
        assertEquals(0, rows(list(main)).size());
        assertNotNull(drawerMenu(main).findItem(R.id.menu_schedules));

        toggleProfiles(main);
        pick(main, R.id.menu_add);
        // Adding creates a third person at index 2, selects that person and shows the default
        // PersonName string as the heading.
        assertEquals(3, db().getArrayListPerson().size());
        assertEquals(db().getArrayListPerson().get(2).getPersonID(), selected());
        assertEquals(main.getString(R.string.PersonName), heading(main));

        // Ten at most: the eleventh is refused with toast3.
        for (int i = 3; i < 10; i++) person("P" + i);
        // The loop adds seven people directly, indices 3 to 9, which brings the count to ten, so
        // this add is refused with toast3 and the count stays at ten.
        toggleProfiles(main);
        pick(main, R.id.menu_add);
        assertEquals(10, db().getArrayListPerson().size());
        assertEquals(main.getString(R.string.toast3), ShadowToast.getTextOfLatestToast());

        // Delete Bob: a confirm, his active alarm stops, the first person is selected.
        // The refused add leaves the profile list open.
        pick(main, R.id.menu_profile1);
        // Bob is still in slot 1 because Ann and Bob were the first two people added.
        assertEquals(bob, selected());
        // Delete is reached from the profile list, reopened while Bob's details page is on screen.
        pick(main, R.id.menu_detail);
        toggleProfiles(main);
        pick(main, R.id.menu_delete);
        // The negative button only dismisses the confirm, so Bob is still stored.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(db().getPerson(bob));
        toggleProfiles(main);
        pick(main, R.id.menu_delete);
        yes();
        assertNull(db().getPerson(bob));
        // Ten people minus Bob leaves nine, and Ann, the first person, becomes selected and fills
        // both the heading and the name field.
        assertEquals(9, db().getArrayListPerson().size());
        assertEquals(ann, selected());
        assertEquals("Ann", heading(main));
        assertEquals("Ann", ((EditText) main.findViewById(R.id.editTextPersonName)).getText().toString());
        // The alarm that AlarmStart scheduled for Bob is no longer held by the shadow
        // AlarmManager.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void detailsAreStoredBySaveAndByLeaving() {
        int id = person("Ann");
        // A controller is kept instead of using startMain so that the lifecycle can be driven
        // later in the test.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        pick(main, R.id.menu_detail);
        assertEquals("Ann", ((EditText) main.findViewById(R.id.editTextPersonName)).getText().toString());
        // Fields and values are paired by index, so the two arrays must keep the same length and
        // order.
        int[] fields = {R.id.editTextPersonName, R.id.editTextPersonID, R.id.editTextPersonAddress,
                R.id.editTextPhone, R.id.editTextEmail, R.id.editTextDetails};
        String[] values = {"Anna", "X1", "Main St 1", "555", "a@b.c", "allergic"};
        for (int i = 0; i < fields.length; i++) ((EditText) main.findViewById(fields[i])).setText(values[i]);
        // Save writes all six fields to the stored person, updates the heading and leaves the
        // floating menu button visible.
        main.findViewById(R.id.save_button).performClick();
        Person p = db().getPerson(id);
        assertEquals("Anna", p.getStringPersonName());
        assertEquals("X1", p.getStringPersonSocialID());
        assertEquals("Main St 1", p.getStringAddress());
        assertEquals("555", p.getStringPhone());
        assertEquals("a@b.c", p.getStringEmail());
        assertEquals("allergic", p.getStringDetails());
        assertEquals("Anna", heading(main));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.fab_menu_button).getVisibility());

        // Another app in front and back again: the typed text stays, and is stored.
        ((EditText) main.findViewById(R.id.editTextPhone)).setText("666");
        // The app goes to the background and comes back: the unsaved 666 must still be in the view
        // and must also have been written to storage. idle runs posted work before the check.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("666", ((EditText) main.findViewById(R.id.editTextPhone)).getText().toString());
        assertEquals("666", db().getPerson(id).getStringPhone());

        ((EditText) main.findViewById(R.id.editTextPhone)).setText("777");
        // Leaving the details page for the schedules list stores the edited phone as well, without
        // Save being pressed.
        pick(main, R.id.menu_schedules);
        assertEquals("777", db().getPerson(id).getStringPhone());
    }

    @Test
    public void overviewShowsTheDaysAlarmsByQuadrant() {
        int id = person("Ann");
        Ticket med = ticket(id, "medicine", "Aspirin", "");
        Ticket app = ticket(id, "appointment", "Dentist", "Dr Who");
        // Repeating every 12 hours from at(-3, 3, 0), this alarm gives the chosen day two entries,
        // one in the first range and one in the third.
        alarm(id, med.getTicketID(), at(-3, 3, 0), 0, 12);      // 03:00 and 15:00 every day
        alarm(id, app.getTicketID(), at(3, 20, 0), 1, 0);       // once, in three days
        alarm(id, app.getTicketID(), at(3, 6, 0), 1, 0);        // on a boundary: the second range
        alarm(id, app.getTicketID(), at(4, 0, 0), 1, 0);        // the next day: not listed
        // This alarm is switched off and stored again with appendAlarm, so the overview has to
        // skip it.
        Alarm off = alarm(id, med.getTicketID(), at(3, 9, 0), 1, 0);
        off.setActive(false);
        db().appendAlarm(id, off);
        ActivityMain main = startMain();
        pick(main, R.id.menu_overview);

        Calendar day = at(3, 0, 0);
        CalendarView calendar = main.findViewById(R.id.calendarView);
        // The date-change listener is private to the CalendarView's delegate, so it is read by
        // reflection and called directly, as a tap on the chosen day would call it.
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        // Each quadrant text gets a newline, the localized time and the ticket name for each alarm
        // it lists, so one alarm in a range gives exactly one line.
        String q1 = ((TextView) main.findViewById(R.id.overview1Q)).getText().toString();
        String q2 = ((TextView) main.findViewById(R.id.overview2Q)).getText().toString();
        String q3 = ((TextView) main.findViewById(R.id.overview3Q)).getText().toString();
        String q4 = ((TextView) main.findViewById(R.id.overview4Q)).getText().toString();
        // Expected: Aspirin at 03:00 in the first range, the 06:00 Dentist in the second and not
        // the first, Aspirin at 15:00 in the third and Dentist at 20:00 in the fourth; the
        // inactive 09:00 alarm and the next day's midnight alarm appear nowhere.
        assertEquals("\n" + CommonMethods.timeString(app(), at(3, 3, 0)) + " Aspirin", q1);
        assertEquals("\n" + CommonMethods.timeString(app(), at(3, 6, 0)) + " Dentist", q2);
        assertEquals("\n" + CommonMethods.timeString(app(), at(3, 15, 0)) + " Aspirin", q3);
        assertEquals("\n" + CommonMethods.timeString(app(), at(3, 20, 0)) + " Dentist", q4);
    }

    @Test
    public void schedulesListSortsOpensAndDeletes() {
        int id = person("Ann");
        // There is one ticket of each of the four types, and only Aspirin gets an alarm and a
        // pill, so deleting it shows what else is removed with it.
        Ticket med = ticket(id, "medicine", "Aspirin", "headache");
        ticket(id, "appointment", "Dentist", "Dr Who");
        ticket(id, "contact", "Clinic", "555-1");
        ticket(id, "investigation", "Blood test", "sugar");
        Alarm alarm = alarm(id, med.getTicketID(), at(1, 8, 0), 1, 0);
        CommonMethods.AlarmStart(app(), alarm, id);
        pill(id, med.getTicketID(), "Aspirin 100", 20, 1);
        // The alphabet sort is stored before launch, so the first list is already ordered.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("sort_type", "alphabet").apply();
        ActivityMain main = startMain();

        List<String> rows = rows(list(main));
        // Rows read name | detail and are ordered by name whatever their type.
        assertEquals(4, rows.size());
        assertEquals("Aspirin | headache", rows.get(0));
        assertEquals("Blood test | sugar", rows.get(1));
        assertEquals("Clinic | 555-1", rows.get(2));
        assertEquals("Dentist | Dr Who", rows.get(3));

        // Child 3 is Dentist, an appointment, which opens ActivityRecAdd with its type and
        // RequestType 1; child 2, the Clinic contact, opens ActivityConAdd instead.
        list(main).getChildAt(3).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityRecAdd.class.getName(), open.getComponent().getClassName());
        assertEquals("appointment", open.getStringExtra("TicketType"));
        assertEquals(1, open.getIntExtra("RequestType", 0));
        list(main).getChildAt(2).performClick();
        assertEquals(ActivityConAdd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A long press on Aspirin asks for confirmation, and yes removes the ticket together with
        // its alarm and pill, cancels the alarm scheduled earlier and leaves three rows.
        list(main).getChildAt(0).performLongClick();
        yes();
        assertNull(db().getTicket(id, med.getTicketID()));
        assertEquals(0, db().getPerson(id).getArrayListAlarm().size());
        assertEquals(0, db().getPerson(id).getArrayListPill().size());
        assertEquals(0, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(3, rows(list(main)).size());
    }

    @Test
    public void listTypeGridAndSortByType() {
        // With the grid list type and type sorting stored, the appointment named B is listed
        // before the medicine named A, so the order follows type and not name.
        int id = person("Ann");
        ticket(id, "medicine", "A", "");
        ticket(id, "appointment", "B", "");
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("list_type", "grid").putString("sort_type", "type").apply();
        ActivityMain main = startMain();
        assertTrue(list(main).getLayoutManager() instanceof GridLayoutManager);
        List<String> rows = rows(list(main));
        assertTrue(rows.get(0).startsWith("B"));
        assertTrue(rows.get(1).startsWith("A"));
    }

    @Test
    public void futureAlarmsAreLabelledAndOpenTheirTicket() {
        int id = person("Ann");
        Ticket med = ticket(id, "medicine", "Aspirin", "");
        Ticket inv = ticket(id, "investigation", "X-ray", "");
        alarm(id, inv.getTicketID(), at(1, 9, 30), 1, 0);
        // The interval alarm started at at(-2, 23, 59) with a 24-hour step next falls at at(0, 23,
        // 59), before the one-off at at(1, 9, 30), so it is the first row.
        alarm(id, med.getTicketID(), at(-2, 23, 59), 0, 24);
        ActivityMain main = startMain();
        pick(main, R.id.menu_future);

        List<String> rows = rows(list(main));
        // Each row holds the time, a day label, the ticket name and a label that joins the
        // repeat-kind string with the alarm string.
        String once = main.getString(R.string.arrNoRepeat) + " " + main.getString(R.string.alarm);
        String interval = main.getString(R.string.arrInterval) + " " + main.getString(R.string.alarm);
        assertEquals(CommonMethods.timeString(app(), at(0, 23, 59)) + " | " + main.getString(R.string.today)
                + "\nAspirin\n" + interval, rows.get(0));
        assertEquals(CommonMethods.timeString(app(), at(1, 9, 30)) + " | " + main.getString(R.string.tomorrow)
                + "\nX-ray\n" + once, rows.get(1));
        // Row 1, the X-ray alarm, opens its ticket with the investigation type and the ticket id
        // as extras.
        list(main).getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("investigation", open.getStringExtra("TicketType"));
        assertEquals(inv.getTicketID(), open.getIntExtra("ticketID", 0));
    }

    @Test
    public void historyAnswersMoveThePillStock() {
        int id = person("Ann");
        Ticket med = ticket(id, "medicine", "Aspirin", "");
        Pill pill = pill(id, med.getTicketID(), "Aspirin 100", 20, 2);
        // The missed entry is one hour old (3600000 ms) and the completed one two hours old, so
        // the missed entry is the newest.
        History missed = history(id, med, System.currentTimeMillis() - 3600000, false);
        history(id, med, System.currentTimeMillis() - 7200000, true);
        ActivityMain main = startMain();
        pick(main, R.id.menu_history);
        assertEquals(2, rows(list(main)).size());

        // The newest entry (the missed one) comes first; Missed on it changes nothing.
        list(main).getChildAt(0).performClick();
        // Missed, the negative button, on an entry that is already missed changes neither its
        // status nor the stock of 20.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(db().getHistory(id, missed.getHistoryID()).isBooleanStatus());
        assertEquals(20f, db().getPill(id, pill.getPillID()).getTotalAmount(), 0);
        list(main).getChildAt(0).performClick();
        // Yes marks it completed and takes one usage amount of 2 off the stock: 20 - 2 = 18.
        yes();
        assertTrue(db().getHistory(id, missed.getHistoryID()).isBooleanStatus());
        assertEquals(18f, db().getPill(id, pill.getPillID()).getTotalAmount(), 0);
        // The result is unused; the list is read again before the next click.
        rows(list(main));
        list(main).getChildAt(0).performClick();
        // Answering Missed on the now completed entry reverses both: the status turns false and
        // the stock goes back to 18 + 2 = 20.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(db().getHistory(id, missed.getHistoryID()).isBooleanStatus());
        assertEquals(20f, db().getPill(id, pill.getPillID()).getTotalAmount(), 0);

        rows(list(main));
        // A long press followed by yes deletes the missed entry and leaves one row.
        list(main).getChildAt(0).performLongClick();
        yes();
        assertNull(db().getHistory(id, missed.getHistoryID()));
        assertEquals(1, rows(list(main)).size());
    }

    @Test
    public void pillsListShowsStockAndOpensTheEditor() {
        int id = person("Ann");
        Ticket med = ticket(id, "medicine", "Aspirin", "");
        // Two pills sit on one ticket, and the list shows the usage and remaining amounts of each
        // with an mg unit.
        Pill pill = pill(id, med.getTicketID(), "Aspirin 100", 20, 2);
        pill(id, med.getTicketID(), "Zinc", 5, 1);
        ActivityMain main = startMain();
        pick(main, R.id.menu_pills);
        List<String> rows = rows(list(main));
        assertEquals(2, rows.size());
        assertTrue(rows.contains("Aspirin 100 | " + main.getString(R.string.usageAmount) + ": 2.0 mg\n"
                + main.getString(R.string.remainingAmount) + ": 20.0 mg"));
        // The order of the two pill rows is not asserted, so the Aspirin row is found by its
        // prefix before it is clicked.
        int row = rows.get(0).startsWith("Aspirin") ? 0 : 1;
        list(main).getChildAt(row).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The click opens ActivityPillAdd with RequestType 1 and the pill's id.
        assertEquals(ActivityPillAdd.class.getName(), open.getComponent().getClassName());
        assertEquals(pill.getPillID(), open.getIntExtra("pillID", 0));
        assertEquals(1, open.getIntExtra("RequestType", 0));
    }

    @Test
    public void shareAboutHelpPrivacySendTheirIntents() {
        person("Ann");
        ActivityMain main = startMain();
        // Share is wrapped in a chooser, and the inner ACTION_SEND text starts with the visit
        // string.
        pick(main, R.id.menu_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.visit)));
        // About, help and policy each start an http ACTION_VIEW, and afterwards the drawer is
        // closed.
        for (int item : new int[]{R.id.menu_about, R.id.menu_help, R.id.menu_policy}) {
            pick(main, item);
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http", view.getData().getScheme());
        }
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }
}
