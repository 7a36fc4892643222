/*
 * Runs the app's main screen, which shows one content fragment at a time in content_frame and
 * tracks the active person through the SELECT_PERSON key in the default shared preferences.
 * onCreate applies the theme and shows the terms dialog on first launch. It also stores the
 * timezone once, resolves the active person through getActivePerson and adds the schedules list.
 * The drawer header switches the drawer between the main menu and a profile menu of persons.
 * Choosing, adding or deleting a person rewrites SELECT_PERSON and then calls getActivePerson and
 * reloadFragment. Fragment events arrive in onFragmentInteraction as type, id and action strings,
 * open edit activities or confirm deletions, and then call updateList. updateList and
 * reloadFragment find fragments by the tags set in onNavigationItemSelected, so those tag strings
 * must stay identical in all three places.
 */
package com.fenmemex.medremindplus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The fragment listener callbacks are handled by the single onFragmentInteraction override further
 * down, which dispatches on its type and action strings.
 */
public class ActivityMain extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentOverview.OnFragmentInteractionListener,
        FragmentDetail.OnFragmentInteractionListener,
        FragmentRecords.OnFragmentInteractionListener {

    /**
     * The request code passed to requestPermissions when exporting; onRequestPermissionsResult
     * matches on it to resume the export once the permission is granted.
     */
    private static final int REQUEST_WRITE_PERMISSION = 101;
    /**
     * The request code for the import path; it must differ from the write code so that
     * onRequestPermissionsResult can tell which action to resume.
     */
    private static final int REQUEST_READ_PERMISSION = 102;
    /**
     * Created in onCreate before getActivePerson runs; every read and write of persons, tickets,
     * alarms, pills and histories in this activity goes through it.
     */
    private PTDatabase aPTDatabase;
    private Context context;
    private DrawerLayout drawer;
    /**
     * The id of the person the screens show, kept equal to the SELECT_PERSON preference; it is
     * passed to every fragment factory and to every add or edit activity.
     */
    private int personId;
    /**
     * The Person object loaded by the last getActivePerson call; the ticket delete handlers read
     * their alarm and pill lists from this copy, not from a fresh database read.
     */
    private Person selectedPerson;
    /**
     * Only one of these buttons is shown at a time: the save button on the detail screen, the menu
     * button everywhere else.
     */
    private View menuButton, saveButton;
    private NavigationView navigationView;
    /**
     * This flag is true while the drawer shows the profile menu. The header click flips it, and
     * choosing, adding or deleting a person flips it back after the main menu is restored.
     */
    private boolean profToggle;
    private TextView textViewInfo, textViewName, textViewDetail;
    private ImageView imageViewKey;
    private CollapsingToolbarLayout appBarLayout;
    /**
     * This list runs parallel to personMenuItems and is rebuilt each time the profile menu opens:
     * the id at index i belongs to the menu item at index i.
     */
    ArrayList<Integer> arrayPersonIds;
    /**
     * Holds the profile menu items in the same order as arrayPersonIds, so indexOf(item) turns a
     * clicked item into a person id.
     */
    ArrayList<MenuItem> personMenuItems;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop around the app indexing
     * view action.
     */
    private GoogleApiClient client;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        //Set Theme
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it. Any stored value other than "light", including the default "dark", leaves
        // the activity's declared theme in place.
        String themeName = sharedPreferences.getString("theme", "dark");
        if(themeName.equals("light")) this.setTheme(R.style.AppThemeLightNoActionBar);
            super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.toolbar_layout);

        // The toolbar has to be installed as the support action bar before getSupportActionBar can
        // return it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setTitle(getString(R.string.appName));

        //Access Database
        context = this;
        // The database must exist before getActivePerson runs further down, because that method
        // reads and may insert persons.
        aPTDatabase = new PTDatabase(context);

        // First Time opening the app
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing FIRST_TIME key reads as true, so a fresh install shows the terms.
        // setDefaultValues with readAgain false writes only the defaults that are not already
        // stored.
        if (preferences.getBoolean("FIRST_TIME", true)) {
            PreferenceManager.setDefaultValues(context, R.xml.pref_general, false);
            PreferenceManager.setDefaultValues(context, R.xml.pref_notification, false);
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Agreeing clears FIRST_TIME so the terms dialog is not shown again;
                        // exiting finishes the activity and leaves the flag set, so the terms
                        // return on the next launch.
                        case DialogInterface.BUTTON_POSITIVE:
                            preferences.edit().putBoolean("FIRST_TIME", false).apply();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            finish();
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            finish();
                            break;
                    }
                }
            };
            // The dialog is not cancelable, so the user has to answer it; back or an outside touch
            // cannot dismiss it and leave FIRST_TIME unresolved.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.terms))
                    .setPositiveButton(getString(R.string.buttonAgree), dialogClickListener)
                    .setNegativeButton(getString(R.string.buttonExit), dialogClickListener)
                    .setCancelable(false)
                    .setTitle(getString(R.string.titleTerms))
                    .show();
        }

        //Store Timezone
        String oldTimezone = preferences.getString("timezone", null);
        // The timezone and offset are recorded only when no timezone has been stored yet; later
        // launches keep the first values.
        if (oldTimezone == null) {
            String newTimezone = TimeZone.getDefault().getID();
            long now = System.currentTimeMillis();
            // getOffset(now) gives the offset in milliseconds for this instant, including any
            // daylight saving in effect. For example, a zone five hours thirty minutes ahead of
            // UTC stores 19800000.
            long newTimeOffset = TimeZone.getDefault().getOffset(now);
            preferences.edit().putString("timezone", newTimezone).apply();
            preferences.edit().putLong("timeoffset", newTimeOffset).apply();
        }


        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer; syncState makes the icon
        // match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        assert drawer!= null;
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(ActivityMain.this);
        }
        textViewInfo = findViewById(R.id.textViewHeading);
        // Header view 0 holds the name, detail text, clickable bar and arrow icon; these must be
        // looked up before getActivePerson writes the person's name and social id into them.
        textViewName = navigationView.getHeaderView(0).findViewById(R.id.textViewName);
        textViewDetail = navigationView.getHeaderView(0).findViewById(R.id.textViewDetail);
        LinearLayout headingBar = navigationView.getHeaderView(0).findViewById(R.id.lLayoutName);
        imageViewKey = navigationView.getHeaderView(0).findViewById(R.id.imageKeyDirection);

        // This call sets personId and selectedPerson, which the initial schedules fragment, the
        // header click handler and all later handlers depend on.
        getActivePerson();

        headingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inflateMenu adds to whatever the menu already holds, so the menu is cleared
                // first to swap rather than stack the two menus.
                navigationView.getMenu().clear();

                // When opening the profile menu, person i in database order is written onto menu
                // item i by position. This relies on the menu holding at least as many items as
                // there are persons, and the menu_add case caps persons at 10 to match the ten
                // profile ids. With three persons, items 0 to 2 are made visible and titled, and
                // the remaining items are left as inflated.
                if (!profToggle) {
                    navigationView.inflateMenu(R.menu.activity_main_profile);
                    imageViewKey.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedUp));
                    ArrayList<Person> arrayPerson = aPTDatabase.getArrayListPerson();
                    arrayPersonIds = new ArrayList<>();
                    personMenuItems = new ArrayList<>();
                    for (int i = 0; i < arrayPerson.size(); i++) {
                        MenuItem item = navigationView.getMenu().getItem(i);
                        item.setVisible(true);
                        item.setTitle(arrayPerson.get(i).getStringPersonName());
                        personMenuItems.add(item);
                        arrayPersonIds.add(arrayPerson.get(i).getPersonID());
                    }
                } else {
                    // When returning to the main menu, the header text is refreshed from
                    // selectedPerson so that it shows the active person.
                    navigationView.inflateMenu(R.menu.activity_main_drawer);
                    imageViewKey.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedDown));
                    textViewName.setText(selectedPerson.getStringPersonName());
                    textViewDetail.setText(selectedPerson.getStringPersonSocialID());
                }
                profToggle = !profToggle;
            }
        });


        // Schedules fragment start
        if (savedInstanceState == null) {
            Fragment fragment = FragmentRecords.newInstance(1, personId, 0);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "schedules").commit();
        }
        appBarLayout.setTitle(getString(R.string.Schedules));

        saveButton = findViewById(R.id.save_button);
        menuButton = findViewById(R.id.fab_menu_button);
        // Saving runs save(), opens the drawer so the user can navigate away from the detail
        // screen, and swaps the save button back to the menu button.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                }
                assert saveButton != null;
                saveButton.setVisibility(View.GONE);
                assert menuButton != null;
                menuButton.setVisibility(View.VISIBLE);
            }
        });


        // The four add buttons pass codes 1 to 4 to onAddButton, which maps them to appointment,
        // contact, investigation and medicine.
        View appButton = findViewById(R.id.app_button);
        assert appButton != null;
        appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddButton(1);
            }
        });
        View conButton = findViewById(R.id.con_button);
        assert conButton != null;
        conButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddButton(2);
            }
        });
        View invButton = findViewById(R.id.inv_button);
        assert invButton != null;
        invButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddButton(3);
            }
        });
        View medButton = findViewById(R.id.med_button);
        assert medButton != null;
        medButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddButton(4);
            }
        });
        // App Indexing API client
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Resolves the active person from SELECT_PERSON, which defaults to 0, in three cases. With no
     * persons at all, it inserts a default person with placeholder name and id strings and stores
     * its id. When the stored id is not found, it falls back to the first person in the list and
     * stores that id. Otherwise it loads the stored person. For example, with persons 5 and 8 and
     * a stored id of 3, it selects 5 and writes 5 back. Every case updates the drawer header and
     * the heading text.
     */
    private void getActivePerson() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        personId = sharedPreferences.getInt("SELECT_PERSON", 0);
        if (aPTDatabase.getArrayListPerson() == null || aPTDatabase.getArrayListPerson().size() == 0) { //Insert default person
            personId = CommonMethods.getNewPersonId(context);
            selectedPerson = new Person(personId);
            selectedPerson.setStatus(true);
            selectedPerson.PersonAddDetail(getString(R.string.PersonName), getString(R.string.PersonID), "", "", "", "");
            aPTDatabase.addPerson(selectedPerson);
            textViewName.setText(selectedPerson.getStringPersonName());
            textViewDetail.setText(selectedPerson.getStringPersonSocialID());
            // Persisting the new id means the next launch and the next getActivePerson call find
            // this person through the third case.
            sharedPreferences.edit().putInt("SELECT_PERSON", personId).apply();
        } else if (aPTDatabase.getPerson(personId) == null && aPTDatabase.getArrayListPerson().size() > 0) {
            selectedPerson = aPTDatabase.getArrayListPerson().get(0);
            personId = selectedPerson.getPersonID();
            textViewName.setText(selectedPerson.getStringPersonName());
            textViewDetail.setText(selectedPerson.getStringPersonSocialID());
            sharedPreferences.edit().putInt("SELECT_PERSON", personId).apply();
        } else {
            selectedPerson = aPTDatabase.getPerson(personId);
            textViewName.setText(selectedPerson.getStringPersonName());
            textViewDetail.setText(selectedPerson.getStringPersonSocialID());
        }
        textViewInfo.setText(selectedPerson.getStringPersonName());
    }

    /**
     * Back closes an open drawer first and only leaves the activity when the drawer is already
     * shut.
     */
    @Override
    public void onBackPressed() {
        assert drawer != null;
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Only RESULT_OK triggers a refresh, so a cancelled add, edit or file pick leaves the screens
     * as they were. updateList also re-reads the active person before refreshing.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            updateList();
            // An import may drop the shown person; the screen then follows the person in the
            // heading.
            if (requestCode == CommonMethods.ACTIVITY_LIST_FILE_INTENT_REQUEST_CODE) {
                reloadFragment();
            }

            final String selectedFilePath = data.getExtras().getString("Result");
            if (selectedFilePath != null) {

            }
        }
    }

    /**
     * Every case falls through to closing the drawer and returning true, which marks the tapped
     * item as selected. For the delete case, the drawer closes while its confirmation dialog is
     * still open.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {

            // Each content entry replaces whatever is in content_frame and tags the new fragment
            // so that updateList and reloadFragment can find it. The FragmentRecords cases pass
            // type 1 for schedules, 2 for alarms, 3 for history and 5 for pills.
            case R.id.menu_overview: {
                Fragment fragment = FragmentOverview.newInstance(0, personId);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "overview").commit();
                appBarLayout.setTitle(getString(R.string.overview));
                if (saveButton != null) {
                    saveButton.setVisibility(View.GONE);
                }
                if (menuButton != null) {
                    menuButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            // The detail screen is the only one that shows the save button; its edits are applied
            // through save(), which the button calls.
            case R.id.menu_detail: {
                Fragment fragment = FragmentDetail.newInstance(0, personId);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "detail").commit();
                appBarLayout.setTitle(getString(R.string.Detail));
                if (saveButton != null) {
                    saveButton.setVisibility(View.VISIBLE);
                }
                if (menuButton != null) {menuButton.setVisibility(View.GONE);}
                break;
            }
            case R.id.menu_schedules: {
                Fragment fragment = FragmentRecords.newInstance(1, personId, 0);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "schedules").commit();
                appBarLayout.setTitle(getString(R.string.Schedules));
                if (saveButton != null) {
                    saveButton.setVisibility(View.GONE);
                }
                if (menuButton != null) {menuButton.setVisibility(View.VISIBLE);}
                break;
            }
            case R.id.menu_future: {
                Fragment fragment = FragmentRecords.newInstance(2, personId, 0);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "alarms").commit();
                appBarLayout.setTitle(getString(R.string.futureAlarms));
                if (saveButton != null) {saveButton.setVisibility(View.GONE);}
                if (menuButton != null) {menuButton.setVisibility(View.VISIBLE);}
                break;
            }
            case R.id.menu_history: {
                Fragment fragment = FragmentRecords.newInstance(3, personId, 0);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "histories").commit();
                appBarLayout.setTitle(getString(R.string.pastRecords));
                if (saveButton != null) {saveButton.setVisibility(View.GONE);}
                if (menuButton != null) {menuButton.setVisibility(View.VISIBLE);}
                break;
            }
            case R.id.menu_pills: {

                Fragment fragment = FragmentRecords.newInstance(5, personId, 0);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "pills").commit();
                appBarLayout.setTitle(getString(R.string.pills));
                if (saveButton != null) {saveButton.setVisibility(View.GONE);}
                if (menuButton != null) {menuButton.setVisibility(View.VISIBLE);}
                break;
            }
            case R.id.menu_import_backup: {
                // Storage permissions are granted at runtime only from API 23 on. If the
                // permission is missing, the import resumes in onRequestPermissionsResult after
                // the user grants it; on older versions it runs straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_READ_PERMISSION);
                    } else {
                        importFile();
                    }
                } else {
                    importFile();
                }
                break;
            }
            case R.id.menu_export_backup: {
                // Writing to shared storage follows the same runtime rule as import, and the
                // export resumes from onRequestPermissionsResult with REQUEST_WRITE_PERMISSION.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_PERMISSION);
                    } else {
                        exportFile();
                    }
                } else {
                    exportFile();
                }
                break;
            }
            // Settings and alarm reset run as separate activities; onResume calls updateList when
            // the user returns from them.
            case R.id.menu_settings: {
                Intent settingsActivity = new Intent(getBaseContext(), ActivitySettings.class);
                startActivity(settingsActivity);
                break;
            }
            case R.id.menu_reset_alarms: {
                Intent resetActivity = new Intent(getBaseContext(), ActivityTimeReset.class);
                startActivity(resetActivity);
                break;
            }
            // The share text is placed between two localized strings and sent through a chooser,
            // so the user picks the receiving app.
            case R.id.menu_share: {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = String.format("%s https://play.google.com/store/apps/details?id=com.fenmemex.medremindplus %s", getString(R.string.visit), getString(R.string.shareSubHeading));
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareHeading));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.file19)));
                break;
            }
            // The about, help and policy entries each open a fixed web page through an ACTION_VIEW
            // intent handled by the device's browser.
            case R.id.menu_about:{
                String urlcontact = "http://www.appmaker.example/contact-us";
                Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                contactIntent.setData(Uri.parse(urlcontact));
                startActivity(contactIntent);
                break;
            }
            case R.id.menu_help: {
                String urlhelp = "http://www.appmaker.example/products/medremind";
                Intent helpIntent = new Intent(Intent.ACTION_VIEW);
                helpIntent.setData(Uri.parse(urlhelp));
                startActivity(helpIntent);
                break;
            }
            case R.id.menu_policy: {
                String urlPolicy = "http://www.appmaker.example/privacy-policy";
                Intent policyIntent = new Intent(Intent.ACTION_VIEW);
                policyIntent.setData(Uri.parse(urlPolicy));
                startActivity(policyIntent);
                break;}
            // The ten profile ids share one handler. The clicked item's position in
            // personMenuItems picks the matching id from arrayPersonIds, which the header click
            // filled when it opened the profile menu.
            case R.id.menu_profile0:
            case R.id.menu_profile1:
            case R.id.menu_profile2:
            case R.id.menu_profile3:
            case R.id.menu_profile4:
            case R.id.menu_profile5:
            case R.id.menu_profile6:
            case R.id.menu_profile7:
            case R.id.menu_profile8:
            case R.id.menu_profile9: {
                personId = arrayPersonIds.get(personMenuItems.indexOf(item));
                // The choice is written to SELECT_PERSON before getActivePerson runs, because that
                // method reads the person id back from the preference.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SELECT_PERSON", personId).apply();
                getActivePerson();
                // Fragments are built with a person id, so they are recreated for the new person
                // instead of just refreshed.
                reloadFragment();
                imageViewKey.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedDown));
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.activity_main_drawer);
                // The profile menu was showing, so the flag was true; flipping it to false matches
                // the main menu just inflated.
                profToggle = !profToggle;
                break;
            }
            case R.id.menu_add: {
                // The cap of 10 persons matches the ten profile menu slots. With 10 persons
                // already stored, a toast is shown and nothing is added.
                if (aPTDatabase.getArrayListPerson()!=null && aPTDatabase.getArrayListPerson().size() >= 10) {
                    Toast.makeText(context, getString(R.string.toast3), Toast.LENGTH_LONG).show();
                } else {
                    // The new person is written with placeholder details and made active at once;
                    // the header then shows the placeholder name until the person's details are
                    // edited.
                    personId = CommonMethods.getNewPersonId(context);
                    selectedPerson = new Person(personId);
                    selectedPerson.setStatus(true);
                    selectedPerson.PersonAddDetail(getString(R.string.PersonName), getString(R.string.PersonID), "", "", "", "");
                    aPTDatabase.addPerson(selectedPerson);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SELECT_PERSON", personId).apply();
                    getActivePerson();
                    reloadFragment();
                    imageViewKey.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedDown));
                    navigationView.getMenu().clear();
                    navigationView.inflateMenu(R.menu.activity_main_drawer);
                    profToggle = !profToggle;
                }
                break;
            }
            // Deleting asks for confirmation first. Only the positive button acts, and the
            // negative button falls through the inner switch with no effect.
            case R.id.menu_delete: {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Active alarms are stopped before the person record is removed,
                                // while their ids can still be read from the database.
                                ArrayList<Alarm> arrayListAlarm = aPTDatabase.getPerson(personId).getArrayListAlarm();
                                if (arrayListAlarm != null) {
                                    for (int i = 0; i < arrayListAlarm.size(); i++) {
                                        if (arrayListAlarm.get(i).isActive()) {
                                            CommonMethods.AlarmStop(context, arrayListAlarm.get(i).getAlarmID(), personId);
                                        }
                                    }
                                }
                                // deletePerson returns the text shown in the toast.
                                final String result = aPTDatabase.deletePerson(personId);
                                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                                // The stored SELECT_PERSON id now points to a deleted person, so
                                // getActivePerson falls back to the first remaining person, or
                                // creates a default one when none are left.
                                getActivePerson();
                                reloadFragment();
                                imageViewKey.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedDown));
                                navigationView.getMenu().clear();
                                navigationView.inflateMenu(R.menu.activity_main_drawer);
                                profToggle = !profToggle;
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("\"" + aPTDatabase.getPerson(personId).getStringPersonName() + "\" " + getString(R.string.msg9))
                        .setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).show();

                break;
            }
        } // Switch Cases End
        assert drawer != null;
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * One permission is requested per call, so only the first grant result is checked. An empty
     * result array, for example from an interrupted request, or a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportFile();
                }
                break;
            case REQUEST_READ_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    importFile();
                }
                break;
        }
    }

    //IMPORT Section
    private void importFile() {
        // The file picker reports back through onActivityResult with this request code, which
        // makes that method rebuild the fragments after an import.
        Intent ActivityListFileIntent = new Intent(context, ActivityFileList.class);
        startActivityForResult(ActivityListFileIntent, CommonMethods.ACTIVITY_LIST_FILE_INTENT_REQUEST_CODE);
    }


    //EXPORT Section
    private void exportFile() {
        // The whole database is serialized to one JSON string and written as a single file.
        String dataString = aPTDatabase.getStringJsonfromSharedPreferences();

        File exportFile = null;
        File rootDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // When the public Downloads directory is not writable, no file is written and exportFile
        // stays null, which leads to the toast with the directory path below.
        if (rootDirectory.canWrite()) {
            // The resource string is appended directly to the absolute path, so it has to carry
            // its own leading separator.
            final File currentDirectory = new File(rootDirectory.getAbsolutePath() + getString(R.string.file10));
            // The result of mkdirs is not checked. If the directory cannot be created, opening the
            // stream throws FileNotFoundException, which is reported in a toast.
            currentDirectory.mkdirs();
            exportFile = new File(currentDirectory, getString(R.string.file11));

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(exportFile);
            } catch (FileNotFoundException e) {
                Toast.makeText(this, getString(R.string.file13) + e.toString(), Toast.LENGTH_LONG).show();
                return;
            }

            try {
                assert fileOutputStream != null;
                // getBytes() encodes with the platform default charset.
                fileOutputStream.write(dataString.getBytes());
                fileOutputStream.close();
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.file13) + e.toString(), Toast.LENGTH_LONG).show();
                return;
            }
        }


        // exportFile stays null when the Downloads directory is not writable; nothing is sent then.
        if (exportFile == null) {
            Toast.makeText(this, getString(R.string.file13) + rootDirectory, Toast.LENGTH_LONG).show();
            return;
        }
        // The written file is attached as a file URI to a send intent with recipient, subject and
        // body taken from string resources, and the user chooses the app through a chooser.
        Uri uri = Uri.fromFile(exportFile);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.file14)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.file15));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.file16));
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.setType(getString(R.string.file17));
        emailIntent.setType(getString(R.string.file18));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.file19)));
    }


    /**
     * Dispatches on the item type and then on the action. A "select" opens the matching editor
     * with RequestType 1 and request code 1, while onAddButton uses 0 for both when creating. A
     * "delete" asks for confirmation and then removes the item together with its dependent records
     * before refreshing.
     */
    @Override
    public void onFragmentInteraction(final String type, final int id, String action) {

        switch (type) {

            // Deleting a medicine removes every alarm tied to the ticket, stopping the active ones
            // first, then every pill tied to it, and finally the ticket itself.
            case "medicine": {
                switch (action) {
                    case "select": {
                        Intent AddIntent = new Intent(context, ActivityRecAdd.class);
                        AddIntent.putExtra("ticketID", id);
                        AddIntent.putExtra("PersonID", personId);
                        AddIntent.putExtra("RequestType", 1);
                        AddIntent.putExtra("TicketType", type);
                        startActivityForResult(AddIntent, 1);
                        break;
                    }
                    case "delete": {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ArrayList<Alarm> arrayListAlarm = null;
                                        ArrayList<Pill> arrayListPill = null;
                                        // The alarm and pill lists come from selectedPerson as
                                        // loaded by the last getActivePerson call; updateList
                                        // afterwards reloads it from the database.
                                        if (selectedPerson != null) {
                                            arrayListPill = selectedPerson.getArrayListPill();
                                            arrayListAlarm = selectedPerson.getArrayListAlarm();
                                        }
                                        if (arrayListAlarm != null) {
                                            for (int i = 0; i < arrayListAlarm.size(); i++) {
                                                if (arrayListAlarm.get(i).getTicketID() == id) {
                                                    if (arrayListAlarm.get(i).isActive()) {
                                                        CommonMethods.AlarmStop(context, arrayListAlarm.get(i).getAlarmID(), personId);
                                                    }
                                                    aPTDatabase.deleteAlarm(personId, arrayListAlarm.get(i).getAlarmID());
                                                }

                                            }
                                        }
                                        if (arrayListPill != null) {
                                            for (int i = 0; i < arrayListPill.size(); i++) {
                                                if (arrayListPill.get(i).getTicketID() == id) {
                                                    aPTDatabase.deletePill(personId, arrayListPill.get(i).getPillID());
                                                }
                                            }
                                        }
                                        aPTDatabase.deleteTicket(personId, id);
                                        updateList();
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(getString(R.string.msg1))
                                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
                        break;
                    }
                }
                break;
            }case "appointment":
            case "investigation": {
                        switch (action) {
                            case "select": {
                                Intent AddIntent = new Intent(context, ActivityRecAdd.class);
                                AddIntent.putExtra("ticketID", id);
                                AddIntent.putExtra("PersonID", personId);
                                AddIntent.putExtra("RequestType", 1);
                                AddIntent.putExtra("TicketType", type);
                                startActivityForResult(AddIntent, 1);
                                break;
                            }
                            case "delete": {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ArrayList<Alarm> arrayListAlarm = null;
                                                if (selectedPerson != null) {
                                                    arrayListAlarm = selectedPerson.getArrayListAlarm();
                                                }
                                                if (arrayListAlarm != null) {
                                                    for (int i = 0; i < arrayListAlarm.size(); i++) {
                                                        if (arrayListAlarm.get(i).getTicketID() == id) {
                                                            if (arrayListAlarm.get(i).isActive()) {
                                                                CommonMethods.AlarmStop(context, arrayListAlarm.get(i).getAlarmID(), personId);
                                                            }
                                                            aPTDatabase.deleteAlarm(personId, arrayListAlarm.get(i).getAlarmID());
                                                        }
                                                    }
                                                }

                                                aPTDatabase.deleteTicket(personId, id);
                                                updateList();
                                                break;
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getString(R.string.msg1))
                                        .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
                                break;
                            }
                        }
                        break;
                    }
                // Contacts open ActivityConAdd instead of ActivityRecAdd, and their delete removes
                // only the ticket record.
                case "contact": {
                    switch (action) {
                        case "select": {
                            Intent AddIntent = new Intent(context, ActivityConAdd.class);
                            AddIntent.putExtra("ticketID", id);
                            AddIntent.putExtra("PersonID", personId);
                            AddIntent.putExtra("RequestType", 1);
                            AddIntent.putExtra("TicketType", type);
                            startActivityForResult(AddIntent, 1);
                            break;
                        }


                        case "delete": {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            aPTDatabase.deleteTicket(personId, id);
                                            updateList();
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.msg1))
                                    .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
                            break;
                        }
                    }
                    break;
                }
                // In the alarm case the id is a ticket id, so the ticket type passed to the editor
                // is read from that ticket; this opens the editor matching the ticket's own type.
                case "alarm": {
                    switch (action) {
                        case "select": {
                            Intent AddIntent = new Intent(context, ActivityRecAdd.class);
                            AddIntent.putExtra("ticketID", id);
                            AddIntent.putExtra("PersonID", personId);
                            AddIntent.putExtra("RequestType", 1);
                            AddIntent.putExtra("TicketType", aPTDatabase.getTicket(personId, id).getTicketType());
                            startActivityForResult(AddIntent, 1);
                            break;
                        }
                    }
                    break;
                }
                // A history entry is resolved with two buttons. "Completed" acts only when the
                // entry is not already completed, and "Missed" acts only when it is currently
                // marked completed. Either choice sets the responded flag, the modified time and a
                // comment, saves the entry, refreshes the lists and updates the pill count.
                case "history": {
                    switch (action) {
                        case "select": {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The history is read when a button is pressed, not when the
                                    // dialog opens, so it reflects the database at that moment.
                                    History history = aPTDatabase.getHistory(personId, id);

                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            if (history != null && !history.isBooleanStatus()) {
                                                history.setBooleanStatus(true);
                                                history.setBooleanResponded(true);
                                                history.setLongModified(Calendar.getInstance().getTimeInMillis());
                                                history.setHistoryComments(getString(R.string.completed));
                                                aPTDatabase.appendHistory(personId, history);
                                                updateList();
                                                // Pill consumption is recorded after the history is
                                                // saved; true is passed for a completed dose and
                                                // false for a missed one.
                                                CommonMethods.consumePill(context, history.getTicketID(), personId, true);
                                            }
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            if (history != null && history.isBooleanStatus()) {
                                                history.setBooleanStatus(false);
                                                history.setBooleanResponded(true);
                                                history.setLongModified(Calendar.getInstance().getTimeInMillis());
                                                history.setHistoryComments(getString(R.string.missed));
                                                aPTDatabase.appendHistory(personId, history);
                                                updateList();
                                                CommonMethods.consumePill(context, history.getTicketID(), personId, false);
                                            }
                                            break;

                                    }
                                }
                            };
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.msg4))
                                    .setPositiveButton(getString(R.string.buttonCompleted), dialogClickListener)
                                    .setNegativeButton(getString(R.string.buttonMissed), dialogClickListener).show();
                            break;
                        }
                        // Deleting a history entry removes only that record; the ticket and its
                        // alarms are left in place.
                        case "delete": {
                            DialogInterface.OnClickListener dialogLongClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            aPTDatabase.deleteHistory(personId, id);
                                            updateList();
                                            break;
                                    }
                                }
                            };
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.msg1))
                                    .setPositiveButton(getString(R.string.yes), dialogLongClickListener)
                                    .setNegativeButton(getString(R.string.no), dialogLongClickListener).show();
                            break;
                        }
                    }
                    break;
                }
                case "pill": {

                    switch (action) {
                        case "select": {
                            // Pills open ActivityPillAdd keyed by pillID; unlike the other
                            // editors, no ticket type is passed.
                            Intent AddIntent = new Intent(context, ActivityPillAdd.class);
                            AddIntent.putExtra("pillID", id);
                            AddIntent.putExtra("PersonID", personId);
                            AddIntent.putExtra("RequestType", 1);
                            startActivityForResult(AddIntent, 1);
                            break;
                        }
                        case "delete":
                            break;
                    }
                    break;
                }
        }
    }

        /**
         * getActivePerson runs first so the header and selectedPerson reflect any changes. Then
         * each fragment found under one of the six tags re-reads its data in place without being
         * recreated.
         */
        private void updateList() {
        getActivePerson();
        if (selectedPerson != null) {
            //*Overview Fragment
            FragmentOverview overview = (FragmentOverview) getSupportFragmentManager().findFragmentByTag("overview");
            if (overview != null) {
                overview.updateList();
            }
            //*Detail Fragment
            FragmentDetail detail = (FragmentDetail) getSupportFragmentManager().findFragmentByTag("detail");
            if (detail != null) {
                detail.updateList();
            }
            //Schedules Fragment
            FragmentRecords records = (FragmentRecords) getSupportFragmentManager().findFragmentByTag("schedules");
            if (records != null) {
                records.updateList();
            }
            //Alarms Fragment
            FragmentRecords alarmRecords = (FragmentRecords) getSupportFragmentManager().findFragmentByTag("alarms");
            if (alarmRecords != null) {
                alarmRecords.updateList();
            }
            //History Fragment
            FragmentRecords historyRecords = (FragmentRecords) getSupportFragmentManager().findFragmentByTag("histories");
            if (historyRecords != null) {
                historyRecords.updateList();
            }
            //Pills Fragment
            FragmentRecords pillRecords = (FragmentRecords) getSupportFragmentManager().findFragmentByTag("pills");
            if (pillRecords != null) {
                pillRecords.updateList();
            }
        }
    }

    /**
     * Unlike updateList, this rebuilds the fragment found under each tag through its factory with
     * the current personId. That is needed whenever the active person changes, because each
     * fragment receives the person id when it is created.
     */
    private void reloadFragment() {
        //*Overview Fragment
        FragmentOverview overview = (FragmentOverview) getSupportFragmentManager().findFragmentByTag("overview");
        if (overview != null) {
            Fragment fragment = FragmentOverview.newInstance(0, personId);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "overview").commit();
        }
        //*Detail Fragment
        FragmentDetail detail = (FragmentDetail) getSupportFragmentManager().findFragmentByTag("detail");
        if (detail != null) {
            Fragment fragment = FragmentDetail.newInstance(0, personId);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "detail").commit();
        }
        //Schedules Fragment
        FragmentRecords records = (FragmentRecords) getSupportFragmentManager().findFragmentByTag("schedules");
        if (records != null) {
            Fragment fragment = FragmentRecords.newInstance(1, personId, 0);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "schedules").commit();
        }
        //Alarms Fragment
        FragmentRecords alarmRecords = (FragmentRecords) getSupportFragmentManager().findFragmentByTag("alarms");
        if (alarmRecords != null) {
            Fragment fragment = FragmentRecords.newInstance(2, personId, 0);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "alarms").commit();
        }
        //History Fragment
        FragmentRecords historyRecords = (FragmentRecords) getSupportFragmentManager().findFragmentByTag("histories");
        if (historyRecords != null) {
            Fragment fragment = FragmentRecords.newInstance(3, personId, 0);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "histories").commit();
        }
        //Pills Fragment
        FragmentRecords pillRecords = (FragmentRecords) getSupportFragmentManager().findFragmentByTag("pills");
        if (pillRecords != null) {
            Fragment fragment = FragmentRecords.newInstance(5, personId, 0);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "pills").commit();
        }
    }

    /**
     * A fresh ticket id is reserved before the editor opens, and RequestType 0 with request code 0
     * marks a new entry. Code 2 opens the contact editor, and codes 1, 3 and 4 open the record
     * editor for appointment, investigation and medicine.
     */
    private void onAddButton(int id) {

        int ticketId = CommonMethods.getNewTicketId(context);

        switch (id) {
            case 1: {
                Intent AddIntent = new Intent(context, ActivityRecAdd.class);
                AddIntent.putExtra("ticketID", ticketId);
                AddIntent.putExtra("PersonID", personId);
                AddIntent.putExtra("RequestType", 0);
                AddIntent.putExtra("TicketType", "appointment");
                startActivityForResult(AddIntent, 0);
                break;
            }
            case 2: {
                Intent AddIntent = new Intent(context, ActivityConAdd.class);
                AddIntent.putExtra("ticketID", ticketId);
                AddIntent.putExtra("PersonID", personId);
                AddIntent.putExtra("RequestType", 0);
                AddIntent.putExtra("TicketType", "contact");
                startActivityForResult(AddIntent, 0);
                break;
            }
            case 3: {
                Intent AddIntent = new Intent(context, ActivityRecAdd.class);
                AddIntent.putExtra("ticketID", ticketId);
                AddIntent.putExtra("PersonID", personId);
                AddIntent.putExtra("RequestType", 0);
                AddIntent.putExtra("TicketType", "investigation");
                startActivityForResult(AddIntent, 0);
                break;
            }
            case 4: {
                Intent AddIntent = new Intent(context, ActivityRecAdd.class);
                AddIntent.putExtra("ticketID", ticketId);
                AddIntent.putExtra("PersonID", personId);
                AddIntent.putExtra("RequestType", 0);
                AddIntent.putExtra("TicketType", "medicine");
                startActivityForResult(AddIntent, 0);
                break;
            }
        }
    }

    /**
     * The lists are refreshed every time the activity returns to the foreground. After an add or
     * edit with RESULT_OK, onActivityResult runs before onResume, so updateList runs twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    /**
     * Edits are stored only when the detail fragment is present; the refresh that follows also
     * updates the drawer header with any changed name or social id.
     */
    public void save() {
        FragmentDetail detail = (FragmentDetail) getSupportFragmentManager().findFragmentByTag("detail");
        if (detail != null) {
            detail.save();
        }
        updateList();
    }

    /**
     * The client connects before the view action starts; onStop builds an identical action to end
     * it and disconnects only after that.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        Action viewAction = Action.newAction(Action.TYPE_VIEW,
                "MedRemindPlus Page",
                Uri.parse("http://www.appmaker.example/products/medremind"),
                Uri.parse("android-app://com.fenmemex.medremindplus/http/www.appmaker.example/products/medremind")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(Action.TYPE_VIEW,
                "MedRemindPlus Page",
                Uri.parse("http://www.appmaker.example/products/medremind"),
                Uri.parse("android-app://com.fenmemex.medremindplus/http/www.appmaker.example/products/medremind")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
