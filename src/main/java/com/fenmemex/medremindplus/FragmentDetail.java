/*
 * Shows and edits the contact details of one stored Person, chosen by the id passed through
 * newInstance. onCreate opens a PTDatabase and loads the person. onCreateView and updateList copy
 * its fields into six text boxes, and save writes the boxes back, adding a new Person with that id
 * when none is stored. Saving runs in onPause and onDetach and onResume reloads, so text typed in
 * this tab is kept across pauses. The host activity must implement OnFragmentInteractionListener,
 * or attaching throws.
 */
package com.fenmemex.medremindplus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/********************************************************************************************************************
 *                       Class FragmentDetail
 *           Subclass Menu items Details of Fragment Tab Layout
 *           Manage detail of {@link Person}
 ********************************************************************************************************************/
public class FragmentDetail extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Key under which newInstance stores the person id that onCreate reads back; FragmentOverview
     * uses the same key string.
     */
    private static final String ARG_PERSON_ID = "PersonID";

    private OnFragmentInteractionListener mListener;

    /**
     * Id of the person being edited, and the id under which save creates a new record; it is 0
     * when the arguments hold no id.
     */
    private int personId;
    private Person selectedPerson;
    private PTDatabase aPTDatabase;
    private EditText editTextPersonName, editTextPersonAddress, editTextPersonID, editTextPhone,
            editTextEmail, editTextDetails;

    public FragmentDetail() {
    }

    /**
     * Values are put in the arguments bundle because the system keeps that bundle when it
     * re-creates the fragment, while plain fields would be lost.
     */
    public static FragmentDetail newInstance(int sectionNumber, int iPersonID) {
        FragmentDetail detailtab = new FragmentDetail();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putInt(ARG_PERSON_ID, iPersonID);
        detailtab.setArguments(args);
        return detailtab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only set when the fragment comes from newInstance; the default 0
        // applies when the key is missing.
        personId = getArguments().getInt(ARG_PERSON_ID,0);
        Context context = getContext();
        aPTDatabase = new PTDatabase(context);
        selectedPerson = aPTDatabase.getPerson(personId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        editTextPersonName      = view.findViewById(R.id.editTextPersonName);
        editTextPersonAddress   = view.findViewById(R.id.editTextPersonAddress);
        editTextPersonID        =view.findViewById(R.id.editTextPersonID);
        editTextPhone           =view.findViewById(R.id.editTextPhone);
        editTextEmail           =view.findViewById(R.id.editTextEmail);
        editTextDetails         = view.findViewById(R.id.editTextDetails);
        // With no stored person the boxes stay empty, and the first save creates the record from
        // what the user typed.
        if(selectedPerson!=null) {
            editTextPersonName.setText(selectedPerson.getStringPersonName());
            editTextPersonID.setText(selectedPerson.getStringPersonSocialID());
            editTextPersonAddress.setText(selectedPerson.getStringAddress());
            editTextPhone.setText(selectedPerson.getStringPhone());
            editTextEmail.setText(selectedPerson.getStringEmail());
            editTextDetails.setText(selectedPerson.getStringDetails());
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails here with a RuntimeException, rather than later
        // when the listener is used.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Stores the box contents once more as the fragment leaves its host.
        save();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Typed text is stored on leaving the screen, so the reload on resume brings it back.
        save();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    public void updateList(){
        // Reloads from the database on every resume, after onPause has stored the typed text. A
        // person deleted meanwhile (by an import) stays the one shown, so save() does not add it
        // again.
        Person storedPerson = aPTDatabase.getPerson(personId);
        // When the reload finds nothing, the person already shown is kept, so the boxes are not
        // cleared.
        if (storedPerson != null) selectedPerson = storedPerson;
        if(selectedPerson!=null) {
            editTextPersonName.setText(selectedPerson.getStringPersonName());
            editTextPersonID.setText(selectedPerson.getStringPersonSocialID());
            editTextPersonAddress.setText(selectedPerson.getStringAddress());
            editTextPhone.setText(selectedPerson.getStringPhone());
            editTextEmail.setText(selectedPerson.getStringEmail());
            editTextDetails.setText(selectedPerson.getStringDetails());
        }
    }

    public boolean save (){
        // A person shown here that is no longer stored was deleted, and is not added again.
        if (selectedPerson != null && aPTDatabase.getPerson(personId) == null) {
            return true;
        }
        // update Person's detail or create new if person not found
        selectedPerson = aPTDatabase.getPerson(personId);
        // Example: id 5 is not stored and no person was shown before. A new Person 5 is marked
        // active, filled from the boxes in the order name, social id, address, phone, email,
        // details, and added.
        if(selectedPerson==null){
            selectedPerson = new Person(personId);
            selectedPerson.setStatus(true);
            selectedPerson.PersonAddDetail(editTextPersonName.getText().toString(), editTextPersonID.getText().toString(),
                    editTextPersonAddress.getText().toString(), editTextPhone.getText().toString(),
                    editTextEmail.getText().toString(), editTextDetails.getText().toString());
            aPTDatabase.addPerson(selectedPerson);
        } else {
            selectedPerson.setStatus(true);
            selectedPerson.PersonAddDetail(editTextPersonName.getText().toString(), editTextPersonID.getText().toString(),
                    editTextPersonAddress.getText().toString(), editTextPhone.getText().toString(),
                    editTextEmail.getText().toString(), editTextDetails.getText().toString());
            // For an existing record, the freshly loaded copy is overwritten with the box
            // contents, and appendPerson writes it back.
            aPTDatabase.appendPerson(selectedPerson);
        }


        // Every path returns true, so callers learn nothing from the result.
        return true;
    }
    /**
     * Contract the host activity must fulfil; this class only stores the listener and clears it on
     * detach, and never calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String type, int id, String action);
    }
}
