/*
 * Lets the user browse external storage and import a data file into the app's stored data.
 * showFileList lists the directory in stringPath, leaving out dot-prefixed names and sorting the
 * rest, and installs a new DataAdapter. Tapping a folder moves into it, and back moves up one
 * level. Tapping a name ending in the R.string.file3 suffix asks for confirmation. On
 * confirmation, all alarms are stopped, the file is read into one string and handed to
 * PTDatabase.saveStringJsontoSharedPreferences, alarms are restarted, and a message is returned to
 * the caller. The search box narrows the visible names by case-insensitive prefix through the
 * adapter's filter, and each row reads the current path back from textViewAddress.
 */
package com.fenmemex.medremindplus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 ***********************************************************************************************
 * This activity imports saved information from a text file (Medications Database)
 *===========================================================================================
 ***********************************************************************************************
 *
 */
public class ActivityFileList extends ListActivity
{
    /**
     * Shows the current directory; getView recovers the path from this label's text, so the label
     * and stringPath must stay in step.
     */
    private TextView textViewAddress;
    private Context context;
    /**
     * Rebuilt by every showFileList call, so it always holds the listing of the directory now
     * shown.
     */
    private DataAdapter mAdapter;
    /**
     * Absolute path of the directory being listed; an empty string means no directory has been
     * chosen yet.
     */
    private String stringPath = "";
    //-------------------------------------------------------------
    private static final int REQUEST_WRITE_PERMISSION = 101;
    private static final int REQUEST_READ_PERMISSION = 102;
    //------------------------------------------------------------------------------------------
    /**
     * ON ACTIVITY CREATION
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Theme is applied before super.onCreate and setContentView so the layout inflates with
        // it; anything other than "light" keeps the default.
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = appPreferences.getString("theme", "dark");
        if (theme.equals("light")) {setTheme(R.style.AppThemeLightNoActionBar);}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        //--------------------------------------------------------------------------------------
        // Variables
        EditText editTextSearchText = findViewById(R.id.editTextSearchText);
        textViewAddress = findViewById(R.id.textViewAddress);
        Button buttonExit = findViewById(R.id.buttonExit);
        getListView().setTextFilterEnabled(true);
        context = this;
        //--------------------------------------------------------------------------------------
        // Start back from the main directory
        if(stringPath.equals(""))
        {
            stringPath = Environment.getExternalStorageDirectory().toString();
        }
        showFileList();
        //------------------------------------------------------------------------
        // SEARCH FILTER
        editTextSearchText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequenceSearchText, int start, int before, int count)
            {
                // Filtering runs against whichever adapter showFileList installed last, that is,
                // the current directory's names.
                mAdapter.getFilter().filter(charSequenceSearchText.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence charSequenceSearchText, int start, int count, int after)
            {
            }
            @Override
            public void afterTextChanged(Editable theWatchedText)
            {
                mAdapter.getFilter().filter(theWatchedText);
            }
        });
        //--------------------------------------------------------------------------------------
        // EXIT BUTTON
        buttonExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }
    //------------------------------------------------------------------------------------------
    /**
     * ON BACK PRESSED
     */
    @Override
    public void onBackPressed()
    {
        // An empty path, reachable by climbing past the top level, resets to the storage root
        // instead of failing.
        if(stringPath.equals(""))
        {
            stringPath = Environment.getExternalStorageDirectory().toString();
            showFileList();
        }
        else
        {
            // Drops the last path segment: "/storage/emulated/0/Download" becomes
            // "/storage/emulated/0", and "/storage" becomes "". Back never calls super, so the
            // only way out of this screen is the exit button.
            stringPath = stringPath.subSequence(0,stringPath.lastIndexOf("/")).toString();
            showFileList();
        }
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
        if(item.getItemId()== android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }
    //------------------------------------------------------------------------------------------
    /**
     * This method gets the list of files and folder in the selected directory.
     */
    private void showFileList()
    {
        // The label text is the R.string.file1 prefix followed directly by the path.
        textViewAddress.setText(String.format("%s%s", getString(R.string.file1), stringPath));
        ArrayList<String> arrayListValues = new ArrayList<String>();
        File fileDirectory = new File(stringPath);
        //--------------------------------------------------------------------------------------
        // Check if we have a read permission
        if (!fileDirectory.canRead())
        {
            // For an unreadable directory, the label shows the path followed by the R.string.file2
            // text, and listing is still attempted.
            textViewAddress.setText(String.format("%s%s", stringPath, getString(R.string.file2)));
        }
        //--------------------------------------------------------------------------------------
        String[] stringList = fileDirectory.list();
        if(stringList!=null)
        {
            for (String stringFile : stringList)
            {
                // Names starting with a dot are left out of the listing.
                if (!stringFile.startsWith("."))
                {
                    arrayListValues.add(stringFile);
                }
            }
        }
        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
        Collections.sort(arrayListValues);
        //--------------------------------------------------------------------------------------
        mAdapter = new DataAdapter(arrayListValues);
        setListAdapter(mAdapter);
    }
    //------------------------------------------------------------------------------------------
    /**
     * This method checks what is selected, if it is a folder it shows the contents of that folder.
     * if it is a file it will attempt to open it as text file.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // A one-element array lets the anonymous dialog listener assign the message, since
        // captured locals must be effectively final.
        final String[] stringResult = new String[1];
        // The adapter returns items from the filtered list, so the position matches what the user
        // sees after a search.
        final String filename = (String) getListAdapter().getItem(position);
        String finalFilename;
        // Avoids a doubled separator: "/storage/emulated/0" plus "meds.txt" gives
        // "/storage/emulated/0/meds.txt", and a path already ending in "/" just gets the name
        // appended.
        if(stringPath.endsWith(File.separator))
        {
            finalFilename = stringPath + filename;
        }
        else
        {
            finalFilename = stringPath + File.separator + filename;
        }

        // Folders are entered in place; files without the expected suffix are ignored.
        if(new File(finalFilename).isDirectory())
        {
            stringPath = finalFilename;
            showFileList();
        }
        else if(finalFilename.endsWith(getString(R.string.file3)))
        {
            // One listener serves both buttons; only the positive button acts, and cancel falls
            // through to default and just closes the dialog.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        // Alarms are stopped before the stored data is replaced and restarted
                        // afterwards: from the imported data, or from the data kept as it was when
                        // the file is missing or a read fails.
                        case DialogInterface.BUTTON_POSITIVE:
                            //------------------------------------------------------------------------------------------
                            CommonMethods.AllAlarmStop(ActivityFileList.this);
                            //------------------------------------------------------------------------------------------
                            String stringJson = "";
                            // Existence is checked again because the file may be gone between the
                            // tap and the confirmation.
                            File importFile = new File(finalFilename);
                            if(importFile.exists())
                            {
                                try
                                {
                                    // Lines are joined with their line breaks removed, so lines
                                    // "ab" and "cd" become "abcd".
                                    BufferedReader bufferedReader = new BufferedReader(new FileReader(importFile));
                                    String currentLine;
                                    while ((currentLine = bufferedReader.readLine()) != null)
                                    {
                                        stringJson = stringJson + currentLine;
                                    }
                                    bufferedReader.close();

                                    // The text reaches the database only after the whole file has
                                    // been read, in one call.
                                    PTDatabase aPTDatabase = new PTDatabase(ActivityFileList.this);
                                    aPTDatabase.saveStringJsontoSharedPreferences(stringJson);
                                    stringResult[0] = ActivityFileList.this.getString(R.string.file4);
                                }
                                catch(IOException e)
                                {
                                    // The failure message carries both the file path and the
                                    // exception text.
                                    stringResult[0] = ActivityFileList.this.getString(R.string.file5) + finalFilename + " ! : " + e.toString();
                                }
                            }
                            else
                            {
                                stringResult[0] = finalFilename + ActivityFileList.this.getString(R.string.file6);
                            }
                            CommonMethods.AllAlarmStart(ActivityFileList.this);
                            //------------------------------------------------------------------------------
                            // New Intent to send value back to previous activity.
                            Intent returnIntent = new Intent();
                            // The caller must read the message with the same R.string.file7 key.
                            returnIntent.putExtra(getString(R.string.file7),stringResult[0]);
                            setResult(RESULT_OK,returnIntent);
                            // Every confirmed import, whether it succeeded, failed or found no
                            // file, closes the browser with RESULT_OK.
                            finish();
                            //------------------------------------------------------------------------------
                            break;
                        default:
                            break;
                    }
                }
            };

            // Cancelling leaves the browser open at the same directory.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.msg2))
                    .setPositiveButton(getString(R.string.buttonOk), dialogClickListener)
                    .setNegativeButton(getString(R.string.buttonCancel), dialogClickListener)
                    .show();
        }
    }
    //==========================================================================================
    /**
     * Holder for view attributes
     */
    static class ViewHolder
    {
        /**
         * Cached row views, stored in the row's tag so recycled rows skip findViewById.
         */
        public ImageView imageView;
        public TextView textView;
        public TextView subtextView;
    }
    //------------------------------------------------------------------------------------------
    /**
     * DATA ADAPTER
     */
    private class DataAdapter extends BaseAdapter implements Filterable
    {
        /**
         * The list currently shown, which is either the full listing or the latest filter result.
         */
        private ArrayList<String> mDisplayedValues;
        /**
         * The full directory listing that every filter pass starts from; the constructor points
         * both fields at the same list.
         */
        private ArrayList<String> mOriginalValues;

        public DataAdapter(ArrayList<String> results)
        {
            mOriginalValues = results;
            mDisplayedValues = results;

        }
        //----------------------------------------------------------------
        @Override
        public Filter getFilter()
        {
            return new Filter()
            {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    // Runs on the UI thread after filtering and swaps in the new list before
                    // telling the ListView to redraw.
                    mDisplayedValues = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                }
                @Override
                protected FilterResults performFiltering(CharSequence searchword)
                {
                    FilterResults results = new FilterResults();
                    ArrayList<String> FilteredArrList = new ArrayList<String>();
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<String>(mDisplayedValues); // saves the original data in mOriginalValues
                    }
                    //------------------------------------------------------------------------------------------
                    // SEARCH CONDITIONS FIRST CHECK SEARCH FOR LENGTH > 0 ONLY
                    if (searchword == null || searchword.length() == 0)
                    {
                        // An empty search restores the full listing.
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    }
                    else
                    {
                        // Case-insensitive prefix match: "med" matches "Meds.txt" but not
                        // "old_meds.txt".
                        searchword = searchword.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++)
                        {
                            String data = mOriginalValues.get(i);
                            if (data.toLowerCase().startsWith(searchword.toString()))
                            {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    //------------------------------------------------------------------------------------------
                    return results;
                }
            };
        }
        //----------------------------------------------------------------
        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return mDisplayedValues != null ? mDisplayedValues.size() : 0;
        }
        //----------------------------------------------------------------
        @Override
        public String getItem(int position)
        {
            return mDisplayedValues.get(position);
        }
        //----------------------------------------------------------------
        @Override
        public long getItemId(int position)
        {
            // The row position serves as its id; ids are not stable across filtering.
            return position;
        }
        //----------------------------------------------------------------
        // CREATE A NEW VIEW ITEM ONLY WHEN NO RECYCLED VIEW IS AVAILABLE
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rowView = convertView;
            if (rowView == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.text_item, parent, false);
                //-----------------------------------------------------------------------------------
                // Configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.imageView = rowView.findViewById(R.id.icon);
                viewHolder.textView = rowView.findViewById(R.id.label);
                viewHolder.subtextView = rowView.findViewById(R.id.subtext);
                // The holder is stored on the row so later binds of a recycled row reuse the same
                // child views.
                rowView.setTag(viewHolder);
                //-----------------------------------------------------------------------------------
            }
            ViewHolder holder = (ViewHolder) rowView.getTag();
            //---------------------------------------------------------------------------------------
            holder.textView.setText(getItem(position));
            //---------------------------------------------------------------------------------------
            String filename = getItem(position);
            // The path is taken from the first "/" in the label, so this depends on the
            // R.string.file1 prefix having no slash; a label ending in "/storage/emulated/0"
            // yields "/storage/emulated/0".
            String filepath = textViewAddress.getText().toString().substring(textViewAddress.getText().toString().indexOf("/"));

            if(filepath.endsWith(File.separator))
            {
                filename = filepath + filename;
            }
            else
            {
                filename = filepath + File.separator + filename;
            }

            // Each bind checks the disk to choose the folder or file subtext and the themed icon.
            if(new File(filename).isDirectory())
            {
                holder.subtextView.setText(getString(R.string.file8));
                holder.imageView.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedFolder));
            }
            else
            {
                holder.subtextView.setText(getString(R.string.file9));
                holder.imageView.setImageResource(CommonMethods.getResIdFromAttribute(context, R.attr.themedFile));
            }
            return rowView;
        }
    }
/// END OF MAIN CLASS
}
