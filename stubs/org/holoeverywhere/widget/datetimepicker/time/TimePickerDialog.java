// Stand-in for HoloEverywhere 2.x's datetimepicker TimePickerDialog (a holo DialogFragment).
package org.holoeverywhere.widget.datetimepicker.time;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";

    private OnTimeSetListener callback;
    private int hourOfDay;
    private int minute;
    private RadialPickerLayout picker;

    /** The picker is always 24-hour, as its only caller asks. */
    public void initialize(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        this.callback = callback;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    /** Moves a shown picker to the time; otherwise it becomes the time the picker starts with. */
    public void setTime(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        if (picker != null) {
            picker.setTime(hourOfDay, minute);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_HOUR_OF_DAY)) {
            hourOfDay = savedInstanceState.getInt(KEY_HOUR_OF_DAY);
            minute = savedInstanceState.getInt(KEY_MINUTE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds its own plain layout of wheels over Cancel and OK buttons, without the library
        // dialog's time header or AM/PM control.
        Dialog dialog = new Dialog(getActivity());
        picker = new RadialPickerLayout(getActivity());
        picker.setTime(hourOfDay, minute);
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.addView(button(android.R.string.cancel, false),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(button(android.R.string.ok, true),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(picker);
        content.addView(buttons);
        dialog.setContentView(content);
        return dialog;
    }

    /** A button that dismisses the dialog, OK after reporting the chosen time. */
    private Button button(int text, final boolean ok) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ok && callback != null) {
                    callback.onTimeSet(picker, picker.getHours(), picker.getMinutes());
                }
                dismiss();
            }
        });
        return button;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_HOUR_OF_DAY, picker != null ? picker.getHours() : hourOfDay);
        outState.putInt(KEY_MINUTE, picker != null ? picker.getMinutes() : minute);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        picker = null;
    }
}
