/*
 * Creates a new contact ticket or shows and edits an existing one, based on the ticketID, PersonID
 * and TicketType extras passed in. onCreate asks PTDatabase for the ticket. When there is none, a
 * fresh Ticket is built and the form opens editable. Otherwise the form is filled in and locked.
 * The floating button switches between read-only and editable; clicking it while editable runs
 * save(). save() writes the fields into selectedTicket, adds or updates it in the database,
 * returns the database's result string to the caller and then ends the activity. The fields
 * toggle, existingTicket and selectedTicket carry this state between onCreate, the click handler
 * and save().
 */
package com.fenmemex.medremindplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 ***********************************************************************************************
 * This activity shows an editable tickets which includes details of the new contact additon
 * if the contact doesn't exist yet otherwise it shows the contact details ticket.
 *===========================================================================================
 ***********************************************************************************************
 *
 */
public class ActivityConAdd extends AppCompatActivity
{

    private Context context;
    private TextView textViewInfo;
    private FloatingActionButton fab;
    private EditText editTextTicketName;
    private EditText editTextContPhone1;
    private EditText editTextContPhone2;
    private EditText editTextContEmail;
    private EditText editTextContAddress;
    private EditText editTextContNotes;
    private ArrayList<Ticket> TicketList;
    private String ticketType;
    private Ticket selectedTicket;
    private int personId;
    private int ticketId;
    /**
     * Holds CommonMethods.YES or CommonMethods.NO, set once in onCreate; save() uses it to choose
     * between addTicket and appendTicket.
     */
    private int existingTicket;
    private PTDatabase aPTDatabase;
    /**
     * True while the fields are editable and the button shows the save icon, so the next click
     * saves; false while read-only.
     */
    private boolean toggle;
    //------------------------------------------------------------------------------------------
    /**
     * ON ACTIVITY CREATION
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it; any value but "light", including the "dark" default, keeps the default theme.
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = appPreferences.getString("theme", "dark");
        if (theme.equals("light")) {setTheme(R.style.AppThemeLightNoActionBar);}
        super.onCreate(savedInstanceState);
        //-------------------------------------------------------------
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_con_add);
        //-------------------------------------------------------------
        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // Up button
        actionBar.setTitle(R.string.newCon);
        //-------------------------------------------------------------
        // TEXTVIEWS
        textViewInfo = findViewById(R.id.textViewHeading);
        //-------------------------------------------------------------
        // EDIT TEXTS
        editTextTicketName = findViewById(R.id.editTextTicketName);
        editTextContPhone1 = findViewById(R.id.editTextContPhone1);
        editTextContPhone2 = findViewById(R.id.editTextContPhone2);
        editTextContEmail = findViewById(R.id.editTextContEmail);
        editTextContAddress = findViewById(R.id.editTextContAddress);
        editTextContNotes = findViewById(R.id.editTextNotes);
        //--------------------------------------------------------------------
        // Variables
        ticketId = extras.getInt("ticketID", 0);
        personId = extras.getInt("PersonID", 0);
        ticketType = extras.getString("TicketType");
        context = this;
        aPTDatabase = new PTDatabase(context);
        // A null result is how a ticket that is not yet stored is detected, and it switches the
        // screen into add mode.
        selectedTicket = aPTDatabase.getTicket(personId,ticketId);
        //--------------------------------------------------------------------
        if(selectedTicket==null)
        {
            // Not existing (For saving)
            existingTicket = CommonMethods.NO;
            // The new ticket only lives in memory until save() stores it with addTicket.
            selectedTicket = new Ticket(ticketId,ticketType,personId);
        }
        else
        {
            // Existing (For editing)
            existingTicket = CommonMethods.YES;
            //--------------------------------------------------------------------
            editTextTicketName.setText(selectedTicket.getTicketName());
            // An existing ticket's name replaces the generic new-contact title.
            getSupportActionBar().setTitle(selectedTicket.getTicketName());
            editTextContPhone1.setText(selectedTicket.getContPhone1());
            editTextContPhone2.setText(selectedTicket.getContPhone2());
            editTextContEmail.setText(selectedTicket.getContEmail());
            editTextContAddress.setText(selectedTicket.getContAddress());
            // Join contact and medication notes, skipping missing ones
            String[] mcNotes = {selectedTicket.getContNotes(), selectedTicket.getMedNotes()};
            // No separator is inserted, so contact notes "a" and medication notes "b" show as
            // "ab". On save, the whole box goes back as contact notes only, through the last
            // argument of addContactDetail.
            StringBuilder notesBuilder = new StringBuilder();
            for (String note : mcNotes)
            {
                if (note != null)
                {
                    notesBuilder.append(note);
                }
            }
            editTextContNotes.setText(notesBuilder);
            //--------------------------------------------------------------------
            showViewGroup(false);
        }
        //--------------------------------------------------------------------------------------
        // FLOATING BUTTON USED AS TOGGLE BUTTON FOR EDIT/SAVE & NAVIGATION
        fab = findViewById(R.id.fab);
        // An existing ticket opens read-only with the edit icon; a new one opens editable with the
        // save icon.
        if(existingTicket==CommonMethods.YES)
        {
            fab.setIcon(CommonMethods.getResIdFromAttribute(context, R.attr.themedEdit));
            toggle = false;
        }
        else
        {
            fab.setIcon(CommonMethods.getResIdFromAttribute(context, R.attr.themedSave));
            toggle = true;
        }
        //------------------------------------------------------------------------------------------
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(toggle)
                {
                    // save() returns true on every path it has, so an editable click always saves
                    // and then finishes.
                    if (save())
                    {
                        // The flip back to read-only happens just before finish() closes the
                        // screen.
                        toggle = !toggle;
                        fab.setIcon(CommonMethods.getResIdFromAttribute(context, R.attr.themedEdit));
                        showViewGroup(toggle);
                        finish();
                    }
                }
                else
                {
                    // A read-only click only unlocks the fields and shows the save icon; nothing
                    // is stored until the next click.
                    toggle = !toggle;
                    fab.setIcon(CommonMethods.getResIdFromAttribute(context, R.attr.themedSave));
                    showViewGroup(toggle);
                }
            }
        });
        //------------------------------------------------------------------------------------------

    }
    //------------------------------------------------------------------------------------------
    /**
     * This method adds a new ticket or updates selected ticket details
     */
    private boolean save()
    {
        String stringResult = null;
        Intent ReturnIntent = new Intent();
        //--------------------------------------------------------------------------------------
        selectedTicket.addContactDetail(editTextTicketName.getText().toString(),
                editTextContPhone1.getText().toString(),
                editTextContPhone2.getText().toString(),
                editTextContEmail.getText().toString(),
                editTextContAddress.getText().toString(),
                editTextContNotes.getText().toString());
        //--------------------------------------------------------------------------------------
        if(existingTicket==CommonMethods.NO)
        {
            // Only newly added tickets get setStatus(true); an edited ticket keeps whatever status
            // it already had.
            selectedTicket.setStatus(true);
            stringResult = aPTDatabase.addTicket(personId,selectedTicket);
        }
        else if(existingTicket==CommonMethods.YES)
        {
            // Existing tickets go through appendTicket instead of addTicket, keyed by the same
            // personId.
            stringResult = aPTDatabase.appendTicket(personId,selectedTicket);
        }
        // The caller reads the database message under the "Result" key, with RESULT_OK.
        ReturnIntent.putExtra("Result",stringResult);
        setResult(RESULT_OK, ReturnIntent);

        return true;
    }
    //------------------------------------------------------------------------------------------
    /**
     * ON RESUME
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    //------------------------------------------------------------------------------------------
    /**
     * This method handles the back press action on the toolbar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back. Leaving this way skips save(), so the caller gets no result unless a
        // save already ran.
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
     * This method enables or disables editing of the ticket fields.
     */
    private void showViewGroup(boolean toggle) {
        // The parameter shadows the toggle field, so callers pass the mode explicitly; this method
        // never changes the field.
        editTextTicketName.setEnabled(toggle);
        editTextContPhone1.setEnabled(toggle);
        editTextContPhone2.setEnabled(toggle);
        editTextContEmail.setEnabled(toggle);
        editTextContAddress.setEnabled(toggle);
        editTextContNotes.setEnabled(toggle);
        //-----------------------------------------------------------------------------------------
        if(toggle) {
            // Hints appear only while fields are editable, so empty fields on a locked ticket show
            // blank instead of an invitation to tap.
            editTextTicketName.setHint(getResources().getText(R.string.Taphere));
            editTextContPhone1.setHint(getResources().getText(R.string.Taphere));
            editTextContPhone2.setHint(getResources().getText(R.string.Taphere));
            editTextContEmail.setHint(getResources().getText(R.string.Taphere));
            editTextContAddress.setHint(getResources().getText(R.string.Taphere));
            editTextContNotes.setHint(getResources().getText(R.string.Taphere));
        } else {
            editTextTicketName.setHint("");
            editTextContPhone1.setHint("");
            editTextContPhone2.setHint("");
            editTextContEmail.setHint("");
            editTextContAddress.setHint("");
            editTextContNotes.setHint("");
        }
    }
}
