package ru.pelraro.fragments.settings;

import org.holoeverywhere.widget.datetimepicker.time.TimePickerDialog;

/**
 * The time picker that TimePreference shows (kept under a tag of its own per preference).
 */
public class TimePickerFragment extends TimePickerDialog {

    /** Marks the owner of a picker (TimePreference). */
    public interface TimePickerCallback {
    }
}
