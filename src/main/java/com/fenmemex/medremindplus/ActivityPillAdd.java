/*
 * Shows one pill's details in a form that opens read-only, lets the user edit them and attach a
 * picture, and then saves them. The RequestType extra picks the data path. With 0, the fields are
 * filled from intent extras and the edits go back in the result intent. With any other value, the
 * pill is loaded from PTDatabase by person and pill id and written back there. The floating button
 * switches from viewing to editing, and its second press calls save() and finishes. Picture choice
 * runs through a camera-or-gallery dialog, a storage permission check and onActivityResult, which
 * leaves a scaled bitmap in resizedBitmap for save() to write to a file.
 */
package com.fenmemex.medremindplus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActivityPillAdd  extends AppCompatActivity
{
    /**
     * Form fields: showViewGroup enables or disables these together with editPillUsage, and save()
     * reads all ten of them.
     */
    private EditText editTxtName;
    private EditText editTxtReason;
    private EditText editTxtTotal;
    private EditText editTxtRefill;
    private EditText editTxtMax;
    private EditText editTxtAssist;
    private EditText editTxtBrand;
    private EditText editTxtType;
    private EditText editTxtStrength;

    private EditText editPillUsage;
    /**
     * Shows either the stored picture, loaded by URI, or the bitmap just taken or picked.
     */
    private ImageView ivImage;
    private Button imageButton;
    private FloatingActionButton fab;
    private Context context;

    /**
     * Comes from the extras or the loaded pill, is replaced by writeToFile, and is handed on by
     * save(); the null checks in onCreate skip the preview when no picture is known.
     */
    private String mPhotoPath;

    /**
     * Loaded only when requestType is not 0; save() updates this object in place and then stores
     * it, and it stays null in the extras path.
     */
    private Pill selectedPill;

    /**
     * Read once from the extras; 0 selects the extras-and-result branch in both onCreate and
     * save().
     */
    private int requestType;
    /**
     * ticketId and id are only echoed back in the result intent of the extras path, while personId
     * and pillId also select the pill in PTDatabase, and pillId names the picture file.
     */
    private int ticketId;
    private int id;
    private int personId;
    private int pillId;

    /**
     * False while the form is read-only and true while it is editable; only the floating button
     * flips it.
     */
    private boolean toggle;
    /**
     * Created only in the database branch of onCreate and reused by save() to store the pill.
     */
    private PTDatabase aPTDatabase;

    /**
     * Picture chosen in this session, ready to write; it stays null until the camera or gallery
     * returns, and it reaches disk only through save().
     */
    private Bitmap resizedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it; any value other than light keeps the default theme.
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = shp.getString("theme", "dark");

        if (theme.equals("light")) {
            setTheme(R.style.AppThemeLightNoActionBar);
        }

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        setContentView(R.layout.activity_pill);
        // Set the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        // Enabling the up arrow makes the toolbar's home item reach onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_activity_pill);

        // Missing extras read as 0, so an intent without RequestType takes the extras path.
        id = extras.getInt("ID", 0);
        pillId = extras.getInt("pillID", 0);
        ticketId = extras.getInt("ticketID", 0);
        personId = extras.getInt("PersonID", 0);
        requestType = extras.getInt("RequestType", 0);
        // This activity serves as the context for the database, the themed icon lookups and the
        // content resolver.
        context = this;

        editTxtName = findViewById(R.id.editPillName);
        editTxtBrand = findViewById(R.id.editTPillBrand);
        editTxtReason = findViewById(R.id.editPillReason);
        editTxtAssist = findViewById(R.id.editPillAssist);
        editTxtTotal = findViewById(R.id.editPillTotal);
        editTxtRefill = findViewById(R.id.editPillRefill);
        editTxtMax = findViewById(R.id.editPillMax);
        editPillUsage = findViewById(R.id.editPillUsage);
        editTxtType = findViewById(R.id.editPillUnit);
        editTxtStrength = findViewById(R.id.editPillStrength);
        ivImage = findViewById(R.id.imagePillView);
        this.imageButton = findViewById(R.id.button_pill_image);

        // In the extras path the amounts arrive as floats and are shown through String.valueOf, so
        // 30 appears as 30.0 and a missing key shows 0.0.
        if (requestType == 0)
        {
            editTxtName.setText(extras.getString("pillname"));
            getSupportActionBar().setTitle(extras.getString("pillname"));
            editTxtBrand.setText(extras.getString("pillbrand"));
            editTxtReason.setText(extras.getString("pillreason"));
            editTxtAssist.setText(extras.getString("pillassist"));
            editTxtTotal.setText(String.valueOf(extras.getFloat("pilltotal")));
            editTxtRefill.setText(String.valueOf(extras.getFloat("pillrefill")));
            editTxtMax.setText(String.valueOf(extras.getFloat("pillmax")));
            editPillUsage.setText(String.valueOf(extras.getFloat("pillusage")));
            editTxtType.setText(extras.getString("pilltype"));
            editTxtStrength.setText(extras.getString("pillstrength"));


            mPhotoPath = extras.getString("pillphotopath");
            if (mPhotoPath != null)
            {
                Uri uri = Uri.parse(mPhotoPath);
                ivImage.setImageURI(uri);
            }
        }
        else
        {
            // If no pill matches personId and pillId, the fields stay empty and save() stores
            // nothing.
            aPTDatabase = new PTDatabase(context);
            selectedPill = aPTDatabase.getPill(personId, pillId);
            if (selectedPill != null)
            {
                editTxtName.setText(selectedPill.getPillName());
                getSupportActionBar().setTitle(selectedPill.getPillName());
                editTxtBrand.setText(selectedPill.getBrandName());
                editTxtReason.setText(selectedPill.getReason());
                editTxtAssist.setText(selectedPill.getAssistance());
                editTxtTotal.setText(String.valueOf(selectedPill.getTotalAmount()));
                editTxtRefill.setText(String.valueOf(selectedPill.getRefill()));
                editTxtMax.setText(String.valueOf(selectedPill.getMaxAmount()));
                editPillUsage.setText(String.valueOf(selectedPill.getUsageAmount()));
                editTxtType.setText(selectedPill.getPillType());
                editTxtStrength.setText(selectedPill.getStrength());

                mPhotoPath = selectedPill.getPhotoPath();
                if (mPhotoPath != null)
                {
                    Uri uri = Uri.parse(mPhotoPath);
                    ivImage.setImageURI(uri);
                }
            }
        }
        // choose camera or gallery; the storage permission is checked on selection
        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CharSequence[] items = {getString(R.string.takePhoto), getString(R.string.chooseLibrary)};
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPillAdd.this);
                builder.setTitle(getString(R.string.takePicture));
                builder.setItems(items, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int item)
                        {
                            // The choice is recorded before the permission check so
                            // onRequestPermissionsResult can start the same intent once access is
                            // granted; when access is already held, item 0 opens the camera and
                            // item 1 the gallery at once.
                            boolean result = checkPermission(ActivityPillAdd.this);
                            switch (item)
                            {
                                case 0:
                                    userChoosenTask = "0";
                                    if (result)
                                        cameraIntent();
                                    break;
                                case 1:
                                    userChoosenTask = "1";
                                    if (result)
                                        galleryIntent();
                                    break;
                            }
                        }
                    });
                builder.show();
            }
        });

        // The form opens locked, and the edit icon on the floating button invites the first tap.
        showViewGroup(false);

        fab = findViewById(R.id.fab);
        // The icon comes from a theme attribute resolved at runtime, so it matches the light or
        // dark theme.
        fab.setIcon(CommonMethods.getResIdFromAttribute(context, R.attr.themedEdit));
        toggle = false;

        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Second press: the form is locked again and the activity finishes only if save()
                // succeeds; on failure the form stays editable so the input can be corrected.
                if (toggle)
                {
                    if (save())
                    {
                        toggle = !toggle;
                        fab.setIcon(CommonMethods.getResIdFromAttribute(context, R.attr.themedEdit));
                        showViewGroup(toggle);
                        finish();
                    }
                }
                else
                {
                    // First press: unlock the fields and switch the icon to save.
                    toggle = !toggle;
                    fab.setIcon(CommonMethods.getResIdFromAttribute(context, R.attr.themedSave));
                    showViewGroup(toggle);
                }
            }
        });
    }

    /**
     * Holds "0" for camera or "1" for gallery from the last dialog choice, and is read again after
     * a permission grant.
     */
    private String userChoosenTask;
    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult.
     */
    private static final int REQUEST_WRITE_PERMISSION = 102;
    private static final int SELECT_FILE = 300;
    private static final int REQUEST_CAMERA = 301;

    private void cameraIntent()
    {
        // With no output URI given, the camera app returns a small bitmap in the result extras
        // under the key data, which onCaptureImageResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void galleryIntent()
    {
        // Any image type is accepted, the chooser lets the user pick the app that supplies it, and
        // the content URI comes back to onSelectFromGalleryResult.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.selectPillImage)), SELECT_FILE);
    }
    /**
     * Writes any pending picture first, so mPhotoPath already points to the new file when it is
     * copied into the result or the pill. Returns false if the picture cannot be written, or if any
     * of the four amount fields is empty or not a number. The picture file has already been written
     * by then.
     */
    private boolean save()
    {
        // stringResult stays null in the extras path and when no pill was loaded, so the caller
        // then gets a null Result extra.
        Intent ReturnIntent = new Intent();
        String stringResult = null;
        if (this.resizedBitmap != null && !writeToFile(resizedBitmap)) return false;
        if (requestType == 0)
        {
            ReturnIntent.putExtra("ID", id);
            ReturnIntent.putExtra("PersonID", personId);
            ReturnIntent.putExtra("ticketID", ticketId);
            ReturnIntent.putExtra("pillID", pillId);
            ReturnIntent.putExtra("pillname", editTxtName.getText().toString());
            ReturnIntent.putExtra("pillbrand", editTxtBrand.getText().toString());
            ReturnIntent.putExtra("pillreason", editTxtReason.getText().toString());
            ReturnIntent.putExtra("pillassist", editTxtAssist.getText().toString());
            try
            {
                // Float.parseFloat trims surrounding whitespace and accepts forms such as 1e2, so
                // " 5 " is stored as 5.0.
                ReturnIntent.putExtra("pilltotal", Float.parseFloat(editTxtTotal.getText().toString()));
                ReturnIntent.putExtra("pillrefill", Float.parseFloat(editTxtRefill.getText().toString()));
                ReturnIntent.putExtra("pillmax", Float.parseFloat(editTxtMax.getText().toString()));
                ReturnIntent.putExtra("pillusage", Float.parseFloat(editPillUsage.getText().toString()));
            }
            catch (NumberFormatException e)
            {
                return false;
            }
            ReturnIntent.putExtra("pilltype", editTxtType.getText().toString());
            ReturnIntent.putExtra("pillstrength", editTxtStrength.getText().toString());

            ReturnIntent.putExtra("pillphotopath", mPhotoPath);
        }
        else
        {
            if (selectedPill != null)
            {
                try
                {
                    // The amounts are passed in the order total, max, refill, usage, which differs
                    // from the order of the fields on screen, and the literal true fills the fifth
                    // argument.
                    selectedPill.addPillDetail(editTxtName.getText().toString(), editTxtBrand.getText().toString(),
                            editTxtReason.getText().toString(), editTxtAssist.getText().toString(), true,
                            Float.parseFloat(editTxtTotal.getText().toString()),
                            Float.parseFloat(editTxtMax.getText().toString()),
                            Float.parseFloat(editTxtRefill.getText().toString()),
                            Float.parseFloat(editPillUsage.getText().toString()),
                            editTxtType.getText().toString(),
                            editTxtStrength.getText().toString());
                    selectedPill.setPhotoPath(mPhotoPath);
                }
                catch (NumberFormatException e)
                {
                    return false;
                }

                // PTDatabase's string result is returned to the caller under the Result extra.
                stringResult = aPTDatabase.addAppendPill(personId, selectedPill);
            }
        }
        ReturnIntent.putExtra("Result", stringResult);

        // RESULT_OK is set even when selectedPill was null and nothing was stored.
        setResult(RESULT_OK, ReturnIntent);
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow acts like the back key and finishes without calling save(), so the caller
        // gets no result from this class.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Besides enabling, editable fields get the Taphere hint, and locked fields get an empty hint
     * so blank values show nothing.
     */
    private void showViewGroup(boolean set)
    {
        editTxtName.setEnabled(set);
        editTxtBrand.setEnabled(set);
        editTxtReason.setEnabled(set);
        editTxtAssist.setEnabled(set);
        editTxtTotal.setEnabled(set);
        editTxtRefill.setEnabled(set);
        editTxtMax.setEnabled(set);
        editPillUsage.setEnabled(set);
        editTxtType.setEnabled(set);
        editTxtStrength.setEnabled(set);

        imageButton.setEnabled(set);
        if (set)
        {
            editTxtName.setHint(getResources().getText(R.string.Taphere));
            editTxtBrand.setHint(getResources().getText(R.string.Taphere));
            editTxtReason.setHint(getResources().getText(R.string.Taphere));
            editTxtAssist.setHint(getResources().getText(R.string.Taphere));
            editTxtTotal.setHint(getResources().getText(R.string.Taphere));
            editTxtRefill.setHint(getResources().getText(R.string.Taphere));
            editTxtMax.setHint(getResources().getText(R.string.Taphere));
            editPillUsage.setHint(getResources().getText(R.string.Taphere));
            editTxtType.setHint(getResources().getText(R.string.Taphere));
            editTxtStrength.setHint(getResources().getText(R.string.Taphere));
        }
        else
        {
            editTxtName.setHint("");
            editTxtBrand.setHint("");
            editTxtReason.setHint("");
            editTxtAssist.setHint("");
            editTxtTotal.setHint("");
            editTxtRefill.setHint("");
            editTxtMax.setHint("");
            editPillUsage.setHint("");
            editTxtType.setHint("");
            editTxtStrength.setHint("");
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Returns true only if writing storage, which save() needs for the picture file and which
     * also allows reading, is already allowed: below API 23, or when the permission is already
     * held. Otherwise it starts an asynchronous request and returns false.
     */
    boolean checkPermission(Context context)
    {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_PERMISSION);
            }
            else
            {
                granted = true;
            }
        }
        else
        {
            granted = true;
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_WRITE_PERMISSION:
            {
                // Only a non-empty result whose first entry is a grant restarts the choice held in
                // userChoosenTask; after a denial the user has to tap the picture button again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (userChoosenTask.equals("0"))
                        cameraIntent();
                    else if(userChoosenTask.equals("1"))
                        galleryIntent();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the previous preview and resizedBitmap stay as
        // they were.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    private void onSelectFromGalleryResult(Intent data)
    {
        if (data != null)
        {
            Uri uri = data.getData();
            // The picture is fitted inside a 256 by 256 box, keeping its aspect ratio.
            int targetW = 256;
            int targetH = 256;
            try
            {
                InputStream input = this.context.getContentResolver().openInputStream(uri);
                BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                // The first pass reads only the dimensions into the options without building a
                // bitmap; it consumes the stream, so a second stream is opened for the real
                // decode.
                onlyBoundsOptions.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
                assert input != null;
                input.close();
                int originalWidth = onlyBoundsOptions.outWidth;
                int originalHeight = onlyBoundsOptions.outHeight;

                input = this.context.getContentResolver().openInputStream(uri);
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // The subsample factor follows the larger ratio so the decode stays near the box
                // size: a 3000x2000 picture gives max(3000/256, 2000/256) = max(11, 7) = 11.
                bitmapOptions.inSampleSize = Math.max(originalWidth / targetW, originalHeight / targetH);
                Bitmap bmOut = BitmapFactory.decodeStream(input, null, bitmapOptions);
                input.close();

                Matrix mat = new Matrix();
                RectF inRect = new RectF(0, 0, bmOut.getWidth(), bmOut.getHeight());
                RectF outRect = new RectF(0, 0, targetW, targetH);
                // CENTER scaling uses one factor for both axes, the smaller box ratio, and
                // values[0] and values[4] hold the x and y scale; a decoded 500x250 bitmap gives
                // min(256/500, 256/250) = 0.512 and becomes 256x128.
                mat.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
                float[] values = new float[9];
                mat.getValues(values);

                // resize bitmap
                this.resizedBitmap = Bitmap.createScaledBitmap(bmOut, (int) (bmOut.getWidth() *values[0]),
                        (int) (bmOut.getHeight() *values[4]), true);
                ivImage.setImageBitmap(resizedBitmap);
            }
            catch (IOException ex)
            {
                // After a read error the current preview and resizedBitmap are left unchanged.
                Log.e("Image", ex.getMessage(), ex);
                return;
            }
        }
    }

    /**
     * Saves the picture as JPEG at quality 90, named after pillId in the external storage root, so
     * pills with the same pillId share one file. Any old file is deleted first. mPhotoPath changes
     * only if the write succeeds, and the result tells whether it did.
     */
    private boolean writeToFile(Bitmap resizedBitmap)
    {
        // The JPEG bytes are built in memory before the old file is deleted.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File file = new File(Environment.getExternalStorageDirectory(), pillId + ".jpg");
        if (file.exists())
            file.delete();
        try
        {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            try
            {
                outputStream.write(bytes.toByteArray());
            }
            finally
            {
                outputStream.close();
            }
            mPhotoPath = file.toString();
        }
        catch (Exception ex)
        {
            Log.e("Image", ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    private void onCaptureImageResult(Intent data)
    {
        // The camera bitmap is kept as it arrives, without the 256 box scaling used for gallery
        // pictures, and save() writes it later.
        this.resizedBitmap = (Bitmap) data.getExtras().get("data");
        ivImage.setImageBitmap(resizedBitmap);
    }
}
