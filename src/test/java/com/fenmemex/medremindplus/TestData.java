/*
 * Builds test records through the same PTDatabase calls the app uses, taking each ID from
 * CommonMethods, and drives the main screen for Robolectric tests. The record helpers take a
 * person ID, so person runs first, and alarm, pill and history also need a ticket ID or Ticket
 * from ticket. startMain, pick and answer drain the main looper afterwards so queued work finishes
 * before the caller checks anything.
 */
package com.fenmemex.medremindplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Test helper: data stored through PTDatabase as the app stores it, and screen helpers. */
final class TestData {

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static PTDatabase db() {
        // Each call makes a new PTDatabase over the application context; nothing is cached here.
        return new PTDatabase(app());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stored, selected person whose terms are already agreed to. */
    static int person(String name) {
        int id = CommonMethods.getNewPersonId(app());
        Person p = new Person(id);
        p.setStatus(true);
        p.PersonAddDetail(name, "ID-" + name, "", "", "", "");
        db().addPerson(p);
        // Selects the new person and clears FIRST_TIME, the same change that agreeing to the terms
        // makes in StartTest.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt("SELECT_PERSON", id).putBoolean("FIRST_TIME", false).apply();
        return id;
    }

    static Ticket ticket(int personId, String type, String name, String sub) {
        Ticket t = new Ticket(CommonMethods.getNewTicketId(app()), type, personId);
        long now = System.currentTimeMillis();
        // Any type other than the three listed is stored as a contact. The dated kinds end 30 days
        // after now: 86400000 ms is one day, so the end is now plus 2,592,000,000 ms.
        switch (type) {
            case "medicine": t.addMedDetail(name, sub, now, now + 86400000L * 30, ""); break;
            case "investigation": t.addInvDetail(name, sub, "", now, now + 86400000L * 30, ""); break;
            case "appointment": t.addAppDetail(name, sub, "", now, now + 86400000L * 30, ""); break;
            default: t.addContactDetail(name, sub, "", "", "", "");
        }
        db().addAppendTicket(personId, t);
        return t;
    }

    /** An active alarm of the given pattern (0 interval in hours, 1 once) at the given time. */
    static Alarm alarm(int personId, int ticketId, Calendar time, int pattern, long everyHours) {
        Alarm a = new Alarm(CommonMethods.getNewAlarmId(app()), ticketId, time.getTimeInMillis());
        // The first flag is pattern != 1, so pattern 0 gives true and pattern 1 gives false. All
        // seven day flags are on, and the end is the start time plus 30 days.
        a.addAlarmDetail(pattern != 1, true, 0, everyHours, pattern, new boolean[]{true, true, true, true, true, true, true},
                1, false, time.getTimeInMillis() + 86400000L * 30);
        db().addAppendAlarm(personId, a);
        return a;
    }

    static Pill pill(int personId, int ticketId, String name, float total, float usage) {
        Pill p = new Pill(CommonMethods.getNewPillId(app()), ticketId);
        p.addPillDetail(name, "brand", "reason", "", true, total, 10, 2, usage, "mg", "");
        db().addAppendPill(personId, p);
        return p;
    }

    static History history(int personId, Ticket t, long created, boolean done) {
        History h = new History(CommonMethods.getNewHistoryId(app()), t.getTicketID(), created);
        // Copies the ticket's name and type; done picks the status text, Completed or Missed.
        h.addHistoryDetail(t.getTicketName(), t.getTicketType(), created, done, true, done ? "Completed" : "Missed");
        db().addAppendHistory(personId, h);
        return h;
    }

    static Calendar at(int daysFromToday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // The day moves before the clock fields are set, so at(1, 8, 30) gives tomorrow at
        // 08:30:00.000 local time.
        c.add(Calendar.DATE, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static ActivityMain startMain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return main;
    }

    static android.view.Menu drawerMenu(ActivityMain main) {
        return ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps a drawer item of the main screen. */
    static void pick(ActivityMain main, int itemId) {
        // Runs the item's action as a tap would; the 0 passes no flags.
        drawerMenu(main).performIdentifierAction(itemId, 0);
        idle();
    }

    static void answer(int button) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may be a support or a framework AlertDialog, and each kind is cast to
        // its own class; any other dialog type fails the cast.
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(button).performClick();
        }
        idle();
    }

    static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The rows a RecyclerView shows, as "label | subtext". */
    static List<String> rows(RecyclerView list) {
        // Measuring and laying out at an exact 1080 by 20000 px makes the list create its child
        // rows; only rows within that area are read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.label)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.subtext)).getText());
        }
        return rows;
    }

    private TestData() {
    }
}
