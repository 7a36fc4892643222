/*
 * Shows the records list for one person and ticket in a FragmentRecords. The activity applies the
 * saved theme, sets a toolbar with an up arrow, and reads ticketID and PersonID from the intent,
 * each defaulting to 0. It adds the fragment only on first creation.
 */
package com.fenmemex.medremindplus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ActivityPill extends AppCompatActivity implements FragmentRecords.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = prefs.getString("theme", "dark");
        // The theme must be set before super.onCreate to take effect.
        if (theme.equals("light")) {
            setTheme(R.style.AppThemeLightNoActionBar);
        }
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_alarm);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.pills);

        int ticketID = extras.getInt("ticketID", 0);

        int personId = extras.getInt("PersonID", 0);

        // After recreation the fragment manager restores the fragment, so adding it again would
        // create a duplicate.
        if (savedInstanceState == null) {
            // Built through FragmentRecords.newInstance with 5, the person id and the ticket id.
            Fragment fragment = FragmentRecords.newInstance(5, personId, ticketID);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.alarmListFrame, fragment, "pill").commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Required by FragmentRecords.OnFragmentInteractionListener; fragment events are ignored here.
     */
    @Override
    public void onFragmentInteraction(String type, int id, String action) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);

        }
        return returnValue;
    }
}
