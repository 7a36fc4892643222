/*
 * Lets the user enter an hour and minute offset and applies it through the CommonMethods alarm
 * calls. Both fields start at 0, and each plus or minus button first rereads its field's text and
 * then steps the value. The reset button rereads both fields and asks for confirmation. On OK it
 * calls AllAlarmStop, AllAlarmAdjust with the offset and the current time, then AllAlarmStart,
 * shows the offset and closes; Cancel closes without any alarm call.
 */
package com.fenmemex.medremindplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

public class ActivityTimeReset extends AppCompatActivity
{
    private EditText editTextHour;
    private EditText editTextMinute;
    private int hour;
    private int minute;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it; anything but light keeps the default theme.
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = shp.getString("theme", "dark");

        if (theme.equals("light")) {
            setTheme(R.style.AppThemeLight);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_reset);

        // Base context used for the toasts and the CommonMethods alarm calls.
        this.context = getBaseContext();

        editTextHour = findViewById(R.id.editTextResetHour);
        editTextMinute = findViewById(R.id.editTextResetMnt);

        Button buttonHourInc = findViewById(R.id.buttonHourInc);
        Button buttonHourDec = findViewById(R.id.buttonHourDec);

        Button buttonMntInc = findViewById(R.id.buttonMntInc);
        Button buttonMntDec = findViewById(R.id.buttonMntDec);

        Button buttonReset = findViewById(R.id.buttonReset);
        Button buttonCancel = findViewById(R.id.buttonResetCancel);

        // hour and minute hold the last parsed or stepped values, and the buttons write them back
        // into the fields.
        hour = 0;
        minute = 0;

        editTextHour.setText(String.valueOf(hour));
        editTextMinute.setText(String.valueOf(minute));

        assert buttonHourInc != null;
        buttonHourInc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Typed text wins over the held value; if it is not an integer a toast appears and
                // the held value is stepped instead, so with 3 held and abc typed the field
                // becomes 4.
                try
                {
                    hour = Integer.parseInt(editTextHour.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    Toast.makeText(context, getString(R.string.notsuccess), Toast.LENGTH_LONG).show();
                }
                hour++;
                editTextHour.setText(String.valueOf(hour));
            }
        });

        assert buttonHourDec != null;
        buttonHourDec.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    hour = Integer.parseInt(editTextHour.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    Toast.makeText(context, getString(R.string.notsuccess), Toast.LENGTH_LONG).show();
                }
                // No lower bound is applied: stepping down from 0 gives -1, which later yields a
                // negative offset.
                hour--;
                editTextHour.setText(String.valueOf(hour));
            }
        });

        assert buttonMntInc != null;
        buttonMntInc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    minute = Integer.parseInt(editTextMinute.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    Toast.makeText(context, getString(R.string.notsuccess), Toast.LENGTH_LONG).show();
                }
                // Minutes are not carried into hours: 59 steps to 60, which adds 3,600,000 ms to
                // the offset just like one hour.
                minute ++;
                editTextMinute.setText(String.valueOf(minute));
            }
        });

        assert buttonMntDec != null;
        buttonMntDec.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    minute = Integer.parseInt(editTextMinute.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    Toast.makeText(context, getString(R.string.notsuccess), Toast.LENGTH_LONG).show();
                }
                minute --;
                editTextMinute.setText(String.valueOf(minute));
            }
        });

        assert buttonReset != null;
        buttonReset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both fields are reread so typed values count; if either fails to parse, the
                // toast shows and the dialog still opens with the values held so far.
                try
                {
                    hour = Integer.parseInt(editTextHour.getText().toString());
                    minute = Integer.parseInt(editTextMinute.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    Toast.makeText(context, getString(R.string.notsuccess), Toast.LENGTH_LONG).show();
                }

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only OK touches the alarms, in the order stop, adjust, start; the
                        // negative button just dismisses the dialog.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                CommonMethods.AllAlarmStop(context);

                                // The products are computed as long, so large entries do not
                                // wrap. Example: 1 h 30 min = 3,600,000 + 1,800,000 =
                                // 5,400,000 ms; negative entries give a negative offset.
                                long adj = (hour * 3600L * 1000) + (minute * 60L * 1000);
                                CommonMethods.AllAlarmAdjust(adj, Calendar.getInstance().getTimeInMillis(), context);
                                CommonMethods.AllAlarmStart(context);

                                Toast.makeText(context, getString(R.string.alarmAdjusted) + " " +
                                        String.valueOf(hour) + " " + getString(R.string.hours) +
                                        " " + String.valueOf(minute) + " " + getString(R.string.minutes), Toast.LENGTH_LONG).show();
                                finish();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTimeReset.this);
                // The message shows the exact hour and minute values that OK will apply.
                builder.setMessage(getString(R.string.alarmAdjustConfirm) + " " +
                        String.valueOf(hour) + " " + getString(R.string.hours) +
                        " " + String.valueOf(minute) + " " + getString(R.string.minutes))
                        .setPositiveButton(getString(R.string.buttonOk), dialogClickListener)
                        .setNegativeButton(getString(R.string.buttonCancel), dialogClickListener).show();
            }
        });

        assert buttonCancel != null;
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closes without any alarm call.
                finish();
            }
        });
    }
}
