package com.wellenia.myvirtualfleet.customui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Asks for a date, then for a time, and hands the chosen moment to its listener; a cancelled step
 * hands null.
 */
public class DateTimePickerDialog extends DialogFragment {

    public interface OnDateTimeSetListener {
        void DateTimeSet(Calendar calendar);
    }

    private OnDateTimeSetListener listener;

    public static DateTimePickerDialog newInstance(OnDateTimeSetListener listener) {
        DateTimePickerDialog dialog = new DateTimePickerDialog();
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar now = Calendar.getInstance();
        return new DatePickerDialog(requireContext(), (datePicker, year, month, day) -> {
            final Calendar chosen = Calendar.getInstance();
            chosen.set(year, month, day, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
            chosen.set(Calendar.MILLISECOND, 0);
            TimePickerDialog timePicker = new TimePickerDialog(requireContext(), (timeView, hour, minute) -> {
                chosen.set(Calendar.HOUR_OF_DAY, hour);
                chosen.set(Calendar.MINUTE, minute);
                deliver(chosen);
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
            timePicker.setOnCancelListener(dialog -> deliver(null));
            timePicker.show();
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        deliver(null);
    }

    private void deliver(Calendar calendar) {
        if (listener != null) {
            listener.DateTimeSet(calendar);
        }
    }
}
