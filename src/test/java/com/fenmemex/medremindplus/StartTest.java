/*
 * Checks the first launch of ActivityMain through Robolectric: the terms dialog shows, one default
 * person named from a string resource is stored and shown as the heading, the schedules fragment
 * is attached, and timezone and theme preferences are written. Agreeing clears FIRST_TIME, and a
 * second launch adds neither a person nor a dialog. Choosing Exit finishes the activity and leaves
 * the flag unset. Stored data that cannot be parsed survives a launch unchanged.
 */
package com.fenmemex.medremindplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the launcher opens ActivityMain with the terms, a default person and the Schedules list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTermsAndDefaultPerson() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());

        // A fresh PTDatabase over the activity reads what the launch stored.
        PTDatabase db = new PTDatabase(activity);
        assertEquals(1, db.getArrayListPerson().size());
        String name = activity.getString(R.string.PersonName);
        assertEquals(name, db.getArrayListPerson().get(0).getStringPersonName());
        assertEquals(name, ((TextView) activity.findViewById(R.id.textViewHeading)).getText().toString());
        // Found by the tag the activity gives the Schedules fragment.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("schedules"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertNotNull(prefs.getString("timezone", null));
        assertEquals("dark", prefs.getString("theme", null));

        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's handler and anything it posts run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(prefs.getBoolean("FIRST_TIME", true));

        // The next launch shows no terms and keeps the same person.
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(1, new PTDatabase(again).getArrayListPerson().size());
        // Still the first dialog, so the second launch created none.
        assertSame(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void launchKeepsStoredDataThatFailsToParse() {
        // The array is left unclosed, so parsing it fails.
        String broken = "[{\"PersonID\":7,\"stringPersonName\":\"Ann\"";
        new PTDatabase(RuntimeEnvironment.getApplication()).saveStringJsontoSharedPreferences(broken);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Identical text proves the launch did not replace the unreadable data with a default
        // person.
        assertEquals(broken, new PTDatabase(activity).getStringJsonfromSharedPreferences());
    }

    @Test
    public void exitOnTermsClosesTheApp() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // True even with a default of true, so declining did not record agreement.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("FIRST_TIME", true));
    }
}
