/*
 * Exercises the record editors end to end under Robolectric: ActivityRecAdd for appointments,
 * investigations and medicines, ActivityConAdd for contacts and ActivityPillAdd for pills. An
 * editor is reached either from an add button on ActivityMain, whose started intent openFromMain
 * captures, or from a hand-built intent carrying ticketID, PersonID, RequestType 1 and TicketType,
 * which opens a stored record read-only until the first fab tap enables editing and a second tap
 * saves. Fields are filled, dialogs answered through ShadowDialog, and outcomes checked in the
 * database, the AlarmManager shadow, toasts and result intents. Rows added at run time are reached
 * through small numeric view ids.
 */
package com.fenmemex.medremindplus;

import static com.fenmemex.medremindplus.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 9 to 13: the ticket editors and the pill editor, opened from ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * Static so openFromMain can remember the intent it captured; the appointment test later
     * delivers the editor's result to ActivityMain against it.
     */
    private static Intent lastOpened;

    /** Presses an add button of the main screen and opens the editor it asks for. */
    private static <T extends Activity> T openFromMain(ActivityMain main, int button, Class<T> editor) {
        main.findViewById(button).performClick();
        // The add button must have started exactly this editor class; building from that intent
        // gives the editor the same extras ActivityMain put in.
        Intent intent = lastOpened = shadowOf(main).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> editor, int personId, int ticketId, String type) {
        // RequestType 1 with an existing ticketID reopens a stored record; the tests below show
        // such editors begin with their fields disabled.
        Intent intent = new Intent(app(), editor).putExtra("ticketID", ticketId).putExtra("PersonID", personId)
                .putExtra("RequestType", 1).putExtra("TicketType", type);
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void pickDate(View field, int year, int month, int day) {
        // The click opens a dialog fragment, so idling first lets it show before ShadowDialog
        // fetches it; month is zero-based as in Calendar.MONTH, and the positive button passes the
        // date to the listener that fills the field.
        field.performClick();
        idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTime(View field, int hour, int minute) {
        // Same pattern for times: the field's click opens the picker, the positive button delivers
        // hour and minute, and idling lets the field update.
        field.performClick();
        idle();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void fab(Activity a) {
        a.findViewById(R.id.fab).performClick();
        idle();
    }

    private static List<View> withText(View root, String text, List<View> found) {
        // Depth-first walk collecting every TextView whose text equals the given string; results
        // come in view-tree order, which the see-all link check relies on.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) withText(((ViewGroup) root).getChildAt(i), text, found);
        return found;
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void appointmentWithMonthlyAlarmIsCheckedStoredScheduledAndReopened() {
        int id = person("Ann");
        ticket(id, "contact", "Clinic", "555-1");
        ActivityMain main = startMain();
        ActivityRecAdd rec = openFromMain(main, R.id.app_button, ActivityRecAdd.class);
        // A new appointment starts editable with the newApp name, today's date as both start and
        // end, and the repeat options hidden until an alarm exists.
        assertEquals(app().getString(R.string.newApp), text(rec, R.id.editTextTicketName));
        assertTrue(rec.findViewById(R.id.editTextTicketName).isEnabled());
        String today = CommonMethods.dateString(app(), Calendar.getInstance());
        assertEquals(today, text(rec, R.id.editTextStartDate));
        assertEquals(today, text(rec, R.id.editTextEndDate));
        assertEquals(View.GONE, rec.findViewById(R.id.repeatLayout).getVisibility());

        Calendar start = at(2, 0, 0);
        Calendar end = at(200, 0, 0);
        pickDate(rec.findViewById(R.id.editTextStartDate), start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
        pickDate(rec.findViewById(R.id.editTextEndDate), end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE));
        assertEquals(CommonMethods.dateString(app(), start), text(rec, R.id.editTextStartDate));
        type(rec, R.id.editTextTicketName, "Dentist");
        type(rec, R.id.editTextAppPerson, "Dr Who");
        type(rec, R.id.editTextAppAddress, "High St");
        type(rec, R.id.editTextNotes, "bring x-ray");

        // Adding an alarm reveals the repeat options and a row whose time field has id 0 and
        // active checkbox id 10; the click on 10 turns it from unticked to ticked.
        rec.findViewById(R.id.buttonAddAlarm).performClick();
        assertEquals(View.VISIBLE, rec.findViewById(R.id.repeatLayout).getVisibility());
        pickTime(rec.findViewById(0), 9, 30);
        assertEquals(CommonMethods.timeString(app(), at(2, 9, 30)), text(rec, 0));
        rec.findViewById(10).performClick();
        assertTrue(((CheckBox) rec.findViewById(10)).isChecked());

        Spinner repeat = rec.findViewById(R.id.spinner_repeat);
        // Position 3 stores repeat pattern 3 with a day of the month, so the date field shows and
        // the interval field hides.
        repeat.setSelection(3);
        idle();
        assertEquals(View.VISIBLE, rec.findViewById(R.id.layoutDate).getVisibility());
        assertEquals(View.GONE, rec.findViewById(R.id.layoutInterval).getVisibility());
        assertEquals(rec.getResources().getStringArray(R.array.repeat_inst_array)[3], text(rec, R.id.textViewInstRepeat));
        // Day 32 is refused with toast6 and a non-number with toast1; neither save goes through,
        // so the person still has only the contact ticket.
        type(rec, R.id.editTextDateMonth, "32");
        fab(rec);
        assertEquals(app().getString(R.string.toast6), ShadowToast.getTextOfLatestToast());
        type(rec, R.id.editTextDateMonth, "x");
        fab(rec);
        assertEquals(app().getString(R.string.toast1), ShadowToast.getTextOfLatestToast());
        assertFalse(rec.isFinishing());
        assertEquals(1, db().getPerson(id).getArrayListTicket().size());

        // Day 15 saves; the new ticket follows the contact at index 1, and the next scheduled
        // trigger lands on the 15th at hour 9, matching the picked time.
        type(rec, R.id.editTextDateMonth, "15");
        fab(rec);
        assertTrue(rec.isFinishing());
        Ticket t = db().getPerson(id).getArrayListTicket().get(1);
        assertEquals("Dentist", t.getTicketName());
        assertEquals("Dr Who", t.getAppPerson());
        assertEquals("High St", t.getAppAddress());
        assertEquals("bring x-ray", t.getMedNotes());
        assertEquals(CommonMethods.dateString(app(), end), CommonMethods.dateString(app(), cal(t.getMedEnddate())));
        Alarm a = db().getPerson(id).getArrayListAlarm().get(0);
        assertTrue(a.isActive());
        assertEquals(3, a.getRepeatPattern());
        assertEquals(15, a.getDate());
        assertEquals(CommonMethods.timeString(app(), at(2, 9, 30)), CommonMethods.timeString(app(), cal(a.getAlarmTime())));
        long next = shadowOf(alarmManager()).getNextScheduledAlarm().triggerAtTime;
        assertEquals(15, cal(next).get(Calendar.DATE));
        assertEquals(9, cal(next).get(Calendar.HOUR_OF_DAY));

        // Delivering the editor's result to ActivityMain refreshes its list, whose first row reads
        // the name and then the person, separated by " | ".
        shadowOf(main).receiveResult(lastOpened, Activity.RESULT_OK, shadowOf(rec).getResultIntent());
        idle();
        // Newest first: the appointment saved after the contact heads the list.
        assertEquals("Dentist | Dr Who", rows(main.findViewById(R.id.records_list)).get(0));

        // Reopened: read-only with what was stored, until the fab is tapped.
        ActivityRecAdd again = open(ActivityRecAdd.class, id, t.getTicketID(), "appointment");
        assertEquals("Dentist", text(again, R.id.editTextTicketName));
        assertEquals("Dr Who", text(again, R.id.editTextAppPerson));
        assertEquals("15", text(again, R.id.editTextDateMonth));
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_repeat)).getSelectedItemPosition());
        assertFalse(again.findViewById(R.id.editTextTicketName).isEnabled());
        // The alarm row's fields are disabled along with the rest until the fab enables editing;
        // that first tap does not finish the editor.
        assertFalse(again.findViewById(0).isEnabled());
        fab(again);
        assertTrue(again.findViewById(R.id.editTextTicketName).isEnabled());
        assertFalse(again.isFinishing());

        // Unticked, the alarm is stored inactive and its broadcast is cancelled.
        again.findViewById(10).performClick();
        fab(again);
        assertFalse(db().getPerson(id).getArrayListAlarm().get(0).isActive());
        assertEquals(0, shadowOf(alarmManager()).getScheduledAlarms().size());
    }

    /**
     * Turns stored epoch milliseconds into a Calendar in the default time zone so dates and times
     * can be compared as shown strings.
     */
    private static Calendar cal(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    @Test
    public void investigationIntervalAndWeekdayChecks() {
        int id = person("Ann");
        ActivityMain main = startMain();
        ActivityRecAdd rec = openFromMain(main, R.id.inv_button, ActivityRecAdd.class);
        assertEquals(app().getString(R.string.newInv), text(rec, R.id.editTextTicketName));
        type(rec, R.id.editTextInvReason, "sugar");
        // Two alarm rows are added but only the first (checkbox 10) is ticked, so both are stored
        // and just one is scheduled; the default repeat shows index 0 of the instruction array.
        rec.findViewById(R.id.buttonAddAlarm).performClick();
        rec.findViewById(R.id.buttonAddAlarm).performClick();
        rec.findViewById(10).performClick();
        idle();
        assertEquals(rec.getResources().getStringArray(R.array.repeat_inst_array)[0], text(rec, R.id.textViewInstRepeat));
        // An interval of "abc" is refused with toast1 and 0 with toast5, and the editor stays
        // open.
        type(rec, R.id.editTextFreqVal, "abc");
        fab(rec);
        assertEquals(app().getString(R.string.toast1), ShadowToast.getTextOfLatestToast());
        type(rec, R.id.editTextFreqVal, "0");
        fab(rec);
        assertEquals(app().getString(R.string.toast5), ShadowToast.getTextOfLatestToast());
        assertFalse(rec.isFinishing());

        ((Spinner) rec.findViewById(R.id.spinner_repeat)).setSelection(2);
        idle();
        // Weekly repeat (pattern 2) shows the weekday boxes; with Sunday unticked the first alarm
        // stores days[0] false, and the second alarm also stores pattern 2 and a ticked Monday
        // slot, so these settings reach the second row too.
        assertEquals(View.VISIBLE, rec.findViewById(R.id.layoutWeek).getVisibility());
        rec.findViewById(R.id.checkBox1).performClick();   // no Sundays
        fab(rec);
        assertTrue(rec.isFinishing());
        Ticket t = db().getPerson(id).getArrayListTicket().get(0);
        assertEquals("investigation", t.getTicketType());
        assertEquals("sugar", t.getInvReason());
        List<Alarm> alarms = db().getPerson(id).getArrayListAlarm();
        assertEquals(2, alarms.size());
        assertFalse(alarms.get(0).getDays()[0]);
        assertTrue(alarms.get(1).getDays()[1]);
        assertEquals(2, alarms.get(1).getRepeatPattern());
        assertTrue(alarms.get(0).isActive());
        assertFalse(alarms.get(1).isActive());
        assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());

        // A stored alarm without days takes the weekdays from the checkboxes.
        Ticket old = ticket(id, "investigation", "Blood", "");
        // Built directly with null days and stored, then reopened: after the first fab enables
        // editing, switching to weekly and saving must fill a seven-entry day array from the
        // weekday boxes.
        Alarm bare = new Alarm(CommonMethods.getNewAlarmId(app()), old.getTicketID(), at(1, 8, 0).getTimeInMillis());
        bare.addAlarmDetail(true, true, 0, 1, 0, null, 1, false, at(30, 0, 0).getTimeInMillis());
        db().addAppendAlarm(id, bare);
        ActivityRecAdd again = open(ActivityRecAdd.class, id, old.getTicketID(), "investigation");
        fab(again);
        ((Spinner) again.findViewById(R.id.spinner_repeat)).setSelection(2);
        idle();
        fab(again);
        assertTrue(again.isFinishing());
        Alarm weekly = db().getAlarm(id, bare.getAlarmID());
        assertEquals(2, weekly.getRepeatPattern());
        assertEquals(7, weekly.getDays().length);
    }

    @Test
    public void medicinePillsHistoryAndSeeAllLinks() {
        int id = person("Ann");
        ActivityMain main = startMain();
        // First pill row ids are name 20, usage 30, unit 40 and pill button 50; the second row's
        // ids are one higher, and 111 removes it.
        ActivityRecAdd rec = openFromMain(main, R.id.med_button, ActivityRecAdd.class);
        type(rec, R.id.editTextTicketName, "Aspirin");
        type(rec, R.id.editTextSymptoms, "headache");
        rec.findViewById(R.id.buttonAddPill).performClick();
        rec.findViewById(R.id.buttonAddPill).performClick();
        type(rec, 20, "Aspirin 100");
        type(rec, 30, "2");
        type(rec, 40, "mg");
        type(rec, 21, "Vitamin");
        type(rec, 31, "lots");
        rec.findViewById(51).performClick();
        // The usage "lots" in the second row blocks both its pill button and saving with toast4,
        // and nothing is started.
        assertEquals(app().getString(R.string.toast4), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rec).getNextStartedActivity());
        fab(rec);
        assertEquals(app().getString(R.string.toast4), ShadowToast.getTextOfLatestToast());
        assertFalse(rec.isFinishing());
        // Removing that row drops the only invalid value, so later saves go through.
        rec.findViewById(111).performClick();              // remove the second pill

        // The pill button hands the row to ActivityPillAdd and takes its values back.
        rec.findViewById(50).performClick();
        Intent toPill = shadowOf(rec).getNextStartedActivity();
        assertEquals("Aspirin 100", toPill.getStringExtra("pillname"));
        // The row's name and usage travel as extras, usage as a float.
        assertEquals(2f, toPill.getFloatExtra("pillusage", 0), 0);
        ActivityPillAdd pillAdd = Robolectric.buildActivity(ActivityPillAdd.class, toPill).setup().get();
        assertEquals("Aspirin 100", text(pillAdd, R.id.editPillName));
        // The pill editor also opens read-only; the first fab enables it, and the second, after
        // total 30, usage 1.5 and refill 5, finishes with a result that puts 1.5 back into usage
        // field 30.
        fab(pillAdd);
        type(pillAdd, R.id.editPillTotal, "30");
        type(pillAdd, R.id.editPillUsage, "1.5");
        type(pillAdd, R.id.editPillRefill, "5");
        fab(pillAdd);
        assertTrue(pillAdd.isFinishing());
        shadowOf(rec).receiveResult(toPill, Activity.RESULT_OK, shadowOf(pillAdd).getResultIntent());
        assertEquals("1.5", text(rec, 30));

        // A history row ticked done takes one dose from the stock; its date and time come from
        // the pickers. A second row is removed again.
        rec.findViewById(R.id.buttonAddHis).performClick();
        Calendar taken = at(-1, 7, 45);
        // First history row ids are date 160, time 70 and done status 80; the second row's remove
        // button 121 takes away its view 151 as well.
        pickDate(rec.findViewById(160), taken.get(Calendar.YEAR), taken.get(Calendar.MONTH), taken.get(Calendar.DATE));
        pickTime(rec.findViewById(70), 7, 45);
        assertEquals(CommonMethods.dateString(app(), taken), text(rec, 160));
        rec.findViewById(R.id.buttonAddHis).performClick();
        rec.findViewById(121).performClick();
        assertNull(rec.findViewById(151));
        rec.findViewById(80).performClick();
        assertEquals(app().getString(R.string.completed), text(rec, 80));
        fab(rec);
        assertTrue(rec.isFinishing());
        Person p = db().getPerson(id);
        assertEquals("headache", p.getArrayListTicket().get(0).getMedSymp());
        assertEquals(1, p.getArrayListPill().size());
        // Ticking done shows string completed and, on save, takes one dose off the stock: 30 minus
        // 1.5 gives 28.5; the history's created time matches the picked date and time to within
        // 999 ms.
        assertEquals(28.5f, p.getArrayListPill().get(0).getTotalAmount(), 0.001);
        assertEquals(5f, p.getArrayListPill().get(0).getRefill(), 0);
        assertEquals(1, p.getArrayListHistory().size());
        assertTrue(p.getArrayListHistory().get(0).isBooleanStatus());
        assertEquals(taken.getTimeInMillis(), p.getArrayListHistory().get(0).getLongCreated(), 999);

        // Reopened: unticking puts the dose back; the see-all links open the ticket's lists.
        int ticketId = p.getArrayListTicket().get(0).getTicketID();
        // After enabling edit, unticking the history row and saving returns the dose, 28.5 plus
        // 1.5 giving 30, and stores the status false.
        ActivityRecAdd again = open(ActivityRecAdd.class, id, ticketId, "medicine");
        assertEquals("Aspirin 100", text(again, 20));
        fab(again);
        again.findViewById(80).performClick();
        fab(again);
        assertEquals(30f, db().getPerson(id).getArrayListPill().get(0).getTotalAmount(), 0.001);
        assertFalse(db().getPerson(id).getArrayListHistory().get(0).isBooleanStatus());

        ActivityRecAdd links = open(ActivityRecAdd.class, id, ticketId, "medicine");
        List<String> opened = new ArrayList<>();
        // Each see-all link, found by its text, must start an activity for this ticket; the order
        // of pill, alarm and history lists follows the view tree.
        for (View link : withText(links.getWindow().getDecorView(), app().getString(R.string.seeAll), new ArrayList<>())) {
            link.performClick();
            Intent i = shadowOf(links).getNextStartedActivity();
            assertEquals(ticketId, i.getIntExtra("ticketID", 0));
            opened.add(i.getComponent().getShortClassName());
        }
        assertEquals("[.ActivityPill, .ActivityAlarm, .ActivityHistory]", opened.toString());
    }

    @Test
    public void contactIsAddedThenEditedInPlace() {
        int id = person("Ann");
        ActivityMain main = startMain();
        // A new contact is editable at once; saving stores type contact with the typed fields.
        ActivityConAdd con = openFromMain(main, R.id.con_button, ActivityConAdd.class);
        assertTrue(con.findViewById(R.id.editTextTicketName).isEnabled());
        type(con, R.id.editTextTicketName, "Clinic");
        type(con, R.id.editTextContPhone1, "555-1");
        type(con, R.id.editTextContPhone2, "555-2");
        type(con, R.id.editTextContEmail, "c@d.e");
        type(con, R.id.editTextContAddress, "Main St");
        type(con, R.id.editTextNotes, "open 9-5");
        fab(con);
        assertTrue(con.isFinishing());
        Ticket t = db().getPerson(id).getArrayListTicket().get(0);
        assertEquals("contact", t.getTicketType());
        assertEquals("555-2", t.getContPhone2());
        assertEquals("c@d.e", t.getContEmail());

        ActivityConAdd again = open(ActivityConAdd.class, id, t.getTicketID(), "contact");
        assertEquals("open 9-5", text(again, R.id.editTextNotes));
        assertEquals("Main St", text(again, R.id.editTextContAddress));
        assertFalse(again.findViewById(R.id.editTextContPhone1).isEnabled());
        // First fab unlocks, second saves; the phone changes while the ticket count stays 1, so
        // the edit replaces the ticket rather than adding one.
        fab(again);
        type(again, R.id.editTextContPhone1, "555-9");
        fab(again);
        assertEquals(1, db().getPerson(id).getArrayListTicket().size());
        assertEquals("555-9", db().getPerson(id).getArrayListTicket().get(0).getContPhone1());
    }

    @Test
    public void pillEditorChecksNumbersAndKeepsAPicture() throws Exception {
        int id = person("Ann");
        Ticket med = ticket(id, "medicine", "Aspirin", "");
        Pill pill = pill(id, med.getTicketID(), "Aspirin 100", 20, 2);
        Intent intent = new Intent(app(), ActivityPillAdd.class).putExtra("pillID", pill.getPillID())
                .putExtra("PersonID", id).putExtra("RequestType", 1);
        ActivityController<ActivityPillAdd> controller = Robolectric.buildActivity(ActivityPillAdd.class, intent).setup();
        ActivityPillAdd pa = controller.get();
        // Stored numbers are shown through float formatting, so 20 appears as "20.0"; fields start
        // disabled until the fab.
        assertEquals("20.0", text(pa, R.id.editPillTotal));
        assertEquals("brand", text(pa, R.id.editTPillBrand));
        assertFalse(pa.findViewById(R.id.editPillTotal).isEnabled());
        fab(pa);
        // A non-numeric maximum keeps the editor open; 8 and a strength are then accepted.
        type(pa, R.id.editPillMax, "many");
        fab(pa);
        assertFalse(pa.isFinishing());
        type(pa, R.id.editPillMax, "8");
        type(pa, R.id.editPillStrength, "100mg");

        // Gallery: write access for the picture file is asked first; a 600x400 picture is scaled
        // to fit 256x256.
        pa.findViewById(R.id.button_pill_image).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        // Item 1 of the image dialog is the gallery, which first asks for write access; only after
        // the grant does a chooser start.
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertEquals(write, shadowOf(pa).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(write);
        pa.onRequestPermissionsResult(shadowOf(pa).getLastRequestedPermission().requestCode,
                new String[]{write}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(pa).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picture = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(pa.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(pa).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        Bitmap shown = ((BitmapDrawable) ((ImageView) pa.findViewById(R.id.imagePillView)).getDrawable()).getBitmap();
        // The 600x400 picture is scaled by 256/600 to fit 256x256, so its height becomes 400 ×
        // 256/600 ≈ 170.7, shown as 170.
        assertEquals(256, shown.getWidth());
        assertEquals(170, shown.getHeight());

        // Saving keeps the picture as a non-empty file whose name is the pill id followed by .jpg.
        fab(pa);
        assertTrue(pa.isFinishing());
        Pill stored = db().getPill(id, pill.getPillID());
        assertEquals(8f, stored.getMaxAmount(), 0);
        assertEquals("100mg", stored.getStrength());
        assertTrue(stored.getPhotoPath().endsWith(pill.getPillID() + ".jpg"));
        assertTrue(new File(stored.getPhotoPath()).length() > 0);

        // Camera: its bitmap is shown as it comes.
        ActivityPillAdd cam = Robolectric.buildActivity(ActivityPillAdd.class, intent).setup().get();
        fab(cam);
        cam.findViewById(R.id.button_pill_image).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        // Item 0 is the camera: ACTION_IMAGE_CAPTURE starts at once, and the bitmap returned in
        // the data extra is set on the image view as the same object, unscaled.
        Intent capture = shadowOf(cam).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertSame(photo, ((BitmapDrawable) ((ImageView) cam.findViewById(R.id.imagePillView)).getDrawable()).getBitmap());
    }
}
