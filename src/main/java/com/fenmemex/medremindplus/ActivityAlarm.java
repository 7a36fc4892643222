package com.fenmemex.medremindplus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 ***********************************************************************************************
 * This is not a normal activity. This activity has the same fragment as ActivityHistory
 * which shows a list of future alarms.
 ***********************************************************************************************
 */
public class ActivityAlarm extends AppCompatActivity implements FragmentRecords.OnFragmentInteractionListener
{
    //------------------------------------------------------------------------------------------
    /**
     * ON ACTIVITY CREATION
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate() so the views are inflated with it; any
        // value other than "light", including the default "dark", keeps the manifest theme.
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = appPreferences.getString("theme", "dark");
        if (theme.equals("light")) {setTheme(R.style.AppThemeLightNoActionBar);}
        super.onCreate(savedInstanceState);
        //--------------------------------------------------------------------
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_alarm);
        //--------------------------------------------------------------------
        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // Up button
        actionBar.setTitle(R.string.futureAlarms);
        //--------------------------------------------------------------------
        // Variables
        int ticketId = extras.getInt("ticketID", 0);
        // Extra keys are case-sensitive ("ticketID" vs "PersonID"); a missing key gives 0.
        int personId = extras.getInt("PersonID", 0);
        //--------------------------------------------------------------------
        // List Fragment
        if(savedInstanceState==null)
        {
            // 2 = Future Alarms
            Fragment fragment = FragmentRecords.newInstance(2,personId,ticketId);
            // Added only on first creation. After recreation the fragment manager restores the
            // fragment tagged "alarm", and adding it again would stack a second copy in
            // alarmListFrame.
            getSupportFragmentManager().beginTransaction().add(R.id.alarmListFrame,fragment,"alarm").commit();
        }
    }
    //==========================================================================================
    /**
     * ON FRAGMENT INTERACTION
     * Not used by this activity.
     * @param type String
     * @param id int
     * @param action String
     */
    @Override
    public void onFragmentInteraction(String type, int id, String action)
    {
    }
    //------------------------------------------------------------------------------------------
    /**
     * ON RESUME
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }
    //------------------------------------------------------------------------------------------
    /**
     * This method handles the back press action on the toolbar.
     * @param item MenuItem
     * @return Boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // android.R.id.home is the Up arrow enabled above; it behaves exactly like the hardware
        // Back key.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }
/// END OF MAIN CLASS
}
