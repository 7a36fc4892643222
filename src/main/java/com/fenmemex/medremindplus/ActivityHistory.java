package com.fenmemex.medremindplus;

import android.content.Context;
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
 * This is not a normal activity. This activity has the same fragment as ActivityAlarm
 * which shows a list of past records.
 ***********************************************************************************************
 */
public class ActivityHistory extends AppCompatActivity implements FragmentRecords.OnFragmentInteractionListener
{
    private Context context;
    private PTDatabase aPTDatabase;
    private int personId;
    //------------------------------------------------------------------------------------------
    /**
     * ON ACTIVITY CREATION
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = appPreferences.getString("theme", "dark");
        // The theme has to be set before super.onCreate() so the layout is inflated with it; any
        // value other than "light" keeps the manifest theme.
        if (theme.equals("light")) {setTheme(R.style.AppThemeLightNoActionBar);}
        super.onCreate(savedInstanceState);
        //--------------------------------------------------------------------
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_history);
        //--------------------------------------------------------------------
        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // Up button
        actionBar.setTitle(R.string.pastRecords);
        //--------------------------------------------------------------------
        // Variables
        int ticketId = extras.getInt("ticketID", 0);
        // Extra keys are case-sensitive ("ticketID" vs "PersonID"); a missing key gives 0.
        personId = extras.getInt("PersonID", 0);
        context = this;
        //--------------------------------------------------------------------
        // List Fragment
        if(savedInstanceState==null)
        {
            // 3 = History Records
            Fragment fragment = FragmentRecords.newInstance(3,personId,ticketId);
            // Added only on first creation, since the fragment manager restores it after
            // recreation. The "history" tag is how updateList() finds it again.
            getSupportFragmentManager().beginTransaction().add(R.id.hisListFrame,fragment,"history").commit();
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
        // The Up arrow behaves exactly like the hardware Back key.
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
    //------------------------------------------------------------------------------------
    /**
     * This method refreshes records list
     */
    private void updateList()
    {
        // The tag must match the one used when the fragment was added. This returns null before
        // that transaction has been committed.
        FragmentRecords hisFragment = (FragmentRecords) getSupportFragmentManager().findFragmentByTag("history");
        if(hisFragment!=null)
        {
            // The refresh is delegated to the fragment; nothing happens if it is not attached.
            hisFragment.updateList();
        }
    }
/// END OF MAIN CLASS
}
