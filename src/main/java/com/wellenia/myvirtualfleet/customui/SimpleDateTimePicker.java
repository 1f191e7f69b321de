/*
 * Keeps a listener and a fragment manager from make, and on each show builds a new
 * DateTimePickerDialog for that listener and shows it under the tag SimpleDateTimePicker.
 */
package com.wellenia.myvirtualfleet.customui;

import androidx.fragment.app.FragmentManager;

/**
 * Shows a DateTimePickerDialog for a listener.
 */
public class SimpleDateTimePicker {

    public static final String TAG = "SimpleDateTimePicker";
    private final DateTimePickerDialog.OnDateTimeSetListener listener;
    private final FragmentManager fragmentManager;

    private SimpleDateTimePicker(DateTimePickerDialog.OnDateTimeSetListener listener, FragmentManager fragmentManager) {
        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }

    public static SimpleDateTimePicker make(DateTimePickerDialog.OnDateTimeSetListener listener, FragmentManager fragmentManager) {
        return new SimpleDateTimePicker(listener, fragmentManager);
    }

    public void show() {
        // Each call commits a new dialog fragment, so two calls put up two dialogs under the same
        // tag.
        DateTimePickerDialog.newInstance(listener).show(fragmentManager, TAG);
    }
}
