/*
 * Exercises the alarm side of the app under Robolectric: how CommonMethods schedules each repeat
 * pattern, how AlarmReceiver builds its notification and opens ActivityNotification, how that
 * screen records and answers history entries, how ActivityTimeReset shifts stored alarms and how
 * the home-screen widget lists upcoming times. Scheduled alarms are matched to stored ones through
 * the request code of each PendingIntent read from the shadow AlarmManager. Reminder screens are
 * opened either from the intent the receiver started or from one built by fired with the same
 * three extras. Several tests chain screens, so later assertions depend on the history entries
 * that earlier steps left behind.
 */
package com.fenmemex.medremindplus;

import static com.fenmemex.medremindplus.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** Jobs 14 to 16 and 21: alarms ring, the reminder screen, resetting alarms, the widget. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the scheduled alarm whose PendingIntent request code equals the alarm id, or null
     * when there is none; the tests rely on this id mapping to check both scheduling and
     * cancellation.
     */
    private static ShadowAlarmManager.ScheduledAlarm scheduled(int alarmId) {
        for (ShadowAlarmManager.ScheduledAlarm s : alarms().getScheduledAlarms())
            if (shadowOf(s.operation).getRequestCode() == alarmId) return s;
        return null;
    }

    /**
     * Dereferences the match without a null check, so it is called only for alarms that are
     * expected to be scheduled.
     */
    private static long next(int alarmId) {
        return scheduled(alarmId).triggerAtTime;
    }

    /**
     * Because it is declared in this class, this method hides the statically imported
     * TestData.alarm of any arity, which is why the other tests call that one by its class name.
     */
    private static Alarm alarm(int personId, int ticketId, Calendar time, int pattern, int unit, long every,
                               boolean[] days, int date, boolean last) {
        // Each alarm takes a fresh id from getNewAlarmId and passes its repeat settings straight
        // to addAlarmDetail; the first flag is true for every pattern except 1, the pattern the
        // one-off alarms below use.
        Alarm a = new Alarm(CommonMethods.getNewAlarmId(app()), ticketId, time.getTimeInMillis());
        a.addAlarmDetail(pattern != 1, true, unit, every, pattern, days, date, last, 0);
        db().addAppendAlarm(personId, a);
        return a;
    }

    @Test
    public void alarmStartSchedulesTheNextTimeOfEachPattern() {
        int id = person("Ann");
        int t = ticket(id, "medicine", "Aspirin", "").getTicketID();
        boolean[] all = {true, true, true, true, true, true, true};
        // Steps of two from offset -5 give -3, -1 and then 1, the first future time expected
        // below.
        Alarm everyTwoDays = alarm(id, t, at(-5, 8, 0), 0, 1, 2, all, 1, false);
        // Steps of seven from -20 give -13, -6 and then 1.
        Alarm everyWeek = alarm(id, t, at(-20, 7, 0), 0, 2, 1, all, 1, false);
        boolean[] one = new boolean[7];
        // Only the weekday of at(3, 0, 0) is flagged, with DAY_OF_WEEK shifted to a 0-based index,
        // so the next match is expected on that day.
        one[at(3, 0, 0).get(Calendar.DAY_OF_WEEK) - 1] = true;
        Alarm weekday = alarm(id, t, at(-1, 6, 15), 2, 0, 1, one, 1, false);
        Calendar in5 = at(5, 10, 0);
        // The date is copied from in5, so the month-day alarm is expected then; lastDay sets last
        // instead and is expected on the month's final day.
        Alarm monthDay = alarm(id, t, at(-40, 10, 0), 3, 0, 1, all, in5.get(Calendar.DATE), false);
        Alarm lastDay = alarm(id, t, at(-40, 10, 0), 3, 0, 1, all, 1, true);
        Alarm oncePast = alarm(id, t, at(-1, 10, 0), 1, 0, 1, all, 1, false);
        Alarm onceAhead = alarm(id, t, at(2, 10, 0), 1, 0, 1, all, 1, false);

        // One call schedules the stored alarms, and the expectations below are then read per alarm
        // id.
        CommonMethods.AllAlarmStart(app());
        assertEquals(at(1, 8, 0).getTimeInMillis(), next(everyTwoDays.getAlarmID()));
        assertEquals(at(1, 7, 0).getTimeInMillis(), next(everyWeek.getAlarmID()));
        // The weekday, month-day and last-day results are compared within 999 ms, while the others
        // must match exactly.
        assertEquals(at(3, 6, 15).getTimeInMillis(), next(weekday.getAlarmID()), 999);
        assertEquals(in5.getTimeInMillis(), next(monthDay.getAlarmID()), 999);
        Calendar last = at(0, 10, 0);
        last.set(Calendar.DATE, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(last.getTimeInMillis(), next(lastDay.getAlarmID()), 999);
        assertEquals(at(2, 10, 0).getTimeInMillis(), next(onceAhead.getAlarmID()));
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled(onceAhead.getAlarmID()).type);

        // A one-off in the past is not scheduled, warns and is stored inactive.
        assertNull(scheduled(oncePast.getAlarmID()));
        assertEquals(app().getString(R.string.toast2), ShadowToast.getTextOfLatestToast());
        assertFalse(db().getAlarm(id, oncePast.getAlarmID()).isActive());
        assertTrue(db().getAlarm(id, onceAhead.getAlarmID()).isActive());

        // Of seven alarms, oncePast was never scheduled and onceAhead is now cancelled, which
        // leaves five.
        CommonMethods.AlarmStop(app(), onceAhead.getAlarmID(), id);
        assertNull(scheduled(onceAhead.getAlarmID()));
        assertEquals(5, alarms().getScheduledAlarms().size());
    }

    @Test
    public void receiverPostsTheNotificationWithTheSettingsAndOpensTheReminder() {
        int id = person("Ann");
        int t = ticket(id, "medicine", "Aspirin", "").getTicketID();
        Alarm a = TestData.alarm(id, t, at(1, 8, 0), 1, 0);
        // Sound off, long vibration, red light and persistent alerts are stored before scheduling
        // and before the receiver runs.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("checkboxSound", false)
                .putString("PrefVib", "Long").putString("PrefLight", "Red").putBoolean("checkboxPersist", true).apply();
        CommonMethods.AlarmStart(app(), a, id);
        // The receiver is handed the intent saved in the scheduled PendingIntent, the same one
        // AlarmManager would deliver.
        Intent fired = shadowOf(scheduled(a.getAlarmID()).operation).getSavedIntent();

        new AlarmReceiver().onReceive(app(), fired);
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals(app().getString(R.string.appName), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app().getString(R.string.msg6), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Long gives the pattern 0, 200, 1500, 200; with sound off, neither a sound nor
        // DEFAULT_SOUND is set, and persist adds FLAG_INSISTENT.
        assertTrue(Arrays.equals(new long[]{0, 200, 1500, 200}, n.vibrate));
        assertEquals(Color.RED, n.ledARGB);
        assertNull(n.sound);
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        // The receiver also starts ActivityNotification, carrying the alarm id, the person id and
        // the alarm time.
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityNotification.class.getName(), open.getComponent().getClassName());
        assertEquals(a.getAlarmID(), open.getIntExtra("ID", 0));
        assertEquals(id, open.getIntExtra("PERSONID", 0));
        assertEquals(at(1, 8, 0).getTimeInMillis(), open.getLongExtra("ALARMTIMEMIL", 0));
        // Its alarm deleted meanwhile, the reminder has nothing to record and closes.
        db().deleteAlarm(id, a.getAlarmID());
        // The alarm is deleted before the screen is created, so the screen finishes at once and
        // writes no history.
        assertTrue(Robolectric.buildActivity(ActivityNotification.class, open).setup().get().isFinishing());
        assertTrue(db().getPerson(id).getArrayListHistory().isEmpty());

        // Defaults: sound, vibration and light all from the system.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().apply();
        // After the preferences are cleared, the same intent yields DEFAULT_SOUND, DEFAULT_VIBRATE
        // and DEFAULT_LIGHTS and no FLAG_INSISTENT.
        new AlarmReceiver().onReceive(app(), fired);
        n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
    }

    /**
     * Builds the intent the receiver would start, so a reminder screen can be opened for any alarm
     * and time without a broadcast.
     */
    private static Intent fired(int personId, Alarm a, long time) {
        return new Intent(app(), ActivityNotification.class).putExtra("ID", a.getAlarmID())
                .putExtra("PERSONID", personId).putExtra("ALARMTIMEMIL", time);
    }

    private static String textOf(ActivityNotification screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void reminderScreenAnswersEveryUnansweredEntry() {
        int ann = person("Ann");
        Ticket aspirin = ticket(ann, "medicine", "Aspirin", "");
        Pill pill = pill(ann, aspirin.getTicketID(), "Aspirin 100", 2.5f, 1);    // refill at 2
        Alarm daily = TestData.alarm(ann, aspirin.getTicketID(), at(-1, 8, 0), 0, 24);
        int bob = person("Bob");
        Ticket dentist = ticket(bob, "appointment", "Dentist", "");
        // Bob's one-off alarm is opened first, so his entry is still unanswered when Ann's alarm
        // fires.
        Alarm once = TestData.alarm(bob, dentist.getTicketID(), at(0, 0, 1), 1, 0);

        // Bob's alarm fired earlier and was left unanswered.
        ActivityNotification first = Robolectric.buildActivity(ActivityNotification.class,
                fired(bob, once, once.getAlarmTime())).setup().get();
        // Opening the screen for a one-off alarm switches that alarm off and adds one unanswered
        // history entry.
        assertFalse(db().getAlarm(bob, once.getAlarmID()).isActive());
        History bobs = db().getPerson(bob).getArrayListHistory().get(0);
        assertFalse(bobs.isBooleanResponded());
        // Close finishes the screen without answering the entry.
        first.findViewById(R.id.imageView_close).performClick();
        assertTrue(first.isFinishing());

        // Now Ann's fires: both entries are listed, Ann's marked new; her alarm is rescheduled.
        long annTime = at(0, 8, 0).getTimeInMillis();
        // The screen for Ann creates her entry with the passed time as its created time.
        ActivityNotification screen = Robolectric.buildActivity(ActivityNotification.class, fired(ann, daily, annTime)).setup().get();
        History anns = db().getPerson(ann).getArrayListHistory().get(0);
        assertEquals(annTime, anns.getLongCreated());
        // Row views take their ids from the history id plus a fixed offset: 7000000 for the person
        // name, 8000000 for the ticket name and 9000000 for the label. The clicks use 2000000 for
        // missed, 3000000 for snooze, 4000000 for taken and 5000000 for more. With two entries the
        // table holds twelve children.
        assertEquals(12, ((LinearLayout) screen.findViewById(R.id.table_Notif)).getChildCount());
        assertEquals("Ann", textOf(screen, anns.getHistoryID() + 7000000));
        assertEquals("Aspirin", textOf(screen, anns.getHistoryID() + 8000000));
        assertEquals(app().getString(R.string.newAlarm), textOf(screen, anns.getHistoryID() + 9000000));
        assertEquals("Bob", textOf(screen, bobs.getHistoryID() + 7000000));
        // Here accept-all is shown while two entries are listed and hidden once only one remains.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutAcceptAll).getVisibility());
        // The daily alarm is rescheduled 24 hours later.
        assertEquals(at(1, 8, 0).getTimeInMillis(), next(daily.getAlarmID()));

        // Taken: completed, one dose off the stock, refill warning.
        screen.findViewById(anns.getHistoryID() + 4000000).performClick();
        assertTrue(db().getHistory(ann, anns.getHistoryID()).isBooleanStatus());
        // One dose of 1 off 2.5 leaves 1.5, low enough for the refill toast that names the pill.
        assertEquals(1.5f, db().getPill(ann, pill.getPillID()).getTotalAmount(), 0);
        assertEquals("Aspirin 100 " + app().getString(R.string.refillRemind), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutAcceptAll).getVisibility());

        // Snooze Bob's for 10 minutes: a new broadcast, and the entry stays.
        screen.findViewById(bobs.getHistoryID() + 3000000).performClick();
        idle();
        // The snooze list offers five choices, and item 2 is the one this test expects to mean 10
        // minutes.
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, choose.getListView().getCount());
        long before = System.currentTimeMillis();
        choose.getListView().performItemClick(null, 2, 2);
        idle();
        // The snooze alarm is picked out by its SNOOZED extra of 1.
        ShadowAlarmManager.ScheduledAlarm snooze = null;
        for (ShadowAlarmManager.ScheduledAlarm s : alarms().getScheduledAlarms())
            if (shadowOf(s.operation).getSavedIntent().getIntExtra("SNOOZED", 0) == 1) snooze = s;
        // Its trigger must fall 600000 ms after the time read before the click, within 2000 ms,
        // and it carries the history id; the entry's comment becomes the snoozed string and its
        // row stays on screen.
        assertEquals(10 * 60000, snooze.triggerAtTime - before, 2000);
        assertEquals(bobs.getHistoryID(), shadowOf(snooze.operation).getSavedIntent().getIntExtra("HISTORYID", 0));
        assertEquals(app().getString(R.string.snoozed), db().getHistory(bob, bobs.getHistoryID()).getHistoryComments());
        assertNotNull(screen.findViewById(bobs.getHistoryID() + 7000000));
        // When it rings, the screen reopens on Bob's entry, labelled snoozed.
        new AlarmReceiver().onReceive(app(), shadowOf(snooze.operation).getSavedIntent());
        // Firing the snooze intent through the receiver starts a screen that stays open and labels
        // Bob's entry with the snoozed string instead of newAlarm.
        ActivityNotification rung = Robolectric.buildActivity(ActivityNotification.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        assertFalse(rung.isFinishing());
        assertEquals(app().getString(R.string.snoozed), textOf(rung, bobs.getHistoryID() + 9000000));

        // More opens the ticket; missed answers the last entry and the screen closes.
        screen.findViewById(bobs.getHistoryID() + 5000000).performClick();
        // More starts an activity for Bob's Dentist ticket, with its id and the appointment type.
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals(dentist.getTicketID(), more.getIntExtra("ticketID", 0));
        assertEquals("appointment", more.getStringExtra("TicketType"));
        // Missed on the last remaining entry marks it responded with status false, and then the
        // screen finishes.
        screen.findViewById(bobs.getHistoryID() + 2000000).performClick();
        History missed = db().getHistory(bob, bobs.getHistoryID());
        assertTrue(missed.isBooleanResponded());
        assertFalse(missed.isBooleanStatus());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void acceptAllAndCancelAll() {
        int ann = person("Ann");
        Ticket med = ticket(ann, "medicine", "Aspirin", "");
        Pill pill = pill(ann, med.getTicketID(), "Aspirin 100", 10, 1);
        Alarm a = TestData.alarm(ann, med.getTicketID(), at(-1, 8, 0), 0, 24);
        // The first screen, for the earlier time, is left unanswered, so the second screen lists
        // two entries.
        Robolectric.buildActivity(ActivityNotification.class, fired(ann, a, at(-1, 8, 0).getTimeInMillis())).setup();
        ActivityNotification screen = Robolectric.buildActivity(ActivityNotification.class,
                fired(ann, a, at(0, 8, 0).getTimeInMillis())).setup().get();
        ((LinearLayout) screen.findViewById(R.id.layoutAcceptAll)).getChildAt(1).performClick();
        // Child 1 of the accept-all bar completes each entry, takes one dose per entry off the
        // stock (10 - 2 = 8) and closes the screen.
        for (History h : db().getPerson(ann).getArrayListHistory()) assertTrue(h.isBooleanStatus());
        assertEquals(8f, db().getPill(ann, pill.getPillID()).getTotalAmount(), 0);
        assertTrue(screen.isFinishing());

        // A third firing adds a third entry, index 2 in the history list; child 0 cancels all,
        // which marks that entry responded but missed and leaves the stock at 8.
        ActivityNotification again = Robolectric.buildActivity(ActivityNotification.class,
                fired(ann, a, at(1, 8, 0).getTimeInMillis())).setup().get();
        View cancelAll = ((LinearLayout) again.findViewById(R.id.layoutAcceptAll)).getChildAt(0);
        cancelAll.performClick();
        History last = db().getPerson(ann).getArrayListHistory().get(2);
        assertTrue(last.isBooleanResponded());
        assertFalse(last.isBooleanStatus());
        assertEquals(8f, db().getPill(ann, pill.getPillID()).getTotalAmount(), 0);
    }

    @Test
    public void resetShiftsEveryAlarm() {
        int ann = person("Ann");
        int t = ticket(ann, "medicine", "Aspirin", "").getTicketID();
        Alarm a = TestData.alarm(ann, t, at(1, 8, 0), 1, 0);
        // This alarm is stored switched off, so the reset must shift its time without scheduling
        // it.
        Alarm off = TestData.alarm(ann, t, at(2, 9, 0), 1, 0);
        off.setActive(false);
        db().appendAlarm(ann, off);
        CommonMethods.AllAlarmStart(app());
        ActivityTimeReset reset = Robolectric.buildActivity(ActivityTimeReset.class).setup().get();
        ((EditText) reset.findViewById(R.id.editTextResetHour)).setText("x");
        // A non-numeric hour makes the increment show notsuccess, after which the field reads 1.
        reset.findViewById(R.id.buttonHourInc).performClick();
        assertEquals(app().getString(R.string.notsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((EditText) reset.findViewById(R.id.editTextResetHour)).getText().toString());
        // Thirty-one minute increments and one decrement leave 30 minutes, so the shift is one
        // hour thirty: at(1, 8, 0) becomes at(1, 9, 30) and at(2, 9, 0) becomes at(2, 10, 30).
        for (int i = 0; i < 31; i++) reset.findViewById(R.id.buttonMntInc).performClick();
        reset.findViewById(R.id.buttonMntDec).performClick();

        reset.findViewById(R.id.buttonReset).performClick();
        idle();
        // Negative on the confirm leaves the stored time unchanged.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(a.getAlarmTime(), db().getAlarm(ann, a.getAlarmID()).getAlarmTime());
        reset.findViewById(R.id.buttonReset).performClick();
        idle();
        // Yes applies the shift to both alarms, closes the screen and schedules only the active
        // alarm, at its new time.
        yes();
        assertTrue(reset.isFinishing());
        assertEquals(at(1, 9, 30).getTimeInMillis(), db().getAlarm(ann, a.getAlarmID()).getAlarmTime());
        assertEquals(at(2, 10, 30).getTimeInMillis(), db().getAlarm(ann, off.getAlarmID()).getAlarmTime());
        assertEquals(at(1, 9, 30).getTimeInMillis(), next(a.getAlarmID()));
        assertNull(scheduled(off.getAlarmID()));

        ActivityTimeReset cancel = Robolectric.buildActivity(ActivityTimeReset.class).setup().get();
        cancel.findViewById(R.id.buttonHourInc).performClick();
        // Cancel closes the screen without applying the pending hour increment.
        cancel.findViewById(R.id.buttonResetCancel).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(at(1, 9, 30).getTimeInMillis(), db().getAlarm(ann, a.getAlarmID()).getAlarmTime());
    }

    @Test
    public void widgetShowsTheNextFiveTimesAndRefreshes() {
        int ann = person("Ann");
        int bob = person("Bob");
        Ticket asp = ticket(ann, "medicine", "Aspirin", "");
        Ticket den = ticket(bob, "appointment", "Dentist", "");
        // Ann's daily alarm, started the day before, next falls at at(0, 23, 58), a minute ahead
        // of Bob's one-off, so it fills the first slot.
        TestData.alarm(ann, asp.getTicketID(), at(-1, 23, 58), 0, 24);
        TestData.alarm(bob, den.getTicketID(), at(0, 23, 59), 1, 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int widget = widgets.createWidget(MedWidgetProvider.class, R.layout.widget_layout);
        // The view is read straight after createWidget, and each slot shows the time, the person's
        // name with 's and the ticket name.
        View view = widgets.getViewFor(widget);
        assertEquals(CommonMethods.timeString(app(), at(0, 23, 58)) + " Ann's Aspirin",
                ((TextView) view.findViewById(R.id.widupdate1)).getText().toString());
        assertEquals(CommonMethods.timeString(app(), at(0, 23, 59)) + " Bob's Dentist",
                ((TextView) view.findViewById(R.id.widupdate2)).getText().toString());
        // With only two upcoming alarms, the third slot is empty.
        assertEquals("", ((TextView) view.findViewById(R.id.widupdate3)).getText().toString());

        TestData.alarm(bob, den.getTicketID(), at(0, 23, 57), 1, 0);
        // After an earlier one-off is added for Bob, the refresh button rebuilds the slots, and
        // the view is fetched again before it is read.
        view.findViewById(R.id.widbutton1).performClick();
        idle();
        view = widgets.getViewFor(widget);
        assertEquals(CommonMethods.timeString(app(), at(0, 23, 57)) + " Bob's Dentist",
                ((TextView) view.findViewById(R.id.widupdate1)).getText().toString());

        // Tapping the heading starts ActivityMain.
        view.findViewById(R.id.widhead).performClick();
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
    }
}
