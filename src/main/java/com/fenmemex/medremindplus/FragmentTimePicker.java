package com.fenmemex.medremindplus;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

/**
 * Time picker dialog. It opens on the "hour" and "minute" arguments and hands the picked time to
 * the listener given through setCallBack.
 */
public class FragmentTimePicker extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener onTimeSet;

    public void setCallBack(TimePickerDialog.OnTimeSetListener onTime) {
        onTimeSet = onTime;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new TimePickerDialog(getActivity(), onTimeSet, args.getInt("hour"), args.getInt("minute"),
                DateFormat.is24HourFormat(getActivity()));
    }
}
