package com.fenmemex.medremindplus;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date picker dialog. It opens on the "year", "month" (0 to 11) and "day" arguments and hands the
 * picked date to the listener given through setCallBack.
 */
public class FragmentDatePicker extends DialogFragment {

    private DatePickerDialog.OnDateSetListener onDateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener onDate) {
        onDateSet = onDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new DatePickerDialog(getActivity(), onDateSet, args.getInt("year"), args.getInt("month"),
                args.getInt("day"));
    }
}
