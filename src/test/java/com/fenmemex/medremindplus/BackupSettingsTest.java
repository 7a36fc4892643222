/*
 * Drives ActivityMain's drawer entries for settings, backup export and backup import under
 * Robolectric, then checks what each leaves in shared preferences, the backup file, the database,
 * scheduled alarms and posted notifications. Each test seeds data through the TestData helpers,
 * starts ActivityMain, picks a menu item and builds whichever activity that item started from the
 * captured intent. Export and import meet at the file returned by exported(), so the @Before rule
 * that puts the public Download folder inside the storage root is what lets the import browser,
 * which starts at the root, reach that file.
 */
package com.fenmemex.medremindplus;

import static com.fenmemex.medremindplus.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 17 to 19: settings, export backup and import backup, from ActivityMain's drawer. */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingsTest {

    /** As on a device, the public folders (Download) lie in the storage root. */
    @Before
    public void storageLikeADevice() {
        // The import test browses from the storage root and expects the Download folder among its
        // entries, and export writes below that same folder, so both depend on this mapping.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsAreStoredUnderTheKeysTheAppReads() {
        int id = person("Ann");
        Ticket t = ticket(id, "medicine", "Aspirin", "");
        ActivityMain main = startMain();
        pick(main, R.id.menu_settings);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), open.getComponent().getClassName());
        // The activity is built from the captured intent, and the ListPreference and
        // CheckBoxPreference setters below persist their values, which is how later screens and
        // AlarmReceiver see them.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, open).setup().get();
        ((ListPreference) settings.findPreference("theme")).setValue("light");
        ((ListPreference) settings.findPreference("list_type")).setValue("stagger");
        ((ListPreference) settings.findPreference("sort_type")).setValue("modified");
        ((ListPreference) settings.findPreference("PrefLight")).setValue("Blue");
        ((CheckBoxPreference) settings.findPreference("checkboxVib")).setChecked(false);
        // The vibration choice offers exactly these three values, in this order.
        assertEquals(Arrays.asList("Default", "Long", "Short"),
                Arrays.asList(((ListPreference) settings.findPreference("PrefVib")).getEntryValues()));

        // A fresh ActivityMain reads the stored values on creation: theme "light" must give a
        // theme whose isLightTheme attribute is non-zero, and list_type "stagger" a staggered grid
        // for the record list.
        ActivityMain light = startMain();
        TypedValue isLight = new TypedValue();
        light.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, isLight, true);
        assertTrue(isLight.data != 0);
        assertTrue(((android.support.v7.widget.RecyclerView) light.findViewById(R.id.records_list)).getLayoutManager()
                instanceof StaggeredGridLayoutManager);

        Alarm a = TestData.alarm(id, t.getTicketID(), at(1, 8, 0), 1, 0);
        CommonMethods.AlarmStart(app(), a, id);
        // Rather than waiting for the alarm, the intent saved in the next scheduled PendingIntent
        // is handed straight to AlarmReceiver, which posts notification 101 using the settings
        // above: PrefLight "Blue" becomes Color.BLUE, and with checkboxVib off neither the default
        // vibration flag nor a vibrate pattern is set.
        new AlarmReceiver().onReceive(app(), shadowOf(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent());
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals(android.graphics.Color.BLUE, n.ledARGB);
        assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
        assertNull(n.vibrate);
    }

    /**
     * The one backup location the export and import assertions use: MedRemindPlus/backup.mrp under
     * the public Download folder.
     */
    private static File exported() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "MedRemindPlus/backup.mrp");
    }

    @Test
    public void exportWritesTheBackupAndSharesIt() throws Exception {
        int id = person("Ann");
        ticket(id, "contact", "Clinic", "555");
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        ActivityMain main = startMain();
        pick(main, R.id.menu_export_backup);
        // Export first asks for write access; a denied answer must leave no file behind.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(exported().exists());
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(exported().exists());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only after the shadow grants the permission and the result reports PERMISSION_GRANTED is
        // the backup written, its text equal to the database's JSON string, and shared through a
        // chooser wrapping an intent whose stream is the file's Uri.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(db().getStringJsonfromSharedPreferences(), new String(Files.readAllBytes(exported().toPath())));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(exported()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A second export replaces the first.
        person("Bob");
        // With the permission now held, the menu item exports at once and overwrites the earlier
        // file, which therefore contains the person added in between.
        pick(main, R.id.menu_export_backup);
        assertTrue(new String(Files.readAllBytes(exported().toPath())).contains("Bob"));
        // Cleared so that the null check at the end sees only what the failing export starts.
        shadowOf(main).clearNextStartedActivities();

        // A backup file that cannot be opened: told, and nothing is sent.
        exported().delete();
        exported().getParentFile().delete();
        // A plain file now sits where the MedRemindPlus folder should be, so the backup cannot be
        // created below it; export must show a toast starting with string file13 and start no
        // chooser.
        Files.write(exported().getParentFile().toPath(), "x".getBytes());
        pick(main, R.id.menu_export_backup);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.file13)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static List<String> shown(ActivityFileList files) {
        List<String> names = new ArrayList<>();
        // Returns the entries as the adapter holds them, in order, cast to String.
        for (int i = 0; i < files.getListAdapter().getCount(); i++) names.add((String) files.getListAdapter().getItem(i));
        return names;
    }

    private static void tap(ActivityFileList files, String name) {
        ListView list = files.getListView();
        int position = shown(files).indexOf(name);
        // Clicks the row holding the named entry and idles so the browser's reaction, such as
        // entering a folder or opening a dialog, has run before the next assertion.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void importBrowsesFiltersAndRestoresABackup() throws Exception {
        int ann = person("Ann");
        Ticket t = ticket(ann, "medicine", "Aspirin", "");
        TestData.alarm(ann, t.getTicketID(), at(1, 8, 0), 1, 0);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        ActivityMain main = startMain();
        // The backup taken here holds Ann, her Aspirin ticket and its alarm; the hidden folder,
        // Documents and notes.txt are added afterwards only to exercise the browser.
        pick(main, R.id.menu_export_backup);
        new File(Environment.getExternalStorageDirectory(), ".hidden").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Documents").mkdirs();
        Files.write(new File(exported().getParentFile(), "notes.txt").toPath(), "x".getBytes());

        // Later changes that the import takes back.
        db().deleteTicket(ann, t.getTicketID());
        main.findViewById(R.id.lLayoutName).performClick();
        pick(main, R.id.menu_add);
        pick(main, R.id.menu_detail);
        pick(main, R.id.menu_import_backup);
        // Import is started for a result; this same intent is reused below to build later file
        // lists and to hand the result back to ActivityMain.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityFileList files = Robolectric.buildActivity(ActivityFileList.class, open).setup().get();
        String root = Environment.getExternalStorageDirectory().toString();
        // The browser opens at the storage root, labels it with string file1 followed by the path,
        // and leaves out names that begin with a dot.
        assertEquals(app().getString(R.string.file1) + root, ((TextView) files.findViewById(R.id.textViewAddress)).getText().toString());
        assertFalse(shown(files).contains(".hidden"));
        assertTrue(shown(files).containsAll(Arrays.asList("Documents", downloads.getName())));

        ((EditText) files.findViewById(R.id.editTextSearchText)).setText("doc");
        // The search filter applies asynchronously, so the loop polls up to 50 times with 20 ms
        // sleeps, idling the main looper each time, until the Download entry is gone; "doc" keeps
        // "Documents", so the match ignores case.
        for (int i = 0; i < 50 && shown(files).contains(downloads.getName()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(Arrays.asList("Documents"), shown(files));
        ((EditText) files.findViewById(R.id.editTextSearchText)).setText("");
        for (int i = 0; i < 50 && shown(files).size() < 2; i++) {
            Thread.sleep(20);
            idle();
        }
        tap(files, "Documents");
        assertTrue(shown(files).isEmpty());
        // Back from the empty Documents folder returns to the root rather than finishing, so the
        // Download entry can be tapped next.
        files.onBackPressed();
        tap(files, downloads.getName());
        tap(files, "MedRemindPlus");
        assertEquals(Arrays.asList("backup.mrp", "notes.txt"), shown(files));
        tap(files, "notes.txt");
        // Tapping notes.txt, listed beside the backup, leaves the browser open; only the backup
        // tap below leads to a confirmation.
        assertFalse(files.isFinishing());

        tap(files, "backup.mrp");
        // Confirming the restore finishes the browser and replaces the data with the backup: one
        // person again, the deleted Aspirin ticket back and its single alarm scheduled anew.
        yes();
        assertTrue(files.isFinishing());
        assertEquals(1, db().getArrayListPerson().size());
        assertEquals("Aspirin", db().getPerson(ann).getArrayListTicket().get(0).getTicketName());
        assertEquals(1, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        Intent result = shadowOf(files).getResultIntent();
        assertEquals(app().getString(R.string.file4), result.getStringExtra("Result"));
        // The result carries string file4 under "Result"; handed to ActivityMain, it reloads the
        // restored person into the heading and the name field.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
        idle();
        assertEquals("Ann", ((TextView) main.findViewById(R.id.textViewHeading)).getText().toString());
        assertEquals("Ann", ((EditText) main.findViewById(R.id.editTextPersonName)).getText().toString());
        assertEquals(1, db().getArrayListPerson().size());

        // The backup gone before the confirm: the data and its alarms stay as they were.
        ActivityFileList gone = Robolectric.buildActivity(ActivityFileList.class, open).setup().get();
        tap(gone, downloads.getName());
        tap(gone, "MedRemindPlus");
        tap(gone, "backup.mrp");
        // The file is deleted between the tap and the confirmation, so the restore must fail with
        // the path followed by string file6 and leave both the data and the one scheduled alarm as
        // they were.
        assertTrue(exported().delete());
        yes();
        assertEquals(exported() + app().getString(R.string.file6), shadowOf(gone).getResultIntent().getStringExtra("Result"));
        assertEquals("Aspirin", db().getPerson(ann).getArrayListTicket().get(0).getTicketName());
        assertEquals(1, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        ActivityFileList exit = Robolectric.buildActivity(ActivityFileList.class, open).setup().get();
        // The exit button finishes the browser directly.
        exit.findViewById(R.id.buttonExit).performClick();
        assertTrue(exit.isFinishing());
    }
}
