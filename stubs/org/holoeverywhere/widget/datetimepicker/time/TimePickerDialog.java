// Stand-in for HoloEverywhere 2.x org.holoeverywhere.widget.datetimepicker.time.TimePickerDialog (a holo
// DialogFragment, unlike android.app.TimePickerDialog): shows a RadialPickerLayout, OK reports the chosen time.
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
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

    private OnTimeSetListener callback;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;
    private RadialPickerLayout picker;

    public void initialize(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        this.callback = callback;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.is24HourMode = is24HourMode;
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
            is24HourMode = savedInstanceState.getBoolean(KEY_IS_24_HOUR_VIEW);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        picker = new RadialPickerLayout(getActivity(), is24HourMode);
        picker.setTime(hourOfDay, minute);
        Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onTimeSet(picker, picker.getHours(), picker.getMinutes());
                }
                dismiss();
            }
        });
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(picker);
        content.addView(buttons);
        dialog.setContentView(content);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_HOUR_OF_DAY, picker != null ? picker.getHours() : hourOfDay);
        outState.putInt(KEY_MINUTE, picker != null ? picker.getMinutes() : minute);
        outState.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        picker = null;
    }
}
