/*
 * Extends the time picker dialog unchanged, and its callback interface declares no methods.
 */
package ru.pelraro.fragments.settings;

import org.holoeverywhere.widget.datetimepicker.time.TimePickerDialog;

public class TimePickerFragment extends TimePickerDialog {

    public interface TimePickerCallback {
    }
}
